/*
 * Checks attendance plans on save. It first gathers the ids of every plan in the batch and fetches
 * their rule-engine policies in one call. Then, for each plan, it decides whether the plan is set
 * up through the engine. Only plans that are not engine-based must have an attendance rule, an
 * effective date, and an effective date no earlier than the rule's earliest effective date.
 */
package kd.wtc.wtp.opplugin.web.attend.validate;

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
 * 出勤计划校验器
 */
public class AttendPlanValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();

        //出勤计划IDS
        Set<Long> planIds = Sets.newHashSetWithExpectedSize(this.dataEntities.length);
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            planIds.add((Long) dataEntity.getValue("id"));
        }

        //获取出勤计划引擎策略
        List<DynamicObject> policyByPlanIds = PlanRuleEngineHelper.getPolicyByPlanIds(planIds);
        //已配置引擎策略的出勤计划ID集合
        Set<Long> engineIdSet = policyByPlanIds.stream().map(dy -> dy.getLong("planid")).collect(Collectors.toSet());

        ExtendedDataEntity[] dataEntities = getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            boolean isEngineSetWay;
            String setRuleWay = (String) dataEntity.getValue("setruleway");
            // An explicit mode wins: "2" means engine, and any other non-empty value means
            // non-engine even if a policy exists. A blank mode falls back to whether a policy was
            // found for the plan's id.
            if (!HRStringUtils.isEmpty(setRuleWay)) {
                isEngineSetWay = HRStringUtils.equals("2", setRuleWay);
            } else {
                isEngineSetWay = engineIdSet.contains(((Long) dataEntity.getValue("id")));
            }
            DynamicObject rule = (DynamicObject) dataEntity.getValue("attdencerule");
            //非引擎方式时，出勤规则不允许为空
            if (!isEngineSetWay) {
                if (rule == null) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("出勤规则不能为空。", "AttendPlanValidator_0",
                        "wtc-wtp-opplugin", new Object[0]));
                    // continue skips the date checks, because they read fields from the rule.
                    continue;
                }
                //若非引擎方式，规则最早生效时间不能晚于生效日期
                Date bsed = (Date) dataEntity.getValue("bsed");
                if (bsed == null) {
                    // A missing effective date is reported, but the loop does not stop; the next
                    // comparison is skipped by its own null test.
                    addErrorMessage(dataEntity, ResManager.loadKDString("请按要求填写“生效时间”。",
                        "AttendPlanValidator_2", "wtc-wtp-opplugin", new Object[0]));
                }
                Date firstDate = rule.getDate("firstbsed");
                // after() is strict, so equal dates pass: a rule first effective one day after the
                // plan's effective date is an error, while the same day is accepted.
                if (bsed != null && firstDate != null && firstDate.after(bsed)) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("规则最早生效时间应早于或等于生效日期。",
                        "AttendPlanValidator_1", "wtc-wtp-opplugin", new Object[0]));
                }
            }
        }
    }

}
