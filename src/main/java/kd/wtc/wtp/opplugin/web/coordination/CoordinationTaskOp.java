/*
 * Operation plugin for coordination tasks: it registers the task validator and makes sure the
 * status, log and number fields are loaded. After a discard transaction completes, it hands the
 * successfully processed primary keys to the shared task service.
 */
package kd.wtc.wtp.opplugin.web.coordination;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.business.coordination.CoordinationTask;
import kd.wtc.wtp.opplugin.web.coordination.validate.CoordinationTaskValidator;

/**
 * 协同任务操作类
 */
public class CoordinationTaskOp extends HRDataBaseOp {
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new CoordinationTaskValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        // 状态
        fieldKeys.add("executionstatus");
        // Loaded so that the validator and the operation can read them on the entities.
        fieldKeys.add("coordinationlog");
        // 编号
        fieldKeys.add("number");
    }

    /**
     * 操作事务完成后执行方法
     *
     * @param e
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        String operationKey = e.getOperationKey();
        // 废弃
        if ("discard".equals(operationKey)) {
            // Only the ids reported as successful are passed on, so rows that failed the operation
            // are not discarded here.
            CoordinationTask.getInstance().discardTask(this.getOperationResult().getSuccessPkIds());
        }
    }
}
