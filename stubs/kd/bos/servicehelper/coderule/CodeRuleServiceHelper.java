// Stand-in for the platform's code-rule service: numbers for new rows of an entity. A code rule
// stored in the table "bos_coderule" (bizobject = entity number, prefix, serial length) is used;
// without one the entity has no rule and no numbers are given. The serial counter is kept in
// memory, as the rule server keeps it outside the operation's data.
package kd.bos.servicehelper.coderule;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class CodeRuleServiceHelper {
    private static final Map<String, AtomicLong> SERIALS = new ConcurrentHashMap<>();

    private CodeRuleServiceHelper() {
    }

    /** count numbers for rows like dataEntity; null when the entity has no code rule. */
    public static String[] getBatchNumber(String entityNumber, DynamicObject dataEntity, String orgId, int count) {
        if (count <= 0) {
            return new String[0];
        }
        List<DynamicObject> rules = Store.query("bos_coderule", new QFilter("bizobject", "=", entityNumber));
        if (rules.isEmpty()) {
            return null;
        }
        DynamicObject rule = rules.get(0);
        String prefix = rule.getString("prefix") == null ? "" : rule.getString("prefix");
        int length = rule.getInt("seriallength") <= 0 ? 6 : rule.getInt("seriallength");
        AtomicLong serial = SERIALS.computeIfAbsent(entityNumber, k -> new AtomicLong());
        String[] numbers = new String[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = prefix + String.format("%0" + length + "d", serial.incrementAndGet());
        }
        return numbers;
    }
}
