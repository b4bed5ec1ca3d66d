/*
 * Operation plugin that asks for three entry collections, and the configuration reference on each
 * row, to be loaded, then registers IncrDecrRuleValidator to check those rows.
 */
package kd.wtc.wtp.opplugin.web.incrdecrrules;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.incrdecrrules.validate.IncrDecrRuleValidator;

/**
 * 增减规则表单标准OP
 */
public class IncrDecrRuleOp extends HRDataBaseOp {


    @Override
    public  void onPreparePropertys(final PreparePropertysEventArgs e) {
        // Each entry key is listed next to its dotted entry.field key, so the rows and their
        // configuration references are both loaded for checkEntry and checkEffect.
        e.getFieldKeys().add("wtp_rulessettingentity");
        e.getFieldKeys().add("wtp_rulessettingentity.incdecconfig");
        e.getFieldKeys().add("daydetailentry");
        e.getFieldKeys().add("daydetailentry.dayincdecconfig");
        e.getFieldKeys().add("periodentry");
        e.getFieldKeys().add("periodentry.periodincdecconfig");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new IncrDecrRuleValidator());
    }
}
