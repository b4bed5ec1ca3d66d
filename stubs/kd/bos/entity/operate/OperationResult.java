// Stand-in for the platform's operation result: success, message, the rows' messages and the pks
// of the rows that passed.
package kd.bos.entity.operate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class OperationResult implements IOperationResult {
    private boolean success = true;
    private String message;
    private final List<OperateErrorInfo> allErrorInfo = new ArrayList<>();
    private final List<Object> successPkIds = new ArrayList<>();

    @Override
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void addErrorInfo(OperateErrorInfo info) {
        allErrorInfo.add(info);
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return allErrorInfo;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }
}
