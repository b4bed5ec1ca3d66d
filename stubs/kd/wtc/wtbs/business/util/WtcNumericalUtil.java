// Stand-in for the attendance base library's number range check (kd.wtc.wtbs); only the members the plug-ins call.
package kd.wtc.wtbs.business.util;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;

public final class WtcNumericalUtil {
    private WtcNumericalUtil() {
    }

    // "" when value lies in the range (each end inclusive or not as flagged), else a message naming the range.
    public static String verifyIllegalNum(BigDecimal min, BigDecimal max, boolean includeMin, boolean includeMax,
                                          BigDecimal value, String label) {
        if (value == null) {
            return "";
        }
        boolean aboveMin = min == null || (includeMin ? value.compareTo(min) >= 0 : value.compareTo(min) > 0);
        boolean belowMax = max == null || (includeMax ? value.compareTo(max) <= 0 : value.compareTo(max) < 0);
        if (aboveMin && belowMax) {
            return "";
        }
        String range = (includeMin ? "[" : "(") + (min == null ? "-\u221e" : min.stripTrailingZeros().toPlainString())
                + "," + (max == null ? "+\u221e" : max.stripTrailingZeros().toPlainString()) + (includeMax ? "]" : ")");
        if (label == null || label.isEmpty()) {
            return ResManager.loadKDString("数值超出取值范围{0}，请修改。", "WtcNumericalUtil_0",
                    "wtc-wtp-opplugin", range);
        }
        return ResManager.loadKDString("{0}超出取值范围{1}，请修改。", "WtcNumericalUtil_1",
                "wtc-wtp-opplugin", label, range);
    }
}
