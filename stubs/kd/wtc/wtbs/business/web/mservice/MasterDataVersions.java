// Stand-in helper of the HR master-data service proxies below: the versions of master-data rows in
// the store. A version row carries boid (the business object; a row without one is its own) and
// bsed/bsled (a row without them is valid throughout).
package kd.wtc.wtbs.business.web.mservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

final class MasterDataVersions {
    private MasterDataVersions() {
    }

    /** The versions of the business objects ids that are valid some time between start and end. */
    static List<DynamicObject> query(String entity, Date start, Date end, List<Long> ids) {
        List<DynamicObject> list = new ArrayList<>();
        for (DynamicObject row : Store.query(entity)) {
            long bid = row.getLong("boid") == 0L ? row.getLong("id") : row.getLong("boid");
            Date bsed = row.getDate("bsed");
            Date bsled = row.getDate("bsled");
            boolean inRange = (bsed == null || !bsed.after(end)) && (bsled == null || !bsled.before(start));
            if (ids.contains(bid) && inRange) {
                list.add(row);
            }
        }
        return list;
    }
}
