/*
 * Validates supplement rule matching schemes and clears exception types that no longer apply.
 * Every entity needs at least one detail row in entryentity, and when onlyexsupple is checked,
 * also at least one row in extypeentry; both errors can be added to the same entity. Before the
 * transaction, extypeentry is set to null whenever onlyexsupple is unchecked, so exception-type
 * rows are saved only while the box is checked.
 */
package kd.wtc.wtp.opplugin.web.supple;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.constants.supple.SuppleKDString;

/**
 * 规则匹配方案 校验
 */
public class SuppleRuleOp extends HRDataBaseOp {
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                doValidate(dataEntities);
            }

            private void doValidate(ExtendedDataEntity[] dataEntities) {
                for (ExtendedDataEntity extendedDataEntity : dataEntities) {
                    DynamicObject dataEntity = extendedDataEntity.getDataEntity();
                    // 允许补签已有异常考勤数据复选框
                    boolean onlyExSupple = dataEntity.getBoolean("onlyexsupple");
                    // The exception-type rows are required only while the checkbox is on, which
                    // matches the clearing in beforeExecuteOperationTransaction.
                    if (onlyExSupple) {
                        // 异常类型 至少设置一条
                        DynamicObjectCollection exTypeEntryColl = dataEntity.getDynamicObjectCollection("extypeentry");
                        if (CollectionUtils.isEmpty(exTypeEntryColl)) {
                            addErrorMessage(extendedDataEntity, SuppleKDString.abnEntryMustOne());
                        }
                    }
                    // 明细 补签原因和补签次数 至少设置一条
                    DynamicObjectCollection reasonPolicyEntryColl = dataEntity.getDynamicObjectCollection("entryentity");
                    // This check runs whatever the value of onlyexsupple.
                    if (CollectionUtils.isEmpty(reasonPolicyEntryColl)) {
                        addErrorMessage(extendedDataEntity, SuppleKDString.mustOne());
                    }
                }
            }
        });
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        super.beforeExecuteOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();
        for (DynamicObject dynamicObject : dataEntities) {
            // 允许补签已有异常考勤数据复选框 选中时后，才填写异常类型
            boolean onlyExSupple = dynamicObject.getBoolean("onlyexsupple");
            if (!onlyExSupple){
                // An unchecked scheme loses its exception-type rows, even if rows were entered
                // earlier.
                dynamicObject.set("extypeentry", null);
            }
        }
    }
}
