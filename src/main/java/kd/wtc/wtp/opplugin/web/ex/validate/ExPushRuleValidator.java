/*
 * Checks every push setting entry of each push rule. When an entry's recipient string contains
 * ",C,", the recipient plugin must not be empty, or an error is added to that entity.
 */
package kd.wtc.wtp.opplugin.web.ex.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class ExPushRuleValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();

        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            // The entry rows and their fields are loaded by the save operation that registers this
            // validator.
            DynamicObjectCollection pusSetEntity = dataEntity.getDataEntity().getDynamicObjectCollection("pussetentity");
            for (DynamicObject entryDy : pusSetEntity) {
                String recipient = entryDy.getString("recipient");
                String plugin = entryDy.getString("recipientplugin");
                // This is a substring match with commas on both sides. ",A,C," matches, but "C"
                // alone or "A,C" does not, and a null recipient never matches.
                boolean containsOther = recipient != null && recipient.contains(",C,");
                if (containsOther && HRStringUtils.isEmpty(plugin)) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("当接收人为其他时,其他接收人插件不能为空。", "ExpushRuleValidator_0", "wtc-wtp-opplugin", new Object[0]));
                    // Stops at the first offending entry of this entity, so one error at most is
                    // reported per entity.
                    break;
                }
            }
        }

    }


}
