// Stand-in for the HR rule engine's policy service (brm IBRMPolicyService), over the store: the
// policies are rows of brm_policy, each holding the policy map it was given as JSON.
package services;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

public final class BRMPolicyService {
    /** The table of the policies. */
    public static final String POLICY = "brm_policy";

    private BRMPolicyService() {
    }

    public static Object invoke(String methodName, Object[] params) {
        if ("addPolicy".equals(methodName)) {
            return addPolicy(castMap(params[0]));
        }
        if ("deletePolicy".equals(methodName)) {
            return deletePolicy((Collection<?>) params[0]);
        }
        throw new KDBizException("no method BRMPolicyService." + methodName);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object param) {
        return (Map<String, Object>) param;
    }

    /**
     * Saves a policy. Answers resultCode 200 and the policyId, or resultCode 500 and an errorMsg
     * when the number or name is missing or the number is taken.
     */
    private static Map<String, Object> addPolicy(Map<String, Object> policyMap) {
        Map<String, Object> result = new HashMap<>(4);
        String number = policyMap.get("number") == null ? "" : String.valueOf(policyMap.get("number"));
        String name = policyMap.get("name") == null ? "" : String.valueOf(policyMap.get("name"));
        if (number.isEmpty() || name.isEmpty()) {
            return fail(result, "政策的编码和名称不能为空。");
        }
        if (!Store.query(POLICY, new QFilter("number", "=", number)).isEmpty()) {
            return fail(result, "编码为" + number + "的政策已存在。");
        }
        DynamicObject policy = new DynamicObject(EntityMetadataCache.getDataEntityType(POLICY));
        Object id = policyMap.get("id");
        if (id != null) {
            policy.set("id", Long.valueOf(String.valueOf(id)));
        }
        policy.set("number", number);
        policy.set("name", name);
        policy.set("createbu", policyMap.get("createbu"));
        policy.set("scene", policyMap.get("scene"));
        policy.set("policyjson", JSON.toJSONString(policyMap));
        Store.save(POLICY, policy);
        result.put("resultCode", 200);
        result.put("policyId", policy.getLong("id"));
        return result;
    }

    private static Map<String, Object> fail(Map<String, Object> result, String errorMsg) {
        result.put("resultCode", 500);
        result.put("errorMsg", errorMsg);
        return result;
    }

    /** Deletes the policies of these ids; answers how many there were. */
    private static Integer deletePolicy(Collection<?> policyIds) {
        int count = 0;
        for (Object policyId : policyIds) {
            if (Store.delete(POLICY, policyId)) {
                count++;
            }
        }
        return count;
    }
}
