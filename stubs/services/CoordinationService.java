// Stand-in for the attendance integration app's coordination service (wtis ICoordinationService),
// over the store: the coordination logs are rows of wtis_coordinationlog.
package services;

import java.util.Collection;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

public final class CoordinationService {
    /** The table of the coordination logs. */
    public static final String LOG = "wtis_coordinationlog";

    private CoordinationService() {
    }

    public static Object invoke(String methodName, Object[] params) {
        if ("load".equals(methodName)) {
            return load((Collection<?>) params[0]);
        }
        throw new KDBizException("no method CoordinationService." + methodName);
    }

    /** The logs of these ids (those that exist). */
    private static DynamicObject[] load(Collection<?> logIds) {
        return Store.query(LOG, new QFilter("id", "in", logIds)).toArray(new DynamicObject[0]);
    }
}
