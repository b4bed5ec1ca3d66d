/*
 * Checks the first-effect date of other-info records unless the operation carries a notCheck
 * variable. Each record's person id and qtfirsteffectdate are JSON-encoded into a map keyed by the
 * record's index in the batch. The whole batch is checked in one call to
 * AttPersonCheckService.checkQTFirstEffectDate. Any non-empty message returned for an index
 * becomes a fatal error on the record at that same index.
 */
package kd.wtc.wtp.opplugin.web.attperson;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.attperson.AttPersonCheckService;

/**
 * 考勤人员其他信息保存校验
 */
public class AttPerOtherInfoSaveValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        // Only the presence of the notCheck key matters, not its value; with it set, base
        // validation still runs but the date check is skipped.
        if (getOption().getVariables().containsKey("notCheck")) {
            return;
        }
        ExtendedDataEntity[] dataEntities = getDataEntities();
        Map<Integer, Map<String, String>> checkMap = Maps.newHashMapWithExpectedSize(dataEntities.length);
        for (int i = 0; i < dataEntities.length; i++) {
            DynamicObject dy = dataEntities[i].getDataEntity();
            Map<String, String> map = Maps.newHashMapWithExpectedSize(16);
            map.put("person", JSON.toJSONString(WTCDynamicObjectUtils.getBaseDataId(dy, "person")));
            map.put("qtfirsteffectdate", JSON.toJSONString(dy.getDate("qtfirsteffectdate")));
            checkMap.put(i, map);
        }
        Map<Integer, String> errMap = AttPersonCheckService.getInstance().checkQTFirstEffectDate(checkMap);

        for (int i = 0; i < dataEntities.length; i++) {
            String errMsg = errMap.get(i);
            if(HRStringUtils.isNotEmpty(errMsg)){
                addFatalErrorMessage(dataEntities[i], errMsg);
            }
        }
    }
}
