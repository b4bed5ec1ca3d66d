/*
 * Syncs rule-engine policies before a coordination configuration is saved, one policy per
 * coordination type. Each type's policy JSON is read from an option variable keyed by the type
 * code. beforeExecuteOperationTransaction runs one pool task per type, and saveHrmpPolicyData
 * compares that JSON with the policy id already held in the entry rows. Depending on the result,
 * it adds, deletes or replaces the policy through the remote policy service. addPolicy and
 * delPolicy write the outcome back into the shared entryentity rows under a lock on that
 * collection, while the caller thread waits and then rethrows the first failure.
 */
package kd.wtc.wtp.opplugin.web.coordination;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.ruleenging.RuleEngingService;
import kd.wtc.wtp.enums.coordination.CoordinationConfTypeEnums;

public class CoordinationConfSaveOp extends HRDataBaseOp {
    private static final Log LOG = LogFactory.getLog(CoordinationConfSaveOp.class);
    /**
     * The pool is static, so every instance of this operation shares it. It is sized at twice the
     * processor count, so 8 processors give 16 threads, and tasks from concurrent saves queue on
     * the same pool.
     */
    public static final ThreadPool THREAD_POOL = ThreadPools.newFixedThreadPool(
            "wtc_wtp_coordinationConf",
            Runtime.getRuntime().availableProcessors() * 2);

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Registers CoordinationConfSaveValidator as the validator added by this operation.
        e.addValidator(new CoordinationConfSaveValidator());
    }

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs args) {
        // Asks for these fields to be loaded with the entities, including the nested applyorg of
        // each apply-org entry, which buildSavePolicyMap reads.
        args.getFieldKeys().add("msgsubscriber");
        args.getFieldKeys().add("org");
        args.getFieldKeys().add("applyentryentity");
        args.getFieldKeys().add("applyentryentity" + "." + "applyorg");
        args.getFieldKeys().add("enable");
    }

    @Override
    public void beforeExecuteOperationTransaction(final BeforeOperationArgs args) {
        // Policies are synced only when the option carries a list variable; otherwise the entry
        // rows are left untouched.
        if (!this.getOption().getVariables().containsKey("list")) {
            return;
        }
        DynamicObject[] dataEntities = args.getDataEntities();
        // Only the first entity is synced, so dataEntities must not be empty; any further entities
        // are not read here.
        DynamicObject firstDataEntity = dataEntities[0];
        String codeRuleNumber = RuleEngingService.getCodeRuleNumber();
        // This value later forms the policy number; for example, type code T, entity name E and
        // rule number 01 give T_E01.
        String entityNameWithCodeRule = firstDataEntity.getDataEntityType().getName() + codeRuleNumber;
        Long createBuId = firstDataEntity.getLong("org.id");
        String name = firstDataEntity.getString("name");
        DynamicObjectCollection entryList = firstDataEntity.getDynamicObjectCollection("entryentity");
        DynamicObjectCollection orgEntryDys = firstDataEntity.getDynamicObjectCollection("applyentryentity");
        // Without an entry collection there is nowhere to record policy ids, so no policy is
        // touched.
        if (entryList == null) {
            return;
        }
        // Maps each row's type to its current policy id and skips null rows. If two rows share a
        // type, the later row's policy wins. The map is built once here and only read by the
        // tasks.
        Map<String, Long> haveSetMap = entryList.stream().filter(Objects::nonNull)
                .collect(Collectors.toMap(entry -> entry.getString("type"), entry -> entry.getLong("policy"), (oldValue, newValue) -> newValue));
        // One count per enum value. Each task counts down in finally, so await returns even when a
        // save throws; the first failure is kept and thrown after the wait.
        final CountDownLatch latch = new CountDownLatch(CoordinationConfTypeEnums.values().length);
        final AtomicReference<RuntimeException> failure = new AtomicReference<>();
        // Each task syncs its type only if the type code is among the option variables; a type
        // with no variable just counts down.
        for (CoordinationConfTypeEnums value : CoordinationConfTypeEnums.values()) {
            THREAD_POOL.execute(() -> {
                try {
                    String cacheKey = value.getCode();
                    Map<String, String> variables = getOption().getVariables();
                    if (variables.containsKey(cacheKey)) {
                        saveHrmpPolicyData(entityNameWithCodeRule, createBuId, name, entryList, haveSetMap, cacheKey, orgEntryDys);
                    }
                } catch (RuntimeException e) {
                    failure.compareAndSet(null, e);
                } finally {
                    latch.countDown();
                }
            });
        }
        // Blocks the operation thread until every type task has counted down.
        try {
            latch.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early and is turned into a business error, while tasks
            // already queued keep running.
            LOG.warn("latct.await error:", e);
            throw new KDBizException(ResManager.loadKDString("人员协同配置保存异常，请联系管理员。", "CoordinationConfSaveOp_01", "wtc-wtp-opplugin"));
        }
        // Only the first RuntimeException is rethrown; later failures from other types are
        // dropped.
        if (failure.get() != null) {
            throw failure.get();
        }

    }

    /**
     * @param entityNameWithCodeRule 单据实体标识与编码规则号拼接
     * @param createBuId     创建组织
     * @param name           单据名称
     * @param entryList      分录集合
     * @param haveSetMap     已设置数据
     * @param cacheKey       协同类型编码
     * @param orgEntryDys    适用组织分录
     */
    public void saveHrmpPolicyData(String entityNameWithCodeRule, Long createBuId, String name, DynamicObjectCollection entryList, Map<String, Long> haveSetMap,
                                   String cacheKey, DynamicObjectCollection orgEntryDys) {
        // The variable holds this type's policy JSON. With no old id and JSON present, a policy is
        // added. With an old id and empty JSON, it is deleted. With both, the old policy is
        // deleted and a new one added. With neither, nothing happens.
        String cacheValue = getOption().getVariableValue(cacheKey);
        Long oldPolicyId = haveSetMap.get(cacheKey);
        // A type missing from the map is treated as 0, which the branches below read as having no
        // existing policy.
        oldPolicyId = (oldPolicyId == null) ? 0L : oldPolicyId;

        // 判断是新增还是更新或者是删除
        if (oldPolicyId == 0L && WTCStringUtils.isNotEmpty(cacheValue)) {
            // 新增
            addPolicy(entityNameWithCodeRule, createBuId, name, entryList, cacheKey, orgEntryDys);
        } else if (oldPolicyId != 0L && WTCStringUtils.isEmpty(cacheValue)) {
            // 删除
            delPolicy(entryList, oldPolicyId, false);

        } else if (oldPolicyId != 0L && WTCStringUtils.isNotEmpty(cacheValue)) {
            // 修改
            delPolicy(entryList, oldPolicyId, true);
            // The replacement is a new policy with a freshly generated id, not an update of the
            // old one.
            addPolicy(entityNameWithCodeRule, createBuId, name, entryList, cacheKey, orgEntryDys);
        }
    }

    private void addPolicy(String entityNameWithCodeRule, Long createBuId, String name, DynamicObjectCollection entryList, String cacheKey,
                           DynamicObjectCollection orgEntryDys) {
        // 调用服务端保存接口
        Map<String, Object> paramMap = buildSavePolicyMap(cacheKey, createBuId, ID.genLongId(), entityNameWithCodeRule, name, orgEntryDys);
        // The id sent is newly generated, but the rows store whatever id the service returns as
        // policyId.
        Map<String, Object> resultMap = callHRMPService(paramMap, "addPolicy");
        Long policyId = (Long) resultMap.get("policyId");
        boolean needNewRow = true;
        // Only the first row with this type is updated. If no row matches, needNewRow stays true and a
        // new row is appended. The tasks of the other types change the same rows, one at a time.
        synchronized (entryList) {
            for (DynamicObject row : entryList) {
                String type = row.getString("type");
                if (cacheKey.equals(type)) {
                    row.set("policy", policyId);
                    // policyjson keeps the exact map sent to the service, including the generated
                    // ids and the rebuilt entrybulist.
                    row.set("policyjson", JSONArray.toJSONString(paramMap));
                    needNewRow = false;
                    break;
                }
                needNewRow = true;
            }
            if (needNewRow) {
                DynamicObject newRow = entryList.addNew();
                // The new row carries the type code, so the next save finds this policy through
                // haveSetMap.
                newRow.set("type", cacheKey);
                newRow.set("policy", policyId);
                newRow.set("policyjson", JSONArray.toJSONString(paramMap));

            }
        }
    }

    /**
     * 删除规则
     *
     * @param entryList   单据
     * @param oldPolicyId 之前规则
     * @param isModify    是否是修改规则
     */

    private void delPolicy(DynamicObjectCollection entryList, Long oldPolicyId, boolean isModify) {
        // The service takes a list of ids, and this call always sends one.
        List<Long> delPolicyList = Lists.newArrayList(oldPolicyId);
        // 远程调用删除接口
        Integer deletedCount = (Integer) WTCServiceHelper.invokeHRMPService("brm",
                "IBRMPolicyService", "deletePolicy", new Object[]{delPolicyList});
        // A null or zero count is treated as failure and aborts the whole operation through the
        // task's failure path.
        if (deletedCount == null || deletedCount < 1) {
            throw new KDBizException(ResManager.loadKDString("调用中台规则引擎保存接口失败。", "CoordinationConfSaveOp_02", "wtc-wtp-opplugin"));
        }
        // Clears every row whose policy equals the deleted id, not only this type's row, under the
        // same lock addPolicy uses. In the replace case, addPolicy then refills the type's row.
        synchronized (entryList) {
            for (DynamicObject row : entryList) {
                Long policyId = row.getLong("policy");
                if (delPolicyList.contains(policyId)) {
                    // 规则引擎id置为空
                    row.set("policy", null);
                    row.set("policyjson", null);
                }
            }
        }
    }

    private Map<String, Object> callHRMPService(Map<String, Object> policyMap, String methodName) {
        // The result must be a non-null map, since containsKey is called on it directly.
        Map<String, Object> resultMap = (Map<String, Object>) WTCServiceHelper.invokeHRMPService("brm",
                "IBRMPolicyService", methodName, new Object[]{policyMap});
        if (!resultMap.containsKey("resultCode")) {
            throw new KDBizException(ResManager.loadKDString("调用中台规则引擎保存接口失败。", "CoordinationConfSaveOp_02", "wtc-wtp-opplugin"));
        }
        // A resultCode of 500 raises the service's own errorMsg; any other code present is
        // returned as success.
        if ((Integer) resultMap.get("resultCode") == 500) {
            throw new KDBizException((String) resultMap.get("errorMsg"));
        }
        return resultMap;
    }

    /**
     * 构建保存规则前的数据结构
     *
     * @param cacheKey   缓存数据key
     * @param createBuId 创建组织
     * @param policyId   规则id
     * @return 规则数据
     */
    private Map<String, Object> buildSavePolicyMap(String cacheKey, Long createBuId, Long policyId, String entityNameWithCodeRule, String name,
                                                   DynamicObjectCollection orgEntryDys) {
        // 获取缓存
        String ruleData = getOption().getVariableValue(cacheKey);
        // fastjson turns nested objects and arrays into JSONObject and JSONArray, which implement
        // Map and List, so the casts below hold.
        Map<String, Object> policyMap = JSONArray.parseObject(ruleData, Map.class);
        // The id and createbu passed in overwrite whatever the JSON held.
        policyMap.put("id", policyId);
        policyMap.put("createbu", createBuId);
        String codeRuleNumber = RuleEngingService.getCodeRuleNumber();
        policyMap.put("number", cacheKey + "_" + entityNameWithCodeRule);
        // The name must not be null. Names over 30 characters keep their first 30 before the code
        // rule number is appended, so a 35-character name sends 30 characters plus that number.
        name = name.length() > 30 ? name.substring(0, 30) : name;
        policyMap.put("name", name + codeRuleNumber);
        // The JSON must contain entryrulelist, or the loop throws a NullPointerException. Each
        // rule gets a fresh id, so the new policy shares no rule ids with earlier ones.
        List<Map<String, Object>> entryRuleList = (List<Map<String, Object>>) policyMap.get("entryrulelist");
        for (Map<String, Object> entryRule : entryRuleList) {
            entryRule.put("id", ID.genLongId());
        }
        // 适用组织处理
        List<Map<String, Object>> entryBuList = Lists.newArrayListWithExpectedSize(orgEntryDys.size());
        // Any entrybulist in the JSON is replaced by one entry per apply-org row, built from the
        // loaded applyorg ids in row order.
        for (DynamicObject applyOrgDy : orgEntryDys) {
            long applyOrgId = WTCDynamicObjectUtils.getBaseDataId(applyOrgDy, "applyorg");
            Map<String, Object> entryBuMap = Maps.newLinkedHashMapWithExpectedSize(2);
            entryBuMap.put("entitybu", applyOrgId);
            entryBuMap.put("containssub", false);
            entryBuList.add(entryBuMap);
        }
        policyMap.put("entrybulist", entryBuList);
        return policyMap;
    }

    /**
     * 构建修改规则前的数据结构
     *
     * @param cacheKey   缓存数据key
     * @param createBuId 创建组织
     * @param policyId   规则id
     * @return 规则数据
     */
    private Map<String, Object> buildModifyPolicyMap(String cacheKey, Long createBuId, Long policyId) {
        // 获取缓存
        String ruleData = getOption().getVariableValue(cacheKey);
        // Unlike buildSavePolicyMap, this keeps the rule ids from the JSON and flags each rule and
        // the first org entry with modifystatus modify.
        Map<String, Object> policyMap = JSONArray.parseObject(ruleData, Map.class);
        policyMap.put("id", policyId);
        policyMap.put("createbu", createBuId);
        List<Map<String, Object>> entryRuleList = (List<Map<String, Object>>) policyMap.get("entryrulelist");
        for (Map<String, Object> entryRule : entryRuleList) {
            entryRule.put("modifystatus", "modify");
            entryRule.put("id", entryRule.get("id"));
        }
        // entrybulist must be a non-empty JSONArray here, or the cast or get(0) throws.
        JSONObject firstEntryBu = (JSONObject) ((JSONArray) policyMap.get("entrybulist")).get(0);
        firstEntryBu.put("modifystatus", "modify");
        // entitybu is rewritten as a Long parsed from its text form, so an Integer 1001 becomes
        // 1001L.
        firstEntryBu.put("entitybu",
                Long.valueOf(
                        String.valueOf(
                                ((JSONObject) ((JSONArray) policyMap
                                        .get("entrybulist")).get(0))
                                        .get("entitybu"))));
        return policyMap;
    }
}
