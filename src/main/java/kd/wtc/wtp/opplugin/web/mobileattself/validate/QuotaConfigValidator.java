/*
 * Validates quota statistics config records on save, one record at a time. A record with no entry
 * rows gets one message and nothing else is checked for it. Otherwise each row is checked for a
 * quota item and for at least one of display or adjustment. Rows with display set are counted, so
 * one message can be raised when the count goes above QTSchemeConstants.WTSS_QT_MAX_SHOW_SIZE.
 */
package kd.wtc.wtp.opplugin.web.mobileattself.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtp.common.constants.QTSchemeConstants;

/**
 * @description: 定额统计来源工作项保存校验器
 */
public class QuotaConfigValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        DynamicObject dataEntity;
        for (ExtendedDataEntity entity : dataEntities) {
            dataEntity = entity.getDataEntity();
            DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection("entryentity");
            if (entryEntity == null || entryEntity.size() == 0) {
                this.addMessage(entity, ResManager.loadKDString("请填写“定额统计分录”。", "QuotaConfigValidator_0", "wtc-wtp-opplugin", new Object[0]));
                continue;
            }

            DynamicObject entry;
            int defaultShowSize = 0;
            // A missing quota item does not skip the row, so one row can produce both row
            // messages; i + 1 turns the zero-based index into the row number shown, so index 0 is
            // reported as row 1.
            for (int i = 0; i < entryEntity.size(); i++) {
                entry = entryEntity.get(i);
                DynamicObject source = entry.getDynamicObject("quotasource");
                if (source == null) {
                    this.addMessage(entity, ResManager.loadKDString("请填写“定额统计分录”第{0}行定额考勤项目。", "QuotaConfigValidator_1", "wtc-wtp-opplugin", i + 1));
                }
                // Boolean.FALSE.equals does not count a null flag as unchecked, so only rows where
                // both values are exactly false are reported.
                if (Boolean.FALSE.equals(entry.get("display")) && Boolean.FALSE.equals(entry.get("adjustment"))) {
                    this.addMessage(entity, ResManager.loadKDString("“定额统计分录”第{0}行“默认显示”和“允许员工调整布局”至少要选择一个。",
                            "QuotaConfigValidator_2", "wtc-wtp-opplugin", i + 1));
                }
                if (entry.getBoolean("display")) {
                    defaultShowSize++;
                }
            }
            if (defaultShowSize > QTSchemeConstants.WTSS_QT_MAX_SHOW_SIZE) {
                this.addMessage(entity, ResManager.loadKDString("默认显示最大只能选择{0}个。", "QuotaConfigValidator_3", "wtc-wtp-opplugin",
                        QTSchemeConstants.WTSS_QT_MAX_SHOW_SIZE));
            }

        }
    }
}
