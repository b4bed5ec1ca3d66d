/*
 * Save operation for carry-down definitions. It asks for the carry-down fields listed below, then
 * registers QTCarryDownValidator after the validators of the base class, so that validator runs on
 * entities loaded with those fields.
 */
package kd.wtc.wtp.opplugin.web.quota;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.quota.validator.QTCarryDownValidator;

/**
 * @Description 额度结转定义保存插件
 */
public class QTCarryDownOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Keys are appended to the event's own list, so fields already requested elsewhere stay in
        // it.
        List<String> fieldKeys = e.getFieldKeys();

        fieldKeys.add("cdmode");
        fieldKeys.add("departduration");
        fieldKeys.add("slmentattitem");
        fieldKeys.add("pastduration");
        fieldKeys.add("cdpastduration");
        fieldKeys.add("cdduration");
        fieldKeys.add("dpvdelay");
        fieldKeys.add("dpvdelayvalue");
        fieldKeys.add("cdsdelay");
        fieldKeys.add("cdsdelayvalue");
        fieldKeys.add("cdedelay");
        fieldKeys.add("cdedelayvalue");
        fieldKeys.add("cdtype");
        fieldKeys.add("cdvalue");
        fieldKeys.add("cdvdelay");
        fieldKeys.add("cdvdelayvalue");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs addValidatorsEventArgs) {
        // Called first so the validators HRDataBaseOp registers stay in place ahead of the
        // carry-down check.
        super.onAddValidators(addValidatorsEventArgs);
        // 结转额度保存校验
        addValidatorsEventArgs.addValidator(new QTCarryDownValidator());
    }
}
