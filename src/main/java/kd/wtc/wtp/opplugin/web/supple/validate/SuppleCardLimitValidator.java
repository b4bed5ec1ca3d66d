/*
 * Validates each card-supplement rule entity against its "limitshift" string. If the string
 * contains "A", "startwork" must be at least 1; if it contains "B", "endwork" must be at least 1.
 * Each failure adds an error that names the field by its localized display name.
 */
package kd.wtc.wtp.opplugin.web.supple.validate;

import java.util.Arrays;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtp.constants.supple.SuppleKDString;

/**
 * <p>补卡规则-补卡有效期校验开始/结束
 */
public class SuppleCardLimitValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        Arrays.asList(this.getDataEntities()).forEach(this::checkMustInput);
    }

    /**
     * The two checks are independent, so a value such as "AB" can give two errors on one entity.
     * An empty "limitshift" skips both checks.
     */
    private void checkMustInput(ExtendedDataEntity dataEntity) {
        DynamicObject cardShiftLimitDy = dataEntity.getDataEntity();
        String limitShift = cardShiftLimitDy.getString("limitshift");
        if (HRStringUtils.isNotEmpty(limitShift)) {
            // Properties come from the entity type so that the message can show the field's
            // display name instead of its key.
            DataEntityPropertyCollection dataEntityPropertyColl = cardShiftLimitDy.getDataEntityType().getProperties();
            if (StringUtils.contains(limitShift, "A")) {
                IDataEntityProperty startWorkPro = dataEntityPropertyColl.get("startwork");
                int startWork = cardShiftLimitDy.getInt(startWorkPro);
                // Zero and negative values both fail. For example, limitshift "A" with startwork 0
                // reports an error for startwork.
                if (startWork < 1) {
                    addErrorMessage(dataEntity,
                            String.format(Locale.ROOT, SuppleKDString.greaterZero(),
                                    startWorkPro.getDisplayName().getLocaleValue()));
                }
            }
            if (StringUtils.contains(limitShift, "B")) {
                IDataEntityProperty endWorkPro = dataEntityPropertyColl.get("endwork");
                int endWork = cardShiftLimitDy.getInt(endWorkPro);
                if (endWork < 1) {
                    addErrorMessage(dataEntity,
                            String.format(Locale.ROOT, SuppleKDString.greaterZero(),
                                    endWorkPro.getDisplayName().getLocaleValue()));
                }
            }
        }
    }
}
