/*
 * Validates overtime deduction settings before an operation goes through. validate first decides
 * from the operation key and an option variable whether to check at all. For each data entity it
 * then checks the fixed-period entry rows when the subtype is "E", and the numeric deduction
 * fields picked by the subtype's WTPTipsEnum. Each error is attached to the entity it concerns,
 * and a row whose times are out of order is raised as a fatal error.
 */
package kd.wtc.wtp.opplugin.web.overtime.validate;

import java.math.BigDecimal;
import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.util.WtcNumericalUtil;
import kd.wtc.wtp.business.overtime.WTPTipsEnum;

public class OtSubValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        // For submit and audit the checks run only when the option carries
        // param_is_submit_directly; any other operation key is always checked.
        if (!checkIsSubmitDirectly() && Arrays.asList("submit", "audit").contains(this.getOperateKey())) {
            return;
        }
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject entity = dataEntity.getDataEntity();
            String subType = entity.getString("subtype");
            // Only subtype "E" has its fixed-period entry rows checked, while checkNum runs for
            // every subtype and adds nothing when the subtype maps to none of its three enum
            // values.
            if ("E".equals(subType)) {
                DynamicObjectCollection entry = entity.getDynamicObjectCollection("entryentity");
                this.checkDateByFixPeriod(dataEntity, entry);
            }
            this.checkNum(dataEntity);
        }
    }

    private void checkNum(ExtendedDataEntity dataEntity) {
        String type = dataEntity.getDataEntity().getString("subtype");
        WTPTipsEnum enumByType = WTPTipsEnum.getEnumByType(type);
        // Holds at most one message, since the three enum comparisons below exclude each other;
        // only a non-empty string is reported.
        String error = "";
        //扣减固定时长
        BigDecimal fixtimes = dataEntity.getDataEntity().getBigDecimal("fixtimes");
        if (enumByType == WTPTipsEnum.DEDUCTION_FIXED_DURATION) {
            if (fixtimes == null) {
                error = ResManager.loadKDString("扣除固定时长不能为空。", "OtSubValidator_0", "wtc-wtp-opplugin", new Object[0]);
            } else {
                // The fixed duration is checked against 0 and 9999, the two flags go unchanged to
                // WtcNumericalUtil.verifyIllegalNum, and its returned text becomes the error.
                error = WtcNumericalUtil.verifyIllegalNum(new BigDecimal("0"), new BigDecimal("9999"), false, true,
                        fixtimes, ResManager.loadKDString("扣减固定时长（小时）", "OtSubValidator_1", "wtc-wtp-opplugin", new Object[0]));
            }
        }
        //扣除默认休息时段
        String selectsub = dataEntity.getDataEntity().getString("selectsub");
        BigDecimal destimes = dataEntity.getDataEntity().getBigDecimal("destimes");
        // The rest-period value is required only when selectsub is "1"; with any other selectsub
        // this deduction type passes without a check.
        if (enumByType == WTPTipsEnum.DEDUCTION_RESTRERIOD && "1".equals(selectsub)) {
            if (destimes == null) {
                error = ResManager.loadKDString("扣除默认休息时段不能为空。", "OtSubValidator_2", "wtc-wtp-opplugin", new Object[0]);
            } else {
                error = WtcNumericalUtil.verifyIllegalNum(new BigDecimal("0"), new BigDecimal("999"), false, true,
                        destimes, ResManager.loadKDString("扣除默认休息时段", "OtSubValidator_3", "wtc-wtp-opplugin", new Object[0]));
            }
        }

        //满足小时减扣
        if (enumByType == WTPTipsEnum.FULL_DEDUCTION) {
            BigDecimal satisfyhours = dataEntity.getDataEntity().getBigDecimal("satisfyhours");
            BigDecimal deducthours = dataEntity.getDataEntity().getBigDecimal("deducthours");
            // Both hours must be present, otherwise one shared message reports that either one is
            // missing.
            if (satisfyhours != null && deducthours != null) {
                error = WtcNumericalUtil.verifyIllegalNum(new BigDecimal("0"), new BigDecimal("999"), false, true,
                        satisfyhours, ResManager.loadKDString("满足小时数", "OtSubValidator_5", "wtc-wtp-opplugin", new Object[0]));
                // deducthours is checked only if satisfyhours passed, so an entity gets at most
                // one range message; for example, satisfyhours 1000 reports that field and skips
                // deducthours.
                if (HRStringUtils.isEmpty(error)) {
                    error = WtcNumericalUtil.verifyIllegalNum(new BigDecimal("0"), new BigDecimal("999"), false, true,
                            deducthours, ResManager.loadKDString("扣减小时数", "OtSubValidator_6", "wtc-wtp-opplugin", new Object[0]));
                }
            } else {
                error = ResManager.loadKDString("满足小时数或扣减小时数不能为空。", "OtSubValidator_4", "wtc-wtp-opplugin", new Object[0]);
            }
        }

        if (!"".equals(error)) {
            this.addErrorMessage(dataEntity, error);
        }
    }

    private void checkDateByFixPeriod(ExtendedDataEntity dataEntity, DynamicObjectCollection entry) {
        // An empty entry is itself an error, and each row is checked on its own, so one entity can
        // collect several messages.
        if (!entry.isEmpty()) {
            for (DynamicObject dynamicObject : entry) {
                int start = dynamicObject.getInt("starttime");
                int end = dynamicObject.getInt("endtime");
                // -1 marks an unset time and is reported for each row where it occurs.
                if (start == -1) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("请按要求填写“开始时间”。", "OtSubValidator_7", "wtc-wtp-opplugin", new Object[0]));
                }
                if (end == -1) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("请按要求填写“结束时间”。", "OtSubValidator_8", "wtc-wtp-opplugin", new Object[0]));
                }
                // Equal times fail too, e.g. start 480 and end 480; a row with both times at -1
                // also hits this fatal check besides the two missing-time errors.
                if (start >= end) {
                    addFatalErrorMessage(dataEntity, ResManager.loadKDString("“结束时间”需大于“开始时间”。", "OtSubValidator_9", "wtc-wtp-opplugin", new Object[0]));
                }
            }
        } else {
            this.addErrorMessage(dataEntity, ResManager.loadKDString("扣除固定时段分录不能为空。", "OtSubValidator_10", "wtc-wtp-opplugin", new Object[0]));
        }
    }

    private boolean checkIsSubmitDirectly() {
        // True when the operation option defines the variable, whatever value it holds.
        return this.getOption().containsVariable("param_is_submit_directly");
    }
}
