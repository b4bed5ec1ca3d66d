/*
 * Checks the count-limit settings of each card-supplement rule entity, branching on "limittype".
 * Type "A" requires a non-empty "countsco" and a "count" of at least 1. Type "B" requires rows in
 * "entryentity". Any other type is not checked. In the type "A" branch, the field's localized
 * display name is put into a shared format string.
 */
package kd.wtc.wtp.opplugin.web.supple.validate;

import java.util.Arrays;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtp.constants.supple.SuppleKDString;

/**
 * <p>补卡规则-补卡计数限制分录必录的校验
 */
public class SuppleCountLimitValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        // A null or empty batch returns early, and this guard also protects the read of element 0
        // below.
        if (this.getDataEntities() == null || this.getDataEntities().length <= 0) {
            return;
        }
        String errorMsg = SuppleKDString.mustInput();
        // Property metadata is read once from the first entity and reused for every entity, which
        // relies on all entities in the batch sharing one entity type.
        DataEntityPropertyCollection dataEntityProperties = this.getDataEntities()[0].getDataEntity()
                .getDataEntityType().getProperties();
        Arrays.asList(this.getDataEntities()).forEach(dataEntity -> {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            String limitType = dynamicObject.getString("limittype");
            if ("A".equals(limitType)) {
                String countSco = dynamicObject.getString("countsco");
                if (HRStringUtils.isEmpty(countSco)) {
                    IDataEntityProperty property = dataEntityProperties.get("countsco");
                    this.addErrorMessage(dataEntity,
                            String.format(Locale.ROOT, errorMsg,
                                    property.getDisplayName().getLocaleValue()));
                }
                Object countObj = dynamicObject.get("count");
                // A null count becomes 0, so an unset value fails the check below just as 0 or a
                // negative value does.
                int count = countObj == null ? 0 : (int) countObj;
                if (count < 1) {
                    IDataEntityProperty property = dataEntityProperties.get("count");
                    this.addErrorMessage(dataEntity,
                            String.format(Locale.ROOT, errorMsg,
                                    property.getDisplayName().getLocaleValue()));
                }
            } else if ("B".equals(limitType)) {
                DynamicObjectCollection reasonCountColl = dynamicObject.getDynamicObjectCollection("entryentity");
                // A type "B" entity whose entry collection has no rows gets one fixed message that
                // takes no field name.
                if (CollectionUtils.isEmpty(reasonCountColl)) {
                    this.addErrorMessage(dataEntity, SuppleKDString.mustInputReasonCountLimit());
                }
            }
        });
    }
}
