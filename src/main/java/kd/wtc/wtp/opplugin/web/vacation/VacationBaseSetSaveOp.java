/*
 * Save operation for leave type base settings; it asks for the breast-feeding entry fields to be
 * loaded and registers the validator that checks them along with the other base-setting rules.
 */
package kd.wtc.wtp.opplugin.web.vacation;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.vacation.validate.VacationBaseSetValidate;

/**
 * @Description 休假类型基本设置保存校验
 */
public class VacationBaseSetSaveOp extends HRDataBaseOp {

  @Override
  public void onPreparePropertys(PreparePropertysEventArgs args) {
    super.onPreparePropertys(args);
    List<String> fieldKeys = args.getFieldKeys();
    // The entry and the three fields below are what the validator reads for each breast-feeding
    // row.
    fieldKeys.add("wtp_vabasesetbreast");// 哺乳假配置
    fieldKeys.add("babynum");// 本次胎次数
    fieldKeys.add("offtimeperday");// 单日可休时长
    fieldKeys.add("offtimeunit");// 单位
  }

  @Override
  public void onAddValidators(AddValidatorsEventArgs evt) {
    evt.addValidator(new VacationBaseSetValidate());
  }
}
