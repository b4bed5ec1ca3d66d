/*
 * Checks increase/decrease plans as a batch. First it gathers the ids of the plans in the batch.
 * It asks PlanRuleEngineHelper for the policies tied to those plans and builds a set of the plan
 * ids that have one. Each plan then needs an effective date. A plan is treated as engine-set when
 * its setting way is "2". When the way is blank, it is engine-set if its id is in that set. A plan
 * that is not engine-set needs a rule, and that rule's first effective date must not come after
 * the plan's. Errors add up, so one plan can get several.
 */
package kd.wtc.wtp.opplugin.web.incrdecrrules.validate;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.web.applybill.ruleengine.PlanRuleEngineHelper;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * incrdecrplan
 */
public class IncrDecrPlanValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        // One policy lookup serves the whole batch, and the loop below only checks whether an id
        // is in engineIdSet.
        Set<Long> planIds = Sets.newHashSetWithExpectedSize(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            planIds.add((Long)dataEntity.getValue("id"));
        }
        List<DynamicObject> policyByPlanIds = PlanRuleEngineHelper.getPolicyByPlanIds(planIds);
        Set<Long> engineIdSet = policyByPlanIds.stream().map(dy -> dy.getLong("planid")).collect(Collectors.toSet());
        for (ExtendedDataEntity dataEntity : dataEntities) {
            Date effect = dataEntity.getDataEntity().getDate("bsed");
            if (effect == null) {
                addErrorMessage(dataEntity,
                        ResManager.loadKDString("请按要求填写“生效日期”。",
                                "IncrDecrPlanValidator_0", "wtc-wtp-opplugin"));
            }
            String type = (String)dataEntity.getValue("setruleway");
            boolean isEngineSetWay = false;
            if (!HRStringUtils.isEmpty(type)){
                isEngineSetWay = HRStringUtils.equals("2",type);
            }else {
                // A blank way falls back to whether a policy exists for this plan id.
                isEngineSetWay = engineIdSet.contains((Long)dataEntity.getValue("id"));
            }

            DynamicObject ruleDy = (DynamicObject) dataEntity.getValue("incdecrulef7");
            if (!isEngineSetWay && ruleDy == null) {
                addErrorMessage(dataEntity,
                        ResManager.loadKDString("增减规则不能为空。",
                                "IncrDecrPlanValidator_1", "wtc-wtp-opplugin"));

            }
            if (!isEngineSetWay && ruleDy != null) {
                Date effStartDate = ruleDy.getDate("firstbsed");
                // Equal dates pass. A rule first effective on the same day as the plan raises
                // nothing, and one starting a day later raises an error. A missing plan date skips
                // this check, because that case was already reported above.
                if (effect != null && effStartDate.compareTo(effect) > 0 ) {
                    String tip = ResManager.loadKDString("增减规则“%s”的生效日期应早于或等于当前数据生效日期。",
                            "IncrDecrPlanValidator_2", "wtc-wtp-opplugin");
                    addErrorMessage(dataEntity, String.format(tip,
                            ruleDy.getLocaleString("name").getLocaleValue()));

                }
            }
        }
    }
}
