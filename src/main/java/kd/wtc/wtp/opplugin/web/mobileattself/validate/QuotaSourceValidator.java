/*
 * Validates quota statistics source records on save. Every record needs at least one entry row,
 * every row needs an attendance item, and each item's datatype and unit must match those on the
 * record header. Messages are attached to the record and name the one-based row.
 */
package kd.wtc.wtp.opplugin.web.mobileattself.validate;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * @description: 定额统计来源工作项保存校验器
 */
public class QuotaSourceValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        DynamicObject dataEntity;
        for (ExtendedDataEntity entity : dataEntities) {
            dataEntity = entity.getDataEntity();
            DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection("entryentity");
            if (entryEntity == null || entryEntity.size() == 0) {
                this.addMessage(entity, ResManager.loadKDString("请填写“数据配置分录”。", "QuotaSourceValidator_0", "wtc-wtp-opplugin", new Object[0]));
                continue;
            }

            DynamicObject entry;
            for (int i = 0; i < entryEntity.size(); i++) {
                entry = entryEntity.get(i);
                DynamicObject attItem = entry.getDynamicObject("attitem");
                if (attItem == null) {
                    this.addMessage(entity, ResManager.loadKDString("请填写“数据配置分录”第{0}行考勤项目。", "QuotaSourceValidator_1", "wtc-wtp-opplugin", i + 1));
                    // A row without an item gets only the missing-item message, because the
                    // comparison below needs the item.
                    continue;
                }

                // Objects.equals treats two nulls as equal, so a header and an item that both lack
                // a unit pass; a mismatch in either field gives one message for the row.
                if (!Objects.equals(attItem.getString("datatype"), dataEntity.getString("datatype"))
                        || !Objects.equals(attItem.getString("unit"), dataEntity.getString("unit"))) {
                    this.addMessage(entity, ResManager.loadKDString("“数据配置分录”第{0}行的考勤项目数据类型和单位与所填写的不一致。",
                            "QuotaSourceValidator_2", "wtc-wtp-opplugin", i + 1));
                }
            }
        }
    }
}
