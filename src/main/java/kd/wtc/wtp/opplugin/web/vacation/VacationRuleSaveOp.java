/*
 * Save operation for leave rules; it requests the calculation-rule entry and its per-row fields,
 * then registers the validator that reports missing required values row by row.
 */
package kd.wtc.wtp.opplugin.web.vacation;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.vacation.validate.VacationRuleValidate;

/**
 * @Description 请假规则保存校验
 */
public class VacationRuleSaveOp extends HRDataBaseOp {

  @Override
  public void onPreparePropertys(PreparePropertysEventArgs args) {
    super.onPreparePropertys(args);
    List<String> fieldKeys = args.getFieldKeys();
    // These keys cover each per-row field the validator reads, including the deduction rule and
    // rounding item that it checks only under conditions.
    fieldKeys.add("entryentity");// 计算规则
    fieldKeys.add("vabasesetid");
    fieldKeys.add("timebyshiftitem");// 按班次归集时长项目
    fieldKeys.add("timebydayitem");// 按日归集时长项目
    fieldKeys.add("vatype"); // 假类
    fieldKeys.add("vabasesetid"); // 休假类型
    fieldKeys.add("vaitem"); // 时长项目
    fieldKeys.add("resultitem"); // 结果项目
    fieldKeys.add("isquota");// 占用额度
    fieldKeys.add("deductrule");// 额度扣减规则
    fieldKeys.add("roundrule"); // 舍入规则
    fieldKeys.add("roundruleitem"); // 舍入项目
    fieldKeys.add("daterangecondition");// 时间范围条件
  }

  @Override
  public void onAddValidators(AddValidatorsEventArgs evt) {
    evt.addValidator(new VacationRuleValidate());
  }
}
