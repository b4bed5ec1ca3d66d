/*
 * A save operation for exception push rules. It loads the push setting entry with its recipient
 * and recipient-plugin fields, then registers ExPushRuleValidator, which reads those fields.
 */
package kd.wtc.wtp.opplugin.web.ex;

import java.util.Set;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.opplugin.web.ex.validate.ExPushRuleValidator;

public class ExPushRuleSaveOp extends HRDataBaseOp {

    /**
     * Both the entry and its two fields are listed so the validator reads loaded values for every
     * entry row.
     */
    private final static Set<String> NEED_LOAD_PROPERTYS = Sets.newHashSet("pussetentity", "pussetentity.recipient"
        , "pussetentity.recipientplugin");

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().addAll(NEED_LOAD_PROPERTYS);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new ExPushRuleValidator());
    }
}
