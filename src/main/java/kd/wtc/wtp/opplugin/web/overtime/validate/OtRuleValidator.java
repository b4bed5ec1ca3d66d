/*
 * Validates overtime rules before they are saved, working over the rule's overworkcalentry rows
 * and each row's overworkcaldetail sub-rows. For each entity it checks that rows and sub-rows
 * exist and that employee-choice rows have distinct compensation modes. It also checks that the
 * rule has an effective date and that no referenced record took effect after it, that no overtime
 * type repeats across rows, and that two text fields stay within 4000 characters. Checks run in a
 * fixed order and only append messages, so one entity can collect several errors; checkTime leans
 * on checkEntryNum having already reported an empty row list.
 */
package kd.wtc.wtp.opplugin.web.overtime.validate;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.predata.wtbd.PreDataOtTimeSource;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.overtime.OverworkRuleUtil;

/**
 * 加班规则校验器
 *
 */
public class OtRuleValidator extends HRDataBaseValidator {

    /**
     * Character limit for the daterangecondition and limitscope texts of each row; exactly 4000
     * passes.
     */
    private static final int MAX_RANGE_LENGTH = 4000;

    /**
     * Fields on each sub-row that reference records whose firstbsed must not be later than the
     * rule's bsed.
     */
    private static final Set<String> SUB_PROJECT = Sets.newHashSet("originalprj", "originalcalprj", "overtimesub", "subprj", "resultprj");

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            checkEntryNum(dataEntity);
            checkTime(dataEntity);
            checkRepeatType(dataEntity);
            verifyJsonSize(ResManager.loadKDString("计算日期范围", "OtRuleValidator_9",
                    "wtc-wtp-opplugin", new Object[]{}), "daterangecondition", dataEntity);
            verifyJsonSize(ResManager.loadKDString("限定条件", "OtRuleValidator_10",
                    "wtc-wtp-opplugin", new Object[]{}), "limitscope", dataEntity);
        }
    }


    private void verifyJsonSize(String tip, String key, ExtendedDataEntity dataEntity) {
        DynamicObjectCollection entryColl = dataEntity.getDataEntity().getDynamicObjectCollection("overworkcalentry");
        for (int index = 0; index < entryColl.size(); index++) {
            DynamicObject entryDy = entryColl.get(index);
            String val = entryDy.getString(key);
            if (val == null) {
                continue;
            }
            if (val.length() > MAX_RANGE_LENGTH) {
                String error = ResManager.loadKDString("“加班时长计算规则”第{0}行，字段“{1}”输入长度超出限定范围，限定范围为[0,4000]。", "OtRuleValidator_8",
                        "wtc-wtp-opplugin", new Object[]{});
                // Rows are numbered from one in the message: the third row, index 2, is reported
                // as row 3, and the tip fills the field-name placeholder.
                this.addErrorMessage(dataEntity, MessageFormat.format(error, index + 1, tip));
            }
        }
    }

    private void checkRepeatType(ExtendedDataEntity dataEntity) {
        DynamicObjectCollection entryColl = dataEntity.getDataEntity().getDynamicObjectCollection("overworkcalentry");
        Set<Long> otTypeIds = Sets.newHashSetWithExpectedSize(entryColl.size());
        for (DynamicObject entryDy : entryColl) {
            DynamicObject otTypeDy = entryDy.getDynamicObject("ottype");
            // Rows without an overtime type are skipped and never count as repeats.
            if (otTypeDy == null) {
                continue;
            }
            long otTypeId = otTypeDy.getLong("id");
            // Each repeat beyond the first adds its own message: one type used in three rows gives
            // two messages.
            if (otTypeIds.contains(otTypeId)) {
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("加班类型不允许重复。", "OtRuleValidator_6",
                                "wtc-wtp-opplugin", new Object[]{}));

            } else {
                otTypeIds.add(otTypeId);
            }
        }
    }

    private void checkEntryNum(ExtendedDataEntity dataEntity) {
        DynamicObjectCollection entryColl = dataEntity.getDataEntity().getDynamicObjectCollection("overworkcalentry");
        if (CollectionUtils.isEmpty(entryColl)) {
            this.addErrorMessage(dataEntity, ResManager.loadKDString("请添加至少一行数据到计算规则中。", "OtRuleValidator_0",
                    "wtc-wtp-opplugin", new Object[]{}));
            return;
        }


        // Each failure below returns at once, so at most one of these row messages is raised per
        // entity and later rows go unchecked.
        for (DynamicObject entryDy : entryColl) {
            // 校验员工自选
            boolean empChoice = entryDy.getBoolean("isempchoice");
            // A missing data source gives null, which never equals PD_1030_S, so such rows pass
            // this check.
            Long pkValue = Optional.ofNullable(entryDy.getDynamicObject("datasource")).map(dy -> (Long) dy.getPkValue()).orElseGet(() -> null);
            if (empChoice && PreDataOtTimeSource.PD_1030_S.equals(pkValue)) {
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("当加班时数来源为“打卡”时不能开启员工可自选补偿方式。", "OtRuleValidator_7",
                                "wtc-wtp-opplugin", new Object[]{}));
                return;
            }

            // 子行不能为空 员工自选下的子行不能重复
            DynamicObjectCollection subEntryColl = entryDy.getDynamicObjectCollection("overworkcaldetail");
            if (CollectionUtils.isEmpty(subEntryColl)) {
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("加班项目设置需要添加一行数据。", "OtRuleValidator_1",
                                "wtc-wtp-opplugin", new Object[]{}));
                return;
            }
            // The set is made per row, so the same compensation mode may appear in different rows;
            // only repeats within one row's sub-rows are reported.
            Set<Long> compenIds = Sets.newHashSetWithExpectedSize(subEntryColl.size());
            // Rows without employee choice accept any compensation modes, including missing or
            // repeated ones.
            if (empChoice) {
                for (DynamicObject subEntry : subEntryColl) {
                    DynamicObject compenModeDy = subEntry.getDynamicObject("otcompenmode");
                    if (compenModeDy == null) {
                        this.addErrorMessage(dataEntity,
                                ResManager.loadKDString("当为员工自选时,加班补偿方式不能为空。", "OtRuleValidator_2",
                                        "wtc-wtp-opplugin", new Object[]{}));
                        return;
                    }
                    long compenId = compenModeDy.getLong("id");
                    if (compenIds.contains(compenId)) {
                        this.addErrorMessage(dataEntity,
                                ResManager.loadKDString("当为员工自选时,加班补偿方式不可重复。", "OtRuleValidator_3",
                                        "wtc-wtp-opplugin", new Object[]{}));
                        return;
                    }
                    compenIds.add(compenId);
                }

            }

        }

    }

    private void checkTime(ExtendedDataEntity dataEntity) {
        Date bsed = dataEntity.getDataEntity().getDate("bsed");
        // A missing bsed is reported, but the method goes on; checkDyTime then treats every
        // comparison as passing, so no date messages follow.
        if (bsed == null) {
            this.addErrorMessage(dataEntity, ResManager.loadKDString("请填写生效时间。", "OtRuleValidator_4",
                    "wtc-wtp-opplugin", new Object[]{}));
        }
        DynamicObjectCollection entryColl = dataEntity.getDataEntity().getDynamicObjectCollection("overworkcalentry");
        if (CollectionUtils.isEmpty(entryColl)) {
            // 上面 checkEntryNum 已经校验过
            return;
        }
        for (DynamicObject entryDy : entryColl) {
            DynamicObject baseSetDy = entryDy.getDynamicObject("otbaseset");
            // The row's otbaseset is checked before its sub-rows; the placeholder is filled with
            // what OverworkRuleUtil.getMultiLangInfo returns for the field key.
            if (!checkDyTime(baseSetDy, bsed)) {
                String tip = ResManager.loadKDString("{0}的生效日期应早于或等于加班规则生效日期，请调整。", "OtRuleValidator_5",
                        "wtc-wtp-opplugin", new Object[]{});
                String finalTip = MessageFormat.format(tip, OverworkRuleUtil.getMultiLangInfo("otbaseset"));
                this.addErrorMessage(dataEntity, finalTip);
            }
            checkSub(dataEntity, bsed, entryDy);
        }
    }

    private void checkSub(ExtendedDataEntity dataEntity, Date bsed, DynamicObject entryDy) {
        DynamicObjectCollection subEntryColl = entryDy.getDynamicObjectCollection("overworkcaldetail");
        if (CollectionUtils.isEmpty(subEntryColl)) {
            return;
        }
        for (DynamicObject subEntryDy : subEntryColl) {
            for (String project : SUB_PROJECT) {
                // Each sub-row and field is checked separately, so the same field failing in two
                // sub-rows yields two identical messages.
                if (!checkDyTime(subEntryDy.getDynamicObject(project), bsed)) {
                    String tip = ResManager.loadKDString("{0}的生效日期应早于或等于加班规则生效日期，请调整。", "OtRuleValidator_5",
                            "wtc-wtp-opplugin", new Object[]{});
                    String finalTip = MessageFormat.format(tip, OverworkRuleUtil.getMultiLangInfo(project));
                    this.addErrorMessage(dataEntity, finalTip);
                }
            }
        }
    }

    private boolean checkDyTime(DynamicObject checkDy, Date mainBsed) {
        // 规则生效时间缺失时已单独报错，此处不再比较
        if (checkDy == null || mainBsed == null) {
            // A missing referenced record also passes, so empty fields are not date-checked.
            return true;
        }
        Date firstDate = checkDy.getDate("firstbsed");
        // Only a strictly later first effective date fails: a record first effective one day after
        // the rule's bsed is rejected, while one first effective at the same moment passes.
        if (firstDate.after(mainBsed)) {
            return false;
        }
        return true;
    }
}
