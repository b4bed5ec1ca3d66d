/*
 * Looks up the rule association record that links a plan to its rule-engine policy and setting
 * method.
 */
package kd.wtc.wtp.business.ruleenging;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.common.constants.RuleEngingConstants;

/**
 * 规则引擎填报配置数据查询
 */
public class RuleEngingHelper {

    private RuleEngingHelper() {
    }

    /**
     * 方案的规则关联数据(政策id、设置方式)
     *
     * @param planId 方案id
     * @return 规则关联数据，没有时为null
     */
    public static DynamicObject queryPolicyDataByPlanId(Long planId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(RuleEngingConstants.RULE_ASSOCIATION);
        // Only planid, policyid and ruleset are selected, filtered by equality on the given plan
        // id.
        return helper.queryOne("planid, policyid, ruleset", new QFilter[]{new QFilter("planid", "=", planId)});
    }
}
