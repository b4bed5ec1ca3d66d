// Stand-in for the HR base platform's data helper of one entity, over the in-memory store.
// Select lists are not applied: reads give whole rows.
package kd.hr.hbp.business.servicehelper;

import java.util.Comparator;
import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return Store.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    /** Rows ordered by the given fields, each ascending unless followed by "desc". */
    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = Store.query(entityName, filters);
        // The platform passes the order-by clause to the database. Here rows are sorted in Java by
        // the natural order of each field's value, so text sorts by character code and not by the
        // database collation.
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<DynamicObject> c = Comparator.comparing(dy -> (Comparable) dy.get(words[0]),
                        Comparator.nullsFirst(Comparator.naturalOrder()));
                c = words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? c.reversed() : c;
                order = order == null ? c : order.thenComparing(c);
            }
            rows.sort(order);
        }
        return rows.toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        return Store.load(entityName, pk);
    }

    public DynamicObject queryOne(String selectFields, QFilter filter) {
        return queryOne(selectFields, new QFilter[]{filter});
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = Store.query(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return query(selectFields, filters);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter filter) {
        return queryOne(selectFields, filter);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return queryOne(null, filter);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return queryOne(null, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(null, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return Store.query(entityName, new QFilter("id", "in", pks)).toArray(new DynamicObject[0]);
    }

    public Object loadSingle(Object pk) {
        return Store.load(entityName, pk);
    }

    public Object saveOne(DynamicObject dy) {
        return Store.save(entityName, dy).getPkValue();
    }

    public void updateOne(DynamicObject dy) {
        Store.save(entityName, dy);
    }

    public void updateDataOne(DynamicObject dy) {
        Store.save(entityName, dy);
    }

    public void save(DynamicObjectCollection rows) {
        rows.forEach(dy -> Store.save(entityName, dy));
    }

    public Object[] save(DynamicObject[] rows) {
        for (DynamicObject dy : rows) {
            Store.save(entityName, dy);
        }
        return rows;
    }

    public boolean isExists(QFilter[] filters) {
        return !Store.query(entityName, filters).isEmpty();
    }

    public void deleteByFilter(QFilter[] filters) {
        Store.query(entityName, filters).forEach(dy -> Store.delete(entityName, dy.getPkValue()));
    }

    public void delete(Object[] pks) {
        for (Object pk : pks) {
            Store.delete(entityName, pk);
        }
    }
}
