/*
 * Operation plugin that asks for the trigger type and the entry fields that IncrDecrConfValidator
 * reads to be loaded before the operation runs, then registers that validator.
 */
package kd.wtc.wtp.opplugin.web.incrdecrrules;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.incrdecrrules.validate.IncrDecrConfValidator;

/**
 * @Description 增减配置
 */
public class IncrDecrConfOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args){
        super.onPreparePropertys(args);
        // The base class adds its keys first; the keys added below are the ones the validator
        // reads when it checks serial-limited rows.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("triggertypeshow");
        fieldKeys.add("entryentity"); //增减配置分录
        fieldKeys.add("curattitem"); //本期项目
        fieldKeys.add("triggeritem"); //触发项目
        fieldKeys.add("seriallimit"); //连续限制提示
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new IncrDecrConfValidator());
    }
}
