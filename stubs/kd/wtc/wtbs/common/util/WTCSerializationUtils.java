// Stand-in for the attendance base library's JSON helpers (kd.wtc.wtbs); backed by the real fastjson.
package kd.wtc.wtbs.common.util;

import com.alibaba.fastjson.JSON;

public final class WTCSerializationUtils {
    private WTCSerializationUtils() {
    }

    public static <T> T fromJsonString(String json, Class<T> cls) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        return JSON.parseObject(json, cls);
    }
}
