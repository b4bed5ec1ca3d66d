/*
 * Save operation for overtime display and control settings that only registers OtCtrlValidator.
 */
package kd.wtc.wtp.opplugin.web.overtime;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.overtime.validate.OtCtrlValidator;

/**
 * 加班显示及控制保存操作插件
 */
public class OtCtrlSaveOp extends HRDataBaseOp {
    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new OtCtrlValidator());
    }
}
