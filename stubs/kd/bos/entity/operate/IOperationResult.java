// Stand-in for the platform's operation result interface.
package kd.bos.entity.operate;

import kd.bos.entity.operate.result.OperateErrorInfo;

public interface IOperationResult {
    boolean isSuccess();

    String getMessage();

    void setMessage(String message);

    void addErrorInfo(OperateErrorInfo info);
}
