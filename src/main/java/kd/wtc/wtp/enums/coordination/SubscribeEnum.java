/*
 * Holds the single message subscriber, confirm entry, and the string code that identifies it.
 */
package kd.wtc.wtp.enums.coordination;

/**
 * 人员协同的消息订阅者：编码为订阅者的编码
 */
public enum SubscribeEnum {
    /** 确认入职 */
    CONFIRM_ENTRY("confirmentry");

    private final String code;

    SubscribeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
