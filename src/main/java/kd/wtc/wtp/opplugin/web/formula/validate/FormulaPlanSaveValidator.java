/*
 * Validates saved formula rule plans. It first finds which of the plans being saved already have a
 * rule-engine policy, with one lookup for the whole batch. Each plan is then classed as engine-set
 * or not: an explicit set-way value decides, and a missing value falls back to that lookup. Only
 * plans that are not engine-set need a formula rule, and that rule's first effective date must not
 * be later than the plan's own effective date.
 */
package kd.wtc.wtp.opplugin.web.formula.validate;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.web.applybill.ruleengine.PlanRuleEngineHelper;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * description: 公式规则方案保存校验器
 *
 */
public class FormulaPlanSaveValidator extends AbstractValidator {

    @Override
    public void validate() {

        //查询已关联规则引擎的方案
        Set<Long> planIds = Sets.newHashSetWithExpectedSize(this.dataEntities.length);
        // Ids are gathered first so the policy lookup runs once per batch, not once per plan.
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            planIds.add((Long) dataEntity.getValue("id"));
        }
        List<DynamicObject> policyByPlanIds = PlanRuleEngineHelper.getPolicyByPlanIds(planIds);
        // Plans that have at least one policy row. Duplicates collapse in the set.
        Set<Long> engineIdSet = policyByPlanIds.stream().map(dy -> dy.getLong("planid")).collect(Collectors.toSet());


        //循环校验数据
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            boolean isEngineSetWay ;
            Date effStartDate =  dataEntity.getDataEntity().getDate("bsed");

            String type = (String) dataEntity.getValue("setruleway");
            // An explicit set way wins. Only the value "2" counts as engine-set, and any other
            // non-empty value means formula-set, even if a policy exists.
            if (!HRStringUtils.isEmpty(type)) {
                isEngineSetWay = HRStringUtils.equals("2", type);
            }else {
                // Without a set way, a plan counts as engine-set only if the batch lookup found a
                // policy for its id.
                isEngineSetWay = engineIdSet.contains((Long) dataEntity.getValue("id"));
            }
            //公式规则不为空校验
            DynamicObject ruleDy = (DynamicObject) dataEntity.getValue("formularule");
            // Engine-set plans skip both checks below, so they may have no formula rule.
            if(!isEngineSetWay && ruleDy == null){
                addErrorMessage(dataEntity,
                        ResManager.loadKDString("公式规则不能为空。","FormulaPlanSaveValidator_0", "wtc-wtp-opplugin"));
            }
            //校验生效日期
            if(!isEngineSetWay && ruleDy!=null){

                // The dates are compared directly. For example, a rule first effective on day 10
                // against a plan effective on day 5 compares greater than zero and is rejected,
                // while equal dates pass.
                if((ruleDy.getDate("firstbsed")).compareTo(effStartDate)>0){
                    addErrorMessage(dataEntity,
                            ResManager.loadKDString("公式规则“{0}”的生效日期应早于或等于当前数据生效日期。","FormulaPlanSaveValidator_1", "wtc-wtp-opplugin",ruleDy.get("name")));
                }
            }
        }
    }
}
