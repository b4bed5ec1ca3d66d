/*
 * Adds an inline validator for supplement count entries by reason that requires reason,
 * enticountsco and an enticount of at least 1. Each missing field adds its own message, so one
 * entity can get up to three errors. The message is SuppleKDString.mustInput() formatted with the
 * field's display name, taken from the property metadata of the first entity.
 */
package kd.wtc.wtp.opplugin.web.supple;

import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDynamicFormOp;
import kd.wtc.wtp.constants.supple.SuppleKDString;

/**
 * 补签次数限制 单据保存时，不同补签原因的校验
 */
public class SuppleCountByReasonLimitOp extends HRDynamicFormOp {
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] dataEntities = getDataEntities();
                // A null or empty batch has nothing to check.
                if (dataEntities != null && dataEntities.length > 0) {
                    doValidate(dataEntities);
                }
            }

            private void doValidate(ExtendedDataEntity[] dataEntities) {
                String errorMsg = SuppleKDString.mustInput();
                // Property metadata is read once from the first entity and used to label errors
                // for all entities, so the batch is expected to share one entity type.
                DynamicObject firstDataEntity = dataEntities[0].getDataEntity();
                DataEntityPropertyCollection dataEntityProperties =
                    firstDataEntity.getDataEntityType().getProperties();
                for (ExtendedDataEntity extendedDataEntity : dataEntities) {
                    DynamicObject dataEntity = extendedDataEntity.getDataEntity();
                    // 补签原因必填
                    Object reason = dataEntity.get("reason");
                    if (reason == null) {
                        addDataEntityErrorMsg(dataEntityProperties, "reason", extendedDataEntity,
                            errorMsg);
                    }
                    // 规则匹配方案必填
                    String entiCountSco = (String) dataEntity.get("enticountsco");
                    if (HRStringUtils.isEmpty(entiCountSco)) {
                        addDataEntityErrorMsg(dataEntityProperties, "enticountsco", extendedDataEntity,
                            errorMsg);
                    }
                    // 限制次数>=1必填
                    Object oEntiCount = dataEntity.get("enticount");
                    // A null count becomes 0 and so fails the at-least-1 rule; a set value is cast
                    // to int directly.
                    int entiCount = (null == oEntiCount) ? 0 : (int) oEntiCount;
                    if (entiCount < 1) {
                        addDataEntityErrorMsg(dataEntityProperties, "enticount", extendedDataEntity,
                            errorMsg);
                    }
                }
            }

            private void addDataEntityErrorMsg(
                DataEntityPropertyCollection dataEntityProperties, String propKey,
                ExtendedDataEntity extendedDataEntity, String errorMsg) {
                IDataEntityProperty property = dataEntityProperties.get(propKey);
                // mustInput() serves as the format pattern and is filled with the field's
                // localized display name. Locale.ROOT keeps the formatting itself independent of
                // the server locale.
                addErrorMessage(extendedDataEntity, String.format(Locale.ROOT, errorMsg,
                    property.getDisplayName().getLocaleValue()));
            }
        });
    }
}
