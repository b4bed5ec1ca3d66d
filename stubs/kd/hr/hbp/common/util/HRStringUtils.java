// Stand-in for the HR base platform's string helpers (kd.hr.hbp.common.util); only the members the plug-ins call.
package kd.hr.hbp.common.util;

public final class HRStringUtils {
    private HRStringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
