/*
 * Checks overtime base-setting records before they are saved. Each entity goes through the parent
 * checks, then the advance, maximum-advance and after-the-fact filing limits, then the length of
 * the date-range text, then the unit-duration value. Every check only appends messages through
 * addErrorMessage, so one entity can collect several errors and no check stops the others. The
 * limit checks first require a unit and a number when their switch is on, then range-check that
 * number from a minimum up to 999.
 */
package kd.wtc.wtp.opplugin.web.overtime.validate;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.util.WtcNumericalUtil;
import kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum;

/**
 * 单位时长数值校验器
 *
 */
public class OtBaseSetValidator extends HRDataBaseValidator {

    /**
     * Upper bound, in characters, for the daterangecondition text; a length of exactly 4000 still
     * passes.
     */
    private static final int MAX_RANGE_LENGTH = 4000;

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            verifyAdvanceCrlAndAfterCrl(dataEntity);
            verifyJsonSize(dataEntity);
            verifyApplySpan(dataEntity);
        }
    }

    private void verifyApplySpan(ExtendedDataEntity dataEntity) {
        Boolean isApplySpan = (Boolean)dataEntity.getValue("isapplyspan");
        // A missing isapplyspan value counts as off, so no error is raised for it.
        boolean appSpanCtrl = isApplySpan != null && isApplySpan;
        String applySpan = (String)dataEntity.getValue("applyspan");
        // The value is only required while the switch is on; with the switch off, a blank value is
        // accepted.
        if (appSpanCtrl && HRStringUtils.isBlank(applySpan)){
            this.addErrorMessage(dataEntity,
                    ResManager.loadKDString("控制单位时长开启时，单位时长的值不能为空。", "OtBaseSetValidator_7",
                            "wtc-wtp-opplugin", new Object[]{}));
        }
    }

    private void verifyJsonSize(ExtendedDataEntity dataEntity) {
        String dateRangeCondition = (String) dataEntity.getValue("daterangecondition");
        if (dateRangeCondition != null && dateRangeCondition.length() > MAX_RANGE_LENGTH) {
            this.addErrorMessage(dataEntity,
                    ResManager.loadKDString("字段“适用日期范围”输入长度超出限定范围[0,4000]。",
                            "OtBaseSetValidator_6", "wtc-wtp-opplugin", new Object[]{}));
        }
    }

    private void verifyAdvanceCrlAndAfterCrl(ExtendedDataEntity dataEntity) {
        String advanceUnitMsg = ResManager.loadKDString("请按要求填写“预提周期”。", "OtBaseSetValidator_0",
                "wtc-wtp-opplugin", new Object[]{});
        String advanceNumMsg = ResManager.loadKDString("请按要求填写“预提期限”。", "OtBaseSetValidator_1",
                "wtc-wtp-opplugin", new Object[]{});
        String maxAdvanceUnitMsg = ResManager.loadKDString("请按要求填写“最大可预提日期限制周期”。",
                "OtBaseSetValidator_4", "wtc-wtp-opplugin", new Object[]{});
        String maxAdvanceNumMsg = ResManager.loadKDString("请按要求填写“最大预提期限”。", "OtBaseSetValidator_5",
                "wtc-wtp-opplugin", new Object[]{});
        String afterUnitMsg = ResManager.loadKDString("请按要求填写“补提周期”。", "OtBaseSetValidator_2",
                "wtc-wtp-opplugin", new Object[]{});
        String afterNumMsg = ResManager.loadKDString("请按要求填写“补提期限”。", "OtBaseSetValidator_3",
                "wtc-wtp-opplugin", new Object[]{});
        // Each call pairs a switch field with its unit and number fields; with the switch on, a
        // missing unit and a missing number are reported as two separate messages.
        verifyEmptyByControl(dataEntity, "isadvancecrl", "advanceunit", "advancenum", advanceUnitMsg, advanceNumMsg);
        verifyEmptyByControl(dataEntity, "ismaxadvancecrl", "maxadvanceunit", "maxadvancenum", maxAdvanceUnitMsg, maxAdvanceNumMsg);
        verifyEmptyByControl(dataEntity, "isaftercrl", "afterunit", "afternum", afterUnitMsg, afterNumMsg);
        // Range checks follow the presence checks, and verifyNum skips null numbers, so a missing
        // number is reported only once, by the presence check above.
        verifyNum(dataEntity, "isadvancecrl", "advancenum", 1);
        verifyNum(dataEntity, "ismaxadvancecrl", "maxadvancenum", 1);
        String unit = (String)dataEntity.getValue("afterunit");
        // 补提周期为周期时，补提期限最小值为0，其他周期时补提值最小值为1
        if (HRStringUtils.equals(unit, BaseSetUnitTypeEnum.PERIOD.getCode())) {
            // Example: with afterunit equal to the PERIOD code, afternum 0 passes, while the same
            // 0 with any other unit falls below the minimum of 1 and is reported.
            verifyNum(dataEntity, "isaftercrl", "afternum", 0);
        } else {
            verifyNum(dataEntity, "isaftercrl", "afternum", 1);
        }
    }


    private void verifyNum(ExtendedDataEntity dataEntity, String controlName, String numName, int minNum) {
        Boolean crl = (Boolean)dataEntity.getValue(controlName);
        // With the switch off, the number is not range-checked at all, whatever value it holds.
        if (!crl) {
            return;
        }
        Object num = dataEntity.getValue(numName);
        if (num != null) {
            // The number is turned into a BigDecimal through its string form, so whatever numeric
            // type the field holds is compared against minNum and 999; a non-empty returned string
            // is the error text to show.
            String errorInfo = WtcNumericalUtil.verifyIllegalNum(new BigDecimal(minNum + ""),
                    new BigDecimal("999"), true, true, new BigDecimal(num + ""), "");
            if (HRStringUtils.isNotEmpty(errorInfo)) {
                this.addErrorMessage(dataEntity, errorInfo);
            }
        }

    }

    private void verifyEmptyByControl(ExtendedDataEntity dataEntity, String controlName, String unitName, String numName, String unitMsg, String numMsg) {
        Boolean crl = (Boolean)dataEntity.getValue(controlName);
        String unit = (String)dataEntity.getValue(unitName);
        Object num = dataEntity.getValue(numName);
        if (crl) {
            if (HRStringUtils.isEmpty(unit)) {
                this.addErrorMessage(dataEntity, unitMsg);
            }
            if (num == null) {
                this.addErrorMessage(dataEntity, numMsg);
            }
        }
    }
}
