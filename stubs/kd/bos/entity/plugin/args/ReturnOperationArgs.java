// Stand-in for the platform's last operation event arguments.
package kd.bos.entity.plugin.args;

import kd.bos.entity.operate.IOperationResult;

public class ReturnOperationArgs {
    private final IOperationResult operationResult;

    public ReturnOperationArgs(IOperationResult operationResult) {
        this.operationResult = operationResult;
    }

    public IOperationResult getOperationResult() {
        return operationResult;
    }
}
