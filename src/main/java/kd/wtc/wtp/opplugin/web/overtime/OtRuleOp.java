/*
 * Operation plugin for overtime rules that loads a fixed list of header and entry fields and
 * registers OtRuleValidator.
 */
package kd.wtc.wtp.opplugin.web.overtime;

import java.util.Set;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.opplugin.web.overtime.validate.OtRuleValidator;

/**
 * 加班规则的操作插件
 */
public class OtRuleOp extends HRDataBaseOp {

    /**
     * Keys with a dot name a field inside an entry, either an overworkcalentry row or its nested
     * overworkcaldetail row, and bare keys are header fields. Because this is a set, a key listed
     * twice is loaded only once. The set is static, so every instance shares it, and the shown
     * code only reads it.
     */
    private static final Set<String> NEED_LOAD_PROPERTYS = Sets.newHashSet(
            "overworkcalentry.ottype",
            "overworkcalentry.overworkcaldetail",
            "overworkcaldetail.originalprj",
            "overworkcaldetail.originalcalprj",
            "overworkcaldetail.overtimesub",
            "overworkcaldetail.subprj",
            "overworkcaldetail.bfroundingrule",
            "overworkcaldetail.resultprj",
            "overworkcaldetail.otcompenmode",
            "overworkcalentry.isempchoice",
            "overworkcalentry.otbaseset",
            "overworkcalentry.datasource",
            "overworkcalentry.daterangecondition",
            "overworkcalentry.limitscope",
            "startdate",
            "enddate",
            "createtime"
    );

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().addAll(NEED_LOAD_PROPERTYS);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new OtRuleValidator());
    }
}
