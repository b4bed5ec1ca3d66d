// Stand-in for the attendance base library's string helpers (kd.wtc.wtbs); only the members the plug-ins call.
package kd.wtc.wtbs.common.util;

import java.util.Collection;

public final class WTCStringUtils {
    private WTCStringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static String join(Collection<String> parts, String separator) {
        if (parts == null) {
            return "";
        }
        return String.join(separator == null ? "" : separator, parts);
    }

    // Joins the two non-empty strings with the separator; an empty side is left out.
    public static String joinStr(String first, String separator, String second) {
        if (isEmpty(first)) {
            return second == null ? "" : second;
        }
        if (isEmpty(second)) {
            return first;
        }
        return first + separator + second;
    }

    public static String joinOnDot(String... parts) {
        return String.join(".", parts);
    }

    public static String joinOnComma(String... parts) {
        return String.join(",", parts);
    }
}
