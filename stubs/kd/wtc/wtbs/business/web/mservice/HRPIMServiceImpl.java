// Stand-in for the attendance base library's proxy to the HR person-information service, over the
// hrpi_* tables in the store.
package kd.wtc.wtbs.business.web.mservice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRPIMServiceImpl {
    private static final HRPIMServiceImpl INSTANCE = new HRPIMServiceImpl();

    public static HRPIMServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * The department-employee relations (hrpi_depemp) per person number; each query map gives the
     * "number" and, when set, the "position" and "adminorg" the relation must have. Every number
     * asked for is a key, with an empty list when nothing matches.
     */
    public Map<String, List<DynamicObject>> listDepEmpInfo(List<Map<String, Object>> queryList) {
        Map<String, List<DynamicObject>> result = new LinkedHashMap<>();
        for (Map<String, Object> query : queryList) {
            List<QFilter> filters = new ArrayList<>();
            filters.add(new QFilter("person.number", "=", query.get("number")));
            if (query.get("position") != null) {
                filters.add(new QFilter("position", "=", query.get("position")));
            }
            if (query.get("adminorg") != null) {
                filters.add(new QFilter("adminorg", "=", query.get("adminorg")));
            }
            result.put((String) query.get("number"), Store.query("hrpi_depemp", filters.toArray(new QFilter[0])));
        }
        return result;
    }

    /** Rows of any person-information entity; the store gives whole rows. */
    public DynamicObject[] listFieldsFilterInfo(String selectFields, QFilter filter, String entityNumber) {
        return Store.query(entityNumber, filter).toArray(new DynamicObject[0]);
    }
}
