// Stand-in for the platform's message of one row: its level, text, row position and pk.
package kd.bos.entity.operate.result;

public class OperateErrorInfo {
    private String level;
    private String message;
    private int dataEntityIndex = -1;
    private Object pkValue;

    public OperateErrorInfo() {
    }

    public OperateErrorInfo(String level, String message, int dataEntityIndex, Object pkValue) {
        this.level = level;
        this.message = message;
        this.dataEntityIndex = dataEntityIndex;
        this.pkValue = pkValue;
    }

    public String getMessage() {
        return message;
    }

    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    public Object getPkValue() {
        return pkValue;
    }

    /** Error and fatal messages block the row; warnings and infos do not. */
    public boolean isBlocking() {
        return "Error".equals(level) || "FatalError".equals(level);
    }

    @Override
    public String toString() {
        return "[" + level + "] row " + dataEntityIndex + ": " + message;
    }
}
