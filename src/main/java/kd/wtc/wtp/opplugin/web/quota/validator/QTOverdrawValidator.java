/*
 * Checks overdraw configuration records one at a time: the rawodvalue, canodvalue and odvalue
 * references must point to different attendance items, and each clash is reported with the record
 * number.
 */
package kd.wtc.wtp.opplugin.web.quota.validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.enums.quota.QTAttItemDescEnum;

/**
 * Description: 透支配置基础資料-校验器
 *
 */
public class QTOverdrawValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        //检查透支相关属性是否设置为同一个考勤项目
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for(ExtendedDataEntity dataEntity : dataEntities){
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            String number = dynamicObject.getString("number");

            this.checkAttitemEqual(dynamicObject, dataEntity, number);
        }
    }

    /**
     * The three properties are read through their ".id" paths and their quoted descriptions are
     * grouped by item id; a group of two or more yields one error.
     */
    private void checkAttitemEqual(DynamicObject dynamicObject, ExtendedDataEntity dataEntity, String number) {
        List<String> pros = new ArrayList<>(3);
        pros.add("rawodvalue");
        pros.add("canodvalue");
        pros.add("odvalue");

        //属性对应的中文描述在同一个考勤项目需分组
        Map<Long, List<String>> map = Maps.newHashMapWithExpectedSize(pros.size());

        for(String str : pros) {
            String pro = new StringBuilder().append(str).append(".").append("id").toString();
            Long itemId = dynamicObject.getLong(pro);
            List<String> proList = null != map.get(itemId) ? map.get(itemId) : new ArrayList<>();

            String msg = WTCSymbolMultiLanguageUtil.getOpenQuotaSymbol() + QTAttItemDescEnum.getEnumDesc(str)
                    + WTCSymbolMultiLanguageUtil.getCloseQuotaSymbol();

            proList.add(msg);
            map.put(itemId, proList);
        }

        for(Map.Entry<Long, List<String>> entry : map.entrySet()) {
            // Example: rawodvalue and odvalue both on item 7 while canodvalue is on item 8 gives
            // the groups {7: two descriptions, 8: one}, so only item 7 produces a message.
            if(entry.getValue().size() >1) {
                String itemMsg = String.join(WTCSymbolMultiLanguageUtil.getCaesuraSymbol(), entry.getValue());
                String msg=ResManager.loadKDString("编码{0}的定额透支配置，{1}不能为同一个考勤项目。", "QTOverdrawValidator_0",
                        "wtc-wtp-opplugin",
                        new Object[]{number, itemMsg});

                this.addErrorMessage(dataEntity, msg);
            }
        }
    }
}
