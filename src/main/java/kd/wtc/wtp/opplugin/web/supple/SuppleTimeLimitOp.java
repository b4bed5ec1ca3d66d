/*
 * Saves the supplement time range, loading timescope, advdaysco and daytype. When timescope is F,
 * the validator requires an advdaysco of at least 1 and a non-empty daytype, adding a separate
 * message, labelled with the field's display name, for each missing field. For any other scope,
 * beforeExecuteOperationTransaction resets advdaysco to 0 and daytype to "A", so values entered
 * for F are not kept.
 */
package kd.wtc.wtp.opplugin.web.supple;

import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.constants.supple.SuppleKDString;

/**
 * 补签时间范围
 */
public class SuppleTimeLimitOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("timescope");
        fieldKeys.add("advdaysco");
        fieldKeys.add("daytype");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                doValidate();
            }

            private void doValidate(){
                String errorMsg = SuppleKDString.mustInput();
                ExtendedDataEntity[] dataEntities = getDataEntities();
                // A null or empty batch skips validation. Field metadata for the error labels
                // comes from the first entity and is reused for all entities.
                if (dataEntities != null && dataEntities.length > 0) {
                    DataEntityPropertyCollection properties = dataEntities[0].getDataEntity().getDataEntityType().getProperties();
                    for (ExtendedDataEntity dataEntity : dataEntities) {
                        DynamicObject dynamicObject = dataEntity.getDataEntity();
                        String timeScope = dynamicObject.getString("timescope");
                        // 时间范围选择F时 下列两个字段必填
                        if ("F".equals(timeScope)){
                            int advDaySco = dynamicObject.getInt("advdaysco");
                            String dayType = dynamicObject.getString("daytype");
                            // 提前天数范围必填
                            if (advDaySco < 1){
                                addDataEntityErrorMsg(properties, "advdaysco", dataEntity, errorMsg);
                            }
                            if (HRStringUtils.isEmpty(dayType)){
                                addDataEntityErrorMsg(properties, "daytype", dataEntity, errorMsg);
                            }
                        }
                    }
                }
            }

            private void addDataEntityErrorMsg(
                    DataEntityPropertyCollection dataEntityProperties, String propKey,
                    ExtendedDataEntity extendedDataEntity, String errorMsg) {
                IDataEntityProperty property = dataEntityProperties.get(propKey);
                // The mustInput() pattern is filled with the field's localized display name under
                // Locale.ROOT, so an entity missing both fields gets two messages.
                addErrorMessage(extendedDataEntity, String.format(Locale.ROOT, errorMsg,
                        property.getDisplayName().getLocaleValue()));
            }
        });
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        super.beforeExecuteOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            String timeScope = dataEntity.getString("timescope");
            // A null or empty timescope is not F, so it is reset as well.
            if (!"F".equals(timeScope)) {
                dataEntity.set("advdaysco", 0);
                dataEntity.set("daytype", "A");
            }
        }
    }
}
