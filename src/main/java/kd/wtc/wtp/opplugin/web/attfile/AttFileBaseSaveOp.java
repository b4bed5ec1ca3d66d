/*
 * Saves attendance files by registering validators, guarding against files already being
 * synchronised, and then writing the records itself instead of using the platform's default save.
 * Before the transaction, it looks up the current file business ids for the employees being saved.
 * It then registers a sync entry for them in the operation option under "fileRemoveBoId", and
 * aborts if any of them is already locked. Inside the transaction, it fills default fields,
 * updates the attendance persons, saves through addAttFile, picks up a cached schedule message and
 * refreshes attendance periods. Afterwards, it runs the roster sync handed over through option
 * variables and releases the sync entry. On return, it appends certificate messages gathered in
 * sbOfCertMsg.
 */
package kd.wtc.wtp.opplugin.web.attfile;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.entity.operate.IOperationResult;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrResult;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonSynService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.AttModeEnum;
import kd.wtc.wtbs.common.enums.file.FileTypeEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCacheUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.attfile.AttFileCheckService;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.business.attfile.AttFileServiceImpl;
import kd.wtc.wtp.business.attfile.AttFileSyncService;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleBusiness;
import kd.wtc.wtp.business.attperiod.PerAttPeriodDataService;
import kd.wtc.wtp.common.enums.AttFileTaskCacheInfoEnum;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileBaseAddCertValidator;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileBaseSaveValidator;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileRulePlanValidator;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileSynValidator;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileToBeEffectValidator;

/**
 * 考勤档案 保存
 *
 */
public class AttFileBaseSaveOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(AttFileBaseSaveOp.class);
    /**
     * Shared with AttFileBaseAddCertValidator, which receives this builder and may append to it;
     * onReturnOperation reads it back into the result message.
     */
    private StringBuilder sbOfCertMsg = new StringBuilder();

    /**
     * Option variable that carries the roster sync data as JSON from beginOperationTransaction to
     * afterExecuteOperationTransaction.
     */
    private static final String ROSTER_SYN_DATA_LIST = "rosterSynDataList"; // 排班同步数据

    @Override
    public void onAddValidators(AddValidatorsEventArgs validatorsEventArgs) {
        // 保存校验
        AttFileBaseSaveValidator attFileBaseSaveValidator = new AttFileBaseSaveValidator();
        // The save validator and rule plan validator are inserted at indexes 0 and 1, so they sit
        // ahead of any validators already in the list.
        List<AbstractValidator> validators =validatorsEventArgs.getValidators();
        validators.add(0,attFileBaseSaveValidator);
        // The certificate validator is appended last, so each later add at size() - 1 lands just
        // before it. A list ending [..., cert] becomes [..., toBeEffect, cert] and then [...,
        // toBeEffect, syn, cert].
        validators.add(1,new AttFileRulePlanValidator());// 规则方案校验
        // 证件类型校验
        validatorsEventArgs.addValidator(new AttFileBaseAddCertValidator(this.sbOfCertMsg));
        // 待生效校验
        validators.add(validators.size() - 1, new AttFileToBeEffectValidator());
        // 档案同步状态校验
        validators.add(validators.size() - 1, new AttFileSynValidator());
    }

    /**
     * Runs before the transaction. Any file already under sync makes the whole save fail before
     * anything is written.
     */
    @Override
    public  void beforeExecuteOperationTransaction(BeforeOperationArgs beforeOperationArgs) {
        OperateOption option = getOption();
        DynamicObject[] dataEntities = beforeOperationArgs.getDataEntities();
        // Collected into a set, so several rows for one employee produce a single lookup.
        Set<Long> employeeIdSet = Arrays.stream(dataEntities).map(d -> d.getLong("employee.id")).collect(Collectors.toSet());
        // 根据获取档案所属人员id，并校验档案是否同步中
        Map<Long, Long> synFileBoIdMap = AttFileCheckService.getInstance().geFileBoToEmployeeMap(employeeIdSet);
        // With no current files for these employees, there is nothing to lock and the check is
        // skipped.
        if (WTCCollections.isNotEmpty(synFileBoIdMap)){
            // cacheAttFileSynAndSetOp records the file ids in the cache and option and returns an
            // error per id that could not be taken. A single error is enough to abort, after first
            // removing this operation's own entry so nothing stays locked.
            Map<Long, String> boToErrMap = AttFileSyncService.getInstance()
                    .cacheAttFileSynAndSetOp(option, synFileBoIdMap.keySet(), AttFileTaskCacheInfoEnum.ATT_FILE_UPDATE, "fileRemoveBoId");
            if (WTCCollections.isNotEmpty(boToErrMap)){
                // 移除档案同步构建
                AttFileSyncService.getInstance().removeFileSynOpCache(option,"fileRemoveBoId");
                throw new KDBizException(AttFileKDString.existLockFile());
            }
        }
    }

    /**
     * Releases the sync entry taken in beforeExecuteOperationTransaction when the transaction
     * rolls back.
     */
    public void rollbackOperation(RollbackOperationArgs rollbackOperationArgs){
        // 移除档案同步构建
        AttFileSyncService.getInstance().removeFileSynOpCache(getOption(),"fileRemoveBoId");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs beginOperationTransactionArgs) {
        // Cancels the standard save of dataEntities; the records are written by addAttFile below
        // instead. The flag is set before the empty check, so an empty call saves nothing.
        beginOperationTransactionArgs.setCancelOperation(true);
        DynamicObject[] dataEntities = beginOperationTransactionArgs.getDataEntities();
        if (dataEntities == null || dataEntities.length == 0){
            return;
        }
        // 设置值
        AttFileHelper.handleTextName(dataEntities);
        for (DynamicObject dataEntity : dataEntities) {
            //为VC档案时 需要默认无卡
            if (FileTypeEnum.VCFILE.getFileType().equals(dataEntity.getString("type"))) {
                String modeStr = dataEntity.getString("mode");
                if (HRStringUtils.isEmpty(modeStr)) {
                    dataEntity.set("mode", AttModeEnum.NO_CARD.getCode());
                }
            }
            // A new file begins with its effective start and first effective start both equal to
            // startdate, and runs open-ended to the history service's maximum end date.
            dataEntity.set("bsed", dataEntity.get("startdate"));
            dataEntity.set("firstbsed", dataEntity.get("startdate"));
            dataEntity.set("enddate", WTCHisServiceHelper.getMaxEndDate());
            // The attperson reference is an empty wtp_attendperson object holding only the id,
            // which is taken from person.id.
            HRBaseServiceHelper attPersonHelper = new HRBaseServiceHelper("wtp_attendperson");
            DynamicObject attPersonDy = attPersonHelper.generateEmptyDynamicObject();
            attPersonDy.set("id", dataEntity.getLong("person.id"));
            dataEntity.set("attperson", attPersonDy);
        }

        // Both lists keep the order and duplicates of dataEntities, so index i in each refers to
        // the same row.
        List<Long> personIds = Arrays.stream(dataEntities).map(dy -> dy.getLong("person.id")).collect(Collectors.toList());
        List<Long> empPosIds = Arrays.stream(dataEntities).map(data -> data.getLong("hrpiempposorgrel.id")).collect(Collectors.toList());

        Map<String, Object> customParams = Maps.newHashMapWithExpectedSize(16);
        customParams.put("employee", Arrays.stream(dataEntities).map(d -> WTCDynamicObjectUtils.getBaseDataId(d, "employee")).collect(Collectors.toList()));

        // 考勤档案新增更新考勤人员信息
        AttendPersonCurrResult attendPersonCurrResult = AttendPersonSynService.getInstance().checkAndGetPersonDataCustom(personIds, empPosIds, null, customParams);
        // Earliest and latest dates are derived from the rows before the attendance person data is
        // written.
        AttendPersonSynService.getInstance().setEarliestAndLatestDate(dataEntities, attendPersonCurrResult);
        AttendPersonSynService.getInstance().updateAttPerson(attendPersonCurrResult);
        // 新增档案
        AttFileServiceImpl attFileService = AttFileServiceImpl.getInstance();
        // 定位问题用，打印第一条档案的任职信息
        DynamicObject firstEmpPosOrgRel = dataEntities[0].getDynamicObject("empposorgrel");
        if (firstEmpPosOrgRel != null) {
            LOG.info("AttFileBaseSave first save dy wtp_depempjob {}", firstEmpPosOrgRel.toString());
        }
        //导入档案boid不为0
        Arrays.stream(dataEntities).forEach(entity ->{ if (entity.getLong("boid")!=0L)   entity.set("boid", 0L);});
        String eventIdStr = getOption().getVariables().get("event");
        // The main boid is a fresh global id unless the "event" variable supplies one.
        // Long.parseLong throws if that value is not numeric.
        long mainBoId = DB.genGlobalLongId();
        if (WTCStringUtils.isNotEmpty(eventIdStr)){
            mainBoId = Long.parseLong(eventIdStr);
        }
        // 新增保存档案，返回是排班需要同步数据
        List<Map<String, String>> rosterSynDataList = attFileService.addAttFile(dataEntities, mainBoId);
        // The list is serialised to JSON in the option, so afterExecuteOperationTransaction can
        // rebuild it after the transaction.
        if (WTCCollections.isNotEmpty(rosterSynDataList)){
            getOption().setVariableValue(ROSTER_SYN_DATA_LIST, SerializationUtils.toJsonString(rosterSynDataList));
        }
        // 排班提示信息
        String cacheKey = WTCCacheUtils.getKey("wtp", "schedule_Msg"+mainBoId);
        DistributeSessionlessCache redis = WTCCacheUtils.getCache();
        String errMsg = (String) redis.get(cacheKey);
        // The message is moved into the "schedule_Msg" option variable and deleted from the cache,
        // so it is reported only once.
        if (HRStringUtils.isNotEmpty(errMsg)){
            getOption().setVariableValue("schedule_Msg", errMsg);
            // 移除缓存
            redis.remove(cacheKey);
        }
        // 将存在期间的档案，同步到考勤期间
        Map<Long, Long> fileBoIdAndPersonIdMap = Arrays.stream(dataEntities).filter(dy -> dy.getDynamicObject("period") != null ).
                collect(Collectors.toMap(dy -> dy.getLong("boid"), dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "person"), (a, b) -> a));
        // Batch import is detected by the presence of the key alone, and selects mode "4";
        // otherwise the mode is null.
        boolean batchImport = getOption().getVariables().containsKey("importtag_of_datasource");
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setPersonSetIds(Arrays.stream(dataEntities).map(d -> WTCDynamicObjectUtils.getBaseDataId(d, "person")).collect(Collectors.toSet()));
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setProperties("boid,person,person.id");
        // 查询已经存在的档案
        List<DynamicObject> existFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        Map<Long, Long> existBoIdAndPersonIdMap = existFiles.stream().collect(Collectors.toMap(dy -> dy.getLong("boid"),
                dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "person"), (a, b) -> a));
        // Current files found for the same persons are added as well. For a boid present in both
        // maps, the queried person id replaces the new one.
        fileBoIdAndPersonIdMap.putAll(existBoIdAndPersonIdMap);
        PerAttPeriodDataService.getInstance().processPerAttPeriod(batchImport ? "4" : null, fileBoIdAndPersonIdMap, false);
    }

    /**
     * Runs after the transaction. On every path it ends with the sync entry removed, either before
     * a rethrow or at the end.
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs afterOperationArgs) {
        Map<String, String> variables = getOption().getVariables();
        // 排班同步数据
        String rosterSynDataJson = variables.get(ROSTER_SYN_DATA_LIST);
        if (HRStringUtils.isNotEmpty(rosterSynDataJson)){
            List<Map<String, String>> rosterSynDataList = SerializationUtils.fromJsonStringToList(rosterSynDataJson, Map.class);
            if (WTCCollections.isNotEmpty(rosterSynDataList)){
                try {
                    // 小于2 为单条，其他为多条
                    AttFileScheduleBusiness.fileSyncRoster(rosterSynDataList.size() > 1, rosterSynDataList, variables);
                }catch (KDBizException kdBizException){
                    // On failure, sets the "E2001" variable and releases the sync entry before
                    // rethrowing, because the final removal below would be skipped.
                    getOption().setVariableValue("E2001", "E2001");
                    AttFileSyncService.getInstance().removeFileSynOpCache(getOption(),"fileRemoveBoId");
                    throw kdBizException;
                }

            }
            // 移除排班同步数据
            getOption().removeVariable(ROSTER_SYN_DATA_LIST);
        }
        // 移除档案同步构建
        AttFileSyncService.getInstance().removeFileSynOpCache(getOption(),"fileRemoveBoId");
    }

    @Override
    public void onReturnOperation(ReturnOperationArgs e) {
        IOperationResult operationResult = e.getOperationResult();
        // Certificate messages are added only to a successful result that has collected some text.
        if(operationResult.isSuccess() && sbOfCertMsg.length() > 0){
            if (HRStringUtils.isNotEmpty(operationResult.getMessage())) {
                // When a message already exists, the certificate text is appended and an empty
                // OperateErrorInfo is added. Otherwise the certificate text becomes the whole
                // message.
                operationResult.setMessage(operationResult.getMessage() + sbOfCertMsg.toString());
                operationResult.addErrorInfo(new OperateErrorInfo());
            } else {
                operationResult.setMessage(sbOfCertMsg.toString());
            }
        }
    }
}
