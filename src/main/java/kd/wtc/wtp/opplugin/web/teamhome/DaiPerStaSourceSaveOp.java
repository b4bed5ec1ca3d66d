/*
 * Attaches the source validator to the operation so that its save and submit checks run on each
 * entity.
 */
package kd.wtc.wtp.opplugin.web.teamhome;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * @Desc 分录数据保存之前的处理类
 */
public class DaiPerStaSourceSaveOp extends HRDataBaseOp {
	@Override
	public void onAddValidators(AddValidatorsEventArgs args) {
		args.addValidator(new DaiPerStaSourceValidator());
	}
}
