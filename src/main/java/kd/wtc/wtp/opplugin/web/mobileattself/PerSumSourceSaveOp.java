/*
 * Save operation for the period-summary and daily-detail item forms that attaches
 * PerSumCommValidator, which picks its checks from the entity key.
 */
package kd.wtc.wtp.opplugin.web.mobileattself;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * <p>期间汇总考勤项目配置表,日明细考勤项目配置表 保存值校验</p>
 */

public class PerSumSourceSaveOp extends HRDataBaseOp {
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new PerSumCommValidator());
    }
}
