// Stand-in for the attendance base library's snapshot-history service, over the in-memory store:
// the current rows stay in their own table and every save adds one history (snapshot) row per
// row to the history table, linked to the current row through its bo field ("boid").
package kd.wtc.wtbs.business.history.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class WTCSnapService {
    private static final String BO_FIELD = "boid";

    /** Writes one history row per (already saved) row; its boid is the row's boid, else the row's id. */
    public static void snapHisSave(MainEntityType hisType, HRBaseServiceHelper hisHelper, DynamicObjectCollection rows) {
        for (DynamicObject row : rows) {
            hisHelper.saveOne(toHis(hisType, row, BO_FIELD));
        }
    }

    /**
     * Saves the current rows (a row without id gets one, a row without bo field value gets its own
     * id there) and then one history row of each, carrying the same bo field value.
     */
    public static void snapHisAndCurrentSaveAssignBoField(HRBaseServiceHelper helper, HRBaseServiceHelper hisHelper,
                                                          DynamicObjectCollection rows, String boField) {
        MainEntityType hisType = EntityMetadataCache.getDataEntityType(hisHelper.getEntityName());
        for (DynamicObject row : rows) {
            if (row.getLong("id") == 0L) {
                row.set("id", DB.genGlobalLongId());
            }
            if (WTCDynamicObjectUtils.getBaseDataId(row, boField) == 0L) {
                row.set(boField, row.getPkValue());
            }
            helper.saveOne(row);
            hisHelper.saveOne(toHis(hisType, row, boField));
        }
    }

    private static DynamicObject toHis(MainEntityType hisType, DynamicObject row, String boField) {
        DynamicObject his = new DynamicObject(hisType);
        row.copy().getValues().forEach(his::set);
        long boId = WTCDynamicObjectUtils.getBaseDataId(row, boField);
        his.set(boField, boId == 0L ? row.getLong("id") : boId);
        his.set("id", DB.genGlobalLongId());
        return his;
    }
}
