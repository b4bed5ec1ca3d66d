/*
 * Save operation for formula settings. It loads the result item, attendance item, dependency and
 * export fields, and registers two validators: one for EXPORT item rules and one that rejects
 * references to disabled constant parameters. Just before the save transaction it copies each
 * entity's attendance item into its result item. As a result, the stored result item follows the
 * attendance item whenever one is set.
 */
package kd.wtc.wtp.opplugin.web.formula;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.formula.validate.FormulaSetForParamValidator;
import kd.wtc.wtp.opplugin.web.formula.validate.FormulaSetValidator;

/**
 * 公式设置保存校验
 */
public class FormulaSetOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // exportitem and attitem feed FormulaSetValidator, and the two dependentcalitem fields
        // feed FormulaSetForParamValidator.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("resultitem");
        fieldKeys.add("attitem");
        fieldKeys.add("dependentfunc");
        fieldKeys.add("dependentcalitem");
        fieldKeys.add("dependentcalitemforfunc");
        fieldKeys.add("exportitem");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new FormulaSetValidator());
        // The two validators are independent and each adds its own messages. A record can fail
        // both.
        args.addValidator(new FormulaSetForParamValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();

        // A null or empty batch is skipped, so nothing is written back.
        if (dataEntities != null && dataEntities.length > 0) {
            for (DynamicObject dataEntity : dataEntities) {
                DynamicObject attItemDy = dataEntity.getDynamicObject("attitem");
                if(attItemDy!=null){
                    // When attitem is null the existing resultitem is left as it was rather than
                    // being cleared.
                    dataEntity.set("resultitem",attItemDy);
                }
            }
        }
    }
}
