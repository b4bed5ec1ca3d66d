/*
 * Validates shift-swap base settings in two passes over the same entities: number checks first,
 * then required-choice checks. One entity can therefore collect errors from both passes. The
 * number pass flags each enabled limit whose value is exactly 0, unless the limit's unit is "C".
 * The required pass asks for at least one roster type and at least one application type.
 */
package kd.wtc.wtp.opplugin.web.swshift.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtp.constants.swshift.SwShiftKDString;

/**
 * <p>换班配置校验器
 * 功能:
 * 1) 排班类型至少选择一种，申请类型至少选择一种
 * 2) 已启用的数值字段在周期单位不为C时，值不能为0
 */
public class SwShiftBaseSetValidator extends AbstractValidator {

    private static final Log LOG = LogFactory.getLog(SwShiftBaseSetValidator.class);

    @Override
    public void validate() {
        this.validateNumberGT0();
        this.validateMustInput();
    }

    /**
     * 校验必填项
     */
    private void validateMustInput() {
        // Each of the two checks below adds at most one message per entity.
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            if (!dataEntity.getBoolean("allowplan") && !dataEntity.getBoolean("allowactual")) {
                // 请至少选择一种排班类型
                this.addErrorMessage(extendedDataEntity, SwShiftKDString.getAtLeastChooseOneRosterTypeTip());
            }
            if (!dataEntity.getBoolean("modifyroster") && !dataEntity.getBoolean("selfexchange") && !dataEntity.getBoolean("otherexchange")) {
                // 请至少选择一种申请类型
                this.addErrorMessage(extendedDataEntity, SwShiftKDString.getAtLeastChooseOneSwShiftTypeTip());
            }
        }
    }

    /**
     * 大于0数字校验
     */
    private void validateNumberGT0() {
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();

            // The capacity of 3 matches the three switch, value and unit triples checked below.
            List<String> fields = new ArrayList<>(3);
            // 开关启用、数值为0且周期单位不为C时，记录该字段
            if (dataEntity.getBoolean("isahead") && dataEntity.getInt("maxaheadtime") == 0
                    && !"C".equals(dataEntity.getString("aheadperiod"))) {
                fields.add("maxaheadtime");
            }
            if (dataEntity.getBoolean("isaheadmax") && dataEntity.getInt("aheadmaxval") == 0
                    && !"C".equals(dataEntity.getString("aheadmaxunit"))) {
                fields.add("aheadmaxval");
            }
            if (dataEntity.getBoolean("isrepair") && dataEntity.getInt("maxrepairtime") == 0
                    && !"C".equals(dataEntity.getString("repairperiod"))) {
                fields.add("maxrepairtime");
            }
            for (String field : fields) {
                String fieldName = null;
                IDataEntityProperty property = dataEntity.getDataEntityType().getProperties().get(field);
                // If no property matches, fieldName stays null and String.format writes the text
                // null before the colon.
                if (property != null) {
                    fieldName = property.getDisplayName().getLocaleValue();
                }
                // Produces one "display name:tip" message for each recorded field.
                String tip = String.format("%1$s:%2$s", fieldName, SwShiftKDString.getAttPeriodValZeroTip());
                this.addErrorMessage(extendedDataEntity, tip);
            }
        }
    }
}
