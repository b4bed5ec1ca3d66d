// Stand-in for the platform's database access: global ids from the store's one id counter.
package kd.bos.db;

import host.Store;

public class DB {
    public static long genGlobalLongId() {
        return Store.newId();
    }
}
