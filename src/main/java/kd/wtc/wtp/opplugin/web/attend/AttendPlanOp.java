/*
 * Save plugin for attendance plans: it requests the rule, rule-setting mode and
 * earliest-effective-date fields, then registers AttendPlanValidator, which uses them to decide
 * whether a plan must carry an attendance rule.
 */
package kd.wtc.wtp.opplugin.web.attend;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.attend.validate.AttendPlanValidator;

/**
 * 出勤计划保存插件类
 */
public class AttendPlanOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        // fieldKeys is the framework's own list, so adding keys here widens what is loaded for the
        // validators.
        List<String> fieldKeys = args.getFieldKeys();
        //出勤规则
        fieldKeys.add("attdencerule");
        //计划设置方式
        fieldKeys.add("setruleway");
        //最早生效时间
        fieldKeys.add("firstbsed");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new AttendPlanValidator());
    }

}
