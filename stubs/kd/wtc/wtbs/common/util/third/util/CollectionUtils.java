// Stand-in for the attendance base library's collection helpers (kd.wtc.wtbs); only the members the plug-ins call.
package kd.wtc.wtbs.common.util.third.util;

import java.util.Collection;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }
}
