// Stand-in for the platform's data row: values by field key, references as rows, entries as live
// collections. Dotted keys read through references (and a reference's fields missing here are
// read from its stored row); an unset reference id reads as 0.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import host.Store;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;

public class DynamicObject {
    private final IDataEntityType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(IDataEntityType type) {
        this.type = type;
    }

    public IDataEntityType getDataEntityType() {
        return type;
    }

    public IDataEntityType getDynamicObjectType() {
        return type;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Object getPkValue() {
        Object id = values.get("id");
        return id == null ? Long.valueOf(0L) : id;
    }

    public Object get(String key) {
        int dot = key.indexOf('.');
        if (dot < 0) {
            return values.get(key);
        }
        Object ref = values.get(key.substring(0, dot));
        String rest = key.substring(dot + 1);
        if (ref instanceof DynamicObject) {
            DynamicObject refDy = (DynamicObject) ref;
            if ("id".equals(rest)) {
                return refDy.getPkValue();
            }
            Object v = refDy.get(rest);
            if (v == null && !refDy.values.containsKey(rest.split("\\.")[0])) {
                DynamicObject stored = Store.find(refDy.type.getName(), refDy.getPkValue());
                v = stored == null ? null : stored.get(rest);
            }
            return v;
        }
        if (ref != null && "id".equals(rest)) {
            return ref;
        }
        return null;
    }

    public void set(String key, Object value) {
        if (value instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) value).attach(key);
        }
        // Unknown keys are registered on first set, so any field name is accepted, whereas the
        // platform's row accepts only properties declared in its entity metadata.
        if (type.getProperties().get(key) == null) {
            type.getProperties().register(key, null);
        }
        values.put(key, value);
    }

    public String getString(String key) {
        Object v = get(key);
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        return v == null ? null : String.valueOf(v);
    }

    public long getLong(String key) {
        Object v = get(key);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null || "".equals(v) ? 0L : Long.parseLong(String.valueOf(v));
    }

    public int getInt(String key) {
        Object v = get(key);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        return v == null || "".equals(v) ? 0 : Integer.parseInt(String.valueOf(v));
    }

    public int getInt(kd.bos.dataentity.metadata.IDataEntityProperty prop) {
        return getInt(prop.getName());
    }

    public boolean getBoolean(String key) {
        Object v = get(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("true".equals(String.valueOf(v)) || "1".equals(String.valueOf(v)));
    }

    public Date getDate(String key) {
        return (Date) get(key);
    }

    public BigDecimal getBigDecimal(String key) {
        Object v = get(key);
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        return new BigDecimal(String.valueOf(v));
    }

    public LocaleString getLocaleString(String key) {
        Object v = get(key);
        return v instanceof LocaleString ? (LocaleString) v : new LocaleString(v == null ? null : String.valueOf(v));
    }

    public DynamicObject getDynamicObject(String key) {
        Object v = get(key);
        if (v == null || v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        // a reference set to a bare id reads as the stored row of that id
        DynamicObject stored = Store.find(key, v);
        if (stored == null) {
            stored = new DynamicObject(EntityMetadataCache.getDataEntityType(key));
            stored.values.put("id", v);
        }
        return stored;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        Object v = get(key);
        if (v == null && key.indexOf('.') < 0) {
            v = new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(key));
            set(key, v);
        }
        return (DynamicObjectCollection) v;
    }

    /** A copy whose entries are copied too; references stay shared. */
    public DynamicObject copy() {
        DynamicObject c = new DynamicObject(type);
        values.forEach((k, v) -> c.values.put(k, v instanceof DynamicObjectCollection
                ? ((DynamicObjectCollection) v).copy() : v));
        return c;
    }

    /** The row as plain maps and lists, for printing. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((k, v) -> map.put(k, v instanceof DynamicObject ? ((DynamicObject) v).toMap()
                : v instanceof DynamicObjectCollection ? ((DynamicObjectCollection) v).toMaps() : v));
        return map;
    }

    @Override
    public String toString() {
        return JSON.toJSONStringWithDateFormat(toMap(), "yyyy-MM-dd HH:mm:ss");
    }
}
