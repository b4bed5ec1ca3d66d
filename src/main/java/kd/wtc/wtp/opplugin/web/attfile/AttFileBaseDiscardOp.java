/*
 * Discards attendance files through the platform operation pipeline. It loads the fields the later
 * steps read and registers the discard and sync validators. Before the transaction it marks the
 * selected business ids in the sync cache and rejects the whole batch if any of them is already
 * being synchronized. Inside the transaction it cancels the default operation and passes the ids,
 * the option and the persons tagged with the leave preset to the discard service, throwing if any
 * id fails. The "fileRemoveBoId" sync-cache entry is removed on the early rejection path, on
 * rollback and after the transaction.
 */
package kd.wtc.wtp.opplugin.web.attfile;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.attfile.AttFileSyncService;
import kd.wtc.wtp.business.attfile.discard.impl.AttFileDiscardServiceImpl;
import kd.wtc.wtp.common.enums.AttFileTaskCacheInfoEnum;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.file.AttFileDiscardCheckModel;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileBaseDiscardValidator;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileSynValidator;

/**
 * @Description 考勤档案-作废
 */
public class AttFileBaseDiscardOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        // boid feeds the sync cache and the discard service, and atttag and person are read to
        // pick out the leave persons.
        fieldKeys.add("employee.id");
        fieldKeys.add("boid");
        fieldKeys.add("usablestatus");
        fieldKeys.add("atttag");
        fieldKeys.add("person");
    }
    @Override
    public void onAddValidators(final AddValidatorsEventArgs validatorsEventArgs) {
        // Validators are registered before the file ids are known, so the model gets null ids and
        // only carries the coordination flag.
        AttFileDiscardCheckModel attFileDiscardCheckModel = getAttFileDiscardCheckModel(null);
        // 作废考勤档案校验
        validatorsEventArgs.addValidator(new AttFileBaseDiscardValidator(attFileDiscardCheckModel));
        // 档案同步校验
        validatorsEventArgs.addValidator(new AttFileSynValidator());
    }



    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs beforeOperationArgs) {
        DynamicObject[] dataEntities = beforeOperationArgs.getDataEntities();
        // Collecting into a set drops duplicate business ids, so each file is registered in the
        // sync cache once.
        Set<Long> boIdSet = Arrays.stream(dataEntities)
            .map(d -> d.getLong("boid")).collect(Collectors.toSet());
        OperateOption option = this.getOption();
        // 缓存同步操作，返回正在同步中的档案
        Map<Long, String> boToErrMap = AttFileSyncService.getInstance()
            .cacheAttFileSynAndSetOp(option, boIdSet, AttFileTaskCacheInfoEnum.ATT_FILE_DISCARD, "fileRemoveBoId");

        // A non-empty map means at least one file is held by a running sync, so this operation's
        // cache entry is removed before the whole batch is rejected.
        if (WTCCollections.isNotEmpty(boToErrMap)){
            // 存在正在同步的档案，则提示。
            AttFileSyncService.getInstance().removeFileSynOpCache(option, "fileRemoveBoId");
            throw new KDBizException(AttFileKDString.existLockFile());
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs beginOperationTransactionArgs) {
        // Cancelling the platform's own processing leaves the discard to the service call below.
        beginOperationTransactionArgs.setCancelOperation(true);
        List<Long> fileBoIds = Arrays.stream(beginOperationTransactionArgs.getDataEntities())
            .map(d -> d.getLong("boid"))
            .collect(Collectors.toList());
        AttFileDiscardCheckModel attFileDiscardCheckModel = getAttFileDiscardCheckModel(fileBoIds);
        OperateOption option = this.getOption();
        attFileDiscardCheckModel.setOption(option);
        // Only entities whose atttag base-data id equals the leave preset contribute their person
        // id; three files with one of them on leave give a one-element list.
        List<Long> leavePersonList = Arrays.stream(beginOperationTransactionArgs.getDataEntities())
            .filter(dy -> (PreDataAttend.PD_LEAVE.longValue() == WTCDynamicObjectUtils.getBaseDataId(dy, "atttag")))
            .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "person"))
            .collect(Collectors.toList());
        attFileDiscardCheckModel.setLeavePersonIds(leavePersonList);
        List<Long> failBoIds = AttFileDiscardServiceImpl.getInstance().discardAttFileHandler(attFileDiscardCheckModel);
        // Any failed business id aborts the transaction with one generic message instead of a
        // partial success.
        if (WTCCollections.isNotEmpty(failBoIds)) {
            throw new KDBizException(AttFileKDString.fileDiscardFail());
        }
    }


    public AttFileDiscardCheckModel getAttFileDiscardCheckModel(List<Long> fileBoIds) {
        AttFileDiscardCheckModel attFileDiscardCheckModel = new AttFileDiscardCheckModel();
        attFileDiscardCheckModel.setFileBoIds(fileBoIds);
        // Any non-empty "fromcoordination" option variable sets the flag; an absent or empty value
        // leaves the model's default.
        if (WTCStringUtils.isNotEmpty(this.getOption().getVariables().get("fromcoordination"))) {
            attFileDiscardCheckModel.setFromCoordination(true);
        }
        return attFileDiscardCheckModel;
    }

    public void rollbackOperation(RollbackOperationArgs rollbackOperationArgs) {
        // Releases the sync-cache entry when the transaction fails, so the files are not left
        // marked as busy.
        AttFileSyncService.getInstance().removeFileSynOpCache(this.getOption(), "fileRemoveBoId");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs afterOperationArgs) {
        // 释放同步操作缓存
        AttFileSyncService.getInstance().removeFileSynOpCache(this.getOption(), "fileRemoveBoId");
    }
}
