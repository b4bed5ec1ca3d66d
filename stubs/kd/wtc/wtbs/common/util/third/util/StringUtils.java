// Stand-in for the attendance base library's string helpers (kd.wtc.wtbs); only the members the plug-ins call.
package kd.wtc.wtbs.common.util.third.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static boolean equalsAny(CharSequence s, CharSequence... candidates) {
        if (candidates == null) {
            return false;
        }
        for (CharSequence c : candidates) {
            if (s == null ? c == null : c != null && s.toString().equals(c.toString())) {
                return true;
            }
        }
        return false;
    }
}
