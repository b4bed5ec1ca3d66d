// Stand-in for the attendance base library's map helpers (kd.wtc.wtbs); only the members the plug-ins call.
package kd.wtc.wtbs.common.util;

import java.util.Map;

public final class WTCMaps {
    private WTCMaps() {
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }
}
