// Stand-in for the platform's validator base: the host sets the rows, option, operation key and
// form id, then calls validate(); messages are kept per row in validateResult.
package kd.bos.entity.validate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities;
    protected String entityKey;
    protected ValidateResult validateResult = new ValidateResult();
    private String operateKey;
    private OperateOption option;

    public abstract void validate();

    public void initialize(ExtendedDataEntity[] dataEntities, String entityKey, String operateKey,
                           OperateOption option) {
        this.dataEntities = dataEntities;
        this.entityKey = entityKey;
        this.operateKey = operateKey;
        this.option = option;
        this.validateResult = new ValidateResult();
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public ValidateResult getValidateResult() {
        return validateResult;
    }

    private void add(ExtendedDataEntity e, String level, String msg) {
        validateResult.getAllErrorInfo().add(
                new OperateErrorInfo(level, msg, e.getDataEntityIndex(), e.getBillPkId()));
    }

    public void addErrorMessage(ExtendedDataEntity e, String msg) {
        add(e, "Error", msg);
    }

    public void addFatalErrorMessage(ExtendedDataEntity e, String msg) {
        add(e, "FatalError", msg);
    }

    /** A plain message; the forms use it for "please fill in" prompts, which block like errors. */
    public void addMessage(ExtendedDataEntity e, String msg) {
        add(e, "Error", msg);
    }

    /** A warning the user may confirm; this host has no user, so it does not block. */
    public void addWarningMessage(ExtendedDataEntity e, String msg) {
        add(e, "Warning", msg);
    }
}
