/*
 * Validates a shift-swap plan's limit-scope condition with the rule engine's condition validator
 * and turns the outcome into a message string.
 */
package kd.wtc.wtp.business.swshift;

import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 换班方案服务
 */
public class SwShiftPlanService {

    private static final SwShiftPlanService INSTANCE = new SwShiftPlanService();

    private SwShiftPlanService() {
    }

    public static SwShiftPlanService getInstance() {
        return INSTANCE;
    }

    /**
     * 校验限定条件表达式；未设置条件或条件正确时返回空串，否则返回错误提示
     */
    public String validateCondition(String limitScope) {
        // Blank input (null, empty or whitespace only) counts as no condition and passes without
        // calling the validator.
        if (HRStringUtils.isBlank(limitScope)) {
            return "";
        }
        RuleValidateInfo result = RuleValidateUtil.validCondition(limitScope, false);
        // Failure messages are joined with commas into one string; success returns an empty
        // string.
        return result.isSuccess() ? "" : String.join(",", result.getMsgList());
    }
}
