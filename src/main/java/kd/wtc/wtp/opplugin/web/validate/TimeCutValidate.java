/*
 * Adds one error for each time-cut entry row whose previous-day, same-day and next-day conditions
 * are all blank. This runs after the base validator's own checks, and each message names the
 * offending row.
 */
package kd.wtc.wtp.opplugin.web.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 时间切分校验器：切分分录每行的前一天、当天、后一天条件至少设置一个
 */
public class TimeCutValidate extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObjectCollection entry = dataEntity.getDataEntity().getDynamicObjectCollection("timecutentry");
            for (int i = 0; i < entry.size(); i++) {
                DynamicObject row = entry.get(i);
                if (HRStringUtils.isBlank(row.getString("beforedaycond")) && HRStringUtils.isBlank(row.getString("daycond"))
                        && HRStringUtils.isBlank(row.getString("afterdaycond"))) {
                    // i + 1 turns the zero-based index into the row number users see, so a blank
                    // first row is reported as row 1.
                    this.addErrorMessage(dataEntity, ResManager.loadKDString(
                            "切分分录第{0}行的“前一天条件”、“当天条件”和“后一天条件”至少设置一个。",
                            "TimeCutValidate_0", "wtc-wtp-opplugin", i + 1));
                }
            }
        }
    }
}
