/*
 * Checks a batch of attendance file rows before save and fills in the fields the save needs.
 * validate() first gets the per-relation core data, from the "fileCoreDataVo" option, from
 * importDataSet for data-integration imports without a start date, or otherwise by querying with
 * the rows' employment relation ids. It then assigns coded numbers to rows that lack one, runs
 * card and person lookups and the add-file check service, and passes the results to
 * validateEntities, which records fatal errors row by row. The fields numberErrMsgMap and
 * depempToFileCoreDataVo carry state from validate into the later steps.
 */
package kd.wtc.wtp.opplugin.web.attfile.validator;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrModel;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrResult;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.DataBaseValidatorService;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonSynService;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.file.FileTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.attfile.AttFileCheckService;
import kd.wtc.wtp.business.attfile.AttFileCoreDataService;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.business.attfile.AttFileModifyCheckService;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.file.FileCoreDataVo;
import kd.wtc.wtp.common.model.file.FileSaveDto;

/**
 * 新增档案数据校验器
 **/
public class AttFileBaseSaveValidator extends HRDataBaseValidator {

    private static final Log logger = LogFactory.getLog(AttFileBaseSaveValidator.class);
    /**
     * Maps a person number to an import error message. Only the import branch of validate sets it;
     * while it is null, validateEntities skips the per-number check.
     */
    private Map<String, String> numberErrMsgMap = null;
    /**
     * Core data keyed by a Long id, passed to AttFileCheckService.checkAddAttFile; filled from the
     * option variable, the import result or a query by employment relation ids.
     */
    private Map<Long, FileSaveDto> depempToFileCoreDataVo;

    private static final Log LOG = LogFactory.getLog(AttFileBaseSaveValidator.class);

    /**
     * 收集查询部门人员关系所需的参数
     *
     * @param queryList  查询参数列表
     */
    private void initQueryList(ExtendedDataEntity[] dataEntities, List<Map<String, Object>> queryList) {
        // Each row adds its lookup parameters to queryList; importDataSet later indexes these
        // entries by their "number" value.
        Arrays.stream(dataEntities).forEach(dataEntity -> {
            DynamicObject data = dataEntity.getDataEntity();
            AttFileHelper.getDepQueryParamList(queryList, data);
        });
    }

    @Override
    public void validate() {
        // The base checks run before anything else, so rows they reject are still present in the
        // batch but already flagged.
        super.validate();
        ExtendedDataEntity[] dataEntities = getDataEntities();
        // The batch is assumed non-empty: an empty array fails here with an index exception before
        // any check runs.
        ExtendedDataEntity firstDataEntity = dataEntities[0];
        Map<String,String> variables = this.getOption().getVariables();
        // A caller can pass precomputed core data as JSON; an empty value leaves the field
        // unchanged, and later branches may still fill it.
        if (variables.containsKey("fileCoreDataVo")) {
            String variableValue = this.getOption().getVariableValue("fileCoreDataVo");
            FileCoreDataVo fileCoreDataVo = StringUtils.isEmpty(variableValue) ? null : SerializationUtils
                    .fromJsonString(variableValue, FileCoreDataVo.class);
            if (null != fileCoreDataVo) {
                depempToFileCoreDataVo = fileCoreDataVo.getDepempToFileCoreDataVo();
            }
        }
        LOG.info("AttFileBaseSaveValidator before validate importtag_of_datasource = {}", getOption().getVariables().containsKey("importtag_of_datasource"));
        // Only the first row decides the path: if the import tag is present and that row has no
        // start date, the whole batch is treated as an import.
        boolean checkFlag = variables.containsKey("importtag_of_datasource")
                && firstDataEntity.getDataEntity().getDate("bsed") == null;
        if (LOG.isInfoEnabled() && null != firstDataEntity.getDataEntity()) {
            AttFileHelper.logAttFileField(firstDataEntity.getDataEntity(), "validate", LOG);
        }
        // 数据集成导入
        if (checkFlag) {
            List<Map<String, Object>> queryList = Lists.newArrayListWithExpectedSize(dataEntities.length);
            initQueryList(dataEntities, queryList);
            // Raw Map array: slot 0 holds the number-to-error map and slot 1 the FileSaveDto map,
            // assigned without type checks.
            Map[] resMap = importDataSet(dataEntities, queryList);
            numberErrMsgMap = resMap[0];
            depempToFileCoreDataVo = resMap[1];
        } else {
            // Queries core data only when neither the option variable nor the import path supplied
            // it.
            if(depempToFileCoreDataVo == null){
                List<Long> empPosOrgRelIdList = Arrays.stream(dataEntities)
                        .map(data -> data.getDataEntity().getLong("empposorgrel.id")).collect(Collectors.toList());
                depempToFileCoreDataVo = AttFileCoreDataService.getInstance().getFileSaveDtoMapByEmpIds(empPosOrgRelIdList);
            }
        }
        //档案数据校验
        List<Long> personIds = Arrays.stream(dataEntities)
                .map(dy -> dy.getDataEntity().getLong("person.id")).collect(Collectors.toList());

        DynamicObject file = firstDataEntity.getDataEntity();
        // 计算编号
        int count = (int) Arrays.stream(dataEntities).filter(d -> d.getDataEntity() != null
                && HRStringUtils.isEmpty(d.getDataEntity().getString("number"))).count();
        String[] batchNumber = CodeRuleServiceHelper.getBatchNumber("wtp_attfilebase",
                file,null, count);
        // A mismatch between requested and returned numbers aborts the whole save; with count 0
        // the result is not checked.
        if(count > 0 && (batchNumber == null || batchNumber.length != count)) {
            throw new KDBizException(ResManager.loadKDString("档案编码规则，生成编码失败，请联系管理员。", "AttFileBaseSaveValidator_5", "wtc-wtp-opplugin"));
        }
        // 设置编号
        int numberIndex = 0;
        for (int i = 0; i < dataEntities.length; i++) {
            DynamicObject fileEntity = dataEntities[i].getDataEntity();
            if (fileEntity != null && HRStringUtils.isEmpty(fileEntity.getString("number"))) {
                // A row that already has a number keeps it; the others take the numbers in turn.
                fileEntity.set("number", batchNumber[numberIndex++]);
            }
        }
        // Rows without a period contribute id 0, which matches no loaded period and is ignored by
        // checkAttPeriod.
        Set<Long> periodSets = Arrays.stream(dataEntities).map(dy -> {
            return dy.getDataEntity().getLong("period.id");
        }).collect(Collectors.toSet());

        HRBaseServiceHelper attPeriodHelper = new HRBaseServiceHelper("wtp_attperiod");
        // Loads every referenced period in one query; for duplicate ids the first object is kept.
        Map<Long, DynamicObject> periodMap = Arrays
                .stream(attPeriodHelper
                        .loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", periodSets)}))
                .collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (a, b) -> a));

        List<DynamicObject> fileDyList = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity)
                .collect(Collectors.toList());
        Map<String, String> cardCheckErrMap = Maps.newHashMapWithExpectedSize(dataEntities.length);
        // checkCard fills cardCheckErrMap keyed by the row index as a string ("0", "1", ...),
        // which is why the loop below looks up String.valueOf(index).
        AttFileHelper.checkCard(fileDyList, cardCheckErrMap, true, true);
        for (int index = 0; index < dataEntities.length; index++) {
            ExtendedDataEntity entity = dataEntities[index];
            if (WTCMaps.isNotEmpty(cardCheckErrMap)) {
                String errMsg = cardCheckErrMap.get(String.valueOf(index));
                if (WTCStringUtils.isNotEmpty(errMsg)) {
                    this.addFatalErrorMessage(entity, errMsg);
                    continue;
                }
            }
        }
        // 人事业务域人员属性校验
        List<Long> empPosIds = Arrays.stream(dataEntities)
                .map(data -> data.getDataEntity().getLong("hrpiempposorgrel.id")).collect(Collectors.toList());
        AttendPersonCurrResult attendPersonCurrResult = AttendPersonSynService.getInstance()
                .checkAndGetPersonData(personIds, empPosIds, null);
        List<AttendPersonCurrModel> attendPersonCurrModels = attendPersonCurrResult.getAttendPersonCurrModels();

        // Maps person bid to person number; validateEntities only tests whether a row's person id
        // is a key, flagging rows whose person was not returned.
        Map<Long, String> personDataMap = attendPersonCurrModels.stream().collect(
                Collectors.toMap(dy -> dy.getPerson().getBid(), dy -> dy.getPerson().getNumber(), (a, b) -> a));

        Map<String, Object> cusMap = Maps.newHashMapWithExpectedSize(16);
        // Forwards the caller's "sourcetype" option to the add-file check, which may branch on the
        // data source.
        cusMap.put("sourcetype", getOption().getVariables().get("sourcetype"));
        // 新增档案校验
        Map<Integer, Set<String>> errSetMap = AttFileCheckService.getInstance().checkAddAttFile(depempToFileCoreDataVo,
                fileDyList, true, cusMap);

        this.validateEntities(periodMap, personDataMap, errSetMap);
    }

    /**
     * Works on the inherited dataEntities field rather than a parameter, so it sees the same rows
     * (and numbers) that validate just modified.
     */
    private void validateEntities(Map<Long, DynamicObject> periodMap, Map<Long, String> personDataMap, Map<Integer, Set<String>> errSetMap) {
        //校验考勤排班是否重叠
        Set<Long> personSetIds = Arrays.stream(dataEntities).map(dy -> dy.getDataEntity().getLong("person.id")).collect(Collectors.toSet());
        List<Map<String, Object>> queryParam = Lists.newArrayListWithExpectedSize(personSetIds.size());
        //档案列表数据
        List<DynamicObject> fileDyList = Arrays.stream(this.dataEntities).map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());
        // One new id per row is written into "boid" so that overlap results keyed "boid_wsId" can
        // be matched back to their row in checkWSSIfOverlap; any existing boid on the row is
        // overwritten.
        long[] tempBoIds = ID.genLongIds(fileDyList.size());
        Map<Long, DynamicObject> checkWsMap = Maps.newHashMapWithExpectedSize(fileDyList.size());
        HRBaseServiceHelper wsSchBaseServiceHelper = new HRBaseServiceHelper(AttFileScheduleEnum.WS.getPageId());
        Date maxEndDate = WTCHisServiceHelper.getMaxEndDate();
        for (int i = 0; i < fileDyList.size(); i++) {
            DynamicObject fileCheckDy = fileDyList.get(i);
            long tempBoId = tempBoIds[i];
            fileCheckDy.set("boid", tempBoId);
            // For each row an unsaved schedule object spans from the row's start date to the
            // system's maximum end date and carries the row's WS id, describing the schedule the
            // new file would create.
            DynamicObject wsSchDy = wsSchBaseServiceHelper.generateEmptyDynamicObject();
            wsSchDy.set("bsed", fileCheckDy.getDate("bsed"));
            wsSchDy.set("bsled", maxEndDate);
            wsSchDy.set(AttFileScheduleEnum.WS.getKey(), WTCDynamicObjectUtils.getBaseDataId(fileCheckDy, AttFileScheduleEnum.WS.getKey()));
            checkWsMap.put(tempBoId, wsSchDy);
        }
        // Non-empty whenever the batch has rows; otherwise queryParam stays the empty list created
        // above.
        if (!checkWsMap.isEmpty()) {
            Set<Long> employeeIds = fileDyList.stream().map(dy -> dy.getLong("employee.id")).collect(Collectors.toSet());
            // When two rows share an employee, the first row is the one used for the overlap
            // query.
            Map<Long, DynamicObject> checkFileMap = fileDyList.stream().collect(Collectors.toMap(dy -> dy.getLong("employee.id"), Function.identity(), (a, b) -> a));
            queryParam = AttFileCheckService.getInstance().getWsOverlapQueryParam(employeeIds, checkWsMap, checkFileMap);
        }

        // Remote call to the schedule service; the returned keys have the form "boid_wsId" and the
        // values say whether that schedule overlaps an existing one.
        Map<String, Boolean> shiftIfOverlapReturnMap = (Map<String, Boolean>) WTCServiceHelper.invokeWtcWtsBizService("IScheduleService", "isShiftPeriodOverlap",
                new Object[]{queryParam});


        LOG.info("errSetMap : {}; dataEntities size : {}; dataEntities personId : {}",
                JSON.toJSONString(errSetMap), dataEntities.length, JSON.toJSONString(Arrays.stream(dataEntities).map(dy -> dy.getDataEntity().getLong("person_id")).collect(Collectors.toList())));

        for (int i = 0; i < dataEntities.length; i++) {
            ExtendedDataEntity entity = dataEntities[i];
            DynamicObject checkDataEntity = entity.getDataEntity();
            DynamicObject person = checkDataEntity.getDynamicObject("person");
            String currentNumberErrMsg;
            // A row with an import error gets only that message; continue skips every other
            // per-row check for it.
            if (null != numberErrMsgMap && HRStringUtils.isNotEmpty((currentNumberErrMsg = numberErrMsgMap.get(person.getString("number"))))) {
                this.addFatalErrorMessage(entity, currentNumberErrMsg);
                continue;
            }
            if (null != errSetMap && !errSetMap.isEmpty()) {
                Set<String> errSet = errSetMap.get(i);
                if (!CollectionUtils.isEmpty(errSet)) {
                    // "showNewConfirm" is a marker from the check service, not a user message, so
                    // it is removed before the remaining entries are reported; this mutates the
                    // set in errSetMap.
                    errSet.remove("showNewConfirm");
                    for (String errMsg : errSet) {
                        this.addFatalErrorMessage(entity, errMsg);
                    }
                }
            }
            // Runs before the employment relation check, so attperson is defaulted even on rows
            // that fail later.
            this.checkCard(checkDataEntity, entity);
            // The field may hold a raw Long id or a referenced object, so both forms are read; 0
            // means no employment relation was found.
            long empPosOrgRelId = checkDataEntity.get("hrpiempposorgrel") instanceof Long ?
                    checkDataEntity.getLong("hrpiempposorgrel") : checkDataEntity.getLong("hrpiempposorgrel.id");
            if (0L == empPosOrgRelId) {
                // 报错信息：找不到人员任职经历，请确认人员是否已离职。
                addFatalErrorMessage(entity, ResManager.loadKDString("找不到人员任职经历，请确认人员是否已离职。", "AttFileBaseSaveValidator_2", "wtc-wtp-opplugin"));
                continue;
            }
            if (!personDataMap.containsKey(checkDataEntity.getLong("person.id"))) {
                // 人员数据异常，无法生成档案
                addFatalErrorMessage(entity, ResManager.loadKDString("人员数据异常，无法生成档案。", "AttFileBaseSaveValidator_3", "wtc-wtp-opplugin"));
                continue;
            }
            // Period coverage and schedule overlap are checked only for rows that passed the
            // relation and person checks above.
            this.checkAttPeriod(checkDataEntity, periodMap, entity);

            this.checkWSSIfOverlap(entity, checkDataEntity, shiftIfOverlapReturnMap);
        }

        List<DynamicObject> checkDataList = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());

        // Runs after the loop for every row, including rows skipped by continue, so a row can
        // collect these errors as well.
        Map<Integer, String> errMap = AttFileModifyCheckService.getInstance().checkAttPersonOtherInfo(checkDataList);

        for (int i = 0; i < dataEntities.length; i++) {
            String errMsg = errMap.get(i);
            if (HRStringUtils.isNotEmpty(errMsg)) {
                this.addFatalErrorMessage(dataEntities[i], errMsg);
            }
        }
    }

    /**
     * Defaults the attendance person and, for non-VC file types, validates the card number.
     */
    private void checkCard(DynamicObject checkDataEntity, ExtendedDataEntity entity) {
        // 未设置考勤人员时取人员
        if (checkDataEntity.getLong("attperson.id") == 0L) {
            // Rows with no attendance person take their own person id, so the saved file always
            // refers to someone.
            checkDataEntity.set("attperson", checkDataEntity.getLong("person.id"));
        }

        // VC-type files skip the card rules entirely.
        if (FileTypeEnum.VCFILE.getFileType().equals(checkDataEntity.getString("type"))) {
            return;
        }

        // 卡号校验
        String card = checkDataEntity.getString("card");
        String mode = checkDataEntity.getString("mode");
        // Whether a card is required depends on the row's mode; an empty message means the card
        // passed.
        String cardMsg = DataBaseValidatorService.checkCard(card, AttFileHelper.getCardIsMustInput(mode));
        if (HRStringUtils.isNotEmpty(cardMsg)) {
            this.addFatalErrorMessage(entity, cardMsg);
        }
    }

    /**
     * Rejects a start date that falls before the earliest attendance period of the chosen cycle; a
     * period id of 0 means no cycle and no check.
     */
    private void checkAttPeriod(DynamicObject checkDataEntity, Map<Long, DynamicObject> periodMap, ExtendedDataEntity entity) {
        Date begin = checkDataEntity.getDate("bsed");
        long periodId = checkDataEntity.getLong("period.id");
        if (periodId != 0L) {
            DynamicObject period = periodMap.get(periodId);
            DynamicObjectCollection attPeriodEntryList = period.getDynamicObjectCollection("attperiodentry");
            if (CollectionUtils.isEmpty(attPeriodEntryList)) {
                this.addFatalErrorMessage(entity, ResManager.loadKDString("不能选择考勤期间为空的考勤周期。", "AttFileBaseSaveValidator_1", "wtc-wtp-opplugin"));
                return;
            }
            // 取最早的考勤期间开始日期
            attPeriodEntryList.sort(Comparator.comparing(ao -> ao.getDate("begindate")));
            Date attPeriodEntryDate = attPeriodEntryList.get(0).getDate("begindate");
            // Example: the earliest entry begins on day 10 and the file starts on day 3; the
            // message shows day 10 twice, then day 3 and day 9, the uncovered span being day 3 to
            // day 9.
            if (attPeriodEntryDate.getTime() > begin.getTime()) {
                String message = ResManager.loadKDString("所选考勤周期最早的考勤期间开始日期为%1$s，本次输入的开始日期早于%2$s，会导致%3$s至%4$s期间无法出考勤结果，请先去维护考勤周期。"
                        , "AttFileBaseSaveValidator_4", "wtc-wtp-opplugin");
                Date attPeriodEntryDateLess = HRDateTimeUtils.addDay(attPeriodEntryDate,-1L);
                String formatAttPeriodEntryDate = WTCInteDateUtil.formatDateBySysTzAndUserFmt(attPeriodEntryDate);
                String formatAttFileDate = WTCInteDateUtil.formatDateBySysTzAndUserFmt(begin);
                String attPeriodEntryDateLessStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(attPeriodEntryDateLess);
                message = String.format(Locale.ROOT, message, formatAttPeriodEntryDate,formatAttPeriodEntryDate, formatAttFileDate,attPeriodEntryDateLessStr);
                this.addFatalErrorMessage(entity, message);
            }
        }
    }

    /**
     * 导入校验
     */
    private Map[] importDataSet(ExtendedDataEntity[] dataEntities, List<Map<String, Object>> queryList) {
        Map[] resMap = new Map[2];
        DynamicObject[] depEmpArr;
        Map<String, List<DynamicObject>> numberDepEmpMap = HRPIMServiceImpl.getInstance().listDepEmpInfo(queryList);
        if (WTCCollections.isEmpty(numberDepEmpMap)) {
            // No relation found for any person in the batch aborts the whole import.
            throw new KDBizException("position init failed");
        }
        int size = numberDepEmpMap.size();
        Map<String, Long> numberDepEmpIdMap = Maps.newHashMapWithExpectedSize(size);
        // queryMap 方便后面能找到adminorg字段
        Map<String, Map<String, Object>> queryMap = Maps.newHashMapWithExpectedSize(queryList.size());
        queryList.forEach(item -> queryMap.put((String) item.get("number"), item));
        // 存放 number与entity映射
        Map<String, ExtendedDataEntity> numberEntityMap = Maps.newHashMapWithExpectedSize(size);
        Arrays.stream(dataEntities).forEach((dataEntity) -> {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            // Keyed by person number; when two rows share a number the later row replaces the
            // earlier.
            numberEntityMap.put(((DynamicObject) dynamicObject.get("person")).getString("number"), dataEntity);
        });

        List<Long> depEmpIdList = Lists.newArrayListWithExpectedSize(size);
        Map<String, String> numberErrMsgMap = Maps.newHashMapWithExpectedSize(size);
        numberDepEmpMap.forEach((key, value) -> {
            // Assumes every number returned by the lookup belongs to a row in the batch; rows with
            // no position get neither an id nor an error.
            Object position = numberEntityMap.get(key).getDataEntity().get("position");
            if (position != null) {
                String positionName = ((DynamicObject) position).getString("name");
                // Exactly one match is accepted; more than one or none produces an error whose
                // wording depends on whether the query carried an admin org.
                if (value.size() == 1) {
                    depEmpIdList.add(value.get(0).getLong("id"));
                } else if (value.size() > 1) {
                    // 岗位在行政组织下的
                    if (queryMap.get(key).get("adminorg") == null) {
                        numberErrMsgMap.put(key, AttFileKDString.getHaveManyPositionErrTips(positionName));
                    } else {
                        // 行政组织相同下有多个岗位
                        String adminOrgName = ((DynamicObject) numberEntityMap.get(key).getDataEntity().get("adminorg")).getString("name");

                        numberErrMsgMap.put(key, AttFileKDString.getInTheAdminOrgSameHaveManyPositionErrTips(adminOrgName, positionName));
                    }
                } else {
                    // 岗位不在行政组织下
                    if (queryMap.get(key).get("adminorg") == null) {
                        numberErrMsgMap.put(key, AttFileKDString.getNoPositionErrTips(positionName));
                    } else {
                        // 行政组织与岗位，没有找到部门人员关系
                        String adminOrgName = ((DynamicObject) numberEntityMap.get(key).getDataEntity().get("adminorg")).getString("name");
                        numberErrMsgMap.put(key, AttFileKDString.getInTheAdminOrgAndPositionHaveNoPositionErrTips(adminOrgName, positionName));
                    }
                }
            }

        });

        QFilter qFilter = new QFilter("depemp.id", "in", depEmpIdList);
        // Fetches the employment relations whose depemp is among the accepted ids; their ids drive
        // the FileSaveDto lookup below.
        depEmpArr = HRPIMServiceImpl.getInstance().listFieldsFilterInfo("id,depemp", qFilter, "hrpi_empposorgrel");

        List<Long> empOrgRelIdList = Lists.newArrayListWithExpectedSize(size);
        Arrays.stream(depEmpArr).forEach(item -> empOrgRelIdList.add((Long) item.get("id")));
        Map<Long, FileSaveDto> fileSaveDtoMap = AttFileCoreDataService.getInstance().getFileSaveDtoMapByEmpIds(empOrgRelIdList);
        Arrays.stream(depEmpArr).forEach((empOrgRel) -> {
            Long depEmpId = (Long) empOrgRel.get("depemp.id");
            // Pairs each number with a depemp id by comparing against the first relation listed
            // for that number, which is the only one for accepted numbers.
            numberDepEmpMap.forEach((key, value) -> {
                if (value != null && value.size() > 0 && depEmpId.equals(value.get(0).getLong("id"))) {
                    numberDepEmpIdMap.put(key, depEmpId);
                }
            });
        });
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject fileDy = dataEntity.getDataEntity();
            DynamicObject person = fileDy.getDynamicObject("person");
            String number = person.getString("number");
            String errMsg = numberErrMsgMap.get(number);
            // Rows without an error are filled from their FileSaveDto, when one is found, and
            // start on their own start date.
            if (HRStringUtils.isEmpty(errMsg)) {
                Long depEmpId = numberDepEmpIdMap.get(number);
                FileSaveDto fileSaveDto = fileSaveDtoMap.get(depEmpId);
                if (null != fileSaveDto) {
                    AttFileCoreDataService.getInstance().initFileByFileSaveDto(fileSaveDto, fileDy, null);
                }
                fileDy.set("enddate", WTCHisServiceHelper.getMaxEndDate());
                fileDy.set("bsed", fileDy.getDate("startdate"));
            } else {
                fileDy.set("enddate", WTCHisServiceHelper.getMaxEndDate());
                // Error rows get the maximum end date as both start and end, so they still carry a
                // non-null start date.
                fileDy.set("bsed", WTCHisServiceHelper.getMaxEndDate());
            }
        }
        resMap[0] = numberErrMsgMap;
        resMap[1] = fileSaveDtoMap;
        return resMap;
    }

    /**
     * 根据排班重叠校验结果添加错误信息
     */
    private void checkWSSIfOverlap(ExtendedDataEntity dataEntity, DynamicObject attFile, Map<String, Boolean> shiftIfOverlapReturnMap) {
        long wsId = WTCDynamicObjectUtils.getBaseDataId(attFile, AttFileScheduleEnum.WS.getKey());
        // Rows without a WS id had nothing to compare, so there is no overlap to report.
        if (wsId == 0L) {
            return;
        }

        long fileBoId = attFile.getLong("boid");
        // Builds the same key as the schedule service; boid 1001 with WS id 55 looks up "1001_55".
        // A missing entry counts as no overlap.
        Boolean ifOverlap = shiftIfOverlapReturnMap.get(fileBoId + "_" + wsId);
        if (ifOverlap != null && ifOverlap) {
            Date bsedDate = attFile.getDate("bsed");
            String bsedDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(bsedDate);
            // The message names the day before the start date alongside the start date itself.
            Date beforeBsedDate = HRDateTimeUtils.addDay(bsedDate,-1L);
            String beforeBsedDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(beforeBsedDate);
            addFatalErrorMessage(dataEntity, AttFileKDString.getShiftPeriodOverlapTips(beforeBsedDateStr, bsedDateStr));
        }
        
    }

}
