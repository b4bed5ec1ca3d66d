// Stand-in for the attendance base library's null-safe collection tests (kd.wtc.wtbs); only the members the plug-ins call.
package kd.wtc.wtbs.common.util;

import java.util.Collection;
import java.util.Map;

public final class WTCCollections {
    private WTCCollections() {
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }
}
