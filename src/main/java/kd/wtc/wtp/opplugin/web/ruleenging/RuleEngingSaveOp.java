/*
 * Save-operation plugin for a versioned rule-engine fill-in configuration that keeps a
 * wtp_ruleassociation row per plan id, holding policyid and ruleset. Inside the transaction,
 * unless the option modeltypeforwf is "list", the setruleway option decides the path. With "2",
 * each record gets a new policy created through the brm IBRMPolicyService; otherwise it gets
 * ruleset "1". Either way, its association row is then upserted. After the transaction, each
 * record that has an association may have its boid association reset to ruleset "1". Then, by
 * operation key, it copies the boid association to the current version or passes associations on
 * to versions created by a confirmed change.
 */
package kd.wtc.wtp.opplugin.web.ruleenging;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtp.business.ruleenging.RuleEngingHelper;
import kd.wtc.wtp.business.ruleenging.RuleEngingService;
import kd.wtc.wtp.common.constants.RuleEngingConstants;
import kd.wtc.wtp.opplugin.web.ruleenging.validator.RuleEngingSaveValidator;

/**
 * 规则引擎填报配置保存操作插件<br>
 */
public class RuleEngingSaveOp extends HRDataBaseOp implements RuleEngingConstants {

    /**
     * 历史标识属性
     */
    private static final String HISVERSION = "hisversion";

    /**
     * 添加操作校验器<br>
     *
     * @param evt 添加操作校验器参数
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new RuleEngingSaveValidator());
    }

    /**
     * 准备属性预加载字段事件<br>
     *
     * @param args 准备属性预加载字段事件参数
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // Adds these fields to those loaded for the operation's data entities.
        args.getFieldKeys().add("setruleway");
        args.getFieldKeys().add(HISVERSION);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs evt) {
        super.endOperationTransaction(evt);
        // 列表操作不处理
        String modelTypeForWf = getOption().getVariables().get("modeltypeforwf");
        // List operations skip association saving here; afterExecuteOperationTransaction reloads
        // the records by primary key for that mode instead.
        if ("list".equals(modelTypeForWf)) {
            return;
        }
        // 构建数据实体对象
        DynamicObject[] dataEntities = evt.getDataEntities();
        // 保存规则关联数据
        saveRuleAssociation(dataEntities);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        super.afterExecuteOperationTransaction(args);
        String operationKey = args.getOperationKey();
        // One wtp_ruleassociation helper is shared by every branch below for all records.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_ruleassociation");
        // 获取当前单据的数据对象组
        DynamicObject[] dataEntities = args.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            // 列表操作时重新加载完整数据
            String modelTypeForWf = getOption().getVariables().get("modeltypeforwf");
            if ("list".equals(modelTypeForWf)) {
                Object pkValue = dataEntity.getPkValue();
                HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper(dataEntity.getDataEntityType().getName());
                // The reloaded object replaces the loop variable, so id, boid, status and
                // datastatus below come from the stored record.
                dataEntity = (DynamicObject) baseServiceHelper.loadSingle(pkValue);
            }
            DynamicObject dy = RuleEngingHelper.queryPolicyDataByPlanId(dataEntity.getLong("id"));  
            // Records with no association row are skipped entirely, including the audit and change
            // handling.
            if(dy != null) {
            	String setRuleWay = dy.getString("ruleset");  
                // ruleset is read from the stored association, not the entity; the reset runs when
                // checkRuleEngingEnableSet returns true or ruleset is anything but "2".
                if (RuleEngingService.checkRuleEngingEnableSet() || !"2".equals(setRuleWay)){
                	// 处理老的自定义取值方式数据
                    handleOldRuleEngineData(helper, dataEntity);
                }
                
                switch (operationKey) {
                // 审核时，保存历史规则数据
                case "audit":
                    saveHisRuleEngineData(helper, dataEntity);
                    break;
                case "his_disable":
                case "enable":
                    String status = dataEntity.getString("status");
                    // For enable and his_disable, history is copied only when status is "C"; any
                    // other status does nothing.
                    if ("C".equals(status)) {
                        saveHisRuleEngineData(helper, dataEntity);
                    }
                    break;
                // 确认变更时，同步新创建版本的规则数据
                case "confirmchange":
                case "auditconfirmchange":
                    // 确认保存版本关联数据
                    handleOtherRuleEngingVersion(helper, dataEntity);
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * 确认变更时，同步版本规则数据<br>
     * 编码步骤:<br>
     * 1、判断当前单据是否为版本<br>
     * 2、确认版本规则数据及相关数据信息<br>
     * 3、处理编辑或新增的版本相关的规则数据<br>
     * 4、处理当前变更前版本规则，其相关的规则数据<br>
     *
     * @param helper
     * @param dataEntity
     */
    private void handleOtherRuleEngingVersion(HRBaseServiceHelper helper, DynamicObject dataEntity) {

        // 1.判断是否为版本的场景
        if (Objects.equals(dataEntity.getPkValue(), dataEntity.get("boid"))) {
            // A record whose primary key equals its boid is the base record, not a version, so
            // there is nothing to pass on.
            return;
        }

        // 2.确定版本规则
        long policyId = 0L;
        DynamicObject currentPolicyDy = RuleEngingHelper.queryPolicyDataByPlanId(dataEntity.getLong("id"));
        if (currentPolicyDy != null) {
            // policyId stays 0 when this version has no association, and that 0 is then written to
            // the boid association below.
            policyId = currentPolicyDy.getLong("policyid");
        }

        // 2.1.当前版本为boid的来源版本时，同步boid的规则关联数据
        HRBaseServiceHelper planHelper = new HRBaseServiceHelper(dataEntity.getDataEntityType().getName());
        long boid = dataEntity.getLong("boid");
        // Reads sourcevid of the base record keyed by boid; the sync below runs only when that
        // sourcevid is this version's id.
        DynamicObject planBoDy = planHelper.queryOne("sourcevid", boid);
        if (planBoDy != null && dataEntity.getLong("id") == planBoDy.getLong("sourcevid")) {
            // This is non-null here because the caller reaches this method only after finding an
            // association for the same id.
            DynamicObject versionAssociationDy = RuleEngingHelper.queryPolicyDataByPlanId((Long) dataEntity.getPkValue());
            DynamicObject dynamicObject = helper.queryOne("policyid, ruleset", new QFilter("planid", "=", dataEntity.getLong("boid")));
            // 修改或创建规则关联数据
            if (dynamicObject == null) {
                // A missing base association is created from this version's policy and ruleset; an
                // existing one has both overwritten.
                dynamicObject = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtp_ruleassociation"));
                dynamicObject.set("planid", boid);
                dynamicObject.set("policyid", policyId);
                dynamicObject.set("ruleset", versionAssociationDy.getString("ruleset"));
                helper.saveOne(dynamicObject);
            } else {
                dynamicObject.set("policyid", policyId);
                dynamicObject.set("ruleset",versionAssociationDy.getString("ruleset"));
                helper.updateOne(dynamicObject);
            }
        }

        // 3.处理当前变更前版本规则，其相关的规则数据
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(dataEntity.getDataEntityType().getName());
        // Only versions with a valid data status are read, sorted by bsed; the linking loop below
        // depends on that order.
        DynamicObject[] allVersionDys = serviceHelper.query("id, hisversion, bsed, bsled, datastatus", new QFilter[] {new QFilter("boid", "=", boid), WTCHisServiceHelper.dataStatusValidQFilter()}, "bsed");
        // 所有版本ID集合
        Set<Long> allVersionId = Arrays.stream(allVersionDys).map(allVersionDy -> allVersionDy.getLong("id")).collect(Collectors.toSet());
        // 所有版本相关的规则数据集合
        DynamicObject[] allAssociationDys = helper.queryOriginalArray("planid, policyid, ruleset", new QFilter[] {new QFilter("planid", "in", allVersionId)});

        // 1. 操作成功的版本标识
        List<Object> successPkIds = getOperationResult().getSuccessPkIds();
        // successPkIds holds the ids the operation saved successfully; with none there is nothing
        // to bound, so the method stops.
        if (successPkIds.isEmpty()) {
            return;
        }
        // hisversion values are compared as strings; the highest and lowest among the successful
        // versions bound the versions this change touched.
        String successMaxVersion = Arrays.stream(allVersionDys).filter(allVersionDy -> successPkIds.contains(allVersionDy.getLong("id"))).map(successPkIdDy -> successPkIdDy.getString("hisversion")).max(String::compareTo).get();
        // 2. 新版本(编辑或新增的版本)历史标识集合
        List<DynamicObject> newVersionDys = Arrays.stream(allVersionDys).filter(allVersionDy -> allVersionDy.getString("hisversion").compareTo(successMaxVersion) > 0).collect(Collectors.toList());
        if (newVersionDys.isEmpty()) {
            return;
        }
        // 3. 旧版本(编辑或新增的版本之前的版本)历史标识集合
        String successMinVersion = Arrays.stream(allVersionDys).filter(allVersionDy -> successPkIds.contains(allVersionDy.getLong("id"))).map(successPkIdDy -> successPkIdDy.getString("hisversion")).min(String::compareTo).get();
        // Old versions are those below the lowest successful hisversion with a non-empty
        // hisversion, kept in the query's bsed order; with v2 and v3 successful, v1 is old.
        List<DynamicObject> oldVersionDys = Arrays.stream(allVersionDys).filter(allVersionDy -> allVersionDy.getString("hisversion").compareTo(successMinVersion) < 0 && HRStringUtils.isNotEmpty(allVersionDy.getString("hisversion"))).collect(Collectors.toList());
        // 4. 确定关联关系
        Map<Long, Long> newToOldVersionIds = new HashMap<>(newVersionDys.size());
        for (DynamicObject newVersionDy : newVersionDys) {
            for (int i = 0; i < oldVersionDys.size(); i++) {
                DynamicObject oldVersionDy = oldVersionDys.get(i);
                // Each new version links to the last old version, in bsed order, that starts
                // before it. If none does, it falls back to the last old version. Example: old
                // versions start on days 1 and 10. A new version starting on day 5 links to day 1,
                // one starting on day 12 links to day 10, and one starting on day 0 links to day 10.
                // If there are no old versions, nothing is linked.
                if (i == oldVersionDys.size() - 1 || newVersionDy.getDate("bsed").compareTo(oldVersionDy.getDate("bsed")) > 0
                        && newVersionDy.getDate("bsed").compareTo(oldVersionDys.get(i + 1).getDate("bsed")) <= 0) {
                    // A new version starting on the same day as an old one links to the one before
                    // it: day 10 against old days 1 and 10 links to day 1.
                    newToOldVersionIds.put(newVersionDy.getLong("id"), oldVersionDy.getLong("id"));
                    break;
                }
            }
        }

        // 5. 新旧版本关联关系
        DynamicObjectCollection resultDys = new DynamicObjectCollection();
        MainEntityType metaType = MetadataServiceHelper.getDataEntityType("wtp_ruleassociation");
        for (Map.Entry<Long, Long> mapEntry : newToOldVersionIds.entrySet()) {
            Long oldPlanId = mapEntry.getValue();
            // A new version gets a row only when its linked old version has an association, and
            // the row copies that row's policyid and ruleset.
            Optional<DynamicObject> oldAssociation = Arrays.stream(allAssociationDys).filter(allAssociationDy -> oldPlanId.equals(allAssociationDy.getLong("planid"))).findAny();
            if (oldAssociation.isPresent()) {
                DynamicObject sourceDy = oldAssociation.get();
                Long currentPlanId = mapEntry.getKey();

                DynamicObject dynamicObject = new DynamicObject(metaType);
                dynamicObject.set("planid", currentPlanId);
                dynamicObject.set("policyid", sourceDy.getLong("policyid"));
                dynamicObject.set("ruleset", sourceDy.getString("ruleset"));
                resultDys.add(dynamicObject);
            }
        }
        // All rows built above are saved in one call.
        helper.save(resultDys);
    }

    /**
     * 保存规则关联数据<br>
     *
     * @param dataEntities : 单据实体数据对象组
     */
    private void saveRuleAssociation(DynamicObject[] dataEntities) {

        String setRuleWay;

        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_ruleassociation");      
        for (DynamicObject dataEntity : dataEntities) {
        	// setruleway comes from the operation options, not the entity, so every record in one
        	// call takes the same branch.
        	setRuleWay = getOption().getVariableValue("setruleway");
        	if ("2".equals(setRuleWay) ) {
                // 新增政策并关联
                addPolicy(dataEntity);
            } else {
                QFilter idQFilter = new QFilter("planid", "=", dataEntity.getPkValue());
                DynamicObject dy = helper.queryOne("ruleset",  new QFilter[] {idQFilter});
                if(dy != null) {
                	// The existing association is switched to ruleset "1", and the upsert below
                	// then writes "1" again together with the entity's policyid.
                	dy.set("ruleset", "1");
                	helper.updateOne(dy);
                }
                setRuleWay = "1";
            }  
            
            // 构建关联单元
            saveRuleAssociation(helper, dataEntity, setRuleWay);
        }
    }

    /**
     * 保存规则关联数据<br>
     *
     * @param helper
     *            HR数据服务帮助类
     * @param dataEntity
     *            数据实体对象
     * @param setRuleWay
     *            设置规则方式
     */
    private void saveRuleAssociation(HRBaseServiceHelper helper, DynamicObject dataEntity, String setRuleWay) {
        // The association keyed by this record's id is reused if present; otherwise a new row is
        // built, so one save path serves both insert and update.
        DynamicObject relateObject = helper.loadDynamicObject(new QFilter[] {new QFilter("planid", "=", dataEntity.getLong("id"))});

        // 初始化关联关系
        if (relateObject == null) {
            relateObject = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtp_ruleassociation"));
        }

        // 基础赋值
        relateObject.set("planid", dataEntity.getLong("id"));
        // When ruleset is "2", addPolicy has just set policyid on the entity, so the new policy is
        // linked here.
        relateObject.set("policyid", dataEntity.getLong("policyid"));
        relateObject.set("ruleset", setRuleWay);

        // 保存关联关系
        helper.saveOne(relateObject);
    }

    /**
     * 调用中台规则引擎新增政策，并将政策id回写到单据
     * <p>
     * 政策编码 = 单据实体标识 + 编码规则号<br>
     * 政策名称 = 单据名称(最多30个字符) + 编码规则号<br>
     *
     * @param pageDy
     */
    private void addPolicy(DynamicObject pageDy) {

        // 自定义规则数据
        String ruleData = getOption().getVariableValue("entryrulelist");
        @SuppressWarnings("unchecked")
        Map<String, Object> policyMap = (Map<String, Object>) JSONArray.parseObject(ruleData, Map.class);
        // The policy and each of its rule entries get fresh ids generated here.
        policyMap.put("id", ID.genLongId());
        policyMap.put("createbu", pageDy.getLong("createorg.id"));
        String codeRuleNumber = RuleEngingService.getCodeRuleNumber();
        // The policy number is the entity type name followed by the code rule number.
        policyMap.put("number", pageDy.getDataEntityType().getName() + codeRuleNumber);
        // 政策名称长度校验，取30个字符
        String name = pageDy.getString("name");
        // A name longer than 30 characters keeps its first 30 before the code rule number is
        // appended, so a 35-character name loses its last 5.
        name = name.length() > 30 ? name.substring(0, 30) : name;
        policyMap.put("name", name + codeRuleNumber);
        // 政策项&业务单元数据
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> list = (List<Map<String, Object>>) policyMap.get("entryrulelist");
        for (Map<String, Object> ruleEntry : list) {
            ruleEntry.put("id", ID.genLongId());
        }
        ((JSONObject) ((JSONArray) policyMap.get("entrybulist")).get(0)).put("entitybu", Long.valueOf(String.valueOf(((JSONObject) ((JSONArray) policyMap.get("entrybulist")).get(0)).get("entitybu"))));
        @SuppressWarnings("unchecked")
        Map<String, Object> resultMap =
            (Map<String, Object>) WTCServiceHelper.invokeHRMPService("brm", "IBRMPolicyService", "addPolicy", new Object[] {policyMap});

        // 异常情况下清除缓存参数
        if (!resultMap.containsKey("resultCode")) {
            // 清除缓存
            clearOption();
            // A reply without resultCode counts as a failed call; the thrown exception aborts the
            // save.
            throw new KDBizException(ResManager.loadKDString("调用中台规则引擎保存接口失败。", "RuleEngingSaveOp_0", "wtc-wtp-opplugin", new Object[0]));
        } else if ((Integer) resultMap.get("resultCode") == 500) {
            // 清除缓存
            clearOption();
            // resultCode 500 passes the service's errorMsg on as the exception text; any other
            // code is taken as success.
            throw new KDBizException((String) resultMap.get("errorMsg"));
        }

        // 设置政策id关联
        Long policyId = (Long) resultMap.get("policyId");
        // saveRuleAssociation reads this value back as policyid when it builds the association.
        pageDy.set("policyid", policyId);
    }

    /**
     * 清除缓存的vid、WTCHisSaveOp_update、confirmresult参数<br>
     */
    private void clearOption() {
        // Only these three variables are removed; setruleway and entryrulelist stay in the option.
        getOption().removeVariable("vid");
        getOption().removeVariable("WTCHisSaveOp_update");
        getOption().removeVariable("confirmresult");
    }

    /**
     * 更新老版本自定义策略关联数据
     * <p>
     *
     * @param helper
     *            HR数据服务帮助类
     * @param dataEntity
     *            数据实体对象
     */
    private void updateOldRuleEngineData(HRBaseServiceHelper helper, DynamicObject dataEntity) {
        // -- 01.查询关联数据
        long policyId = dataEntity.getLong("policyid");
        DynamicObject dynamicObject = helper.queryOne("policyid, planid", new QFilter[] {new QFilter("planid", "=", dataEntity.getPkValue())});
        // 修改或创建规则关联数据
        if (Objects.nonNull(dynamicObject)) {
            // An existing association gets only its policyid replaced; a new one gets planid,
            // policyid and ruleset "2".
            dynamicObject.set("policyid", policyId);
        } else {
            MainEntityType metaType = MetadataServiceHelper.getDataEntityType("wtbd_daterange");
            dynamicObject = new DynamicObject(metaType);
            dynamicObject.set("planid", dataEntity.getLong("id"));
            dynamicObject.set("policyid", dataEntity.getLong("policyid"));
            dynamicObject.set("ruleset", "2");
        }
        helper.saveOne(dynamicObject);
    }

    /**
     * 保存历史的规则引擎自定义策略数据<br>
     *
     * @param helper
     *            HR数据服务帮助类
     * @param dataEntity
     *            数据实体对象
     */
    private void saveHisRuleEngineData(HRBaseServiceHelper helper, DynamicObject dataEntity) {
        long boid = dataEntity.getLong("boid");
        // boid对应的当前版本id
        long currentHisId = getCurrentHisId(boid, dataEntity.getDataEntityType().getName());
        // boid对应的规则引擎数据
        DynamicObject ruleOldAssociationDy = helper.loadDynamicObject(new QFilter[] {new QFilter("planid", "=", boid)});
        // 复制构建新的数据实体：基础列相同
        DynamicObject ruleNewAssociationDy = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtp_ruleassociation"));
        // Every field is copied first; then planid and id are replaced, so the copy is saved as a
        // new row for the current version rather than overwriting the boid row.
        HRDynamicObjectUtils.copy(ruleOldAssociationDy, ruleNewAssociationDy);
        ruleNewAssociationDy.set("planid", currentHisId);
        ruleNewAssociationDy.set("id", DB.genGlobalLongId());
        helper.saveOne(ruleNewAssociationDy);
    }

    /**
     * 处理老的自定义取值方式数据<br>
     *
     * @param helper
     *            HR数据服务帮助类
     * @param dataEntity
     *            数据实体对象
     */
    private void handleOldRuleEngineData(HRBaseServiceHelper helper, DynamicObject dataEntity) {
        // 数据状态为1时，将boid关联数据的规则方式重置为1
        String dataStatus = dataEntity.getString("datastatus");
        // Only datastatus "1" resets the boid association to ruleset "1"; other statuses leave it
        // as it is.
        if ("1".equals(dataStatus)) {
            long boid = dataEntity.getLong("boid");
            QFilter idQFilter = new QFilter("planid", "=", boid);
            DynamicObject dy = helper.queryOne("ruleset", new QFilter[] {idQFilter});
            if(dy != null) {
            	dy.set("ruleset", "1");
            	helper.updateOne(dy);
            }
        }
    }

    /**
     * 获取boid对应当前版本的id<br>
     *
     * @param boid
     *            boid
     * @param formId
     *            表单
     * @return
     */
    private long getCurrentHisId(long boid, String formId) {
        // 1.根据boid => 来源版本id
        HRBaseServiceHelper currentPageHelper = new HRBaseServiceHelper(formId);
        QFilter qFilter = new QFilter("id", "=", boid);
        DynamicObject boDy = currentPageHelper.queryOriginalOne("sourcevid", qFilter);
        // First lookup: the base record's sourcevid; base record 100 with sourcevid 205 gives 205.
        long sourceId = boDy.getLong("sourcevid");
        // 2.根据来源版本id => 版本id
        QFilter versionQFilter = new QFilter("id", "=", sourceId);
        DynamicObject currentPageDy = currentPageHelper.queryOriginalOne("id", versionQFilter);
        // Second lookup by that id returns the same id when the record exists, so the example
        // above yields 205.
        return currentPageDy.getLong("id");
    }
}
