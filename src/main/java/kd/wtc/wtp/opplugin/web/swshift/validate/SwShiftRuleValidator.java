/*
 * Validates shift-swap rule entries in two passes over the same entities. The policy pass loads
 * all referenced attendance policies from "wtbd_attpolicy" in one batch, keys them by id, and
 * flags an entry whose policy type is not "SW". The condition pass gives each entry's "limitscope"
 * to SwShiftPlanService and reports any non-empty message it returns. Each pass reports at most
 * one error per entity, and each error starts with that entry's row number.
 */
package kd.wtc.wtp.opplugin.web.swshift.validate;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtp.business.swshift.SwShiftPlanService;
import kd.wtc.wtp.constants.swshift.SwShiftKDString;

/**
 * <p>换班规则校验器.</p>
 * 功能 :
 * 1) 分录中的换班政策必须为换班类型政策
 * 2) 表达式校验
 */
public class SwShiftRuleValidator extends AbstractValidator {

    private static final Log LOG = LogFactory.getLog(SwShiftRuleValidator.class);

    @Override
    public void validate() {
        this.validatePolicy();
        this.validateConditionJson();
    }

    private void validateConditionJson() {
        for (ExtendedDataEntity extDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extDataEntity.getDataEntity();
            DynamicObjectCollection entryCollDys = dataEntity.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryCollDy : entryCollDys) {
                String limitScope = entryCollDy.getString("limitscope");
                String msg = SwShiftPlanService.getInstance().validateCondition(limitScope);
                // An empty result means the condition was accepted.
                if (HRStringUtils.isNotEmpty(msg)) {
                    this.addErrorMessage(extDataEntity, SwShiftKDString.getEntryRowFmt(entryCollDy.getInt("seq")) + msg);
                    // Stops at the first failing row, so later failing rows of the same entity are
                    // not reported in this pass.
                    break;
                }
            }
        }
    }

    private void validatePolicy() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_attpolicy");
        // One query covers every entry of every entity instead of one load per row. Repeated ids
        // are passed in the array as they are.
        DynamicObject[] policyDys = helper.loadDynamicObjectArray(
                Arrays.stream(this.getDataEntities()).map(ExtendedDataEntity::getDataEntity)
                        .flatMap(dy -> dy.getDynamicObjectCollection("entryentity").stream())
                        .map(entryDy -> WTCDynamicObjectUtils.getBaseDataId(entryDy, "swshiftpolicy")).toArray());
        //key = 换班政策id，value = 换班政策动态对象
        Map<Long, DynamicObject> policyDyMap = Arrays.stream(policyDys).collect(Collectors.toMap(
                dy -> dy.getLong("id"),
                Function.identity(),
                (o1, o2) -> o2
        ));
        for (ExtendedDataEntity extDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extDataEntity.getDataEntity();
            DynamicObjectCollection entryCollDys = dataEntity.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryCollDy : entryCollDys) {
                long policyId = WTCDynamicObjectUtils.getBaseDataId(entryCollDy, "swshiftpolicy");
                DynamicObject policyDy = policyDyMap.get(policyId);
                // 换班政策必须为换班类型，否则提示
                if (policyDy != null && !"SW".equals(policyDy.getString("type"))) {
                    this.addErrorMessage(extDataEntity, SwShiftKDString.getEntryRowFmt(entryCollDy.getInt("seq")) + SwShiftKDString.getSwShiftPolicyTip());
                    // Only the first offending entry of each entity is reported.
                    break;
                }
            }
        }
    }
}
