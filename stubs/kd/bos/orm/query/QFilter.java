// Stand-in for the platform's query filter, evaluated against the rows of the in-memory store.
// Operators: "=", "!=", ">", "in"; dotted fields read through references and entry rows.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {
    private final String field;
    private final String op;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String field, String op, Object value) {
        this.field = field;
        this.op = op.trim().toLowerCase();
        this.value = value;
    }

    /** Adds the filter to this one, which is changed and returned. */
    public QFilter and(QFilter other) {
        if (other != null) {
            ands.add(other);
        }
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public static boolean matchAll(DynamicObject row, QFilter... filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.match(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean match(DynamicObject row) {
        boolean hit = false;
        for (Object v : values(row, field)) {
            if (test(v)) {
                hit = true;
                break;
            }
        }
        for (QFilter f : ands) {
            hit = hit && f.match(row);
        }
        return hit;
    }

    private boolean test(Object v) {
        switch (op) {
            case "=":
                return same(v, value);
            case "!=":
            case "<>":
                return !same(v, value);
            case ">":
                return compare(v, value) > 0;
            case ">=":
                return compare(v, value) >= 0;
            case "<":
                return compare(v, value) < 0;
            case "<=":
                return compare(v, value) <= 0;
            case "in":
                Collection<?> in = value instanceof Collection ? (Collection<?>) value
                        : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singleton(value);
                return in.stream().anyMatch(x -> same(v, x));
            default:
                // Operators not in this switch throw here. The platform's QFilter also accepts
                // others, such as "like", "not in" and "is null", and turns the filter into SQL
                // instead of testing rows in memory.
                throw new IllegalArgumentException("unsupported operator " + op);
        }
    }

    /** The values a dotted path reaches: through references, and through each row of an entry. */
    private static List<Object> values(Object node, String path) {
        if (!(node instanceof DynamicObject)) {
            return Collections.singletonList(null);
        }
        DynamicObject dy = (DynamicObject) node;
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        Object v = dy.getValues().get(head);
        if (dot < 0) {
            return Collections.singletonList("id".equals(head) ? dy.getPkValue() : v);
        }
        String rest = path.substring(dot + 1);
        if (v instanceof DynamicObjectCollection) {
            List<Object> all = new ArrayList<>();
            ((DynamicObjectCollection) v).forEach(r -> all.addAll(values(r, rest)));
            return all;
        }
        if (v instanceof DynamicObject) {
            return Collections.singletonList(dy.get(path));
        }
        return Collections.singletonList("id".equals(rest) ? v : null);
    }

    private static Object norm(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        return v;
    }

    private static boolean same(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null || b == null ? a == b : String.valueOf(a).equals(String.valueOf(b));
    }

    private static int compare(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        // When the two values are not both numbers, they compare as text. So "10" sorts before
        // "9", and the number 10 compared with "9" gives the same result, where a database would
        // compare typed columns.
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    @Override
    public String toString() {
        return field + " " + op + " " + value + (ands.isEmpty() ? "" : " and " + ands);
    }
}
