// Stand-in for the attendance base library's attendance-record system parameters, read from the
// table "wtte_attrecordparam" (org, attefile) in the store; null when the org has none.
package kd.wtc.wtbs.business.web.wtte.sysparam;

import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.wtte.common.model.AttRecordParam;

public final class AttRecordParamService {
    private AttRecordParamService() {
    }

    public static AttRecordParam getAttRecordParam(long orgId) {
        List<DynamicObject> rows = Store.query("wtte_attrecordparam", new QFilter("org", "=", orgId));
        return rows.isEmpty() ? null : new AttRecordParam(rows.get(0).getBoolean("attefile"));
    }
}
