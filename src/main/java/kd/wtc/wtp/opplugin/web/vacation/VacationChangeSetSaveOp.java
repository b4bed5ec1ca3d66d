/*
 * Save operation for leave change types; it requests the entry rows and their type-number field,
 * then registers the validator that checks each row's number on save.
 */
package kd.wtc.wtp.opplugin.web.vacation;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.vacation.validate.VacationChangeSetValidate;

/**
 * @Description 休假类型变动类型保存
 */
public class VacationChangeSetSaveOp extends HRDataBaseOp {

  @Override
  public void onPreparePropertys(PreparePropertysEventArgs args) {
    super.onPreparePropertys(args);
    List<String> fieldKeys = args.getFieldKeys();
    // Both keys are read by the validator's row loop.
    fieldKeys.add("entryentity");
    fieldKeys.add("votypenumber");
  }

  @Override
  public void onAddValidators(AddValidatorsEventArgs evt) {
    evt.addValidator(new VacationChangeSetValidate());
  }
}
