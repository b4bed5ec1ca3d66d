/*
 * Adds to the common must-input checks a rule that a trip plan needs a trip rule unless its
 * rule-setting way is "2". The way comes from the entity's setruleway field. When that is blank,
 * it comes from the ruleset stored for the plan in wtp_ruleassociation, which validate queries
 * once for the whole batch before checking each entity.
 */
package kd.wtc.wtp.opplugin.web.tp;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.opplugin.web.common.op.WtpMustInputOp;
import kd.wtc.wtp.opplugin.web.common.validator.WtpMustInputValidator;

/**
 * description:出差方案必录
 *
 */
public class TripPlanMustInputOp extends WtpMustInputOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        args.getFieldKeys().add("setruleway");
        args.getFieldKeys().add("triprule");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new WtpMustInputValidator() {

            @Override
            public void validate() {
                super.validate();
                // One query for all entities keeps database access to a single call per validation
                // run instead of one per entity.
                Map<Long, String> ruleSetWayMap = getRuleSetWay();
                for (ExtendedDataEntity dataEntity : getDataEntities()) {
                    validate(dataEntity, ruleSetWayMap);
                }
            }

            private void validate(ExtendedDataEntity dataEntity, Map<Long, String> ruleSetWayMap) {
                DynamicObject dy = dataEntity.getDataEntity();
                long id = dy.getLong("id");
                String setRuleWayVal = dy.getString("setruleway");
                // An empty setruleway falls back to the stored association. If neither has a
                // value, the comparison below is against null and the rule is required.
                if (HRStringUtils.isEmpty(setRuleWayVal)) {
                    setRuleWayVal = ruleSetWayMap.get(id);
                }
                if (!"2".equals(setRuleWayVal)) {
                    Object rule = dy.get("triprule");
                    if (null == rule) {
                        String msg = TripPlanMustInputOp.this.getErrorMsg(dy, Lists.newArrayList("triprule"));
                        // An empty message from getErrorMsg means nothing is reported, so a
                        // missing rule raises an error only when a message is produced.
                        if (HRStringUtils.isNotEmpty(msg)) {
                            this.addErrorMessage(dataEntity, msg);
                        }
                    }
                }
            }

            private Map<Long, String> getRuleSetWay() {
                ExtendedDataEntity[] dataEntities = getDataEntities();
                List<Long> planIdList = Arrays.stream(dataEntities).map(item -> item.getDataEntity().getLong("id")).collect(Collectors.toList());
                String queryProp = WTCStringUtils.joinOnComma("planid", "ruleset");
                QFilter qFilter = new QFilter("planid", "in", planIdList);
                DynamicObject[] ruleAssociationDys = HRBaseServiceHelper.create("wtp_ruleassociation").queryOriginalArray(queryProp, qFilter.toArray());
                // The merge function keeps the first row when a plan has several associations, so
                // toMap does not throw on a duplicate planid.
                return Arrays.stream(ruleAssociationDys).collect(Collectors.toMap(item -> item.getLong("planid"),
                        item -> item.getString("ruleset"), (o1, o2) -> o1));
            }
        });
    }
}
