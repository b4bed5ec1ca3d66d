/*
 * Maps overtime rule field keys to localized display names. Six known keys each have a resource
 * entry, and any other key is returned unchanged.
 */
package kd.wtc.wtp.business.overtime;

import kd.bos.dataentity.resource.ResManager;

/**
 * 加班规则工具类
 */
public class OverworkRuleUtil {

    private static final String PROJECT = "wtc-wtp-opplugin";

    private OverworkRuleUtil() {
    }

    /**
     * 加班规则字段的多语言名称，未知字段返回字段标识本身
     */
    public static String getMultiLangInfo(String fieldKey) {
        // A null key throws NullPointerException, because a switch on a String dereferences it.
        switch (fieldKey) {
            case "otbaseset":
                return ResManager.loadKDString("加班基础设置", "OverworkRuleUtil_0", PROJECT);
            case "originalprj":
                return ResManager.loadKDString("原始加班项目", "OverworkRuleUtil_1", PROJECT);
            case "originalcalprj":
                return ResManager.loadKDString("原始计算项目", "OverworkRuleUtil_2", PROJECT);
            case "overtimesub":
                return ResManager.loadKDString("加班减免项目", "OverworkRuleUtil_3", PROJECT);
            case "subprj":
                return ResManager.loadKDString("减免项目", "OverworkRuleUtil_4", PROJECT);
            case "resultprj":
                return ResManager.loadKDString("结果项目", "OverworkRuleUtil_5", PROJECT);
            default:
                // An unknown key comes back as is, so callers always get some text to show.
                return fieldKey;
        }
    }
}
