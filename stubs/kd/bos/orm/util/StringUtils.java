// Stand-in for the platform ORM's string helpers (kd.bos.orm.util); only the members the plug-ins call.
package kd.bos.orm.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
