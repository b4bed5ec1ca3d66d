/*
 * Save operation for formula rule plans. It asks the framework to load the formula rule, set-way
 * and effective-date fields onto each entity, then registers the plan save validator that reads
 * exactly those three fields.
 */
package kd.wtc.wtp.opplugin.web.formula;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.formula.validate.FormulaPlanSaveValidator;

/**
 * description: 公式规则方案保存
 *
 */
public class FormulaPlanSaveOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // The key list is shared with the base class, so keys are appended after super has added
        // its own rather than replacing them.
        List<String> fieldKeys = e.getFieldKeys();
        //为空校验需要取值
        fieldKeys.add("formularule");
        //设置方式及生效日期校验需要取值
        fieldKeys.add("setruleway");
        fieldKeys.add("bsed");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        // The only validator for this save; it decides per plan whether a formula rule is required
        // and checks its first effective date.
        evt.addValidator(new FormulaPlanSaveValidator());
    }


}
