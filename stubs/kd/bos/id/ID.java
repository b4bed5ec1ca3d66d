// Stand-in for the platform's id generator, drawing on the store's one id counter.
package kd.bos.id;

import host.Store;

public class ID {
    public static long genLongId() {
        return Store.newId();
    }

    public static long[] genLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.newId();
        }
        return ids;
    }
}
