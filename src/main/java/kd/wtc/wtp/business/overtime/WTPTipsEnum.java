/*
 * Maps the one-letter subtype codes stored on an overtime deduction item to enum constants, with a
 * linear lookup by code.
 */
package kd.wtc.wtp.business.overtime;

/**
 * 加班减免项目的减免类型（subtype）；扣除固定时段（E）带时段分录，不在此枚举中
 */
public enum WTPTipsEnum {

    /** 扣减固定时长 */
    DEDUCTION_FIXED_DURATION("A"),
    /** 扣除默认休息时段 */
    DEDUCTION_RESTRERIOD("B"),
    /** 满足小时减扣 */
    FULL_DEDUCTION("C");

    private final String type;

    WTPTipsEnum(String type) {
        this.type = type;
    }

    /**
     * 按减免类型取枚举，未知类型返回null
     */
    public static WTPTipsEnum getEnumByType(String type) {
        // Scans all three constants; a null argument matches nothing, so it returns null like any
        // unknown code.
        for (WTPTipsEnum tipsEnum : values()) {
            if (tipsEnum.type.equals(type)) {
                return tipsEnum;
            }
        }
        return null;
    }
}
