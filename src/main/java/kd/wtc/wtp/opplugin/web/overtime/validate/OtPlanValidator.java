/*
 * Requires an overtime rule on each plan that is set up by direct entry rather than by the rule
 * engine. The plan ids of all entities are gathered first, so engine policies are fetched in one
 * batch. Each entity's setup mode is then decided from setruleway, falling back to whether an
 * engine policy exists for its id.
 */
package kd.wtc.wtp.opplugin.web.overtime.validate;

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
 * 方案校验器
 *
 */
public class OtPlanValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        Set<Long> planIds = Sets.newHashSetWithExpectedSize(dataEntities.length);
        for(ExtendedDataEntity dataEntity : dataEntities){
            planIds.add((Long)dataEntity.getValue("id"));
        }
        // 查询这些方案在规则引擎中的策略
        List<DynamicObject> policyByPlanIds = PlanRuleEngineHelper.getPolicyByPlanIds(planIds);
        // 得到配置了规则引擎策略的方案id
        Set<Long> engineIdSet = policyByPlanIds.stream().map(dy -> dy.getLong("planid")).collect(Collectors.toSet());
        ExtendedDataEntity[] dataEntities =  this.getDataEntities();
        for(ExtendedDataEntity dataEntity : dataEntities){
            String setRuleWay = (String)dataEntity.getValue("setruleway");
            // 是否是引擎这种设置方式
            boolean isEngineSetWay = false;
            if (!HRStringUtils.isEmpty(setRuleWay)){
                // 设置方式为2时为规则引擎方式；旧数据为空时按方案是否配置了规则引擎策略判断
                isEngineSetWay =  HRStringUtils.equals("2", setRuleWay);
            }else{
                isEngineSetWay = engineIdSet.contains((Long)dataEntity.getValue("id"));
            }
            // 录入方式时，加班规则必录
            if(!isEngineSetWay && dataEntity.getValue("overworkrule") == null){
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("加班规则不能为空。", "OtPlanValidator_0",
                                "wtc-wtp-opplugin", new Object[0]));
            }
        }
    }
}
