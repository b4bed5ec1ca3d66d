/*
 * Supplies localized messages for punch supplement settings from the opplugin resource project.
 */
package kd.wtc.wtp.constants.supple;

import kd.bos.dataentity.resource.ResManager;

/**
 * 补签设置多语言提示
 */
public class SuppleKDString {

    private static final String PROJECT = "wtc-wtp-opplugin";

    private SuppleKDString() {
    }

    /**
     * 必填提示，%s 为字段名称
     */
    public static String mustInput() {
        // Returns a pattern, not a finished message: the caller must fill %s with the field name,
        // for instance through String.format.
        return ResManager.loadKDString("请按要求填写“%s”。", "SuppleKDString_0", PROJECT);
    }

    /**
     * 大于0提示，%s 为字段名称
     */
    public static String greaterZero() {
        // Also a %s pattern; it is complete only once the caller supplies the field name.
        return ResManager.loadKDString("“%s”必须大于0。", "SuppleKDString_1", PROJECT);
    }

    public static String mustOne() {
        return ResManager.loadKDString("补签原因和补签次数至少设置一条。", "SuppleKDString_2", PROJECT);
    }

    public static String mustInputRule() {
        return ResManager.loadKDString("请按要求填写“补签规则”。", "SuppleKDString_3", PROJECT);
    }

    public static String mustInputReasonCountLimit() {
        return ResManager.loadKDString("请按要求填写“按补签原因限制次数”。", "SuppleKDString_4", PROJECT);
    }

    public static String abnEntryMustOne() {
        return ResManager.loadKDString("异常类型至少设置一条。", "SuppleKDString_5", PROJECT);
    }
}
