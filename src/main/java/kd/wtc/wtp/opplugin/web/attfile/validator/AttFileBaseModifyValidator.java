/*
 * Validates changes to attendance files. First, each entity's usable status is overwritten with
 * the value stored in the database, so a stored discard is caught whatever the submitted data
 * says. Entities whose status is "-1" then get a fatal discard error. The remaining entities go,
 * with the operation variables, to AttFileModifyCheckService, which returns tip sets keyed by
 * position in that filtered list. A final loop over all entities applies the same filter to map
 * those positions back, then adds either an import mismatch error or the service's tips as fatal
 * errors.
 */
package kd.wtc.wtp.opplugin.web.attfile.validator;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.attfile.AttFileModifyCheckService;

/**
 * description: 档案修改校验器
 */
public class AttFileBaseModifyValidator extends HRDataBaseValidator{

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();

        //用数据库中的可用状态重置数据实体状态
        resetDataEntityFileStatusValue(dataEntities);

        //校验已废弃的档案
        this.checkAttFileIsDiscard(dataEntities);

        // Both this filter and the discard check read usablestatus after the reset from the
        // database, so the reset has to stay first.
        List<DynamicObject> checkData = Arrays.stream(dataEntities)
                .filter(dataEntity -> !"-1".equals(dataEntity.getDataEntity().getString("usablestatus")))
                .map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());

        // The service receives a copy of the operation variables as a map of Object values.
        HashMap<String, Object> customMap = Maps.newHashMapWithExpectedSize(16);
        customMap.putAll(this.getOption().getVariables());
        Map<Integer, Set<String>> checkResultMap = AttFileModifyCheckService.getInstance().checkModifyFile(checkData, customMap);
        // Position of the entity in checkData, which holds the files that are not discarded.
        int checkIndex = 0;
        for(int i = 0; i < dataEntities.length; i++ ){
            ExtendedDataEntity extendedDataEntity = dataEntities[i];
            //已废弃的档案已在上面报错，这里跳过
            boolean isDiscardFile = "-1".equals(extendedDataEntity.getDataEntity().getString("usablestatus"));
            if (!isDiscardFile) {
                // The counter is incremented only for entities that are not discarded, matching
                // the filter on checkData. For example, entities [A, B discarded, C] give A index
                // 0 and C index 1.
                int index = checkIndex++;
                Map<String, String> variables = getOption().getVariables();
                // importEmpPoOrgRelFailList holds a JSON array of bill primary keys. An entity
                // listed there gets the mismatch error and its service tips are skipped, but its
                // index has already been taken, so the positions of later entities stay aligned.
                if (variables.containsKey("importEmpPoOrgRelFailList")) {
                    List<Long> failBillPkIds = JSONObject.parseArray(variables.get("importEmpPoOrgRelFailList"), Long.class);
                    if (failBillPkIds != null && failBillPkIds.contains(extendedDataEntity.getBillPkId())) {
                        String tips = ResManager.loadKDString("行政组织或岗位与员工任职经历信息不匹配。","AttFileBaseModifyValidator_0","wtc-wtp-opplugin");
                        addFatalErrorMessage(extendedDataEntity, tips);
                        continue;
                    }
                }
                // Results are looked up by the entity's position in checkData.
                Set<String> tipsSet = checkResultMap.get(index);
                if(WTCCollections.isNotEmpty(tipsSet)){
                    for(String tips : tipsSet){
                        addFatalErrorMessage(extendedDataEntity, tips);
                    }
                }
            }
        }
    }

    /**
     * 校验已废弃的档案
     */
    private void checkAttFileIsDiscard(ExtendedDataEntity[] dataEntities){
        // Loaded once and reused for every discarded entity.
        String tips = ResManager.loadKDString("档案已废弃，无法操作。","AttFileBaseModifyValidator_01","wtc-wtp-opplugin");
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            String usableStatus = dy.getString("usablestatus");
            if("-1".equals(usableStatus)){
                this.addFatalErrorMessage(dataEntity, String.format(tips, dy.getString("number")));
            }
        }
    }

    /**
     * 用数据库中的可用状态重置数据实体状态
     */
    private void resetDataEntityFileStatusValue(ExtendedDataEntity[] dataEntities){
        // Duplicate primary keys are merged before the query, and only id and usablestatus are
        // fetched.
        Set<Object> billPkIds = Arrays.stream(dataEntities).map(ExtendedDataEntity::getBillPkId).collect(Collectors.toSet());
        List<DynamicObject> dys = AttFileQueryServiceImpl.getInstance().queryAttFileByIds("id, usablestatus", new ArrayList<>(billPkIds));
        // When no rows are found, every entity keeps its submitted status.
        if(CollectionUtils.isEmpty(dys)){
            return;
        }
        // If the query returns the same id more than once, the first status is kept.
        Map<Long, String> usableStatusMap = dys.stream().collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("usablestatus"), (a, b) -> a));
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject currentDy = dataEntity.getDataEntity();
            long pkValue = currentDy.getLong("id");
            String usableStatus = usableStatusMap.get(pkValue);
            // New records with id 0, and records with no stored status, keep their submitted
            // value.
            if(pkValue != 0 && HRStringUtils.isNotEmpty(usableStatus)){
                currentDy.set("usablestatus", usableStatus);
            }
        }
    }
}
