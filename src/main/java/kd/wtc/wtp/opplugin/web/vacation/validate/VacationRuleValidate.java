/*
 * Checks leave rules on save. A record needs at least one calculation-rule row. Each row needs its
 * leave class, leave type, duration item, per-shift item, result item and time-range condition. It
 * also needs a deduction rule when it uses quota and a rounding item when a rounding rule is set.
 * The missing fields of each row are collected by display name and reported in one message per
 * row.
 */
package kd.wtc.wtp.opplugin.web.vacation.validate;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * @Description 请假规则保存校验
 */
public class VacationRuleValidate extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity entity : dataEntities) {
            validate(entity);
        }
    }

    public void validate(ExtendedDataEntity entity) {
        DynamicObject dataEntity = entity.getDataEntity();
        // 计算规则
        DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection("entryentity");
        // An empty entry gets one message and stops, since there are no rows to check.
        if (CollectionUtils.isEmpty(entryEntity)) {
            this.addMessage(entity, ResManager.loadKDString("计算规则中至少需要添加一行数据。", "VacationRuleValidate_0",
                    "wtc-wtp-opplugin", new Object[0]));
            return;
        }
        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject entry = entryEntity.get(i);
            // A new list is made for each row, so its message names only that row's gaps.
            List<String> emptyFields = Lists.newArrayList();
            // 假类
            validateMustInputBaseData(entry, emptyFields, "vatype");
            // 休假类型
            validateMustInputBaseData(entry, emptyFields, "vabasesetid");
            // 时长项目
            validateMustInputBaseData(entry, emptyFields, "vaitem");
            // 按班次归集时长项目
            validateMustInputBaseData(entry, emptyFields, "timebyshiftitem");
            // 结果项目
            validateMustInputBaseData(entry, emptyFields, "resultitem");
            // 占用额度 = 是，额度扣减规则不可为空
            boolean isQuota = entry.getBoolean("isquota");
            // The deduction rule is only required when the row uses quota.
            if (isQuota) {
                validateMustInputBaseData(entry, emptyFields, "deductrule");
            }
            // 舍入规则
            long roundRuleId = WTCDynamicObjectUtils.getBaseDataId(entry, "roundrule");
            // An id of 0 is read as no rounding rule, and then the rounding item is optional.
            if (roundRuleId != 0) {// 舍入规则不为空时，舍入项目必填
                validateMustInputBaseData(entry, emptyFields, "roundruleitem");
            }
            // 此规则适用的请假时长条件(时间范围条件)
            String dateRangeCondition = entry.getString("daterangecondition");
            // The condition is a plain string, not base data, so it is tested for emptiness
            // instead of by id.
            if (HRStringUtils.isEmpty(dateRangeCondition)) {
                addEmptyField(entry, emptyFields, "daterangecondition");
            }
            if (!emptyFields.isEmpty()) {
                // Example: row 3 missing the result item and the condition gives one message with
                // 3 and both names joined.
                this.addMessage(entity,
                        ResManager.loadKDString("请填写“计算规则”第{0}行：{1}。", "VacationRuleValidate_4", "wtc-wtp-opplugin", i + 1,
                                emptyFields.stream().map(str -> "“" + str + "”")
                                        .collect(Collectors.joining(
                                                ResManager.loadKDString("、", "VacationBaseSetValidate_5", "wtc-wtp-opplugin",
                                                        new Object[0])))));
            }
        }
    }

    /**
     * Base data counts as missing when its id is 0.
     */
    private void validateMustInputBaseData(DynamicObject entry, List<String> emptyFields, String basedataField) {
        long baseDataId = WTCDynamicObjectUtils.getBaseDataId(entry, basedataField);
        if (baseDataId == 0) {
            addEmptyField(entry, emptyFields, basedataField);
        }
    }

    private void addEmptyField(DynamicObject entry, List<String> emptyFields, String field) {
        IDataEntityProperty property =
                entry.getDataEntityType().getProperties().get(field);
        // The field's localized display name is used, so the message shows the label the user
        // sees.
        emptyFields.add(property.getDisplayName().getLocaleValue());
    }

}
