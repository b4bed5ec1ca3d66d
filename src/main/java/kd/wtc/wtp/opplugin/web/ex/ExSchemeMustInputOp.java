/*
 * Adds one conditional rule to the parent must-input operation for exception schemes. It loads
 * "setruleway" and "rule", then registers a validator that requires "rule" unless "setruleway" is
 * "2".
 */
package kd.wtc.wtp.opplugin.web.ex;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.opplugin.web.common.op.WtpMustInputOp;
import kd.wtc.wtp.opplugin.web.common.validator.WtpMustInputValidator;

/**
 * 校验必录字段不允许为空
 */
public class ExSchemeMustInputOp extends WtpMustInputOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        // Both fields are read by the added validator, so they must be loaded here.
        args.getFieldKeys().addAll(Lists.newArrayList("setruleway", "rule"));
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);

        args.addValidator(new WtpMustInputValidator() {
            @Override
            public void validate() {
                // The base must-input checks run first, and then the conditional rule.
                super.validate();

                for (ExtendedDataEntity dataEntity : getDataEntities()) {
                    validate(dataEntity);
                }
            }

            private void validate(ExtendedDataEntity dataEntity) {
                DynamicObject dy = dataEntity.getDataEntity();

                String setRuleWayVal = dy.getString("setruleway");
                // This is a string comparison, so a null or any other value, such as "1", makes
                // the rule required.
                if (!"2".equals(setRuleWayVal)) {
                    // 设置方式不为2时，规则不能为空
                    Object rule = dy.get("rule");
                    if (null == rule) {
                        // The message comes from the outer operation for just the "rule" key, and
                        // it is added only when not empty.
                        String msg = ExSchemeMustInputOp.this.getErrorMsg(dy, Lists.newArrayList("rule"));
                        if (HRStringUtils.isNotEmpty(msg)) {
                            addErrorMessage(dataEntity, msg);
                        }
                    }
                }
            }

        });
    }
}
