/*
 * Checks a rule-engine plan being saved when its rule setting mode is custom ("2"), using rule
 * data passed as operation variables rather than the saved entity. validate hands each entity to
 * policyDataValidate, which checks that every enabled returned result carries the rule type its
 * scene requires, runs checkDefaultResult's date and custom checks on each returned result, and,
 * when a default result is returned, validates that result the same way. The same variables are
 * read for every entity, so all entities in one call are checked against the same rule list. An
 * entity's first failing must-input check adds its message and stops that entity's later checks.
 */
package kd.wtc.wtp.opplugin.web.ruleenging.validator;

import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.ext.hr.ruleengine.infos.ResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleResultInfo;
import kd.bos.toolkit.utils.SerializationUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.predata.wtbd.PreBrmScene;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.ruleenging.RuleEngingService;
import kd.wtc.wtp.common.constants.RuleEngingConstants;

public class RuleEngingSaveValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        // 如果处于单据流程编辑态提交时走此方法，跳过此方法
        String modelTypeForWf = this.getOption().getVariables().get("modeltypeforwf");
        // A "list" model type from the workflow edit-state submit skips every check below; only
        // the base validation in super.validate runs.
        if ("list".equals(modelTypeForWf)) {
            return;
        }
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject pageDy = dataEntity.getDataEntity();
            // 设置方式
            String setRuleWay = this.getOption().getVariableValue("setruleway");
            // 设置方式为自定义时，校验自定义传入参数是否准确
            if ("2".equals(setRuleWay)) {
                // Only custom mode carries a rule list to check; any other mode, or no setruleway
                // variable, adds no error here.
                policyDataValidate(dataEntity, pageDy);
            }
        }
    }

    /**
     * Returns a localized message or null. The exception scene needs a default-result param
     * starting with wtp_exrule, and the overtime V2 and V3 scenes need one starting with rule; any
     * other scene id yields null.
     */
    private String checkDefaultRuleMustInput(String resultJson, Long sceneId) {
        // 异常处理方案，默认结果必须有异常规则
        if (PreBrmScene.PD_WTC_SCENE_EXCEPTION_V2.equals(sceneId)
            && !checkHasRule(resultJson, "wtp_exrule")) {
            return ResManager.loadKDString("默认结果的异常规则必填", "RuleEngingSaveValidator_6", "wtc-wtp-opplugin");
        }
        // 加班处理方案，默认结果必须有加班规则
        if ((PreBrmScene.PD_WTC_SCENE_OTP_V2.equals(sceneId) || PreBrmScene.PD_WTC_SCENE_OTP_V3.equals(sceneId))
            && !checkHasRule(resultJson, "rule")) {
            return ResManager.loadKDString("默认结果的{0}规则必填", "RuleEngingSaveValidator_4", "wtc-wtp-opplugin",
                BillTypeEnum.OVERTIMEBILL.getBillName());
        }
        return null;
    }

    /**
     * 校验一下，如果返回结果，勾选了返回该规则，就要传对应的规则id，异常必须勾选异常规则，加班必须勾选加班规则（默认结果页签的校验不放在这里）
     *
     * @param list 策略信息
     * @param sceneId 场景id
     */
    private String checkRuleMustInput(List<Map<String, Object>> list, Long sceneId) {
        // 异常处理方案，返回结果，返回异常规则，必须有异常规则
        if (PreBrmScene.PD_WTC_SCENE_EXCEPTION_V2.equals(sceneId)) {
            // Rules are scanned in list order, and the first enabled rule that lacks the required
            // param returns its message, so at most one error comes back.
            for (Map<String, Object> ruleMap : list) {
                Object ruleEnable = ruleMap.get("ruleenable");
                boolean hasRule = checkHasRule(String.valueOf(ruleMap.get("filterresult")),
                    "wtp_exrule");
                // ruleenable counts as on only when its text is "true", so a Boolean true or the
                // string true passes, while a missing value (text "null") leaves the rule
                // unchecked.
                if (Boolean.TRUE.toString().equals(String.valueOf(ruleEnable)) && !hasRule) {
                    return ResManager.loadKDString("{0}的返回结果，异常规则必填", "RuleEngingSaveValidator_5",
                        "wtc-wtp-opplugin", ruleMap.get("rulename"));
                }
            }
        }
        // 加班处理方案，返回结果，返回加班规则，必须有加班规则
        if (PreBrmScene.PD_WTC_SCENE_OTP_V2.equals(sceneId) || PreBrmScene.PD_WTC_SCENE_OTP_V3.equals(sceneId)) {
            for (Map<String, Object> ruleMap : list) {
                Object ruleEnable = ruleMap.get("ruleenable");
                boolean hasRule = checkHasRule(String.valueOf(ruleMap.get("filterresult")),
                    "rule");
                if (Boolean.TRUE.toString().equals(String.valueOf(ruleEnable)) && !hasRule) {
                    return ResManager.loadKDString("{0}的返回结果，{1}规则必填", "RuleEngingSaveValidator_3",
                        "wtc-wtp-opplugin", ruleMap.get("rulename"), BillTypeEnum.OVERTIMEBILL.getBillName());
                }
            }
        }
        return null;
    }

    /**
     * Returns true when any ResultInfo param in the parsed RuleResultInfo starts with tag. The
     * match is by prefix, so a param beginning wtp_exrule matches tag wtp_exrule but not tag rule.
     */
    private boolean checkHasRule(String resultJson, String tag) {
        // Callers pass String.valueOf of map values, so a missing value arrives as the text "null"
        // and counts as having no rule.
        if ("null".equals(resultJson) || WTCStringUtils.isEmpty(resultJson)) {
            return false;
        }
        boolean hasRule = false;
        // 把json转成ruleResultInfo对象
        RuleResultInfo ruleResultInfo = SerializationUtils.fromJsonString(resultJson, RuleResultInfo.class);
        for (ResultInfo resultInfo : ruleResultInfo.getResultList()) {
            hasRule = hasRule || resultInfo.getParam().startsWith(tag);
        }
        return hasRule;
    }

    private void policyDataValidate(ExtendedDataEntity dataEntity, DynamicObject pageDy) {
        String ruleData = this.getOption().getVariableValue("entryrulelist");
        // Without an entryrulelist variable there is nothing to check, and the entity passes.
        if (HRStringUtils.isEmpty(ruleData)) {
            return;
        }
        // The variable holds a JSON object. Its entryrulelist key is the list of rule maps, and
        // its scene, defaultresultap and results keys drive the later checks.
        Map<String, Object> policyMap = JSONArray.parseObject(ruleData, Map.class);
        List<Map<String, Object>> list = (List<Map<String, Object>>)policyMap.get("entryrulelist");
        // 如果没有设置条件和结果
        if (list.isEmpty()) {
            addErrorMessage(dataEntity, ResManager.loadKDString("请先设置条件和结果。", "RuleEngingSaveValidator_0", "wtc-wtp-opplugin"));
            return;
        }
        Object sceneObj = policyMap.get("scene");
        // A missing scene becomes 0L; the scene id only chooses which must-input rule applies.
        Long sceneId = Long.valueOf(sceneObj == null ? "0" : sceneObj.toString());
        // 校验一下，如果返回结果，勾选了返回该规则，就要传对应的规则id，异常必须勾选异常规则，加班必须勾选加班规则（默认结果页签的校验不放在这里）
        String errorMsg = checkRuleMustInput(list, sceneId);
        if (WTCStringUtils.isNotEmpty(errorMsg)) {
            addErrorMessage(dataEntity, errorMsg);
            return;
        }
        // The page's entity name is mapped to a plan flag and then to the rule form id that
        // checkDefaultResult uses to find the matching plan.
        String formId = pageDy.getDataEntityType().getName();
        String planFlag = RuleEngingConstants.Plan.getPlanFlagByFormId(formId);
        String ruleFormId = RuleEngingConstants.Plan.getRuleFormIdByPlanFlag(planFlag);
        // 和规则的基准进行对比
        comparePlanBsedWithRuleFirstBsed(list, pageDy, dataEntity, ruleFormId);
        // 是否返回默认结果
        boolean returnDefault = Boolean.parseBoolean(String.valueOf(policyMap.get("defaultresultap")));
        if (returnDefault) {
            String resultJson = String.valueOf(policyMap.get("results"));
            // Turns the text "null" from a missing results value back into a real null before
            // validDefaultResult sees it.
            resultJson = "null".equals(resultJson) ? null : resultJson;
            Map<String, Object> map = RuleEngingService.validDefaultResult(resultJson);
            // validDefaultResult reports through a map: isSuccess is parsed as a boolean, and msg
            // holds the text that is added as the error.
            boolean isSuccess = Boolean.parseBoolean(String.valueOf(map.get("isSuccess")));
            if (!isSuccess) {
                addErrorMessage(dataEntity, String.valueOf(map.get("msg")));
                return;
            }
            // Unlike the must-input checks, this adds any messages without returning, so the
            // default-result rule check below still runs.
            checkDefaultResult(pageDy, dataEntity, ruleFormId, resultJson, 
                ResManager.loadKDString("默认结果", "RuleEngingSaveValidator_1", "wtc-wtp-opplugin"));

            // 此处校验默认结果，加班和异常结果的规则必填
            errorMsg = checkDefaultRuleMustInput(resultJson, sceneId);
            if (WTCStringUtils.isNotEmpty(errorMsg)) {
                addErrorMessage(dataEntity, errorMsg);
                return;
            }
        }

        policyMap.put("id", 0L);
        policyMap.put("createbu", pageDy.getLong("createorg.id"));
    }

    /**
     * Every rule's filterresult, enabled or not, goes through checkDefaultResult under the
     * returned-result title, so one entity can collect up to two messages per rule.
     */
    private void comparePlanBsedWithRuleFirstBsed(List<Map<String, Object>> list, DynamicObject pageDy,
        ExtendedDataEntity dataEntity, String ruleFormId) {
        // 收集返回结果
        List<String> resultJsonList = list.stream()
            .map(ruleMap -> String.valueOf(ruleMap.get("filterresult"))).collect(Collectors.toList());
        for (String resultJson : resultJsonList) {
            checkDefaultResult(pageDy, dataEntity, ruleFormId, resultJson, 
                ResManager.loadKDString("返回结果", "RuleEngingSaveValidator_2", "wtc-wtp-opplugin"));
        }
    }

    private void checkDefaultResult(DynamicObject pageDy, ExtendedDataEntity dataEntity, String ruleFormId,
        String resultJson, String tipTitle) {
        // Finds the plans whose planRule equals ruleFormId. Only the first is used, and when none
        // match, no date or custom check runs.
        List<RuleEngingConstants.Plan> matchedPlans = Arrays.stream(RuleEngingConstants.Plan.values())
            .filter(value -> ruleFormId.equals(value.getPlanRule()))
            .collect(Collectors.toList());
        if (matchedPlans.isEmpty()) {
            return;
        }

        RuleEngingConstants.Plan plan = matchedPlans.get(0);
        // The plan's bsed date is the start date that both checks compare the result against.
        Date planStartDate = pageDy.getDate("bsed");
        String tips = RuleEngingService.compareBsedWithPlanFirstBsed(resultJson, planStartDate, ruleFormId, plan.getPlanName().loadKDString(), tipTitle);
        if (HRStringUtils.isNotEmpty(tips)) {
            addErrorMessage(dataEntity, tips);
        }

        // Runs even when the date check has already added a message, so both errors can appear for
        // one result.
        tips = RuleEngingService.getInstance().customValidator(resultJson, plan.getPlanFlag(), planStartDate);
        if (HRStringUtils.isNotEmpty(tips)) {
            addErrorMessage(dataEntity, tips);
        }
    }
}
