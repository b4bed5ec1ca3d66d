/*
 * Checks rule-engine settings for plans: whether the engine is enabled, whether a default result
 * JSON is well formed, and whether the rules a result references are disabled or start later than
 * the plan. The JSON is a serialized RuleResultInfo. queryResultRules parses it and keeps the
 * all-digit result values as rule ids. It then loads those rules from the rule form that
 * RuleEngingConstants.Plan maps the plan to. compareBsedWithPlanFirstBsed and customValidator each
 * filter that rule list, returning an empty string when nothing is wrong and a localized message
 * naming the offending rules otherwise. validDefaultResult instead returns a map with isSuccess
 * and msg.
 */
package kd.wtc.wtp.business.ruleenging;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONException;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.hr.ruleengine.infos.ResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleResultInfo;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.common.constants.RuleEngingConstants;

/**
 * 规则引擎填报配置服务
 */
public class RuleEngingService {

    private static final String PROJECT = "wtc-wtp-opplugin";

    /** 规则引擎启用设置 */
    private static final String RULE_ENGING_SET = "wtp_ruleengingset";

    private static final RuleEngingService INSTANCE = new RuleEngingService();

    private RuleEngingService() {
    }

    public static RuleEngingService getInstance() {
        return INSTANCE;
    }

    /**
     * 编码规则号：拼在政策编码、名称之后，使每次新增的政策编码唯一
     */
    public static String getCodeRuleNumber() {
        // Backed by the platform's generated long id, so each call returns a new numeric string.
        return String.valueOf(ID.genLongId());
    }

    /**
     * 规则引擎启用设置是否开启(设置中有启用的记录)
     */
    public static boolean checkRuleEngingEnableSet() {
        // True when at least one row of the setting form has enable equal to "1".
        return new HRBaseServiceHelper(RULE_ENGING_SET).isExists(new QFilter[]{new QFilter("enable", "=", "1")});
    }

    /**
     * 默认结果的结构校验：须有返回结果，且每个结果的参数和值都不为空
     *
     * @param resultJson 默认结果(RuleResultInfo的json)，可为null
     * @return isSuccess：是否通过；msg：不通过的原因
     */
    public static Map<String, Object> validDefaultResult(String resultJson) {
        // The map starts as a failure, so every early return already carries isSuccess false; only
        // the final path sets it to true.
        Map<String, Object> map = new HashMap<>(2);
        map.put("isSuccess", Boolean.FALSE);
        List<ResultInfo> resultList;
        // Only a JSONException from parsing becomes the format message; null or empty JSON skips
        // parsing and falls through to the missing-result message.
        try {
            RuleResultInfo resultInfo = WTCStringUtils.isEmpty(resultJson) ? null
                    : WTCSerializationUtils.fromJsonString(resultJson, RuleResultInfo.class);
            resultList = resultInfo == null ? null : resultInfo.getResultList();
        } catch (JSONException e) {
            map.put("msg", ResManager.loadKDString("默认结果的格式不正确。", "RuleEngingService_0", PROJECT));
            return map;
        }
        // A parsed object whose result list is null or empty is treated the same as having no JSON
        // at all.
        if (resultList == null || resultList.isEmpty()) {
            map.put("msg", ResManager.loadKDString("请设置默认结果。", "RuleEngingService_1", PROJECT));
            return map;
        }
        // Stops at the first result whose param or value is empty, so one message is given however
        // many results are incomplete.
        for (ResultInfo result : resultList) {
            if (WTCStringUtils.isEmpty(result.getParam()) || WTCStringUtils.isEmpty(result.getValue())) {
                map.put("msg", ResManager.loadKDString("默认结果的返回值不能为空。", "RuleEngingService_2", PROJECT));
                return map;
            }
        }
        // On success msg is an empty string, so callers can read msg without a null check.
        map.put("isSuccess", Boolean.TRUE);
        map.put("msg", "");
        return map;
    }

    /**
     * 方案生效日期与结果引用的规则的最早生效日期比较，方案早于规则时给出提示
     *
     * @param resultJson 返回结果(RuleResultInfo的json)，可为null或"null"
     * @param planBsed   方案生效日期
     * @param ruleFormId 方案引用的规则页面
     * @param planName   方案名称
     * @param tipTitle   结果标题：默认结果、返回结果
     * @return 提示，无问题时为空串
     */
    public static String compareBsedWithPlanFirstBsed(String resultJson, Date planBsed, String ruleFormId,
                                                      String planName, String tipTitle) {
        // Without a plan effective date there is nothing to compare, so no rule lookup is made.
        if (planBsed == null) {
            return "";
        }
        // A rule is listed only when its earliest effective date is strictly after the plan date:
        // a rule starting the day after is listed, one starting the same day is not, and rules
        // with neither firstbsed nor bsed are skipped.
        List<String> laterRules = queryResultRules(resultJson, ruleFormId).stream()
                .filter(rule -> getFirstBsed(rule) != null && getFirstBsed(rule).after(planBsed))
                .map(rule -> rule.getString("name"))
                .collect(Collectors.toList());
        if (laterRules.isEmpty()) {
            return "";
        }
        // The plan date is formatted as yyyy-MM-dd, and the rule names are joined with the Chinese
        // enumeration comma.
        return ResManager.loadKDString("{0}的{1}中，规则“{2}”的最早生效日期晚于方案生效日期{3}，请修改。", "RuleEngingService_3",
                PROJECT, planName, tipTitle, String.join("、", laterRules), new SimpleDateFormat("yyyy-MM-dd").format(planBsed));
    }

    /**
     * 方案的结果校验：结果引用的规则不能是禁用状态
     *
     * @param resultJson 返回结果(RuleResultInfo的json)，可为null或"null"
     * @param planFlag   方案标识
     * @param planBsed   方案生效日期
     * @return 提示，无问题时为空串
     */
    public String customValidator(String resultJson, String planFlag, Date planBsed) {
        // An unknown plan flag maps to an empty form id, which makes queryResultRules return an
        // empty list and this method return an empty string.
        String ruleFormId = RuleEngingConstants.Plan.getRuleFormIdByPlanFlag(planFlag);
        // Only an enable value of exactly "0" counts as disabled; any other value, including null,
        // passes.
        List<String> disabledRules = queryResultRules(resultJson, ruleFormId).stream()
                .filter(rule -> "0".equals(rule.getString("enable")))
                .map(rule -> rule.getString("name"))
                .collect(Collectors.toList());
        if (disabledRules.isEmpty()) {
            return "";
        }
        // The plan name is resolved only when there is something to report, from the Plan constant
        // whose flag matches.
        String planName = Arrays.stream(RuleEngingConstants.Plan.values())
                .filter(plan -> plan.getPlanFlag().equals(planFlag))
                .map(plan -> plan.getPlanName().loadKDString()).findFirst().orElse("");
        return ResManager.loadKDString("{0}引用的规则“{1}”是禁用状态，不可使用，请修改。", "RuleEngingService_4", PROJECT,
                planName, String.join("、", disabledRules));
    }

    /**
     * 结果中引用的规则：结果值为规则页面中数据的id
     */
    private static List<DynamicObject> queryResultRules(String resultJson, String ruleFormId) {
        // The literal text "null" is handled as no result, as is a missing form id, and no query
        // is run.
        if (WTCStringUtils.isEmpty(resultJson) || "null".equals(resultJson) || WTCStringUtils.isEmpty(ruleFormId)) {
            return Collections.emptyList();
        }
        // Unlike validDefaultResult, this method does not catch parse exceptions, so they reach
        // the caller.
        RuleResultInfo resultInfo = WTCSerializationUtils.fromJsonString(resultJson, RuleResultInfo.class);
        if (resultInfo == null || resultInfo.getResultList() == null) {
            return Collections.emptyList();
        }
        // LinkedHashSet drops duplicate ids and keeps first-seen order, so a rule referenced by
        // several results is queried once.
        Set<Long> ids = new LinkedHashSet<>();
        for (ResultInfo result : resultInfo.getResultList()) {
            String value = result.getValue();
            // 非规则类的结果(如文本、枚举)不是id
            if (value != null && value.matches("\\d+")) {
                ids.add(Long.valueOf(value));
            }
        }
        if (ids.isEmpty()) {
            return Collections.emptyList();
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ruleFormId);
        // The list wraps the query array, so it is fixed-size and follows the query's order, not
        // necessarily the order of the ids.
        return Arrays.asList(helper.query("id, name, firstbsed, bsed, enable", new QFilter[]{new QFilter("id", "in", ids)}));
    }

    /**
     * 规则的最早生效日期：首版本生效日期，未记录时取生效日期
     */
    private static Date getFirstBsed(DynamicObject rule) {
        // firstbsed takes precedence and bsed is the fallback; null is returned when both are
        // empty.
        Date firstBsed = rule.getDate("firstbsed");
        return firstBsed != null ? firstBsed : rule.getDate("bsed");
    }
}
