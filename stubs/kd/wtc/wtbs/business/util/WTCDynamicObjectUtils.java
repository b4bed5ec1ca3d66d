// Stand-in for the attendance base library's row helpers (kd.wtc.wtbs); only the members the plug-ins call.
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class WTCDynamicObjectUtils {
    private WTCDynamicObjectUtils() {
    }

    // The id of the reference (or plain id value) at key, 0 when it is empty. Dotted keys read through references.
    public static long getBaseDataId(DynamicObject dy, String key) {
        if (dy == null || key == null) {
            return 0L;
        }
        return toLong(dy.get(key));
    }

    // The stored row of the entity with that id, or a new unsaved row carrying only the id.
    public static DynamicObject getDy(String entityNumber, long id) {
        DynamicObject dy = (DynamicObject) new HRBaseServiceHelper(entityNumber).loadSingle(id);
        if (dy == null) {
            dy = new DynamicObject(EntityMetadataCache.getDataEntityType(entityNumber));
            dy.set("id", id);
        }
        return dy;
    }

    private static long toLong(Object value) {
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            if (!s.isEmpty()) {
                try {
                    return Long.parseLong(s);
                } catch (NumberFormatException e) {
                    return 0L;
                }
            }
        }
        return 0L;
    }
}
