// Stand-in for the platform's entry rows: a live list held by its row.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;
    private IDataEntityType rowType;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(IDataEntityType rowType) {
        this.rowType = rowType;
    }

    /** A free-standing list set into a row takes the entry's row type. */
    void attach(String key) {
        if (rowType == null) {
            rowType = EntityMetadataCache.getDataEntityType(key);
        }
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(rowType == null ? EntityMetadataCache.getDataEntityType("entry") : rowType);
        add(row);
        return row;
    }

    DynamicObjectCollection copy() {
        DynamicObjectCollection c = new DynamicObjectCollection(rowType);
        forEach(row -> c.add(row.copy()));
        return c;
    }

    List<Map<String, Object>> toMaps() {
        List<Map<String, Object>> list = new ArrayList<>();
        forEach(row -> list.add(row.toMap()));
        return list;
    }
}
