/*
 * Adds required-field checks to the parent must-input operation for exception configuration, where
 * the rules depend on the chosen exception attribute. It loads three extra fields and registers an
 * extra validator. For each entity, that validator picks which of "periodfilter" and
 * "dealtypeshow" are empty but required, and asks the outer operation's getErrorMsg to build one
 * message for them.
 */
package kd.wtc.wtp.opplugin.web.ex;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.predata.wtbd.PreDataExAttribute;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.business.ex.ExConfigService;
import kd.wtc.wtp.opplugin.web.common.op.WtpMustInputOp;
import kd.wtc.wtp.opplugin.web.common.validator.WtpMustInputValidator;

/**
 * 校验必录字段不允许为空
 */
public class ExConfigureMustInputOp extends WtpMustInputOp {

    /**
     * These fields are loaded in onPreparePropertys so the added validator can read them from each
     * data entity.
     */
    private final static List<String> PROP_KEY = Lists.newArrayList("exattribute", "periodfilter", "dealtypeshow");

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        // The parent's field keys are kept, and these are added to them.
        args.getFieldKeys().addAll(PROP_KEY);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // The parent's validators stay registered, and this one is added after them.
        super.onAddValidators(args);

        args.addValidator(new WtpMustInputValidator() {
            @Override
            public void validate() {
                // The base must-input checks run before the conditional ones.
                super.validate();

                for (ExtendedDataEntity dataEntity : getDataEntities()) {
                    validate(dataEntity);
                }
            }

            private void validate(ExtendedDataEntity dataEntity) {
                DynamicObject dy = dataEntity.getDataEntity();

                long exAttributeId = WTCDynamicObjectUtils.getBaseDataId(dy, "exattribute");
                // An id of 0 means no exception attribute is set, so neither conditional field is
                // required.
                if (0 == exAttributeId) {
                    return;
                }
                // Holds only the keys that are both required and empty.
                List<String> propKey = new ArrayList<>(16);
                if (!PreDataExAttribute.EX_ID_SET.contains(exAttributeId)) {
                    // 异常属性不在预置集合内时，周期筛选为必录
                    DynamicObject periodFilterDy = dy.getDynamicObject("periodfilter");
                    if (periodFilterDy == null) {
                        propKey.add("periodfilter");
                    }
                }
                // This check is independent of the preset-set check, so both fields can end up in
                // the list.
                if (ExConfigService.isCategoryB(exAttributeId)) {
                    // 异常属性属于B类时，dealtypeshow为必录
                    String dealTypeShow = dy.getString("dealtypeshow");
                    if (HRStringUtils.isEmpty(dealTypeShow)) {
                        propKey.add("dealtypeshow");
                    }
                }
                // The outer operation turns the key list into a message. An error is added only
                // when that message is not empty, which covers the case where the list is empty.
                String errorMsg = ExConfigureMustInputOp.this.getErrorMsg(dy, propKey);
                if (HRStringUtils.isNotEmpty(errorMsg)) {
                    addErrorMessage(dataEntity, errorMsg);
                }
            }
        });

    }

}
