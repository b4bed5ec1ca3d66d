// Stand-in for the HR rule engine's condition check: the condition JSON must parse, name a field
// and an operator in each condition, join only named conditions and balance its brackets.
package kd.bos.ext.hr.ruleengine.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;

public class RuleValidateUtil {
    public static RuleValidateInfo validCondition(String conditionJson, boolean flag) {
        List<String> msgs = new ArrayList<>();
        RuleConditionInfo info = null;
        try {
            info = conditionJson == null || conditionJson.trim().isEmpty() ? null
                    : JSON.parseObject(conditionJson, RuleConditionInfo.class);
        } catch (RuntimeException e) {
            msgs.add("条件格式不正确");
        }
        if (msgs.isEmpty() && (info == null || info.getConditionList() == null || info.getConditionList().isEmpty())) {
            msgs.add("条件不能为空");
        }
        if (msgs.isEmpty()) {
            for (ConditionInfo c : info.getConditionList()) {
                if (c.getParam() == null || c.getParam().isEmpty() || c.getOperators() == null || c.getOperators().isEmpty()) {
                    msgs.add("条件" + c.getName() + "缺少字段或比较符");
                }
            }
            Set<String> names = info.getConditionList().stream().map(ConditionInfo::getName).collect(Collectors.toSet());
            int depth = 0;
            List<ConditionExpressInfo> exprs = info.getConditionExpressList() == null
                    ? new ArrayList<>() : info.getConditionExpressList();
            for (ConditionExpressInfo e : exprs) {
                if (!names.contains(e.getName())) {
                    msgs.add("条件表达式引用了不存在的条件" + e.getName());
                }
                depth += count(e.getLeftBracket()) - count(e.getRightBracket());
                if (depth < 0) {
                    break;
                }
            }
            if (depth != 0) {
                msgs.add("条件表达式括号不匹配");
            }
        }
        RuleValidateInfo result = new RuleValidateInfo();
        result.setSuccess(msgs.isEmpty());
        result.setMsgList(msgs);
        return result;
    }

    private static int count(String brackets) {
        return brackets == null ? 0 : brackets.trim().length();
    }
}
