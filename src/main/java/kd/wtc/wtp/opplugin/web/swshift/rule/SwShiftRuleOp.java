/*
 * Operation plugin for shift-swap rules. It requests all fields of the bill entity plus the entry
 * row sequence, then registers SwShiftRuleValidator and a history-model validator set up with the
 * "swshiftbaseset" field.
 */
package kd.wtc.wtp.opplugin.web.swshift.rule;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.opplugin.web.his.validator.WTCHisModelBsedValidator;
import kd.wtc.wtp.opplugin.web.swshift.validate.SwShiftRuleValidator;

/**
 * 换班规则操作插件
 */
public class SwShiftRuleOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(SwShiftRuleOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        // 加载所有字段及分录行号
        args.getFieldKeys().addAll(billEntityType.getAllFields().keySet());
        // The entry "seq" is required because SwShiftRuleValidator builds the row-number prefix of
        // its error messages from it.
        args.getFieldKeys().add("entryentity.seq");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.getValidators().add(new SwShiftRuleValidator());
        WTCHisModelBsedValidator hisModelBsedValidator = new WTCHisModelBsedValidator();
        // Marks "swshiftbaseset" as a history-model field for this validator.
        hisModelBsedValidator.addHisModelFields(new String[]{"swshiftbaseset"});
        args.getValidators().add(hisModelBsedValidator);
    }
}
