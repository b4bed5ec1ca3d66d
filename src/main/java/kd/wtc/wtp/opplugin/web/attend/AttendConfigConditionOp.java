/*
 * Save plugin for attendance-configuration conditions: it asks the framework to load the
 * shift-condition JSON field and registers ConditionValidator, which reads that field to reject
 * unsupported or malformed conditions.
 */
package kd.wtc.wtp.opplugin.web.attend;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.attend.validate.ConditionValidator;

/**
 * 出勤配置适用条件保存插件
 */
public class AttendConfigConditionOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("shiftconditionjson_tag");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new ConditionValidator());
    }
}
