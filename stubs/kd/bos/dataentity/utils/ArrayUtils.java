// Stand-in for the platform's array helpers (kd.bos.dataentity.utils); only the members the plug-ins call.
package kd.bos.dataentity.utils;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
