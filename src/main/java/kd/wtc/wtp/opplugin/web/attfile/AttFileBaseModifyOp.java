/*
 * Saves edits to attendance files through the platform operation pipeline. The certificate
 * validator writes into the shared sbOfCertMsg builder, which onReturnOperation later turns into
 * the result message. Before the transaction the business ids are marked in the sync cache, and
 * the batch is rejected if any of them is already syncing. Inside the transaction the default save
 * is cancelled and names are copied from historical versions whose range covers the new end date.
 * Stopped files then get a far-future end date before the file service updates them. Any schedule
 * message is moved from the distributed cache into the option, and per-person attendance period
 * data and other person info are saved. The sync entry is removed on rollback and after the
 * transaction.
 */
package kd.wtc.wtp.opplugin.web.attfile;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.operate.IOperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCacheUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.attfile.AttFileServiceImpl;
import kd.wtc.wtp.business.attfile.AttFileSyncService;
import kd.wtc.wtp.business.attperiod.PerAttPeriodDataService;
import kd.wtc.wtp.common.enums.AttFileTaskCacheInfoEnum;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileBaseEditCertValidator;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileBaseModifyValidator;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileSynValidator;

/**
 * @Description 考勤档案-编辑-->保存/保存并新增
 */
public class AttFileBaseModifyOp extends HRDataBaseOp {
    // 编辑证件检验返回弹框信息
    private StringBuilder sbOfCertMsg = new StringBuilder();
    @Override
    public void onAddValidators(final AddValidatorsEventArgs validatorsEventArgs) {
        //编辑考勤档案前置校验
        validatorsEventArgs.addValidator(new AttFileBaseModifyValidator());
        //编辑证件进行校验
        validatorsEventArgs.addValidator(new AttFileBaseEditCertValidator(sbOfCertMsg));
        //档案同步校验
        validatorsEventArgs.addValidator(new AttFileSynValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs beforeOperationArgs) {
        DynamicObject[] dataEntities = beforeOperationArgs.getDataEntities();
        // A set removes duplicate business ids before they are registered in the sync cache.
        Set<Long> boIdSet = Arrays.stream(dataEntities)
            .map(d -> d.getLong("boid")).collect(Collectors.toSet());
        OperateOption option = this.getOption();
        Map<Long, String> boToErrMap = AttFileSyncService.getInstance()
            .cacheAttFileSynAndSetOp(option, boIdSet, AttFileTaskCacheInfoEnum.ATT_FILE_UPDATE,"fileRemoveBoId");
        // A non-empty map means another sync holds one of the files, so this operation's cache
        // entry is removed before the batch is rejected.
        if (WTCCollections.isNotEmpty(boToErrMap)){
            // 存在正在同步的档案，则提示。
            AttFileSyncService.getInstance().removeFileSynOpCache(option, "fileRemoveBoId");
            throw new KDBizException(AttFileKDString.existLockFile());
        }

    }

    /**
     * 事务中执行：更新考勤档案，并处理人员考勤期间数据
     *
     * @param beginOperationTransactionArgs
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs beginOperationTransactionArgs) {
        beginOperationTransactionArgs.setCancelOperation(true);
        DynamicObject[] dataEntities = beginOperationTransactionArgs.getDataEntities();
        // A null or empty batch returns after the cancel flag is set, so nothing is saved.
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        // Renaming runs before updateAttFile so that the entities it saves already carry the
        // historical names.
        renamingVersionDataInEffect(dataEntities);

        // Entities whose attendance status is the stopped code get their end date set to
        // 2999-12-31 before saving.
        Arrays.stream(dataEntities)
            .filter(dataEntity -> AttStatusEnum.ATT_STOP.getCode().equals(dataEntity.getString("atttag.attendstatus")))
            .forEach(dataEntity -> dataEntity.set("bsled", WTCDateUtils.str2Date("2999-12-31", "yyyy-MM-dd")));
        AttFileServiceImpl attFileService = AttFileServiceImpl.getInstance();
        Map<String, String> variables = this.getOption().getVariables();
        // Version sync defaults to on; only a synFileVid variable equal to exactly "false" turns
        // it off.
        boolean synFileVid = variables == null || !"false".equals(variables.get("synFileVid"));
        String eventIdStr = this.getOption().getVariables().get("event");
        // 有事件ID时以事件ID作为mainBoId，否则生成新ID
        long mainBoId = DB.genGlobalLongId();
        if (WTCStringUtils.isNotEmpty(eventIdStr)){
            mainBoId = Long.parseLong(eventIdStr);
        }
        attFileService.updateAttFile(dataEntities, mainBoId, false, synFileVid);
        // The key is built from the same mainBoId passed to updateAttFile, which lets this step
        // find that update's schedule message.
        String cacheKey = WTCCacheUtils.getKey("wtp", "schedule_Msg" + mainBoId);
        DistributeSessionlessCache redis = WTCCacheUtils.getCache();
        String errMsg = redis.get(cacheKey);
        // A message found here is copied into the schedule_Msg option variable and removed from
        // the cache, so a later read does not report it again.
        if (HRStringUtils.isNotEmpty(errMsg)) {
            this.getOption().setVariableValue("schedule_Msg", errMsg);
            redis.remove(cacheKey);
        }

        // The merge function keeps the first person for a repeated boid: entities (boid 5, person
        // 10) and (boid 5, person 11) give 5→10.
        Map<Long, Long> fileBoIdAndPersonIdMap = Arrays.stream(dataEntities).collect(
            Collectors.toMap(dy -> dy.getLong("boid"), dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attperson"), (a, b) -> a));
        PerAttPeriodDataService.getInstance().processAndSavePerAttPeriodData(fileBoIdAndPersonIdMap, false, false);

        AttFileServiceImpl.getInstance().saveAttPersonOtherInfoFromFileDy(dataEntities);
    }

    /**
     * 将生效中的版本数据强制重命名
     *
     * @param dataEntities 当前编辑保存的考勤档案单据
     */
    private void renamingVersionDataInEffect(DynamicObject[] dataEntities) {

        Set<Long> attFileBoIdSet = Arrays.stream(dataEntities).map(dataEntity -> dataEntity.getLong("boid")).collect(Collectors.toSet());
        // Looks up the non-current versions of the same files with history status 0, 1 or 2,
        // loading only the name, boid and date range.
        AttFileQueryParam queryParam = new AttFileQueryParam(false);
        queryParam.setSetBoIds(attFileBoIdSet);
        queryParam.setBeCurrent(false);
        queryParam.setProperties("name, boid, bsed, bsled");
        Set<String> hisDataStatus = Sets.newHashSet(new String[]{"0", "1", "2"});
        queryParam.setHisStatus(hisDataStatus);
        List<DynamicObject> existsAttFileDys = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
        // Grouping by boid lets each edited entity find its own historical versions.
        Map<Long, List<DynamicObject>> existsAttFileMap = existsAttFileDys.stream().collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
        for (DynamicObject currentDy : dataEntities) {
            List<DynamicObject> existsAttFileDyList = existsAttFileMap.get(currentDy.getLong("boid"));
            // 历史数据不存在，不处理
            if (existsAttFileDyList == null || existsAttFileDyList.size() == 0) {
                continue;
            }
            for (DynamicObject existsAttFileDy : existsAttFileDyList) {
                Date existsAttFileBsed = existsAttFileDy.getDate("bsed");
                Date existsAttFileBsled = existsAttFileDy.getDate("bsled");
                Date currentAttFileBsled = currentDy.getDate("bsled");
                // 日期均不能为空，且当前档案的截止日期须在历史版本的起止区间内
                boolean allDatesNotNull = existsAttFileBsed != null && existsAttFileBsled != null && currentAttFileBsled != null;
                // Both bounds are inclusive, so an end date equal to a version's start or end
                // matches. When several versions match, each overwrites the name in turn and the
                // last one in the list wins.
                if (allDatesNotNull && currentAttFileBsled.compareTo(existsAttFileBsed) >= 0 && currentAttFileBsled.compareTo(existsAttFileBsled) <= 0) {
                    currentDy.set("name", existsAttFileDy.get("name"));
                    currentDy.set("textname", existsAttFileDy.get("name"));
                }
            }
        }
    }

    public void onReturnOperation(ReturnOperationArgs e) {
        IOperationResult operationResult = e.getOperationResult();
        // 编辑证件时使用
        if (sbOfCertMsg.length() > 10) {
            operationResult.setMessage(sbOfCertMsg.toString());
        }
    }

    public void rollbackOperation(RollbackOperationArgs rollbackOperationArgs) {
        // Releases the sync-cache entry when the transaction fails.
        AttFileSyncService.getInstance().removeFileSynOpCache(this.getOption(), "fileRemoveBoId");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs afterOperationArgs) {
        // 释放同步操作缓存
        AttFileSyncService.getInstance().removeFileSynOpCache(this.getOption(), "fileRemoveBoId");
    }
}
