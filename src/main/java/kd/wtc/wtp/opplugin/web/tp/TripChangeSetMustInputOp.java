/*
 * Adds a trip-change-setting rule on top of the common must-input checks of WtpMustInputOp. When
 * type change is enabled, the setting must list at least one travel type, and every listed row
 * must name one. Fields are loaded in onPreparePropertys so the anonymous validator can read them
 * in validate. validate first runs the inherited checks and then makes one pass per entity.
 */
package kd.wtc.wtp.opplugin.web.tp;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.opplugin.web.common.op.WtpMustInputOp;
import kd.wtc.wtp.opplugin.web.common.validator.WtpMustInputValidator;

/**
 * description:变更设置必录
 *
 */
public class TripChangeSetMustInputOp extends WtpMustInputOp{

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        List<String> fieldKeys = args.getFieldKeys();
        // istypechange, the traveltypes entry and its traveltype field are the only values the
        // extra validator reads.
        fieldKeys.addAll(Lists.newArrayList("istypechange", "traveltypes", "traveltype"));
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new WtpMustInputValidator() {

            final String errorMsg = ResManager.loadKDString("请按要求填写“可变更类型”。", "TripChangeSetMustInputOp_01", "wtc-wtp-opplugin", new Object[0]);

            @Override
            public void validate() {
                // Inherited must-input errors are added first, so one entity can carry both those
                // and the travel-type error.
                super.validate();
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    this.validate(dataEntity);
                }
            }

            private void validate(ExtendedDataEntity dataEntity) {
                DynamicObject dy = dataEntity.getDataEntity();
                boolean isTypeChange = dy.getBoolean("istypechange");
                if (isTypeChange) {
                    DynamicObjectCollection travelTypesColl = dy.getDynamicObjectCollection("traveltypes");
                    // An empty entry and a row without a type give the same message, and the
                    // if/else adds it at most once per entity. For example, three rows with one
                    // blank type still yield one error.
                    if (WTCCollections.isEmpty(travelTypesColl)) {
                        this.addErrorMessage(dataEntity, errorMsg);
                    } else {
                        boolean anyRowWithoutType = travelTypesColl.stream().anyMatch(item -> item.getDynamicObject("traveltype") == null);
                        if (anyRowWithoutType) {
                            this.addErrorMessage(dataEntity, errorMsg);
                        }
                    }
                }
            }
        });
    }
}
