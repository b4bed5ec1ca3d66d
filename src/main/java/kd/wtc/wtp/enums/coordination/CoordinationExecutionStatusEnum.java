/*
 * Maps each one-letter code, A through E, of a coordination task's execution status to a constant.
 * The display text is not stored in the field but loaded through ResManager from the
 * wtc-wtp-opplugin project on each getDescription call. getEnumByCode turns a stored code back
 * into its constant.
 */
package kd.wtc.wtp.enums.coordination;

import kd.bos.dataentity.resource.ResManager;

/**
 * 协同任务执行状态
 */
public enum CoordinationExecutionStatusEnum {
    UNEXECUTED("A", "未执行", "CoordinationExecutionStatusEnum_0"),
    EXECUTING("B", "执行中", "CoordinationExecutionStatusEnum_1"),
    EXESUCCESS("C", "执行成功", "CoordinationExecutionStatusEnum_2"),
    EXEFAILED("D", "执行失败", "CoordinationExecutionStatusEnum_3"),
    DISCARDED("E", "已废弃", "CoordinationExecutionStatusEnum_4");

    private final String code;
    private final String description;
    private final String resKey;

    CoordinationExecutionStatusEnum(String code, String description, String resKey) {
        this.code = code;
        this.description = description;
        this.resKey = resKey;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return ResManager.loadKDString(description, resKey, "wtc-wtp-opplugin");
    }

    /**
     * 编码对应的状态，未知编码为null
     */
    public static CoordinationExecutionStatusEnum getEnumByCode(String code) {
        for (CoordinationExecutionStatusEnum value : values()) {
            // Because equals is called on the constant's code, a null argument matches nothing and
            // yields null instead of throwing.
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
