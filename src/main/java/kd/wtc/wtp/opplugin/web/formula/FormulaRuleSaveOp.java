/*
 * Save operation for formula rules. It loads the entry collection, effective date and accounting
 * plan onto each entity and registers the rule save validator, which checks the plan date, the
 * entries and the entry dates.
 */
package kd.wtc.wtp.opplugin.web.formula;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.formula.validate.FormulaRuleSaveValidator;

/**
 * description:核算规则方案保存
 *
 */
public class FormulaRuleSaveOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // The keys are appended after super so the base class's own keys stay in the load list.
        List<String> fieldKeys = e.getFieldKeys();
        //分录信息校验需要取值
        fieldKeys.add("entryentity");
        //生效日期校验需要取值
        fieldKeys.add("bsed");
        //核算方案
        fieldKeys.add("accountplan");

    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        // A single validator covers every save check; its checks run in a fixed order and most
        // stop at the first failure.
        evt.addValidator(new FormulaRuleSaveValidator());
    }


}
