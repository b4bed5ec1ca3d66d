/*
 * Save operation for the quota statistics source form: it makes sure the header datatype and unit
 * and the entry rows' attitem are loaded, then registers QuotaSourceValidator, which compares each
 * row's attendance item with the header's data type and unit.
 */
package kd.wtc.wtp.opplugin.web.mobileattself;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.mobileattself.validate.QuotaSourceValidator;

/**
 * @description: 定额统计来源工作项保存插件
 */
public class QuotaSourceSaveOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("datatype");
        fieldKeys.add("unit");
        fieldKeys.add("entryentity");
        fieldKeys.add("attitem");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new QuotaSourceValidator());
    }
}
