// Stand-in for the platform's base-data control: which rows of a base data an org may use. Here
// a row is usable by the org that created it (createorg), by the org it was given to (useorg),
// and by every org when it is shared globally (ctrlstrategy "5").
package kd.bos.servicehelper.basedata;

import java.util.List;
import java.util.stream.Collectors;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
    private static final String GLOBAL_SHARE = "5";

    /** A filter keeping the rows of the base data that the org may use. */
    public static QFilter getBaseDataFilter(String entityNumber, Long orgId) {
        List<Object> usable = Store.query(entityNumber).stream()
                .filter(dy -> GLOBAL_SHARE.equals(dy.getString("ctrlstrategy"))
                        || dy.getLong("createorg.id") == orgId || dy.getLong("useorg.id") == orgId)
                .map(DynamicObject::getPkValue)
                .collect(Collectors.toList());
        return new QFilter("id", "in", usable);
    }
}
