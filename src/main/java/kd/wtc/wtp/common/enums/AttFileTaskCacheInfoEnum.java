/*
 * Lists the kinds of task that can hold an attendance-file lock, each with a code and a localized
 * busy message, and finds a kind by its code.
 */
package kd.wtc.wtp.common.enums;

import kd.bos.dataentity.resource.MultiLangEnumBridge;

/**
 * 考勤档案任务锁：正在处理档案的任务类型
 */
public enum AttFileTaskCacheInfoEnum {

    /**
     * Codes are the strings "1" and "2"; getEnumByCode matches them exactly, so "01" or " 1"
     * returns null.
     */
    ATT_FILE_UPDATE("1", new MultiLangEnumBridge("考勤档案正在更新，请稍后再试。", "AttFileTaskCacheInfoEnum_0", "wtc-wtp-common")),

    ATT_FILE_DISCARD("2", new MultiLangEnumBridge("考勤档案正在废弃，请稍后再试。", "AttFileTaskCacheInfoEnum_1", "wtc-wtp-common"));

    private final String code;
    private final MultiLangEnumBridge msg;

    AttFileTaskCacheInfoEnum(String code, MultiLangEnumBridge msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public MultiLangEnumBridge getMsg() {
        return msg;
    }

    /**
     * 按编码取任务类型，未知编码返回null
     */
    public static AttFileTaskCacheInfoEnum getEnumByCode(String code) {
        // A null code returns null rather than throwing, because equals is called on the
        // constant's own code.
        for (AttFileTaskCacheInfoEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
