// Stand-in for the platform's string helpers (kd.bos.dataentity.utils); only the members the plug-ins call.
package kd.bos.dataentity.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean contains(String s, String part) {
        return s != null && part != null && s.contains(part);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
