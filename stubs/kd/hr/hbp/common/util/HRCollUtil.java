// Stand-in for the HR base platform's collection helpers (kd.hr.hbp.common.util); only the members the plug-ins call.
package kd.hr.hbp.common.util;

import java.util.Collection;

public final class HRCollUtil {
    private HRCollUtil() {
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }
}
