/*
 * Checks quota usage configuration records in two passes over all entities. The first pass runs
 * when the start or end delay switch (sdelay, edelay) holds "1": the matching day count
 * (startdelay, enddelay) must then be set and above zero. The second pass checks that the
 * attendance items in freeze and useduration differ. Each failed check adds an error message to
 * its entity rather than throwing, so one record can collect several messages.
 */
package kd.wtc.wtp.opplugin.web.quota.validator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.enums.quota.QTAttItemDescEnum;

/**
 * @description： 定额使用配置校验
 */
public class QTUseConfigValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        // 开启延迟时，延迟天数须大于0
        numberValueMustInputValidate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            // number is used only to name the record in the duplicate-item message.
            String number = dynamicObject.getString("number");
            // 定额使用配置校验冻结的、扣除的考勤项目是否相同
            checkAttitemEqual(dynamicObject, dataEntity, number);
        }
    }

    /**
     * 校验开启延迟时，相关天数字段是否大于0
     */
    private void numberValueMustInputValidate() {
        for (ExtendedDataEntity extendedDataEntity : getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String sDelay = dataEntity.getString("sdelay");
            // Only the exact string "1" switches the check on; null or any other value skips it.
            if ("1".equals(sDelay)) {
                // 开始延迟开启、校验开始延迟天数
                validateNumberFieldGT0(extendedDataEntity, dataEntity, "startdelay");
            }
            String eDelay = dataEntity.getString("edelay");
            if ("1".equals(eDelay)) {
                // 结束延迟开启、校验结束延迟天数
                validateNumberFieldGT0(extendedDataEntity, dataEntity, "enddelay");
            }
        }
    }

    /**
     * 校验数值字段值大于0
     *
     * @param extDataEntity
     * @param dataEntity
     * @param numberField
     */
    private void validateNumberFieldGT0(ExtendedDataEntity extDataEntity,
                                        DynamicObject dataEntity, String numberField) {
        BigDecimal numberVal = dataEntity.getBigDecimal(numberField);
        // compareTo ignores scale, so 0.00 fails just like 0; 0.5 passes because
        // ZERO.compareTo(0.5) is -1, while -2 gives 1 and fails.
        if (numberVal == null || BigDecimal.ZERO.compareTo(numberVal) >= 0) {
            // 数值为空或小于等于0、校验错误
            IDataEntityProperty field = dataEntity.getDataEntityType().getProperties().get(numberField);
            // When the property is not found in the entity type, an empty message is still added,
            // so the record is still marked as failed.
            addErrorMessage(extDataEntity, field == null ? "" : this.getValueGT0Tip(field.getDisplayName().getLocaleValue()));
        }
    }

    /**
     * 获取字段值大于0的提示
     *
     * @param fieldName
     * @return
     */
    private String getValueGT0Tip(String fieldName) {
        // {0} is filled with the field's display name in the current locale.
        return ResManager.loadKDString("“{0}”需大于0。", "QTCarryDownValidator_1", "wtc-wtp-opplugin",
                new Object[] { fieldName });
    }

    /**
     * 定额使用配置校验冻结的、扣除的考勤项目是否相同
     *
     * @param dynamicObject
     * @param dataEntity
     * @param number
     */
    private void checkAttitemEqual(DynamicObject dynamicObject, ExtendedDataEntity dataEntity, String number) {
        // Maps each item id already seen to the property it came from, so a second property with
        // the same id is detected.
        Map<Long, String> map = new HashMap<>();
        List<String> pros = new ArrayList<>();
        pros.add("freeze");
        pros.add("useduration");

        for (String str : pros) {
            String pro = str + "." + "id";
            Long itemId = dynamicObject.getLong(pro);
            String oldItem = map.get(itemId);
            // With only these two properties, an error arises only when useduration holds the same
            // id as freeze; both at 100 gives one message naming freeze first and useduration
            // second.
            if (!StringUtils.isEmpty(oldItem)) {
                String msg = ResManager.loadKDString("编码{0}的定额使用配置，“{1}”、“{2}”不能为同一个考勤项目。",
                        "QTUseConfigValidator_0", "wtc-wtp-opplugin",
                        new Object[] { number, QTAttItemDescEnum.getEnumDesc(oldItem), QTAttItemDescEnum.getEnumDesc(str) });
                this.addErrorMessage(dataEntity, msg);
            } else {
                map.put(itemId, str);
            }
        }
    }
}
