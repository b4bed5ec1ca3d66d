/*
 * Operation for quota usage configuration. It requests the freeze, useduration and start and end
 * delay fields, then adds QTUseConfigValidator after the base validators, so that validator runs
 * on entities loaded with those fields.
 */
package kd.wtc.wtp.opplugin.web.quota;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.quota.validator.QTUseConfigValidator;

/**
 * @Description 额度使用配置操作插件
 */
public class QTUseConfigOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs preparePropertysEventArgs) {
        // Keys are appended to the event's existing list, so fields requested elsewhere stay
        // loaded alongside these six.
        List<String> fieldKeys = preparePropertysEventArgs.getFieldKeys();
        fieldKeys.add("freeze");
        fieldKeys.add("useduration");
        fieldKeys.add("sdelay");
        fieldKeys.add("startdelay");
        fieldKeys.add("edelay");
        fieldKeys.add("enddelay");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs addValidatorsEventArgs) {
        // Base validators are registered first, then the usage configuration check.
        super.onAddValidators(addValidatorsEventArgs);
        //额度校验器
        addValidatorsEventArgs.addValidator(new QTUseConfigValidator());

    }
}
