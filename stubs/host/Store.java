// The in-memory store behind the platform stand-in: one table of rows per entity number, shared
// by every data call. Rows are stored and handed out as copies, as a database would.
package host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static final AtomicLong IDS = new AtomicLong(100000L);
    private static Map<String, Map<Long, DynamicObject>> tables = new LinkedHashMap<>();

    private Store() {
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    private static Long key(Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        return pk == null || "".equals(pk) ? 0L : Long.valueOf(String.valueOf(pk));
    }

    private static synchronized Map<Long, DynamicObject> table(String entity) {
        return tables.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /** Inserts or replaces the row; a row without an id, and its entry rows, get a new one. */
    public static synchronized DynamicObject save(String entity, DynamicObject row) {
        giveIds(row);
        table(entity).put(key(row.getPkValue()), row.copy());
        return row;
    }

    private static void giveIds(DynamicObject row) {
        if (key(row.getPkValue()) == 0L) {
            row.set("id", newId());
        }
        for (Object v : row.getValues().values()) {
            if (v instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) v).forEach(Store::giveIds);
            }
        }
    }

    /** The stored row itself (not a copy), or null. */
    public static synchronized DynamicObject find(String entity, Object pk) {
        Map<Long, DynamicObject> t = tables.get(entity);
        return t == null || pk == null ? null : t.get(key(pk));
    }

    public static synchronized DynamicObject load(String entity, Object pk) {
        DynamicObject row = find(entity, pk);
        return row == null ? null : row.copy();
    }

    /** Copies of the rows that match every filter, in insertion order. */
    public static synchronized List<DynamicObject> query(String entity, QFilter... filters) {
        List<DynamicObject> list = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            if (QFilter.matchAll(row, filters)) {
                list.add(row.copy());
            }
        }
        return list;
    }

    public static synchronized boolean delete(String entity, Object pk) {
        return table(entity).remove(key(pk)) != null;
    }

    public static synchronized Map<String, List<Map<String, Object>>> dump() {
        Map<String, List<Map<String, Object>>> out = new LinkedHashMap<>();
        tables.forEach((name, t) -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            t.values().forEach(r -> rows.add(r.toMap()));
            out.put(name, rows);
        });
        return out;
    }

    /** A copy of every table, for a transaction to roll back to. */
    public static synchronized Map<String, Map<Long, DynamicObject>> snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new LinkedHashMap<>();
        tables.forEach((name, t) -> copy.put(name, new LinkedHashMap<>(t)));
        return copy;
    }

    public static synchronized void restore(Map<String, Map<Long, DynamicObject>> snapshot) {
        tables = snapshot;
    }

    public static synchronized void clear() {
        tables = new LinkedHashMap<>();
    }
}
