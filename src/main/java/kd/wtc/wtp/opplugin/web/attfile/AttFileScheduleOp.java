/*
 * Runs the save, rule save, history delete and invalidate operations for attendance-file schedule
 * records, replacing the platform's normal write with calls to the schedule services.
 * beginOperationTransaction cancels the standard persistence, picks one main business id for the
 * whole batch and dispatches by operation key. saveOp copies each record's attendance status from
 * its file version, splits records into time-period and non-time-period kinds and writes each kind
 * through its own service call, then recomputes the combined base and rule schedules. Option
 * variables set by the caller (import flags, event id, isAddNew, import type) steer these
 * branches, and roster and period check messages are handed back through the errMsg variable
 * instead of being thrown.
 */
package kd.wtc.wtp.opplugin.web.attfile;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.DB;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.business.attfile.AttFilePlanHelper;
import kd.wtc.wtp.business.attfile.AttFileServiceImpl;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleBusiness;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleCheckHelper;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtp.business.attperiod.PerAttPeriodDataService;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileScheduleValidate;

public class AttFileScheduleOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(AttFileScheduleOp.class);
    /** 作废的值 **/
    private static final String INVALID_VALUE = "0";

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        if (LOG.isInfoEnabled()) {
            LOG.info("AttFileScheduleOp.onAddValidators start ...");
        }
        super.onAddValidators(args);
        // 添加校验器
        args.addValidator(new AttFileScheduleValidate());
        // Returns before the datasource check, which reads the first entity's type name and would
        // fail on an empty array.
        if (ArrayUtils.isEmpty(args.getDataEntities())) {
            return;
        }
        // 从数据源操作
        if (getOption().getVariables().containsKey("importtag_of_datasource") && !AttFileScheduleEnum.getIsTimeHisByPageId(args.getDataEntities()[0]
                .getDataEntityType().getName())) {
            // 非时间段记录保存基础数据按新增处理
            Arrays.stream(args.getDataEntities()).forEach(dataEntity -> {
                // Clearing boid makes imported non-time-period records be saved as new base data;
                // the page check uses only the first entity's type, so the whole batch is treated
                // alike.
                dataEntity.set("boid", null);
            });
        }
        if (LOG.isInfoEnabled()) {
            LOG.info("AttFileScheduleOp.onAddValidators end ...");
        }
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        String pageId = billEntityType.getName();
        List<String> propertyList = Arrays.asList("startdate", "enddate",
                "busistatus", "boid", "attfileid", "attfilevid",
                "iscurrentversion", "datastatus", "ismodify", "sourcevid",
                "hisversion", "description", "org", "attendstatus", "busistatus");
        // Adds the schedule field that belongs to this page, looked up by page id, on top of the
        // shared fields that saveOp and the services read later.
        args.getFieldKeys().add(AttFileScheduleEnum.getScheduleKeyByPageId(pageId));
        args.getFieldKeys().addAll(propertyList);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // 取消正常单据保存页面表单保存操作
        args.setCancelOperation(true);

        // Because the standard write is cancelled, records are persisted only through the service
        // calls made below.
        DynamicObject[] dataEntities = args.getDataEntities();

        // 数据不为空才可以进行后续操作
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }

        // 统一自定义主事务ID
        String operationKey = args.getOperationKey();
        // Every service call of this batch receives this same id; a non-empty "event" option
        // variable replaces it, e.g. event "12345" gives mainBoId 12345, and a non-numeric value
        // makes Long.parseLong throw NumberFormatException.
        long mainBoId = DB.genGlobalLongId();

        String eventIdStr = getOption().getVariables().get("event");
        if (WTCStringUtils.isNotEmpty(eventIdStr)){
            mainBoId = Long.parseLong(eventIdStr);
        }

        switch (operationKey) {
            case "save":
            case "saverule":
                saveOp(dataEntities, operationKey, mainBoId);
                String isBillSave = getOption().getVariables().get("is_bill_save");
                // Only this exact marker value triggers the reset of the first record's id after
                // saving.
                if ("is_bill_save_value".equals(isBillSave)) {
                    unsyncDataFromDB(dataEntities);
                }
                break;
            case "deletehis":
                deleteOp(dataEntities);
                break;
            case "invalid":
                // Marks every record as invalid before saving so the changed status is stored;
                // inside saveOp the invalid key also skips the split into import and new lists.
                setBusistatus(dataEntities);
                saveOp(dataEntities, operationKey, mainBoId);
                break;
            // Any other operation key does nothing, while the standard save stays cancelled.
            default:
                break;
        }
    }

    /**
     * 单据保存后，将首条数据的id重置为0
     *
     * @param dataEntities 单据数据
     */
    private void unsyncDataFromDB(DynamicObject[] dataEntities) {
        if (ArrayUtils.isEmpty(dataEntities)) {
            return;
        }
        // Only the first element is changed; the other records keep the ids they were saved with.
        dataEntities[0].set("id", 0L);

    }

    private void setBusistatus(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("busistatus", INVALID_VALUE);
        }
    }

    /**
     * 普通保存操作
     *
     * @param dataEntities 参数
     */
    private void saveOp(DynamicObject[] dataEntities,
                        String operationKey,
                        long mainBoId) {
        if (LOG.isInfoEnabled()) {
            LOG.info("AttFileScheduleOp.saveOp start ...");
        }
        // 用于保存更新排班计划
        Set<Long> attFileBoIdSet = Arrays.stream(dataEntities)
                .map(dy -> dy.getLong("attfileid.id"))
                .collect(Collectors.toSet());
        Map<String, String> variableMap = getOption().getVariables();

        AttFileScheduleServiceImpl scheduleService = AttFileScheduleServiceImpl.getInstance();

        //给修改后的DynamicObject设置考勤状态
        List<Object> attFileVidList = Arrays.stream(dataEntities).map(dataEntity -> dataEntity.get("attfilevid.id")).collect(Collectors.toList());
        // Loads each referenced file version with its attendance tag status so it can be copied
        // onto the matching record below.
        List<DynamicObject> fileDys = AttFileQueryServiceImpl.getInstance().queryAttFileByIds("id, atttag.attendstatus",attFileVidList);
        // Collectors.toMap throws IllegalStateException on a repeated id; a record whose version
        // is not returned gets null as attendstatus from the map lookup.
        Map<Long, Object> attendStatusByVidMap = fileDys.stream().collect(Collectors.toMap(fileDy -> fileDy.getLong("id"), fileDy -> fileDy.get("atttag.attendstatus")));
        Arrays.stream(dataEntities).forEach(dataEntity -> {
            dataEntity.set("attendstatus", attendStatusByVidMap.get(dataEntity.getLong("attfilevid.id")));
        });
        List<DynamicObject> timeHisDyList = Lists
                .newArrayListWithExpectedSize(dataEntities.length);
        List<DynamicObject> notTimeHisDyList = Lists
                .newArrayListWithExpectedSize(dataEntities.length);
        // 分割时间段记录和非时间段记录
        for (DynamicObject dataEntity : dataEntities) {
            // 判断是否是时间维度
            if (AttFileScheduleEnum
                    .getIsTimeHisByPageId(dataEntity.getDataEntityType().getName().replace("_dg", ""))) {
                // The "_dg" suffix is removed before the lookup, so a page X_dg is classified
                // exactly like page X.
                timeHisDyList.add(dataEntity);
            } else {
                notTimeHisDyList.add(dataEntity);
            }
        }
        //时间段类型员工排班记录和工作日历排班记录更新工作日历排班接口数据
        if (!CollectionUtils.isEmpty(timeHisDyList)) {
            // Roster sync parameters are built from the full batch, while only the time-period
            // records are written as base schedules.
            List<Map<String, String>> dataList = AttFileScheduleBusiness.getSyncRosterParam(dataEntities);
            scheduleService.addAttFileBaseSchedule(timeHisDyList.toArray(new DynamicObject[0]), mainBoId);
            String errMsg = "";
            if (WTCCollections.isNotEmpty(dataList)) {
                // The datasource import flag also decides async mode: "true" gives an asynchronous
                // roster sync, any other or missing value gives false.
                boolean async = Boolean.parseBoolean(getOption().getVariableValue("importtag_of_datasource", "false"));
                Set<Long> attFileBoIds = dataList.stream().map(map -> map.get("attFileBoId")).map(Long::parseLong).collect(Collectors.toSet());
                //查询人员档案是否存在排班
                errMsg = AttFileScheduleBusiness.validateWsSchedule(attFileBoIds);
                AttFileScheduleBusiness.fileSyncRoster(async, dataList, getOption().getVariables());
            }
            Set<Long> checkParam = AttFileScheduleCheckHelper.getInstance().getCheckParam(dataEntities);
            String periodErrMsg = AttFileScheduleCheckHelper.getInstance().attPeriodSerialCheck(checkParam);
            // Messages are joined, not thrown: roster message A and period message B become
            // "A\nB", a single non-empty one is used alone, and errMsg is set on the option only
            // when something was found.
            if (HRStringUtils.isNotEmpty(periodErrMsg)) {
                if (HRStringUtils.isNotEmpty(errMsg)) {
                    errMsg = String.join("\n", errMsg, periodErrMsg);
                } else {
                    errMsg = periodErrMsg;
                }
            }
            if (HRStringUtils.isNotEmpty(errMsg)) {
                getOption().setVariableValue("errMsg", errMsg);
            }
            // 处理期间，注册考勤期间业务事件
            String importType = getOption().getVariables().get("importtype");
            // Only period-page records are passed; when two records share a file bo id, the merge
            // function keeps the first record's person.
            Map<Long, Long> fileBoIdAndPersonIdMap = Arrays.stream(dataEntities)
                    .filter(dy -> dy.getDataEntityType().getName().startsWith(AttFileScheduleEnum.PERIOD.getPageId()))
                    .collect(Collectors.toMap(dy -> dy.getLong("attfileid.id"),
                            dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid.attperson"),
                            (a,b) -> a));
            // Import source "3" is passed whenever an import type is present, null otherwise.
            PerAttPeriodDataService.getInstance().processPerAttPeriod(
                    HRStringUtils.isEmpty(importType) ? null : "3", fileBoIdAndPersonIdMap);
        }

        if (!CollectionUtils.isEmpty(notTimeHisDyList)) {
            //判断是否基础数据，如果是基础数据，按照基础数据进行处理，如果只修改计划，按照排班计划进行处理
            String importType = getOption().getVariables().get("importtype");
            // Invalidation saves all non-time-period records in one call with the caller's
            // isAddNew; other operations first split them by plan into import and new lists.
            if (!"invalid".equals(operationKey)) {
                Map<String, List<DynamicObject>> cutNotTimeHisDyMap = AttFilePlanHelper.cutSchedulePlanList(notTimeHisDyList, attFileBoIdSet);
                List<DynamicObject> importList = cutNotTimeHisDyMap.get("importList");
                if (HRCollUtil.isNotEmpty(importList)) {
                    // The import list keeps the caller's isAddNew flag and import type.
                    scheduleService.addAttFileRuleSchedule(importList.toArray(new DynamicObject[0]), mainBoId, variableMap.get("isAddNew"), importType);
                }
                List<DynamicObject> newList = cutNotTimeHisDyMap.get("newList");
                if (HRCollUtil.isNotEmpty(newList)) {
                    // The new list is always saved with isAddNew "true" and no import type.
                    scheduleService.addAttFileRuleSchedule(newList.toArray(new DynamicObject[0]), mainBoId, "true", null);
                }
            } else {
                scheduleService.addAttFileRuleSchedule(notTimeHisDyList.toArray(new DynamicObject[0]), mainBoId, variableMap.get("isAddNew"), importType);
            }
        }

        //all_base/all_rule 更新
        Set<Long> fileBoIds = Arrays.stream(dataEntities)
                .map(schedule -> schedule.getLong("attfileid.id"))
                .collect(Collectors.toSet());
        // Runs for both record kinds: every touched file is reread and its all_base/all_rule data
        // recomputed, limited to the schedule kinds whose pages occur in this batch.
        List<DynamicObject> attFileByFileList = AttFileHelper.getAttFileByFileBoId(fileBoIds, false);
        Set<String> pageIds = Arrays.stream(dataEntities).map(dy -> dy.getDataEntityType().getName()).collect(Collectors.toSet());
        Set<AttFileScheduleEnum> updateScheduleEnumSet = getAttFileScheduleEnumByName(pageIds);
        AttFileServiceImpl.getInstance().cutAllBaseAndRuleSchedule(attFileByFileList, updateScheduleEnumSet, mainBoId, true);

        if (LOG.isInfoEnabled()) {
            LOG.info("AttFileScheduleOp.saveOp end ...");
        }
    }

    /**
     * 根据子单据页面标识获取排班枚举
     *
     * @param pageIds 子单据页面标识
     * @return 排班枚举集合
     */
    private Set<AttFileScheduleEnum> getAttFileScheduleEnumByName(Set<String> pageIds) {
        Set<AttFileScheduleEnum> attFileScheduleEnumSet = Sets.newHashSetWithExpectedSize(pageIds.size());
        pageIds.forEach(pageId -> {
            // The result is a set, so page ids that map to the same enum are stored once.
            attFileScheduleEnumSet.add(AttFileScheduleEnum.getAttFileScheduleEnumByPageId(pageId));
        });
        return attFileScheduleEnumSet;
    }


    /***
     * 工作日历选择排班后，同步排班中心排班
     * @param dataEntities            工作日历排班
     * @param attFileBoIdWsListMap    初始化的排班信息
     */
    private void callSyncRosterDataInterface(DynamicObject[] dataEntities, Map<Long, List<DynamicObject>> attFileBoIdWsListMap) {
        // Keys are file version ids and values the selected work schedule ids, filled only for
        // work-schedule pages.
        Map<Long, Long> attFileIdAndWSIDMap = Maps.newHashMapWithExpectedSize(dataEntities.length);
        for (DynamicObject dy : dataEntities) {
            if (dy.getDataEntityType().getName().startsWith(AttFileScheduleEnum.WS.getPageId())) {
                Long attFileBoId = dy.getLong("attfileid.id");
                // Records whose file bo id is 0 are skipped.
                if (!attFileBoId.equals(0L)) {
                    List<DynamicObject> wsList = attFileBoIdWsListMap.get(dy.getLong("attfileid.id"));
                    // A file that already has work schedules in the passed map is left alone; only
                    // files without any are sent to the roster service.
                    if (CollectionUtils.isEmpty(wsList)) {
                        // 无工作排班，调用排班中心新增接口
                        attFileIdAndWSIDMap.put(dy.getLong("attfilevid.id"), dy.getLong(AttFileScheduleEnum.WS.getKey() + "." + "id"));
                    }
                }
            }
        }
        if (WTCMaps.isNotEmpty(attFileIdAndWSIDMap)) {
            // The remote call is made only when at least one record qualified, with the whole map
            // as its single argument.
            WTCServiceHelper.invokeWtcWtsBizService("IScheduleService",
                    "syncRosterData", new Object[]{attFileIdAndWSIDMap});
        }
    }

    /**
     * 删除操作
     *
     * @param dataEntities 删除数据
     */
    private void deleteOp(DynamicObject[] dataEntities) {
        // Deletion is handed to the service as a whole; unlike saveOp, no roster sync or
        // all_base/all_rule recompute happens here.
        AttFileScheduleServiceImpl.getInstance().deleteOp(dataEntities);
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        getOperationResult();
        getOperationResult();
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        getOperationResult();
        getOperationResult();
    }
}
