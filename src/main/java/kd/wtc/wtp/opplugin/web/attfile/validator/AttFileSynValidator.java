/*
 * Reports an error on attendance file entities while a file sync task is running for the same
 * files. isAdd decides whether the batch is new. If no stored file with usable status "0" or "-1"
 * matches the entities' boids, the batch counts as an add, and running tasks are looked up through
 * the existing files of the entities' employees. Otherwise running tasks are looked up by the
 * boids themselves. Each running task code is turned into a message through
 * AttFileTaskCacheInfoEnum and added with addErrorMessage rather than as a fatal error.
 */
package kd.wtc.wtp.opplugin.web.attfile.validator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.attfile.AttFileCheckService;
import kd.wtc.wtp.business.attfile.AttFileSyncService;
import kd.wtc.wtp.common.enums.AttFileTaskCacheInfoEnum;

public class AttFileSynValidator extends HRDataBaseValidator {


    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // Returns early on an empty batch so that no queries run.
        if (dataEntities==null || dataEntities.length==0) {
            return;
        }
        // Collected into a set, so duplicate boids are queried once.
        Set<Long> boIdSet = Arrays.stream(dataEntities).map(d -> d.getDataEntity().getLong("boid")).collect(Collectors.toSet());
        if (this.isAdd(boIdSet)) {
            Set<Long> employeeIdSet = Arrays.stream(dataEntities).map(d -> d.getDataEntity().getLong("employee.id")).collect(Collectors.toSet());
            // The map is keyed by file boid, with the employee id as value, as the forEach below
            // uses it.
            Map<Long, Long> synFileBoIdMap = AttFileCheckService.getInstance().geFileBoToEmployeeMap(employeeIdSet);
            if (WTCCollections.isNotEmpty(synFileBoIdMap)) {
                Map<Long, String> taskRunData = AttFileSyncService.getInstance().checkFileBoIds(synFileBoIdMap.keySet());
                if (WTCCollections.isNotEmpty(taskRunData)) {
                    Map<Long, String> employeeErrMsgMap = Maps.newHashMapWithExpectedSize(taskRunData.size());
                    // Re-keys running task codes by employee. For example, the map {100: 7} with
                    // task data {100: code} gives {7: code}, so every entity whose employee.id is
                    // 7 gets that code's message. If two files of one employee both have tasks,
                    // the later one in iteration order overwrites the earlier.
                    synFileBoIdMap.forEach((boId,employeeId) -> {
                        if (WTCStringUtils.isNotEmpty(taskRunData.get(boId))) {
                            employeeErrMsgMap.put(employeeId,taskRunData.get(boId));
                        }
                    });
                    if (WTCCollections.isNotEmpty(employeeErrMsgMap)) {
                        for (ExtendedDataEntity dataEntity : dataEntities) {
                            long employeeId = dataEntity.getDataEntity().getLong("employee.id");
                            String taskCode = employeeErrMsgMap.get(employeeId);
                            if (WTCStringUtils.isNotEmpty(taskCode)) {
                                AttFileTaskCacheInfoEnum enumByCode = AttFileTaskCacheInfoEnum.getEnumByCode(taskCode);
                                // Codes the enum does not recognize produce no error.
                                if (enumByCode!=null) {
                                    this.addErrorMessage(dataEntity, enumByCode.getMsg().loadKDString());
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Files already stored are checked directly by their boid.
            Map<Long, String> taskRunData = AttFileSyncService.getInstance().checkFileBoIds(boIdSet);
            if (WTCCollections.isNotEmpty(taskRunData)) {
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    long boId = dataEntity.getDataEntity().getLong("boid");
                    String taskCode = taskRunData.get(boId);
                    if (WTCStringUtils.isNotEmpty(taskCode)) {
                        AttFileTaskCacheInfoEnum enumByCode = AttFileTaskCacheInfoEnum.getEnumByCode(taskCode);
                        if (enumByCode!=null) {
                            this.addErrorMessage(dataEntity, enumByCode.getMsg().loadKDString());
                        }
                    }

                }
            }
        }
    }

    private boolean isAdd(Set<Long> boIdSet){
        // With an empty boid set it returns true without querying.
        if (WTCCollections.isNotEmpty(boIdSet)) {
            AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
            Set<String> usableStatusSet = new HashSet<>();
            usableStatusSet.add("0");
            // Only these two usable statuses are queried, so a file stored only under some other
            // status still lets the batch count as an add.
            usableStatusSet.add("-1");
            attFileQueryParam.setUsableStatus(usableStatusSet);
            attFileQueryParam.setSetBoIds(boIdSet);
            List<DynamicObject> files = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
            return WTCCollections.isEmpty(files);
        }
        return true;
    }
}
