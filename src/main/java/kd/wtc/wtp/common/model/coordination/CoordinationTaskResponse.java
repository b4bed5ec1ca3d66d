/*
 * Holds the outcome of one coordination task: its id, execution status text, message, and a
 * mutable rollback-result map.
 */
package kd.wtc.wtp.common.model.coordination;

import java.util.HashMap;
import java.util.Map;

/**
 * 协同任务执行结果
 */
public class CoordinationTaskResponse {
    /** 协同任务id */
    private long taskId;
    /** 执行状态，见CoordinationExecutionStatusEnum */
    private String executionStatus;
    /** 执行信息(失败原因) */
    private String taskMsg;
    /** 回滚结果：rollbackFileOnly为仅回滚了变更的考勤档案编号 */
    private final Map<String, Object> rollbackResult = new HashMap<>(2);

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getExecutionStatus() {
        return executionStatus;
    }

    public void setExecutionStatus(String executionStatus) {
        this.executionStatus = executionStatus;
    }

    public String getTaskMsg() {
        return taskMsg;
    }

    public void setTaskMsg(String taskMsg) {
        this.taskMsg = taskMsg;
    }

    /**
     * Returns the live map, so callers record rollback entries by putting into it; there is no
     * setter and the reference never changes.
     */
    public Map<String, Object> getRollbackResult() {
        return rollbackResult;
    }
}
