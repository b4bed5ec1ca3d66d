/*
 * Registers the display flag fields of the three entries for loading before save, and attaches the
 * validator that checks the entries' contents and row counts.
 */
package kd.wtc.wtp.opplugin.web.teamhome;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * @Desc 分录数据保存之前的处理类
 */
public class DaiPerStaConfigSaveOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        super.onPreparePropertys(evt);
        // These keys make the display flags available to the validator during the operation.
        List<String> fieldKeys = evt.getFieldKeys();
        fieldKeys.add("display");
        fieldKeys.add("rankdisplay");
        fieldKeys.add("chartdisplay");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new DaiPerStaConfigValidator());
    }

}
