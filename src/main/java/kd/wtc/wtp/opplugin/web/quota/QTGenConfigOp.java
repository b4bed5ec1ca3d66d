/*
 * Save operation for quota generation configuration. It requests the quota type's gentype and the
 * entryentity row fields, then adds QTGenConfigValidator after the base validators, so the rule
 * check runs on entities carrying those fields.
 */
package kd.wtc.wtp.opplugin.web.quota;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.quota.validator.QTGenConfigValidator;

/**
 * @Description 额度生成配置保存操作插件
 */
public class QTGenConfigOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // Dotted keys reach into the referenced qttype and into entryentity rows, and attitem.name
        // loads a property of the referenced attitem.
        fieldKeys.add("qttype.gentype");
        fieldKeys.add("entryentity.usableattitem");
        fieldKeys.add("entryentity.seq");
        fieldKeys.add("entryentity.enjoyattitem");
        fieldKeys.add("entryentity.resultattitem");
        fieldKeys.add("entryentity.maxattitem");
        fieldKeys.add("entryentity.conditionfilter");
        fieldKeys.add("entryentity.attitem");
        fieldKeys.add("entryentity.attitem.name");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Base validators are registered before the generation rule check.
        super.onAddValidators(e);
        // 生成配置数据规则校验器
        e.addValidator(new QTGenConfigValidator());
    }

}
