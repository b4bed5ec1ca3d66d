// Stand-in for the attendance base library's cache access (kd.wtc.wtbs); the distributed cache is one in-memory map.
package kd.wtc.wtbs.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.DistributeSessionlessCache;

public final class WTCCacheUtils {
    private static final DistributeSessionlessCache CACHE = new MemoryCache();

    private WTCCacheUtils() {
    }

    public static String getKey(String region, String key) {
        return region + ":" + key;
    }

    public static DistributeSessionlessCache getCache() {
        return CACHE;
    }

    private static final class MemoryCache implements DistributeSessionlessCache {
        private final Map<String, Object> values = new ConcurrentHashMap<>();

        @Override
        @SuppressWarnings("unchecked")
        public <T> T get(String key) {
            return key == null ? null : (T) values.get(key);
        }

        @Override
        public void put(String key, Object value) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }

        @Override
        public void remove(String key) {
            if (key != null) {
                values.remove(key);
            }
        }
    }
}
