// Stand-in for the attendance base library's proxy to the HR master-data service of positions: the
// versions of hbpm_positionhr rows in the store.
package kd.wtc.wtbs.business.web.mservice;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class HBPMMServiceImpl {
    private static final HBPMMServiceImpl INSTANCE = new HBPMMServiceImpl();

    public static HBPMMServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The versions of the given ids valid some time between the dates. */
    public List<DynamicObject> queryPositionHisVersion(Date startDate, Date endDate, List<Long> ids) {
        return MasterDataVersions.query("hbpm_positionhr", startDate, endDate, ids);
    }
}
