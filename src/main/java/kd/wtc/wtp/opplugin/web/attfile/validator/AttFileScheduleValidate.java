/*
 * Validates save, save-rule and invalidate operations on the date-ranged schedule rows that hang
 * off attendance files, where each row's entity type name identifies which schedule page it
 * belongs to. It first loads the lock and freeze state of every referenced file; the "invalid"
 * operation is checked only against those dates and returns early. For other operations it flags
 * discarded files, plan locks, stop dates and version authorization, then loads the stored
 * schedules of every page type once and groups them by page and file. It fills derived end dates
 * on the incoming rows before the date checks run. Batch-level card, duplicate and shift-overlap
 * results are gathered before the per-row check chain in check(), which reports errors into the
 * shared validateResult.
 */
package kd.wtc.wtp.opplugin.web.attfile.validator;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.business.web.wtte.sysparam.AttRecordParamService;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.AttModeEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtte.common.model.AttRecordParam;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.business.attfile.AttFileModifyCheckService;
import kd.wtc.wtp.business.attfile.AttFilePlanHelper;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleBusiness;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleCheckHelper;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * <p>
 * 档案信息维护——各排班表相关操作校验
 */
public class AttFileScheduleValidate extends AbstractValidator {

    /**
     * Written to only once per validation, to record whether the import flag is present.
     */
    private static Log LOG = LogFactory.getLog(AttFileScheduleValidate.class);

    // 标识需要根据时间顺序设置字段的pageId
    private static final Set<String> timeSeqPageIdSet = Sets.newHashSet(
            AttFileScheduleEnum.WS.getPageId() + "_dg",
            AttFileScheduleEnum.PERIOD.getPageId() + "_dg",
            AttFileScheduleEnum.MODE.getPageId() + "_dg",
            AttFileScheduleEnum.CARD.getPageId() + "_dg",
            AttFileScheduleEnum.TZ.getPageId() + "_dg"
    );

    // 标识不需要根据时间顺序设置字段的pageId
    private static final Set<String> noTimeSeqPageIdSet = Sets.newHashSet(
            AttFileScheduleEnum.VP.getPageId() + "_dg",
            AttFileScheduleEnum.TP.getPageId() + "_dg",
            AttFileScheduleEnum.OTP.getPageId() + "_dg",
            AttFileScheduleEnum.EX.getPageId() + "_dg",
            AttFileScheduleEnum.AD.getPageId() + "_dg",
            AttFileScheduleEnum.IDP.getPageId() + "_dg",
            AttFileScheduleEnum.ATT.getPageId() + "_dg",
            AttFileScheduleEnum.QT.getPageId() + "_dg",
            AttFileScheduleEnum.FM.getPageId() + "_dg",
            AttFileScheduleEnum.SWSHIFT.getPageId() + "_dg"
    );
    // 标识考勤方式
    private static final Set<String> modeSet = Sets.newHashSet(
            AttModeEnum.NO_CARD.getCode(),AttModeEnum.ONES_CARD.getCode(),AttModeEnum.MANY_CARD.getCode());


    public void validate() {
        // The operation key selects the path: "invalid" returns after the lock and freeze checks,
        // "save" and "saverule" get different branches in check(), and any other key gets only the
        // common checks.
        String operateKey = this.getOperateKey();



        // 获取前端传递的所有表记录档案编号
        List<Long> attFileIdList = Arrays.stream(this.dataEntities)
                .filter(info -> info.getDataEntity() != null)
                .map(info -> WTCDynamicObjectUtils.getBaseDataId(info.getDataEntity(), "attfileid"))
                .collect(Collectors.toList());
        // 获取所有档案对应的状态
        List<AttStateInfoBO> attStateInfoBOS = AttStateInfoService.getInstance().queryAttStateInfoByBoid(attFileIdList);
        // map-->key为boid,value为状态对象
        Map<Long, AttStateInfoBO> frozeAllInfoMap = attStateInfoBOS.stream().collect(Collectors.toMap(AttStateInfoBO::getFileBoid,
                Function.identity(), (oldValue, newValue) -> oldValue));

        // 失效
        if("invalid".equals(operateKey)){
            // A row fails when its start date is on or before the lock date. Only when there is no
            // such lock error is the frozen end date tried, so each row gets at most one message
            // here. Example: lock date on day 10 and start date on day 10 fails because it is not
            // after day 10; day 11 passes.
            for (ExtendedDataEntity extendedDataEntity : this.dataEntities) {
                DynamicObject dataEntity = extendedDataEntity.getDataEntity();
                Date date = dataEntity.getDate("startdate");
                Long attFileBoId = dataEntity.getLong("attfileid.id");
                AttStateInfoBO attStateInfoBO = frozeAllInfoMap.get(attFileBoId);
                // A file with no state record has nothing locked or frozen, so its rows pass this
                // branch unchecked.
                if(attStateInfoBO != null){
                    Date lockTo = attStateInfoBO.getLockTo();
                    Date frozenEnDate = attStateInfoBO.getFronzenEnDate();
                    // 任务锁定日期不为空并且失效日期不晚于任务锁定日期时报错
                    if (lockTo != null &&
                            !date.after(lockTo)) {
                        this.addFatalErrorMessage(extendedDataEntity,
                                AttFileKDString.getFileSchLockTips(WTCInteDateUtil.formatDateBySysTzAndUserFmt(lockTo)));
                    }else if (frozenEnDate != null && !date.after(frozenEnDate)){
                        this.addFatalErrorMessage(extendedDataEntity,
                                AttFileKDString.getFileSchLockTips(WTCInteDateUtil.formatDateBySysTzAndUserFmt(frozenEnDate)));
                    }
                }
            }
            // Invalidation skips every check below, including the discarded-file and authorization
            // checks.
            return;
        }

        // Discarded files are reported once here. The later per-row checks in this class skip
        // those rows through isAttFileDiscard, so they are not reported again.
        checkAttFileIsDiscard(getDataEntities());
        // 筛选掉已经废弃的档案对应的排班信息
        List<DynamicObject> dataList = Arrays.stream(this.dataEntities)
                .filter(extDataEntity -> !isAttFileDiscard(extDataEntity.getDataEntity()))
                .map(ExtendedDataEntity::getDataEntity)
                .collect(Collectors.toList());

        //校验方案是否被别的排班锁定
        validatePlanSchedule(this.dataEntities,operateKey);



        // The set removes repeated file ids before querying. The first query loads an explicit
        // field list without an authorization filter. The second lets the query service apply the
        // current user's authorization, with default properties, and is used only for the
        // version-authorization check.
        Set<Long> attFileIdSet = new HashSet<>(attFileIdList);
        // 获取所有档案id对应的档案对象
        List<DynamicObject> attFileDyList = queryAttFile(attFileIdSet, false, "id,boid,name,number,bsed,bsled,startdate,enddate,firstbsed,atttag,atttag.attendstatus,iscurrentversion,person.id,employee.id");
        // 获取当前用户有权限的档案版本
        List<DynamicObject> hasAuthAttFileDyList = queryAttFile(attFileIdSet, true, null);

        // Logs only whether the import variable is present; its value is never read.
        LOG.info("AttFileScheduleValidate before validate importtag_of_datasource = {}",this.getOption().getVariables().containsKey("importtag_of_datasource"));

        //档案版本权限校验
        Map<Long, String> fileBoIdMsgMap = Maps.newHashMapWithExpectedSize(16);
        // Version authorization is skipped when the "fromcoordination" variable holds the value
        // "fromcoordination". The resulting map is keyed by file boid. check() reports its message
        // only for rows that already passed the date checks.
        if(WTCCollections.isEmpty(this.getOption().getVariables()) || !"fromcoordination".equals(this.getOption().getVariables().get("fromcoordination"))) {
            fileBoIdMsgMap.putAll(AttFileHelper.checkAttFileVersionAuth(
                    Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new), hasAuthAttFileDyList, 1, this.getOption().getVariables().containsKey("importtag_of_datasource")));
        }

        // 将档案对象list转变成map
        Map<Long, DynamicObject> attFileDyMap = attFileDyList.stream()
                .collect(Collectors.toMap(attFileDy -> attFileDy.getLong("id"),
                        Function.identity(), (oldValue, newValue) -> oldValue));
        // 将所有档案按照boid不同分组
        Map<Long, List<DynamicObject>> attFileGroupMap = attFileDyList.stream().collect(Collectors.groupingBy(info -> info.getLong("boid")));
        // 获取所有pageId
        Set<String> pageStrSet = Arrays.stream(this.dataEntities)
                .map(info -> info.getDataEntity().getDataEntityType().getName()).collect(Collectors.toSet());

        // One filter on all referenced file ids is reused for every page type's query, and rows
        // are loaded in full.
        AttFileScheduleQueryParam queryParam = new AttFileScheduleQueryParam();
        queryParam.setqFilter(new QFilter("attfileid", "in", attFileIdSet));
        queryParam.setLoad(Boolean.TRUE);
        // Collects current-version schedules of every page type in one map keyed by schedule id.
        // On a duplicate id the first entry kept wins.
        Map<Long, DynamicObject> scheduleDyMap = Maps.newHashMapWithExpectedSize(this.dataEntities.length);
        Map<String, Map<Long, List<DynamicObject>>> scheduleEnumDyGroupMap = Maps.newHashMapWithExpectedSize(this.dataEntities.length);
        // Runs one query per distinct entity type name in the batch. Because the keys come from
        // the rows' own type names, every incoming row's page has an entry in
        // scheduleEnumDyGroupMap, which checkExistAttStopFileDate relies on.
        for (String pageStr : pageStrSet) {
            // 获取当前枚举类
            AttFileScheduleEnum attFileScheduleEnum = AttFileScheduleEnum.getAttFileScheduleEnumByPageId(pageStr);
            // 批量查询所有的排班
            List<DynamicObject> scheduleDyList = AttFileScheduleServiceImpl.getInstance()
                    .queryAttFileScheduleByList(attFileScheduleEnum, queryParam);
            // 将最新排班转换成map
            scheduleDyMap.putAll(scheduleDyList.stream()
                    .filter(scheduleItem -> scheduleItem.getBoolean("iscurrentversion"))
                    .collect(Collectors.toMap(scheduleItem -> scheduleItem.getLong("id"), Function.identity(), (oldValue, newValue) -> oldValue)));
            // 将所有排班按照档案编号分组
            Map<Long, List<DynamicObject>> scheduleDyGroupMap = scheduleDyList.stream()
                    .collect(Collectors.groupingBy(info -> info.getLong("attfileid.id")));

            // Each value maps a file id to all stored rows of that page, including non-current
            // versions.
            scheduleEnumDyGroupMap.put(pageStr, scheduleDyGroupMap);
        }

        //工作日程表警告
        switchWsWarn(scheduleEnumDyGroupMap);

        // 获取到所有最后任务锁定日期，并转换成map
        Map<Long, Date> storageMap = attStateInfoBOS.stream()
                .filter(stateInfo -> stateInfo.getLockTo() != null)
                .collect(Collectors.toMap(AttStateInfoBO::getFileBoid, AttStateInfoBO::getLockTo, (oldValue, newValue) -> oldValue));

        // 获取到所有排班对应的期间信息，并转换成map
        Map<Long, DynamicObject> periodMap = Maps.newHashMapWithExpectedSize(this.dataEntities.length);
        // Import mode is detected by the key being present, whatever value it carries.
        boolean isImport = this.getOption().getVariables().containsKey("importtag_of_datasource");
        // Periods are loaded only when some row belongs to the period page; otherwise check()
        // receives an empty map.
        if(pageStrSet.stream().anyMatch(pageStrItem -> pageStrItem.startsWith(AttFileScheduleEnum.PERIOD.getPageId()))){
            periodMap = queryPeriodMap();
        }

        // 循环dataent设置排班表中的结束日期
        for (DynamicObject scheduleDy : dataList) {
            // Rows are filled in place before the stop-date check and check() read their date
            // fields, so those checks see the values set here. Discarded rows are left untouched.
            setField(attFileGroupMap, scheduleDy);
        }
        // 校验档案是否有离职日期(结束日期不能在离职日期之后)
        checkExistAttStopFileDate(attFileIdList, scheduleEnumDyGroupMap);

        // Card errors are keyed by the row's position in dataEntities, written as a string, and
        // looked up that way in check().
        Map<String, String> cardCheckErrMap = Maps.newHashMapWithExpectedSize(this.dataEntities.length);
        // 是否新增
        String isAddNew = this.getOption().getVariables().get("isAddNew");
        // A batch counts as new entry when "isAddNew" is "true" or when an import has importtype
        // "new". Example: an import with importtype "update" and no isAddNew gives false, so the
        // duplicate check below is skipped.
        boolean importSaveFlag = false;
        if (isImport) {
            String importType = this.getOption().getVariables().get("importtype");
            importSaveFlag = "new".equals(importType);
        }
        boolean addNewFlag = "true".equals(isAddNew) || importSaveFlag;
        Map<String,Boolean> shiftIfOverlapReturnMap = Maps.newHashMapWithExpectedSize(this.dataEntities.length);
        // These checks gather batch-level results before any per-row reporting, so check() can
        // look them up by row.
        for(Map.Entry<String, Map<Long, List<DynamicObject>>> entry:scheduleEnumDyGroupMap.entrySet()) {
                //不是新增则不校验
                if (addNewFlag) {
                    // Runs once per page key and only reports anything for the "save" operation.
                    checkHaveBeenSet(isImport,operateKey,entry.getValue(),entry.getKey());
                }
            // Card checks receive only the non-discarded rows.
            if (entry.getKey().startsWith(AttFileScheduleEnum.CARD.getPageId())) {
                cardCheckErrMap.putAll(AttFileScheduleCheckHelper.checkCard(entry.getKey(), dataList, addNewFlag));
            }
            //跟校验班次覆盖相关
            if (entry.getKey().startsWith(AttFileScheduleEnum.WS.getPageId()) ) {
                // Overlap checks receive every non-null row whose type name starts with the
                // work-schedule page id. There is no discard filter here.
                List<DynamicObject> workSchCurrentData = Arrays.stream(getDataEntities()).map(ExtendedDataEntity::getDataEntity)
                        .filter(dy -> dy != null && dy.getDataEntityType().getName().startsWith(AttFileScheduleEnum.WS.getPageId())).collect(Collectors.toList());
              Map<String,Boolean> shiftOverlapMap =  AttFileScheduleCheckHelper.checkShiftOverlap(entry.getKey(), workSchCurrentData, attFileDyList);
              // Results from each work-schedule page are merged into one map keyed by string; an
              // empty or null result adds nothing.
              if(!CollectionUtils.isEmpty(shiftOverlapMap)){
                  shiftIfOverlapReturnMap.putAll(shiftOverlapMap);
              }
            }
        }


        // 循环所有错误对象，增加校验报错信息
        for(Map.Entry<String, Map<Long, List<DynamicObject>>> entry:scheduleEnumDyGroupMap.entrySet()){
            // check() runs once per page key, and each run walks all rows of the batch.
            String pageId = entry.getKey();
            check( operateKey,  attFileDyMap, pageId,
                     scheduleDyMap, entry.getValue(), storageMap,
                     frozeAllInfoMap, periodMap, cardCheckErrMap, shiftIfOverlapReturnMap,fileBoIdMsgMap);
        }

    }


    /**
     * @Description 检查档案是否已废弃
     */
    private void checkAttFileIsDiscard(ExtendedDataEntity[] dataEntities) {
        String tips =  ResManager.loadKDString("档案已废弃，无法操作。","AttFileScheduleValidate_27",
                "wtc-wtp-opplugin");
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            if(isAttFileDiscard(dy)){
                addFatalErrorMessage(dataEntity, String.format(tips,dy.getString("attfileid.number")));
            }
        }
    }

    /**
     * @Description 根据状态判读是否废弃
     */
    private boolean isAttFileDiscard(DynamicObject dy ){
        // Only the exact string "-1" counts as discarded; null or any other status is treated as
        // usable.
        return "-1".equals(dy.getString("attfileid.usablestatus"));
    }

    /**
     *
     * @Description 检查档案是否有离职日期(结束日期不能在离职日期之后)
     */
    private void checkExistAttStopFileDate(List<Long> attFileIdList, Map<String, Map<Long, List<DynamicObject>>> scheduleEnumDyGroupMap) {
        // Stop dates are fetched once for all files rather than per row.
        Map<Long, DynamicObject> existAttStopFileMap = AttFileModifyCheckService.getInstance().getExistAttStopFileMap(attFileIdList);
        // 循环每个单据体校验数据
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject checkDy = dataEntity.getDataEntity();
            if(isAttFileDiscard(checkDy)){
                continue;
            }
            String pageId = checkDy.getDataEntityType().getName();
            long attFileId = WTCDynamicObjectUtils.getBaseDataId(checkDy, "attfileid");
            // Only rows whose file already has stored rows on the same page get the stop-date
            // check; a file with no schedule on that page is skipped.
            List<DynamicObject> existsScheduleDys = scheduleEnumDyGroupMap.get(pageId).get(attFileId);
            if (existsScheduleDys != null && existsScheduleDys.size() != 0) {
                // 获取枚举类
                AttFileScheduleEnum attFileScheduleEnum = AttFileScheduleEnum.getAttFileScheduleEnumByPageId(pageId);
                // 为空则跳过
                if (attFileScheduleEnum == null) {
                    continue;
                }
                // Passing false selects the page's end-date field name, so different pages compare
                // different end fields.
                String endDateField = AttFileScheduleEnum.getDateStrByPageId(false, pageId);
                Date endDate = checkDy.getDate(endDateField);
                long fileBoId = WTCDynamicObjectUtils.getBaseDataId(checkDy, "attfileid");
                // Any non-empty message from the service is a fatal error for the row.
                String msg = AttFileModifyCheckService.getInstance().checkExistAttStopFileDate(existAttStopFileMap, endDate, fileBoId);
                if (WTCStringUtils.isNotEmpty(msg)) {
                    this.addFatalErrorMessage(dataEntity, msg);
                }
            }
        }
    }

    /**
     *  判断排班是否被别的方案锁定在不可修改的子项
     * @param dataEntities
     */
    private void validatePlanSchedule(ExtendedDataEntity[] dataEntities,String operateKey) {

        // The helpers are called with the "2" plan type. planMap is built from the rows and then
        // passed back into validatePlan.
        List<DynamicObject> dataList = Arrays.stream(dataEntities)
                .map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());
        // All rows, discarded ones included, go to the plan helpers under the "2" plan type.
        // 生成规则方案对象的map
        Map<String, Map<Long, List<DynamicObject>>> planMap = AttFilePlanHelper.genRulePlanMap("2", dataList);
        // 校验子表是否被生成规则方案锁定
        Map<Long, List<String>> errMsgMap = AttFilePlanHelper.validatePlan("2", dataList, planMap);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject schedule = dataEntity.getDataEntity();
            if(isAttFileDiscard(schedule)){
                continue;
            }
            // Errors are keyed by each row's primary key cast to Long. Every message in the list
            // becomes a separate fatal error. Discarded rows are skipped here because they were
            // already reported.
            List<String> errMsgList = errMsgMap.get((Long) schedule.getPkValue());
            if (!HRCollUtil.isEmpty(errMsgList)) {
                for (String errMsg : errMsgList) {
                    addFatalErrorMessage(dataEntity,  errMsg);
                }
            }

        }

    }

    /**
     * Adds a warning rather than a fatal error. It is raised for a work-schedule row only when the
     * file already has stored work-schedule rows.
     */
    private void switchWsWarn(Map<String, Map<Long, List<DynamicObject>>> scheduleEnumDyGroupMap){
        //校验是否需要覆盖生成排班数据
        //如果工作日程表不为空,则返回工作日程表已调整的警告
        for (ExtendedDataEntity extendedDataEntity : this.dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            if(isAttFileDiscard(dataEntity)){
                continue;
            }
            // Matches the entity type name exactly against the work-schedule page id, and looks up
            // stored rows under that same key.
            if( AttFileScheduleEnum.WS.getPageId().equals(dataEntity.getDataEntityType().getName())){
                long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(dataEntity, "attfileid");
                Map<Long, List<DynamicObject>> wsListMap = scheduleEnumDyGroupMap.get(AttFileScheduleEnum.WS.getPageId());
                if (wsListMap != null && WTCCollections.isNotEmpty(wsListMap.get(attFileBoId))) {
                    addWarningMessage(extendedDataEntity, ResManager.loadKDString("工作日程表发生变更后默认会同时更新至员工的个人计划排班。是否覆盖已调整过的个人计划排班数据？","AttFileScheduleValidate_26",
                            "wtc-wtp-opplugin"));
                }
            }
        }

    }

    /**
     * One checkSelfMap instance is shared by every row in this call, so the helper sees the state
     * left by the rows processed before the current one. Found problems use addErrorMessage, not
     * the fatal variant.
     */
    private void checkHaveBeenSet(Boolean isImport,String operateKey,Map<Long, List<DynamicObject>> scheduleDyGroupMap,String pageId){
        //新增保存校验
        if ("save".equals(operateKey) ) {
            Map<Long, Long> checkSelfMap = Maps.newHashMapWithExpectedSize(this.dataEntities.length);
            for (ExtendedDataEntity dataEntity :this.dataEntities) {
                DynamicObject scheduleDy = dataEntity.getDataEntity();
                //仅导入或需要校验已存在时校验
                boolean needCheckExist = this.getOption().getVariables().containsKey("need_check_exist");
                // Runs only for imports or when the caller sets "need_check_exist". Discarded rows
                // are not skipped.
                if (isImport ||needCheckExist) {
                    //校验档案是否已经设置过人员排班方案
                    String checkHaveBeenSetErrMsg = AttFileScheduleCheckHelper.checkHaveBeenSet(scheduleDyGroupMap, scheduleDy, pageId,checkSelfMap);
                    if (StringUtils.isNotBlank(checkHaveBeenSetErrMsg)) {
                        addErrorMessage(dataEntity, checkHaveBeenSetErrMsg);
                    }
                }
            }

        }
    }


    /**
     * Each row runs an ordered chain: begin/end date validity, then start date against the file,
     * then version authorization, then operation-specific checks. The first failure in the chain
     * stops the later checks for that row, through the else branches or continue.
     */
    private void check(String operateKey, Map<Long, DynamicObject> attFileDyMap, String pageId,
                       Map<Long, DynamicObject> scheduleDyMap, Map<Long, List<DynamicObject>> scheduleDyGroupMap,
                       Map<Long, Date> storageMap, Map<Long, AttStateInfoBO> frozeAllInfoMap,
                       Map<Long, DynamicObject> periodMap, Map<String, String> cardCheckErrMap,
                       Map<String,Boolean> shiftIfOverlapReturnMap, Map<Long, String> fileBoIdMsgMap) {
        // 根据组织获取参数，是否【已冻结】的档案期间数据不允许修改
        long hrDefaultRootOrgId = WTCOrgUnitServiceHelper.getHRDefaultRootOrgId();
        // The freeze switch is read once from the HR default root organization and applies to
        // every row.
        AttRecordParam attRecordParam = AttRecordParamService.getAttRecordParam(hrDefaultRootOrgId);
        // The loop index i is the row position used for card error keys and for
        // checkSelfDateScope.
        for (int i = 0; i < this.dataEntities.length; i++) {
            // 获取当前行的数据对象
            ExtendedDataEntity dataEntity = this.dataEntities[i];
            DynamicObject scheduleDy = dataEntity.getDataEntity();
            // Discarded rows already carry their own error, so none of the checks below run for
            // them.
            if(isAttFileDiscard(scheduleDy)){
                continue;
            }
            // 校验开始日期和结束日期（都不能为空；开始日期不能晚于结束日期）
            String checkBeginDateAndEndDateErrorMsg = AttFileScheduleCheckHelper.checkBeginDateAndEndDate(scheduleDy, pageId);
            if (StringUtils.isNotBlank(checkBeginDateAndEndDateErrorMsg)) {
                // 如果有问题，则加入报错信息
                this.addFatalErrorMessage(dataEntity, checkBeginDateAndEndDateErrorMsg);
            } else {
                // 校验档案当前开始日期与要修改的排班表的开始日期或请假计数日期的关系，开始日期不能早于档案当前开始日期
                String checkStartDateErrMsg = AttFileScheduleCheckHelper.checkStartDate(attFileDyMap, dataEntity, this.getOption());
                if (StringUtils.isNotBlank(checkStartDateErrMsg)) {
                    this.addFatalErrorMessage(dataEntity, checkStartDateErrMsg);
                } else {
                    // 校验档案版本权限
                    String checkAuthMsg = fileBoIdMsgMap.get(WTCDynamicObjectUtils.getBaseDataId(scheduleDy, "attfileid"));
                    if (StringUtils.isNotBlank(checkAuthMsg)) {
                        this.addFatalErrorMessage(dataEntity, checkAuthMsg);
                    } else {
                        // For save, the lock and freeze checks apply only when checkCardExists
                        // returns true for the row. The freeze check also needs the isAttefile
                        // switch to be on.
                        if ("save".equals(operateKey)) {
                            // 若已经存在考勤卡
                            if (AttFileScheduleCheckHelper.checkCardExists(scheduleDyGroupMap, scheduleDy)) {
                                // 校验档案任务锁定日期
                                String checkStorageToDateErrMsg = AttFileScheduleCheckHelper.checkStorageToDateNoTime(storageMap, scheduleDy, pageId);
                                if (StringUtils.isNotBlank(checkStorageToDateErrMsg)) {
                                    this.addFatalErrorMessage(dataEntity, checkStorageToDateErrMsg);
                                    // A lock error ends this row's save checks, so period, card,
                                    // overlap and mode are not reported for it.
                                    continue;
                                }
                                // 校验【已冻结】的档案期间数据是否允许修改开关
                                if (attRecordParam != null && attRecordParam.isAttefile()) {
                                    String checkFrozeDateErrMsg = AttFileScheduleCheckHelper.checkFrozeDate(frozeAllInfoMap, scheduleDy, pageId);
                                    if (StringUtils.isNotBlank(checkFrozeDateErrMsg)) {
                                        this.addFatalErrorMessage(dataEntity, checkFrozeDateErrMsg);
                                        continue;
                                    }
                                }
                            }
                            // 校验考勤期间
                            if (pageId.startsWith(AttFileScheduleEnum.PERIOD.getPageId())) {
                                // periodMap holds data only when a period page is in the batch,
                                // which is the only time this branch runs.
                                String checkPeriodErrMsg = AttFileScheduleCheckHelper.checkPeriod(periodMap, scheduleDy, pageId);
                                if (StringUtils.isNotBlank(checkPeriodErrMsg)) {
                                    this.addFatalErrorMessage(dataEntity, checkPeriodErrMsg);
                                    continue;
                                }
                            }
                            // 校验考勤卡
                            if (WTCMaps.isNotEmpty(cardCheckErrMap)) {
                                // Uses the loop position i, matching how card errors were keyed by
                                // row position.
                                String errMsg = cardCheckErrMap.get(String.valueOf(i));
                                // 判断当前行是否已经有错误信息
                                int dataEntityIndex = dataEntity.getDataEntityIndex();
                                // The card error is added only if no entry for this data entity
                                // index is recorded yet. An entry may already exist from any
                                // earlier check, including a previous page pass.
                                if (! isCurrRowHaveErrorMsg(dataEntityIndex) && WTCStringUtils.isNotEmpty(errMsg)) {
                                    this.addFatalErrorMessage(dataEntity, errMsg);
                                    continue;
                                }
                            }

                            // 校验工作日程表班次重叠
                            if(pageId.startsWith(AttFileScheduleEnum.WS.getPageId())){
                                // No continue follows because no later check applies to
                                // work-schedule pages.
                                String shiftOverlapErrMsg = AttFileScheduleCheckHelper.checkShiftOverLapEntity(shiftIfOverlapReturnMap, scheduleDy);
                                if(StringUtils.isNotBlank(shiftOverlapErrMsg)){
                                    this.addFatalErrorMessage(dataEntity,shiftOverlapErrMsg);
                                }
                            }
                            //考勤方式不在允许范围内则报错
                            if(pageId.startsWith(AttFileScheduleEnum.MODE.getPageId())){
                               // The mode value must be one of the three codes in modeSet. A null
                               // or blank value is also rejected, since the set holds neither.
                               if(!modeSet.contains(scheduleDy.getString(AttFileScheduleEnum.MODE.getKey()))){
                                   this.addFatalErrorMessage(dataEntity,ResManager.loadKDString("考勤方式不符合要求。","AttFileScheduleValidate_25",
                                           "wtc-wtp-opplugin"));
                               }
                            }

                            // 保存规则
                        } else if ("saverule".equals(operateKey)) {
                            // 校验任务锁定日期
                            String checkStorageToDateErrMsg = AttFileScheduleCheckHelper.checkStorageToDate(scheduleDyMap, storageMap, scheduleDy, pageId);
                            if (StringUtils.isNotBlank(checkStorageToDateErrMsg)) {
                                this.addFatalErrorMessage(dataEntity, checkStorageToDateErrMsg);
                                // 校验【已冻结】的档案期间数据是否允许修改开关
                            } else {
                                if (attRecordParam != null && attRecordParam.isAttefile()) {
                                    String checkFrozeDateErrMsg = AttFileScheduleCheckHelper.checkFrozeDate(frozeAllInfoMap, scheduleDy, pageId);
                                    if (StringUtils.isNotBlank(checkFrozeDateErrMsg)) {
                                        this.addFatalErrorMessage(dataEntity, checkFrozeDateErrMsg);
                                        continue;
                                    }
                                }

                                // Compares this row only with later rows of the same file in the
                                // batch.
                                String checkSelfDateScopeErrMsg = checkSelfDateScope(i, scheduleDy, pageId);
                                if (StringUtils.isNotBlank(checkSelfDateScopeErrMsg)) {
                                    this.addFatalErrorMessage(dataEntity, checkSelfDateScopeErrMsg);
                                }
                            }
                        }
                    }
                }
            }
        }

    }


    /**
     *
     * @Description 查询档案信息
     */
    private List<DynamicObject> queryAttFile(Set<Long> attFileIdSet, boolean authCheck, String properties) {
        // Status and current-version filters are set to null, so every version of each file is
        // returned.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setAttStatus(null);
        // When no field list is given, the base properties plus person id, number and name are
        // loaded. The authorized query uses this path.
        if (WTCStringUtils.isNotEmpty(properties)) {
            attFileQueryParam.setProperties(properties);
        } else {
            attFileQueryParam.setProperties(WTCStringUtils.joinStr(AttFileQueryParam.baseProperties, ",",
                    "person.id,person.number,person.name"));
        }
        attFileQueryParam.setSetBoIds(attFileIdSet);
        attFileQueryParam.setAuthCheck(authCheck);
        attFileQueryParam.setBeCurrent(null);
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }

    /**
     * 校验表内导入数据的开始结束日期范围重叠问题
     *
     * @param currentIndex 当前数据所在数据行序号
     * @param scheduleDy   当前排班明细数据行
     * @param pageId       排班表加_dg
     * @return 错误信息
     */
    private String checkSelfDateScope(int currentIndex, DynamicObject scheduleDy, String pageId) {
        // true selects the page's begin-date field and false its end-date field. These are the
        // same fields that setField may have just filled.
        Date beginDate = scheduleDy.getDate(AttFileScheduleEnum.getDateStrByPageId(true, pageId));
        Date endDate = scheduleDy.getDate(AttFileScheduleEnum.getDateStrByPageId(false, pageId));

        for (int i = 0; i < dataEntities.length; i++) {
            DynamicObject currRowDy = dataEntities[i].getDataEntity();
            // This value is the same on every pass of the loop; it is read again each time only
            // for the comparison.
            long attFileBoId = scheduleDy.getLong("attfileid.id");
            long loopAttFileBoId = currRowDy.getLong("attfileid.id");
            // 后面行的数据且是同一个档案的数据才能比较
            if (!(i > currentIndex && attFileBoId == loopAttFileBoId)) {
                continue;
            }

            Date beginDateRow = currRowDy.getDate(AttFileScheduleEnum.getDateStrByPageId(true, pageId));
            Date endDateRow = currRowDy.getDate(AttFileScheduleEnum.getDateStrByPageId(false, pageId));
            // Ranges are inclusive at both ends. Example: this row covers days 1 to 10 and a later
            // row covers days 10 to 20; 1 <= 20 and 10 >= 10, so they overlap. Days 1 to 9 against
            // 10 to 20 do not.
            if (beginDate.compareTo(endDateRow) <= 0 &&
                    endDate.compareTo(beginDateRow) >= 0) {
                // Returns at the first conflict, so a row with several overlaps shows only one
                // message.
                return String.format(
                        ResManager.loadKDString("与导入数据的生效日期范围“%1$s至%2$s”发生重叠，数据之间不允许重叠，请修正。",
                                "AttFileScheduleValidate_14", "wtc-wtp-opplugin"),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(beginDateRow),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDateRow));
            }
        }

        // null means no overlap; check() treats it as blank.
        return null;
    }


    /**
     * 判断当前行是否已有错误信息
     * @param dataEntityIndex
     */
    private boolean isCurrRowHaveErrorMsg(int dataEntityIndex) {
        // Scans everything recorded so far in this validation run, whatever check or page pass
        // added it.
        List<OperateErrorInfo> allErrorInfo = this.validateResult.getAllErrorInfo();
        if (allErrorInfo != null) {
            // An entry with a null message does not count.
            return allErrorInfo.stream()
                    .anyMatch(info -> info.getDataEntityIndex() == dataEntityIndex && info.getMessage() != null);
        }
        return false;
    }

    /**
     * 设置期间信息
     *
     * @return
     */
    private Map<Long, DynamicObject> queryPeriodMap() {
        // A period id is collected from every row, whatever its page, and repeated ids stay in the
        // list.
        List<Object> periodIdList = Arrays.stream(this.dataEntities)
                .map(info -> WTCDynamicObjectUtils.getBaseDataId(info.getDataEntity(), "period"))
                .collect(Collectors.toList());
        // Loads full period records from wtp_attperiod in one query; repeated ids collapse in the
        // map with the first record kept.
        HRBaseServiceHelper periodHelper = new HRBaseServiceHelper("wtp_attperiod");
        // 查询期间数据，id in 期间编号的集合
        QFilter periodIdQFilter = new QFilter("id", "in", periodIdList);
        // 加载期间数据
        DynamicObject[] dynamicObjects = periodHelper.loadDynamicObjectArray(new QFilter[]{periodIdQFilter});
        // 转为map，key：期间编号，value：期间数据对象
        return Arrays.stream(dynamicObjects).collect(Collectors
                .toMap(info -> info.getLong("id"), Function.identity(), (oldValue, newValue) -> oldValue));
    }

    /**
     * @Description 设置字段值
     */
    private void setField(Map<Long, List<DynamicObject>> attFileGroupMap, DynamicObject scheduleDy) {
        // Membership is decided by exact type name. A page in neither set gets only the call at
        // the end of this method.
        String pageId = scheduleDy.getDataEntityType().getName();
        // 设置需要根据时间顺序设置字段的结束时间
        if (timeSeqPageIdSet.contains(pageId)) {
            AttFileScheduleBusiness.setStartEndDate(attFileGroupMap, scheduleDy);
            // 设置不需要根据时间顺序设置字段的结束时间
        } else if (noTimeSeqPageIdSet.contains(pageId)) {
            AttFileScheduleBusiness.setPlanEndDate(scheduleDy);
        }

        // Runs for every row that reaches this method, after any end-date setting above.
        AttFileScheduleBusiness.setEndDateAttFileVid(attFileGroupMap, scheduleDy,pageId);
    }



}
