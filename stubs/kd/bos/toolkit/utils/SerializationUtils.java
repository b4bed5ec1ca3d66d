// Stand-in for the platform toolkit's JSON serialization, handed on to fastjson.
package kd.bos.toolkit.utils;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {
    public static <T> T fromJsonString(String json, Class<T> cls) {
        return JSON.parseObject(json, cls);
    }
}
