// Stand-in for the attendance base library's proxy to the HR master-data service of admin organisations (companies are admin organisations too): the
// versions of haos_adminorghr rows in the store.
package kd.wtc.wtbs.business.web.mservice;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class HAOSMServiceImpl {
    private static final HAOSMServiceImpl INSTANCE = new HAOSMServiceImpl();

    public static HAOSMServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The versions of the given ids valid some time between the dates. */
    public List<DynamicObject> batchGetOrgInfo(Date startDate, Date endDate, List<Long> ids) {
        return MasterDataVersions.query("haos_adminorghr", startDate, endDate, ids);
    }
}
