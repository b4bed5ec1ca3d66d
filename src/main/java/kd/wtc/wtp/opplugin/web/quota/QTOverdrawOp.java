/*
 * Operation for quota overdraw definitions. It requests the three fields rawodvalue, canodvalue
 * and odvalue, then adds QTOverdrawValidator after the validators registered by HRDataBaseOp.
 */
package kd.wtc.wtp.opplugin.web.quota;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.quota.validator.QTOverdrawValidator;

/**
 * @Description :额度透支定义操作插件
 */
public class QTOverdrawOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("rawodvalue");
        fieldKeys.add("canodvalue");
        fieldKeys.add("odvalue");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs addValidatorsEventArgs) {
        // Super runs first so the base validators stay registered ahead of the overdraw check.
        super.onAddValidators(addValidatorsEventArgs);
        //额度透支校验器
        addValidatorsEventArgs.addValidator(new QTOverdrawValidator());
    }
}
