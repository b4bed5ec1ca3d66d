// Stand-in for the attendance base library's map factories (kd.wtc.wtbs); only the members the plug-ins call.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.HashMap;
import java.util.LinkedHashMap;

public final class Maps {
    private Maps() {
    }

    public static <K, V> HashMap<K, V> newHashMapWithExpectedSize(int expectedSize) {
        return new HashMap<>(capacity(expectedSize));
    }

    public static <K, V> LinkedHashMap<K, V> newLinkedHashMapWithExpectedSize(int expectedSize) {
        return new LinkedHashMap<>(capacity(expectedSize));
    }

    // Capacity that holds expectedSize entries without rehashing at the default load factor.
    static int capacity(int expectedSize) {
        if (expectedSize < 3) {
            return Math.max(expectedSize, 0) + 1;
        }
        return (int) (expectedSize / 0.75f + 1.0f);
    }
}
