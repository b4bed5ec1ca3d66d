/*
 * Operation plugin that asks for the rule reference, the rule-setting way and the first effective
 * date field to be loaded, then registers IncrDecrPlanValidator, which uses them to decide whether
 * a rule is required and whether its date fits.
 */
package kd.wtc.wtp.opplugin.web.incrdecrrules;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.incrdecrrules.validate.IncrDecrPlanValidator;

/**
 * incrdecrplan
 */
public class IncrDecrPlanOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args){
        super.onPreparePropertys(args);
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("incdecrulef7");
        fieldKeys.add("setruleway");
        fieldKeys.add("firstbsed");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new IncrDecrPlanValidator());
    }
}
