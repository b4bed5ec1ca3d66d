// Stand-in for the platform's entity cache; the in-memory store caches nothing, so every read is
// already fresh.
package kd.bos.orm.datamanager;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DataEntityCacheManager {
    public DataEntityCacheManager(IDataEntityType type) {
    }

    public void removeByDt() {
    }
}
