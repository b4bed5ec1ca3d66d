/*
 * Checks leave type base settings on save in two passes over the batch. The first pass requires
 * the advance-application, advance-notice and late-entry values to be above zero when their option
 * is on and their unit is not the period type. The second pass, per record, requires a filled
 * breast-feeding config for special holidays, handles the overlap flag and leave-type entry, and
 * compares the minimum and maximum leave duration. It also changes the record: it may clear the
 * leave-type entries and turn the overlap flag off.
 */
package kd.wtc.wtp.opplugin.web.vacation.validate;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * @Description 休假类型基本数据规则校验
 */
public class VacationBaseSetValidate extends AbstractValidator {


  @Override
  public void validate() {
    // Every record gets the positive-number checks first, so one record can collect messages from
    // both passes in a single save.
    numberValueMustInputValidate();
    ExtendedDataEntity[] dataEntities = this.getDataEntities();
    for (ExtendedDataEntity entity : dataEntities) {
      validate(entity);
    }
  }

  /**
   * 当是否提前申请勾上且提前时间选择为非期间（提前时限、提前单位）；
   * 是否提前判断累计且提前时间选择为非期间（提前说明时限、提前提说单位）
   * 是否补录勾上且补录时间选择为非期间（补录时限）
   * 这三类值要大于0
   */
  private void numberValueMustInputValidate() {
    for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
      DynamicObject dataEntity = extendedDataEntity.getDataEntity();
      boolean isAHead = dataEntity.getBoolean("isahead");
      boolean aheadPeriodIsPeriod =
          BaseSetUnitTypeEnum.PERIOD.getCode().equals(dataEntity.getString("aheadperiod"));
      // Example: advance on, a unit other than period and a value of 0 gives an error; with the
      // period unit the number is not checked.
      if (isAHead && !aheadPeriodIsPeriod) {
        validateNumberFieldGT0(extendedDataEntity, dataEntity, "maxaheadtime_real");
      }
      boolean isAHeadMax = dataEntity.getBoolean("isaheadmax");
      boolean aheadMaxUnitPeriod =
          BaseSetUnitTypeEnum.PERIOD.getCode().equals(dataEntity.getString("aheadmaxunit"));
      if (isAHeadMax && !aheadMaxUnitPeriod) {
        validateNumberFieldGT0(extendedDataEntity, dataEntity, "aheadmaxval");
      }
      boolean isRepair = dataEntity.getBoolean("isrepair");
      boolean repairPeriodIsPeriod =
          BaseSetUnitTypeEnum.PERIOD.getCode().equals(dataEntity.getString("repairperiod"));
      if (isRepair && !repairPeriodIsPeriod) {
        validateNumberFieldGT0(extendedDataEntity, dataEntity, "maxrepairtime_real");
      }

    }
  }

  public void validate(ExtendedDataEntity entity) {
    DynamicObject dataEntity = entity.getDataEntity();
    // 休假类型
    DynamicObjectCollection vaTypeEntries = dataEntity.getDynamicObjectCollection("vatypeentry");
    if (dataEntity.getBoolean("isspecialholiday")) {
      // 哺乳假配置
      DynamicObjectCollection collection =
          dataEntity.getDynamicObjectCollection("wtp_vabasesetbreast");
      // A missing or empty config adds the message and returns, so this record skips the overlap
      // and duration checks.
      if (collection == null || collection.size() == 0) {
        this.addMessage(entity, ResManager.loadKDString("请填写“哺乳假配置分录”。",
            "VacationBaseSetValidate_0", "wtc-wtp-opplugin", new Object[0]));
        return;
      } else {
        for (int i = 0; i < collection.size(); i++) {
          DynamicObject breastEntry = collection.get(i);
          // Missing fields of one row are gathered so the row gets a single message listing all of
          // them.
          List<String> emptyFields = Lists.newArrayListWithExpectedSize(3);
          // Zero counts as unset, the same as null.
          if (breastEntry.get("babynum") == null
              || Objects.equals(breastEntry.get("babynum"), Integer.valueOf(0))) {
            emptyFields.add(ResManager.loadKDString("本次胎次数", "VacationBaseSetValidate_1",
                "wtc-wtp-opplugin", new Object[0]));
          }
          if (breastEntry.get("offtimeperday") == null
              || BigDecimal.ZERO.compareTo((BigDecimal) breastEntry.get("offtimeperday")) == 0) {
            emptyFields.add(ResManager.loadKDString("单日可休时长", "VacationBaseSetValidate_2",
                "wtc-wtp-opplugin", new Object[0]));
          }
          if (StringUtils.isBlank(breastEntry.getString("offtimeunit"))) {
            emptyFields.add(ResManager.loadKDString("单位", "VacationBaseSetValidate_3",
                "wtc-wtp-opplugin", new Object[0]));
          }
          if (!emptyFields.isEmpty()) {
            // Example: row 2 with babynum 0 and a blank unit gives one message with row number 2
            // and both field names joined by the localized separator.
            addMessage(entity,
                ResManager.loadKDString("请填写“哺乳假配置分录”第{0}行：{1}。",
                    "VacationBaseSetValidate_4", "wtc-wtp-opplugin", i + 1,
                    emptyFields.stream().map(str -> "“" + str + "”")
                        .collect(Collectors.joining(ResManager.loadKDString("、",
                            "VacationBaseSetValidate_5", "wtc-wtp-opplugin", new Object[0])))));
          }
        }
      }
      if (dataEntity.getBoolean("isallowoverlap")) {
        // With overlap allowed, the leave-type entry needs at least one row; if it is empty the
        // error is added and the duration check is skipped.
        if (vaTypeEntries == null || vaTypeEntries.size() == 0) {
          this.addErrorMessage(entity, ResManager.loadKDString("{0}不可同时绑定多个休假类型。",
              "VacationBaseSetValidate_7", "wtc-wtp-opplugin", new Object[0]));
          return;
        }
      } else {
        // Without overlap, the bound leave types are dropped from the data being saved.
        vaTypeEntries.clear();
      }
    } else {
      // Records that are not special holidays never keep overlap or bound leave types: the flag is
      // forced off and the entry emptied.
      dataEntity.set("isallowoverlap", false);
      vaTypeEntries.clear();
    }
    BigDecimal minHolidayTime = dataEntity.getBigDecimal("minholidaytime");
    BigDecimal maxHolidayTime = dataEntity.getBigDecimal("maxholidaytime");
    // Null or zero on either side means no limit, so only two positive values are compared; min 8
    // and max 4 fails, while min 8 and max 0 passes.
    if (minHolidayTime != null && maxHolidayTime != null
        && minHolidayTime.compareTo(BigDecimal.ZERO) > 0
        && maxHolidayTime.compareTo(BigDecimal.ZERO) > 0
        && minHolidayTime.compareTo(maxHolidayTime) > 0) {
      this.addMessage(entity,
          ResManager.loadKDString("“最大休假时长”必须大于等于“最小休假时长”。",
              "VacationBaseSetValidate_6", "wtc-wtp-opplugin", new Object[0]));
    }

  }


  /**
   * 数值字段为空或不大于0时添加错误提示
   */
  private void validateNumberFieldGT0(ExtendedDataEntity extDataEntity, DynamicObject dataEntity,
      String numberField) {
    BigDecimal numberVal = dataEntity.getBigDecimal(numberField);
    // Null, zero and negative values all fail.
    if (numberVal == null || BigDecimal.ZERO.compareTo(numberVal) >= 0) {
      IDataEntityProperty property = dataEntity.getDataEntityType()
          .getProperties().get(numberField);
      addErrorMessage(extDataEntity,
          property == null ? "" : getValueGT0Tip(property.getDisplayName().getLocaleValue()));
    }
  }

  private String getValueGT0Tip(String fieldName) {
    return ResManager.loadKDString("“{0}”需大于0。", "QTCarryDownValidator_1", "wtc-wtp-opplugin",
        fieldName);
  }



}
