/*
 * Maps the field keys of a quota configuration's attendance-item fields to localized labels. The
 * fields are grouped as carry-over, generation, use and overdraft settings. getEnumDesc is the
 * only lookup, and it returns the key unchanged when no constant matches.
 */
package kd.wtc.wtp.enums.quota;

import kd.bos.dataentity.resource.ResManager;

/**
 * 定额配置中考勤项目字段的描述
 */
public enum QTAttItemDescEnum {
    // 结转配置
    DEPARTDURATION("departduration", "离职清算时长", "QTAttItemDescEnum_0"),
    SLMENTATTITEM("slmentattitem", "结算时长", "QTAttItemDescEnum_1"),
    PASTDURATION("pastduration", "过期时长", "QTAttItemDescEnum_2"),
    CDPASTDURATION("cdpastduration", "结转过期时长", "QTAttItemDescEnum_3"),
    CDDURATION("cdduration", "结转时长", "QTAttItemDescEnum_4"),
    // 生成配置
    ENJOYATTITEM("enjoyattitem", "享有时长", "QTAttItemDescEnum_5"),
    USABLEATTITEM("usableattitem", "可用时长", "QTAttItemDescEnum_6"),
    RESULTATTITEM("resultattitem", "结果时长", "QTAttItemDescEnum_7"),
    MAXATTITEM("maxattitem", "上限时长", "QTAttItemDescEnum_8"),
    // 使用配置
    FREEZE("freeze", "冻结时长", "QTAttItemDescEnum_9"),
    USEDURATION("useduration", "扣除时长", "QTAttItemDescEnum_10"),
    // 透支配置
    RAWODVALUE("rawodvalue", "原始透支值", "QTAttItemDescEnum_11"),
    CANODVALUE("canodvalue", "可透支值", "QTAttItemDescEnum_12"),
    ODVALUE("odvalue", "已透支值", "QTAttItemDescEnum_13");

    private final String fieldKey;
    private final String desc;
    private final String resKey;

    QTAttItemDescEnum(String fieldKey, String desc, String resKey) {
        this.fieldKey = fieldKey;
        this.desc = desc;
        this.resKey = resKey;
    }

    /**
     * 字段标识对应的描述，未知字段返回字段标识本身
     *
     * @param fieldKey 字段标识
     * @return 描述
     */
    public static String getEnumDesc(String fieldKey) {
        for (QTAttItemDescEnum value : values()) {
            // equals is called on the constant's key, so a null fieldKey matches no constant and
            // comes back as null.
            if (value.fieldKey.equals(fieldKey)) {
                return ResManager.loadKDString(value.desc, value.resKey, "wtc-wtp-opplugin");
            }
        }
        // Returning the key rather than null lets a message that embeds the result still name the
        // field; an unknown key such as "abc" comes back as "abc".
        return fieldKey;
    }
}
