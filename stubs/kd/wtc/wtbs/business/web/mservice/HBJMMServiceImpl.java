// Stand-in for the attendance base library's proxy to the HR master-data service of jobs: the
// versions of hbjm_jobhr rows in the store.
package kd.wtc.wtbs.business.web.mservice;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class HBJMMServiceImpl {
    private static final HBJMMServiceImpl INSTANCE = new HBJMMServiceImpl();

    public static HBJMMServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The versions of the given ids valid some time between the dates. */
    public List<DynamicObject> getJobVersionChangeInfoByEventId(Date startDate, Date endDate, List<Long> ids) {
        return MasterDataVersions.query("hbjm_jobhr", startDate, endDate, ids);
    }
}
