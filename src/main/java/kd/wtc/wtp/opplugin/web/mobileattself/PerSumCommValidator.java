/*
 * Checks the attendance-item entry rows of the period-summary and daily-detail source and config
 * forms when they are saved. For each entity given to the validator, checkSave skips types that
 * have no entryentity property and daily-detail source records whose busclassify is "1". It then
 * reports an empty entry list using an item label chosen for the form, and reports more than 30
 * rows, but only for the two source forms. The form is told apart only by the validator's
 * entityKey.
 */
package kd.wtc.wtp.opplugin.web.mobileattself;

import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 期间汇总来源工作项表、日明细来源工作项表校验类
 *
 */
public class PerSumCommValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            checkSave(dataEntity);
        }
    }

    /***
     * 考勤项目分录不能为空
     * @param dataEntity
     */
    private void checkSave(ExtendedDataEntity dataEntity) {
        // Looking the property up in the type first lets forms without an entryentity pass before
        // a collection is read from them.
        DataEntityPropertyCollection properties = dataEntity.getDataEntity().getDynamicObjectType().getProperties();
        IDataEntityProperty entryProperty = properties.get("entryentity");
        if(entryProperty == null){
            return;
        }

        // 分录
        DynamicObjectCollection entryDys = dataEntity.getDataEntity().getDynamicObjectCollection("entryentity");
        String entityKey = this.entityKey;
        // 报错字符串提示
        String entryLabel = "";
        // Daily-detail source records with business class "1" need no item rows, so this skips
        // both the empty check and the row limit; only the string "1" matches, not a number.
        if(HRStringUtils.equals("wtp_dailydetsource",entityKey)){
            Object busClassify = dataEntity.getDataEntity().get("busclassify");
            if("1".equals(busClassify)){
                return;
            }
        }
        if (entryDys.size() == 0) {
            // Both source forms share one label; any other entity key still raises the message,
            // just without an item name.
            switch (entityKey) {
                case "wtp_persumsource":   //期间汇总来源工作项表
                case "wtp_dailydetsource":  //日明细来源工作项表
                    entryLabel = ResManager.loadKDString("考勤项目信息", "PerSumCommValidator_0",
                            "wtc-wtp-opplugin", new Object[0]);
                    break;
                case "wtp_persumconfig":   //期间汇总考勤项目配置表
                    entryLabel =  ResManager.loadKDString("期间汇总考勤项目", "PerSumCommValidator_1",
                            "wtc-wtp-opplugin", new Object[0]);
                    break;
                case "wtp_dailydetconfig":  //日明细考勤项目配置表
                    entryLabel =  ResManager.loadKDString("日明细考勤项目", "PerSumCommValidator_2",
                            "wtc-wtp-opplugin", new Object[0]);
                    break;
                default:
                    break;
            }
            this.addErrorMessage(dataEntity, String.format(Locale.ROOT,ResManager.loadKDString("请录入至少一行%s。", "PerSumCommValidator_3",
                    "wtc-wtp-opplugin", new Object[0]),entryLabel));
        }

        // 分录最高30条
        if(entryDys.size() > 30){
            // The 30-row cap applies only to the two source forms, so the config forms may hold
            // any number of rows; for example, 31 rows on wtp_persumsource give one error and 31
            // rows on wtp_persumconfig give none.
            switch (entityKey) {
                case "wtp_persumsource":   //期间汇总来源工作项表
                case "wtp_dailydetsource":  //日明细来源工作项表
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("考勤项目分录最高不能超过30条",
                            "PerSumCommValidator_4",
                            "wtc-wtp-opplugin", new Object[0]));
                    break;
                default:
                    break;
            }
        }


    }
}
