/*
 * Time-cut operation that asks the platform to load the time-cut entry and its three day-condition
 * fields, then hands all checking to TimeCutValidate so those fields are there for it to read.
 */
package kd.wtc.wtp.opplugin.web.timecut;

import java.util.Set;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.opplugin.web.validate.TimeCutValidate;

public class TimeCutEditOp extends HRDataBaseOp {

    private static final Set<String> NEED_LOAD_PROPERTYS;

    static {
        NEED_LOAD_PROPERTYS = Sets.newHashSet("timecutentry",
            "timecutentry.beforedaycond",
            "timecutentry.daycond",
            "timecutentry.afterdaycond");
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Adds to the platform's key list rather than replacing it, so keys already requested
        // elsewhere stay loaded.
        e.getFieldKeys().addAll(NEED_LOAD_PROPERTYS);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new TimeCutValidate());
    }
}
