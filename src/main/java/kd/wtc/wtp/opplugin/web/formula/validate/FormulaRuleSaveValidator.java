/*
 * Validates saved formula rules, one entity at a time, in a fixed order. First the accounting
 * plan's first effective date is compared with the rule's date. Then there must be at least one
 * entry, no entry may lack a formula config, and no entry may lack a linked step. The first
 * failure among these adds one message and stops checking that entity. Only then are each entry's
 * config and step dates compared with the rule's date, and this last pass may add several
 * messages.
 */
package kd.wtc.wtp.opplugin.web.formula.validate;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * description: 公式规则保存校验器
 *
 */
public class FormulaRuleSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // Each entity is checked on its own, and an early return in the helper only ends
            // checks for that entity.
            validate(dataEntity);
        }
    }

    /**
     * Checks one rule. All date checks use its bsed as the reference date.
     */
    private void validate(ExtendedDataEntity dataEntity){
        DynamicObject dy = dataEntity.getDataEntity();
        Date effStartDate =  dy.getDate("bsed");
        //首次生效日期大于生效日期
        DynamicObject accPlanDy = dy.getDynamicObject("accountplan");
        // A missing accounting plan skips this check. A plan first effective on day 10 against a
        // rule effective on day 5 fails here.
        if(null!=accPlanDy && accPlanDy.getDate("firstbsed").compareTo(effStartDate)>0){
            addErrorMessage(dataEntity,
                    ResManager.loadKDString("请修改核算方案“{0}”的生效日期，该日期不能晚于当前数据生效日期。","FormulaRuleSaveValidator_2", "wtc-wtp-opplugin",accPlanDy.get("name")));
            // Returning here hides any entry errors until the plan date is fixed.
            return;
        }

        //公式规则分录不能为空校验
        DynamicObjectCollection collection = dy.getDynamicObjectCollection("entryentity");
        // An empty entry collection gets one message, and the entry checks below are skipped.
        if(collection.isEmpty()){
            addErrorMessage(dataEntity,
                    ResManager.loadKDString("请至少关联1个公式配置。","FormulaRuleSaveValidator_0", "wtc-wtp-opplugin"));
            return;
        }

        //空白分录校验
        for (DynamicObject entry : collection) {
            DynamicObject formulaConfigDy = entry.getDynamicObject("formulaconfig");
            // With three entries where the second has no config, one message is added and the step
            // check is never reached.
            if(formulaConfigDy==null){
                addErrorMessage(dataEntity,
                        ResManager.loadKDString("存在空白的分录，请在该分录的“编码”一列选择公式配置。","FormulaRuleSaveValidator_5", "wtc-wtp-opplugin"));
                // One message is added per rule, however many entries are blank.
                return;
            }
        }

        //关联核算步骤分录校验
        for (DynamicObject entry : collection) {
            DynamicObject accStepDy = entry.getDynamicObject("accstep");
            if(accStepDy==null){
                addErrorMessage(dataEntity,
                        ResManager.loadKDString("存在未填写“关联核算步骤”的分录。","FormulaRuleSaveValidator_6", "wtc-wtp-opplugin"));
                // As above, only the first entry without a step is reported, and the date loop is
                // skipped.
                return;
            }
        }


        //公式配置生效日期大于生效日期
        for (DynamicObject entry : collection) {
            // By this point every entry has both a config and a step, so the null guards always
            // pass.
            DynamicObject formulaConfigDy = entry.getDynamicObject("formulaconfig");
            // Unlike the earlier checks, this loop does not return. Every late config or step adds
            // its own message, naming that object.
            if(null!=formulaConfigDy && formulaConfigDy.getDate("firstbsed").compareTo(effStartDate)>0){
                addErrorMessage(dataEntity,
                        ResManager.loadKDString("公式配置“{0}”的生效日期应早于或等于当前数据生效日期。","FormulaRuleSaveValidator_3", "wtc-wtp-opplugin",formulaConfigDy.get("name")));
            }

            DynamicObject accStepDy = entry.getDynamicObject("accstep");
            if(null!=accStepDy && accStepDy.getDate("firstbsed").compareTo(effStartDate)>0){
                addErrorMessage(dataEntity,
                        ResManager.loadKDString("关联核算步骤“{0}”的生效日期晚于当前数据生效日期。","FormulaRuleSaveValidator_4", "wtc-wtp-opplugin",accStepDy.get("name")));
            }
        }

    }

}
