// Stand-in for the attendance base library's op plug-in base of snapshot-history forms: in the
// operation transaction it writes one history row of each row into the form's history table
// ("<form>his", through WTCSnapService); the host's standard save then stores the current rows.
package kd.wtc.wtbs.opplugin.web.his;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.history.service.WTCSnapService;

public class WTCSnapSaveOp extends HRDataBaseOp {
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] rows = e.getDataEntities();
        if (rows == null || rows.length == 0) {
            return;
        }
        // the history rows name their current row, so new rows get their id now
        for (DynamicObject row : rows) {
            if (row.getLong("id") == 0L) {
                row.set("id", DB.genGlobalLongId());
            }
        }
        String hisEntity = billEntityType.getName() + "his";
        DynamicObjectCollection collection = new DynamicObjectCollection();
        collection.addAll(Arrays.asList(rows));
        WTCSnapService.snapHisSave(MetadataServiceHelper.getDataEntityType(hisEntity),
                new HRBaseServiceHelper(hisEntity), collection);
    }
}
