// Stand-in for the attendance base library's plan rule-engine helper: the plans' policy links,
// read from wtp_ruleassociation in the store.
package kd.wtc.wtbs.business.web.applybill.ruleengine;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PlanRuleEngineHelper {
    public static List<DynamicObject> getPolicyByPlanIds(Set<Long> planIds) {
        return Arrays.asList(new HRBaseServiceHelper("wtp_ruleassociation")
                .query("planid,policyid,ruleset", new QFilter[]{new QFilter("planid", "in", planIds)}));
    }
}
