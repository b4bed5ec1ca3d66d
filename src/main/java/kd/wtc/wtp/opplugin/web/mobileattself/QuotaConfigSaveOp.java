/*
 * Save operation for the quota statistics config form: it adds the entry collection and the
 * per-row quotasource, display and adjustment fields to the loaded properties, then registers
 * QuotaConfigValidator, which reads these same fields to check each row.
 */
package kd.wtc.wtp.opplugin.web.mobileattself;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.mobileattself.validate.QuotaConfigValidator;

/**
 * @description: 定额统计来源工作项保存插件
 */
public class QuotaConfigSaveOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("entryentity");
        fieldKeys.add("quotasource");
        fieldKeys.add("display");
        fieldKeys.add("adjustment");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new QuotaConfigValidator());
    }
}
