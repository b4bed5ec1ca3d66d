/*
 * Validates each entity's shift-condition JSON, but only when attenddays is "A" or attenddaysse is
 * "A" or "B"; any other combination passes untouched. JSON containing the "is_or_isSub" operator
 * is rejected outright. Anything else goes to the rule engine's condition check, whose messages
 * become the entity's error.
 */
package kd.wtc.wtp.opplugin.web.attend.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.hr.hbp.common.util.HRStringUtils;

public class ConditionValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        for (ExtendedDataEntity entity : dataEntities) {
            validate(entity);
        }
    }

    public void validate(ExtendedDataEntity extendedDataEntity) {
        DynamicObject entity = extendedDataEntity.getDataEntity();
        if (!"A".equals(entity.getString("attenddays"))
            && !"A".equals(entity.getString("attenddaysse"))
            && !"B".equals(entity.getString("attenddaysse"))) {
            // For all other values, no condition check applies.
            return;
        }
        String shiftConditionJson = entity.getString("shiftconditionjson_tag");
        if (HRStringUtils.isNotEmpty(shiftConditionJson) && shiftConditionJson.contains("is_or_isSub")) {
            addErrorMessage(extendedDataEntity, ResManager.loadKDString(
                    "暂不支持“等于/...的下级”，请重新选择其他选项。",
                    "ExPushRulePlugin_6",
                    "wtc-wtp-formplugin", new Object[0]));
            // Returning here keeps the engine check from adding a second error for the same
            // condition.
            return;
        }
        // 校验条件json的正确性
        RuleValidateInfo result = RuleValidateUtil.validCondition(shiftConditionJson, false);
        if (!result.isSuccess()) {
            // All engine messages are joined into one error with commas, for example "x" and "y"
            // become "x,y".
            addErrorMessage(extendedDataEntity, String.join(",", result.getMsgList()));
        }
    }
}
