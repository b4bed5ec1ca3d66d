/*
 * Turns a rule condition JSON into a readable sentence. Conditions are indexed by name, and the
 * expression list decides their order, their brackets and the or/and joining. Each expression
 * looks up its condition and renders it as the parameter, the operator text and the quoted display
 * value. Without expressions, the conditions are joined with "and" in list order. Empty input, or
 * input with no conditions, yields the localized unlimited text.
 */
package kd.wtc.wtp.business.ex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.wtc.wtbs.business.personfilter.enums.RuleOperatorEnum;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 场景条件的展示文本
 */
public class ExConditionFilterService {

    private static final String PROJECT = "wtc-wtp-opplugin";

    private ExConditionFilterService() {
    }

    /**
     * 未设置场景条件时的展示文本
     */
    public static String getUnLimitStr() {
        return ResManager.loadKDString("不限", "ExConditionFilterService_0", PROJECT);
    }

    /**
     * 场景条件(RuleConditionInfo的json)转为可读文本，如：(性别 等于 “男” 或 职级 等于 “P5”) 且 部门 为空
     *
     * @param conditionJson 场景条件
     * @return 可读文本，条件为空时为"不限"
     */
    public static String getStrOfSettingCondition(String conditionJson) {
        // Null or empty input returns the unlimited text without deserializing.
        if (WTCStringUtils.isEmpty(conditionJson)) {
            return getUnLimitStr();
        }
        RuleConditionInfo ruleCondition = WTCSerializationUtils.fromJsonString(conditionJson, RuleConditionInfo.class);
        // A null deserialization result is treated the same as having no conditions.
        List<ConditionInfo> conditionList = ruleCondition == null ? null : ruleCondition.getConditionList();
        if (conditionList == null || conditionList.isEmpty()) {
            return getUnLimitStr();
        }
        Map<String, ConditionInfo> conditionMap = new HashMap<>(conditionList.size());
        // If two conditions share a name, the later one overwrites the earlier, so every
        // expression naming it renders the last one.
        conditionList.forEach(condition -> conditionMap.put(condition.getName(), condition));
        List<ConditionExpressInfo> expressList = ruleCondition.getConditionExpressList();
        // 没有表达式时各条件按"且"连接
        if (expressList == null || expressList.isEmpty()) {
            // The built expressions carry only a name; their brackets and logical operator are
            // null, so nothing is bracketed and every join falls back to "and".
            expressList = new ArrayList<>(conditionList.size());
            for (ConditionInfo condition : conditionList) {
                ConditionExpressInfo express = new ConditionExpressInfo();
                express.setName(condition.getName());
                expressList.add(express);
            }
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < expressList.size(); i++) {
            ConditionExpressInfo express = expressList.get(i);
            appendTrim(text, express.getLeftBracket());
            // An expression naming an unknown condition renders as empty text but still keeps its
            // brackets and join.
            text.append(getConditionText(conditionMap.get(express.getName())));
            appendTrim(text, express.getRightBracket());
            // 表达式的逻辑符连接其后的一项
            if (i < expressList.size() - 1) {
                // Only a logical value equal to "or" after trimming gives "or"; null, "OR" or
                // anything else gives "and". For example, expressions A, B and C with logical
                // values or, and, or render as "A 或 B 且 C", and the last one's logical value is
                // never used.
                boolean isOr = express.getLogical() != null && "or".equals(express.getLogical().trim());
                text.append(isOr ? ResManager.loadKDString(" 或 ", "ExConditionFilterService_1", PROJECT)
                        : ResManager.loadKDString(" 且 ", "ExConditionFilterService_2", PROJECT));
            }
        }
        return text.toString();
    }

    private static void appendTrim(StringBuilder text, String bracket) {
        // A null bracket is skipped, and any other bracket text is appended without its
        // surrounding spaces.
        if (bracket != null) {
            text.append(bracket.trim());
        }
    }

    /**
     * 单个条件的文本：参数 运算符 “值”，判空类运算符不带值
     */
    private static String getConditionText(ConditionInfo condition) {
        if (condition == null) {
            return "";
        }
        String operator = condition.getOperators();
        // For example, parameter 性别 with operator equals and display value 男 gives 性别 等于 “男”; a
        // null parameter prints as the text null through string concatenation.
        String text = condition.getParam() + " " + getOperatorText(operator);
        // Null checks have no value to show, so the quoted part is left out, as in 部门 为空.
        if (RuleOperatorEnum.IS_NULL.getValue().equals(operator) || RuleOperatorEnum.IS_NOT_NULL.getValue().equals(operator)) {
            return text;
        }
        return text + " “" + condition.getDisplayValue() + "”";
    }

    /**
     * 运算符的展示文本，未知运算符原样展示
     */
    private static String getOperatorText(String operator) {
        // A null operator renders as empty text, and an unknown operator is shown as is.
        if (operator == null) {
            return "";
        }
        switch (operator) {
            case "equals":
                return ResManager.loadKDString("等于", "ExConditionFilterService_3", PROJECT);
            case "not_equals":
                return ResManager.loadKDString("不等于", "ExConditionFilterService_4", PROJECT);
            case "in":
                return ResManager.loadKDString("包含于", "ExConditionFilterService_5", PROJECT);
            case "not_in":
                return ResManager.loadKDString("不包含于", "ExConditionFilterService_6", PROJECT);
            case "larger":
                return ResManager.loadKDString("大于", "ExConditionFilterService_7", PROJECT);
            case "larger_equals":
                return ResManager.loadKDString("大于等于", "ExConditionFilterService_8", PROJECT);
            case "less":
                return ResManager.loadKDString("小于", "ExConditionFilterService_9", PROJECT);
            case "less_equals":
                return ResManager.loadKDString("小于等于", "ExConditionFilterService_10", PROJECT);
            case "is_null":
                return ResManager.loadKDString("为空", "ExConditionFilterService_11", PROJECT);
            case "is_not_null":
                return ResManager.loadKDString("不为空", "ExConditionFilterService_12", PROJECT);
            default:
                return operator;
        }
    }
}
