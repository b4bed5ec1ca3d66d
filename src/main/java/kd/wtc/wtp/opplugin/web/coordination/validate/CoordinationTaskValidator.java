/*
 * Checks coordination task records before a "discard" or "execute" operation and, for "execute",
 * runs the tasks again. Each entity first gets a bill number from its "number" field if it has
 * none. For "execute", the linked coordination logs are loaded in one batch through a remote
 * business service. Each entity whose status allows it has its task rebuilt and run again;
 * failures are reported as errors, and rollback-only file numbers are gathered into an operation
 * variable. For "discard", only the execution status is checked. Any other operation key gets just
 * the base validation and the bill-number fill.
 */
package kd.wtc.wtp.opplugin.web.coordination.validate;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.coordination.CoordinationTask;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.coordination.CoordinationTaskResponse;
import kd.wtc.wtp.enums.coordination.CoordinationExecutionStatusEnum;

/**
 * 执行协同任务 的验证插件
 */
public class CoordinationTaskValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        // The base validation runs before the bill-number fill and the operation-specific checks.
        super.validate();
        String operateKey = getOperateKey();

        //给BillNo赋值
        Arrays.stream(getDataEntities()).forEach((ExtendedDataEntity extendedDataEntity) -> {
            if (HRStringUtils.isEmpty(extendedDataEntity.getBillNo())) {
                DynamicObject currentDy = extendedDataEntity.getDataEntity();
                if (currentDy != null) {
                    extendedDataEntity.setBillNo(currentDy.getString("number"));
                }
            }
        });
        // The constant is compared against the key, so a null operation key matches neither branch
        // and no extra checks run.
        if("discard".equals(operateKey)){
            discardValidate();
        }else if("execute".equals(operateKey)){
            execute();
        }


    }

    public void execute(){
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // The list holds one log id per entity in entity order, duplicates included. It is passed
        // as the only argument of the service's "load" method, and the result is cast to an entity
        // array.
        List<Long> logIds=Arrays.stream(dataEntities).map(dataEntity -> dataEntity.getDataEntity().getLong("coordinationlog")).collect(Collectors.toList());
        DynamicObject[] logDyArray = (DynamicObject[]) DispatchServiceHelper.invokeBizService("wtc", "wtis", "ICoordinationService", "load", new Object[]{logIds});
        // A set, so a file number reported by several tasks is kept only once.
        Set<String> rollbackFileNumbers = Sets.newHashSetWithExpectedSize(16);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // A true result means an error was already added, so that entity's task is not run
            // again.
            if (executeValidate(dataEntity)) {
                continue;
            }
            // Logs are matched to the entity by id with a linear search. An entity whose log was
            // not returned is skipped without any error.
            DynamicObject logDy = Arrays.stream(logDyArray).filter(currentLogDy ->
                 currentLogDy.getLong("id") == dataEntity.getDataEntity().getLong("coordinationlog")).findFirst().orElse(null);
            if(logDy == null){
                continue;
            }
            //重新执行任务
            CoordinationTaskResponse taskResponse = CoordinationTask.getInstance().createTask(logDy,true);
            CoordinationTask.getInstance().execute(taskResponse,logDy);
            String executionStatus = taskResponse.getExecutionStatus();
            // Only the failed status adds an error, and the task's own message becomes the error
            // text.
            if(CoordinationExecutionStatusEnum.EXEFAILED.getCode().equals(executionStatus)){
                addErrorMessage(dataEntity,taskResponse.getTaskMsg());
            }
            // Only a non-null value under "rollbackFileOnly" is kept, and it is stored as its
            // string form.
            if (WTCCollections.isNotEmpty(taskResponse.getRollbackResult()) && null != taskResponse.getRollbackResult().get("rollbackFileOnly")) {
                rollbackFileNumbers.add(taskResponse.getRollbackResult().get("rollbackFileOnly").toString());
            }
        }
        if(WTCCollections.isNotEmpty(rollbackFileNumbers)){
            StringBuilder stringBuilder = new StringBuilder();
            // The numbers are joined in the set's iteration order with nothing between them: "A1"
            // and "B2" give "A1B2" or "B2A1".
            for (String fileNumber : rollbackFileNumbers) {
                stringBuilder.append(fileNumber);
            }
            // The message is stored as an operation variable so that later stages of the same
            // operation can read it.
            this.getOption().setVariableValue("rollbackFileOnly", AttFileKDString.fileRollbackOnly(stringBuilder.toString()));

        }

    }

    /**
     * Only the unexecuted and failed statuses may run again. For any other status it adds an error
     * with that status's description and returns true.
     */
    private boolean executeValidate(ExtendedDataEntity dataEntity){
        DynamicObject dy = dataEntity.getDataEntity();
        String executionStatus = dy.getString("executionstatus");
        if (!CoordinationExecutionStatusEnum.UNEXECUTED.getCode().equals(executionStatus)
            && !CoordinationExecutionStatusEnum.EXEFAILED.getCode().equals(executionStatus)) {
            addErrorMessage(dataEntity, String.format(ResManager.loadKDString("%s的任务，不允许再次执行。", "CoordinationTaskValidator_1",
                "wtc-wtp-opplugin", new Object[0]), CoordinationExecutionStatusEnum.getEnumByCode(executionStatus).getDescription()));
            return true;
        }
        return false;
    }

    /**
     * Uses the same status rule as executeValidate, but only adds errors and returns nothing.
     */
    private void discardValidate(){
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            String executionStatus = dy.getString("executionstatus");
            if (!CoordinationExecutionStatusEnum.UNEXECUTED.getCode().equals(executionStatus)
                && !CoordinationExecutionStatusEnum.EXEFAILED.getCode().equals(executionStatus)) {
                addErrorMessage(dataEntity, String.format(ResManager.loadKDString("%s的任务，不允许废弃。", "CoordinationTaskValidator_0",
                    "wtc-wtp-opplugin", new Object[0]), CoordinationExecutionStatusEnum.getEnumByCode(executionStatus).getDescription()));
            }
        }
    }

}
