/*
 * Operation plugin for the overtime application form: it adds the overtime rule, rule-setting way
 * and firstbsed fields to the loaded properties and registers OtPlanValidator.
 */
package kd.wtc.wtp.opplugin.web.overtime;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.overtime.validate.OtPlanValidator;

/**
 * 加班申请单单据操作插件
 */
public class OtPlanOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("overworkrule");
        fieldKeys.add("setruleway");
        fieldKeys.add("firstbsed");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new OtPlanValidator());
    }
}
