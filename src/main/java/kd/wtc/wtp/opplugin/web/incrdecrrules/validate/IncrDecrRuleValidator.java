/*
 * Checks increase/decrease rules one entity at a time. A rule with no rows in
 * wtp_rulessettingentity is reported and skipped. Otherwise checkEntry looks for a configuration
 * added twice in each of three entries. The effective date is required. checkEffect then reports
 * any configuration in wtp_rulessettingentity whose first effective date is later than the rule's.
 * Errors add up instead of stopping at the first one.
 */
package kd.wtc.wtp.opplugin.web.incrdecrrules.validate;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * incrdecrrule
 */
public class IncrDecrRuleValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObjectCollection entries = dataEntity.getDataEntity().getDynamicObjectCollection("wtp_rulessettingentity");
            if (CollectionUtils.isEmpty(entries)) {
                String tip = ResManager.loadKDString("请注意：“日明细增减”和“期间汇总增减”不能同时为空。",
                        "IncrDecrRuleValidator_1", "wtc-wtp-opplugin");
                addErrorMessage(dataEntity, tip);
                // Skipping here leaves out the duplicate and date checks, so an empty rule gets
                // only this one message.
                continue;
            }
            checkEntry(dataEntity, "wtp_rulessettingentity", "incdecconfig");
            checkEntry(dataEntity, "daydetailentry", "dayincdecconfig");
            checkEntry(dataEntity, "periodentry", "periodincdecconfig");

            Date effect = dataEntity.getDataEntity().getDate("bsed");
            if (effect == null) {
                addErrorMessage(dataEntity,
                        ResManager.loadKDString("请按要求填写“生效日期”。",
                                "IncrDecrRuleValidator_2", "wtc-wtp-opplugin"));

            }
            // This call runs even when effect is null. checkEffect then skips its comparison, so a
            // missing date leaves only the message above.
            checkEffect(dataEntity, "wtp_rulessettingentity", "incdecconfig", effect);

        }

    }

    /**
     * Finds duplicates by configuration id within one entry and ignores rows that have no
     * configuration. With ids 5, 7, 5 the third row gives one message. A fourth row with 5 gives
     * another, because every repeat after the first is reported.
     */
    private void checkEntry(ExtendedDataEntity dataEntity,String entryKey,String configKey){
        DynamicObjectCollection entries = dataEntity.getDataEntity().getDynamicObjectCollection(entryKey);
        Set<Long> exist = new HashSet<>(16);
        for (DynamicObject entry : entries) {
            DynamicObject configDy = entry.getDynamicObject(configKey);
            if (configDy == null) {
                continue;
            }
            long configPkId = configDy.getLong("id");
            if (exist.contains(configPkId)) {
                String duplicateSuffix = ResManager.loadKDString("重复添加。",
                        "IncrDecrRuleValidator_0", "wtc-wtp-opplugin");
                addErrorMessage(dataEntity, configDy.getLocaleString("name").getLocaleValue() + duplicateSuffix);
            }
            exist.add(configPkId);
        }
    }

    /**
     * Compares each configuration in the given entry with startDate. A configuration first
     * effective on that same day passes, and one starting a day later is reported.
     */
    private void checkEffect(ExtendedDataEntity dataEntity,String entryKey,String configKey,Date startDate){
        DynamicObjectCollection entries = dataEntity.getDataEntity().getDynamicObjectCollection(entryKey);
        for (DynamicObject entry : entries) {
            DynamicObject configDy = entry.getDynamicObject(configKey);
            if (configDy == null) {
                continue;
            }
            Date configEffStartDate = configDy.getDate("firstbsed");
            if (startDate != null && configEffStartDate.compareTo(startDate) > 0){
                String tip = ResManager.loadKDString("增减配置“%s”的生效日期应早于或等于当前数据生效日期。",
                        "IncrDecrRuleValidator_3", "wtc-wtp-opplugin");
                addErrorMessage(dataEntity, String.format(tip,
                        configDy.getLocaleString("name").getLocaleValue()));
            }
        }
    }
}
