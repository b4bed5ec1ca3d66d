/*
 * Supplies localized shift-swap setting messages from the opplugin resource project.
 */
package kd.wtc.wtp.constants.swshift;

import kd.bos.dataentity.resource.ResManager;

/**
 * 换班设置多语言提示
 */
public class SwShiftKDString {

    private static final String PROJECT = "wtc-wtp-opplugin";

    private SwShiftKDString() {
    }

    /**
     * 分录行号前缀，直接拼接在提示之前
     */
    public static String getEntryRowFmt(int seq) {
        // seq is passed as an int into {0}, so seq 3 yields the row-3 prefix, which the caller
        // concatenates with a tip such as getSwShiftPolicyTip.
        return ResManager.loadKDString("第{0}行：", "SwShiftKDString_0", PROJECT, seq);
    }

    public static String getSwShiftPolicyTip() {
        return ResManager.loadKDString("换班政策必须为换班类型的政策。", "SwShiftKDString_1", PROJECT);
    }

    public static String getAttPeriodValZeroTip() {
        return ResManager.loadKDString("仅单位为考勤期间时值可以为0。", "SwShiftKDString_2", PROJECT);
    }

    public static String getAtLeastChooseOneSwShiftTypeTip() {
        return ResManager.loadKDString("请至少选择一种申请类型。", "SwShiftKDString_3", PROJECT);
    }

    public static String getAtLeastChooseOneRosterTypeTip() {
        return ResManager.loadKDString("请至少选择一种排班类型。", "SwShiftKDString_4", PROJECT);
    }
}
