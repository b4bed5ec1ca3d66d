// Stand-in for the HR rule engine's result of a condition check (a JSON bean).
package kd.bos.ext.hr.ruleengine.infos;

import java.util.List;

public class RuleValidateInfo {
    private boolean success;
    private List<String> msgList;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<String> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<String> msgList) {
        this.msgList = msgList;
    }
}
