/*
 * Registers TimeTotalValidate as this operation's validator; all checking happens in that
 * validator.
 */
package kd.wtc.wtp.opplugin.web.timesplit;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.validate.TimeTotalValidate;

public class TimeTotalOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new TimeTotalValidate());
    }
}
