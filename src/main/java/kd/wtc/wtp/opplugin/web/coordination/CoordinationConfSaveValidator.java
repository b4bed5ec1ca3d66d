/*
 * Validates coordination configuration records on save, submit and enable. On save or submit, each
 * record is checked for its apply-org row count and for enabled stored records that share its
 * message subscriber and one of its apply orgs. It is also checked for rule results, read from the
 * operation's variables, that fall outside the orgs' base-data usable range; records with the
 * confirm-entry subscriber must also have rule results for four specific types. On enable, records
 * not yet enabled are checked against stored enabled records and against each other within the
 * same batch. Two fields carry the heading flag and the tip counter across the rule types of one
 * record.
 */
package kd.wtc.wtp.opplugin.web.coordination;

import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.ext.hr.ruleengine.infos.RuleResultInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.common.kdstring.CoordinationKDString;
import kd.wtc.wtp.enums.coordination.CoordinationConfTypeEnums;
import kd.wtc.wtp.enums.coordination.SubscribeEnum;

/**
 * 协同设置保存校验器
 */
public class CoordinationConfSaveValidator extends AbstractValidator {

    /**
     * True until the heading tip for unusable rule results has been added for the current record;
     * getScheduleWithoutOrgTips clears it after the first such tip, and validate sets it back to
     * true for each record on save or submit.
     */
    boolean headerPending = true;
    /**
     * Running number for the unusable-result tips of one record, continuing across rule types; for
     * example, two unusable ids under one type and one under the next give tips 1, 2 and 3.
     */
    int tipIndex = 1;

    @Override
    public void validate() {
        String operateKey = getOperateKey();
        // 保存校验
        if ("save".equals(operateKey) || "submit".equals(operateKey)) {
            for (ExtendedDataEntity dataEntity : getDataEntities()) {

                // Rule-result checks for the confirm-entry subscriber run only when the
                // operation's variables hold a "list" key; the same variables are read for every
                // record in the batch.
                if (getOption().getVariables().containsKey("list")) {
                    entryValidate(dataEntity);
                }
                // 主单位是否维护分录
                headerPending = true;
                // Must be reset with headerPending before validatePlanWithOrg, otherwise numbering
                // continues from the previous entity's tips.
                tipIndex = 1;
                DynamicObject currentDy = dataEntity.getDataEntity();
                DynamicObjectCollection applyOrgEntryDys = currentDy.getDynamicObjectCollection("applyentryentity");
                // A record needs between 1 and 100 apply-org rows; an empty table and a table with
                // 101 rows each give an error, but the later checks still run.
                if (applyOrgEntryDys.size() == 0) {
                    this.addErrorMessage(dataEntity, CoordinationKDString.applyOrgEntryIsNotEmpty());
                } else if (applyOrgEntryDys.size() > 100) {
                    this.addErrorMessage(dataEntity, CoordinationKDString.applyOrgEntryQuantityLimit());
                }
                //主单位与消息订阅者唯一性校验
                orgAndMsgSubscriberUniqueValidate(dataEntity);
                // 校验策略规则结果是否在组织可用范围内
                validatePlanWithOrg(dataEntity);
            }

            // 启用校验
        } else if ("enable".equals(operateKey)) {
            for (ExtendedDataEntity dataEntity : getDataEntities()) {

                // Records whose enable value is already "1" are skipped, so only records being
                // switched on are checked for conflicts.
                if (!"1".equals(dataEntity.getDataEntity().get("enable"))) {
                    //主单位与消息订阅者唯一性校验
                    orgAndMsgSubscriberUniqueValidate(dataEntity);

                    // 多选行提示
                    multiSelectedRowCheck(dataEntity);
                }

            }
        }
    }

    /**
     * 多选时，行内容冲突提示
     *
     * @param dataEntity
     */
    public void multiSelectedRowCheck(ExtendedDataEntity dataEntity) {
        DynamicObject dy = dataEntity.getDataEntity();

        List<Long> applyOrgIds = dy.getDynamicObjectCollection("applyentryentity").stream().map(
                entryDy -> WTCDynamicObjectUtils.getBaseDataId(entryDy, "applyorg")).collect(Collectors.toList());
        // The subscriber and primary key are compared as ids against the other records of the same
        // batch.
        long msgSubscriberId = WTCDynamicObjectUtils.getBaseDataId(dy, "msgsubscriber.id");
        long pkValue = WTCDynamicObjectUtils.getBaseDataId(dy, "id");

        // Keeps the other records of this batch (different id) that are not yet enabled, have the
        // same subscriber and share at least one apply org; for example, A with orgs 1 and 2 and B
        // with orgs 2 and 3 match each other, so both records get an error naming org 2.
        List<DynamicObject> repeatDataList = Arrays.stream(dataEntities)
                .filter(extendedDataEntity -> pkValue != WTCDynamicObjectUtils.getBaseDataId(extendedDataEntity.getDataEntity(), "id"))
                .filter(extendedDataEntity -> !"1".equals(extendedDataEntity.getDataEntity().getString("enable")))
                .filter(extendedDataEntity -> msgSubscriberId == WTCDynamicObjectUtils.getBaseDataId(extendedDataEntity.getDataEntity(), "msgsubscriber.id"))
                .filter(extendedDataEntity -> {
                    List<Long> otherApplyOrgIds = extendedDataEntity.getDataEntity().getDynamicObjectCollection("applyentryentity")
                            .stream().map(entryDy -> WTCDynamicObjectUtils.getBaseDataId(entryDy, "applyorg"))
                            .collect(Collectors.toList());

                    return otherApplyOrgIds.stream().anyMatch(applyOrgIds::contains);
                })
                .map(ExtendedDataEntity::getDataEntity)
                .collect(Collectors.toList());

        for (DynamicObject repeatDataDy : repeatDataList) {
            genExistsConfTips(dataEntity, applyOrgIds, repeatDataDy);
        }
    }

    /**
     * 生成重复配置信息提示
     *
     * @param dataEntity
     * @param applyOrgIds   当前要启用单据的应用组织id
     * @param repeatDataDy
     */
    public void genExistsConfTips(ExtendedDataEntity dataEntity, List<Long> applyOrgIds, DynamicObject repeatDataDy) {
        DynamicObjectCollection entryDys = repeatDataDy.getDynamicObjectCollection("applyentryentity");
        // Only the repeat record's rows whose org is among the given ids are named, so the tip
        // lists just the overlapping orgs, joined with a closing quote, a comma and an opening
        // quote, along with the repeat record's number.
        List<String> orgNameList = entryDys.stream()
                .filter(entryDy -> applyOrgIds.contains(WTCDynamicObjectUtils.getBaseDataId(entryDy, "applyorg")))
                .map(dy -> dy.getString("applyorg.name")).collect(Collectors.toList());
        String orgNameStr = WTCStringUtils.join(orgNameList, "”，“");
        this.addErrorMessage(dataEntity, CoordinationKDString.existsConfTips(orgNameStr, repeatDataDy.getString("number")));
    }

    /**
     * 确认入项增加策略校验
     * @param dataEntity
     */
    private void entryValidate(ExtendedDataEntity dataEntity) {
        String msgSubscriberNumber = dataEntity.getDataEntity().getString("msgsubscriber.number");
        // Only records whose subscriber number equals the confirm-entry code need these rule
        // results.
        if (!SubscribeEnum.CONFIRM_ENTRY.getCode().equals(msgSubscriberNumber)) {
            return;
        }
        Map<String, String> variables = this.getOption().getVariables();
        for (CoordinationConfTypeEnums value : CoordinationConfTypeEnums.values()) {
            if (CoordinationConfTypeEnums.EMPGROUP == value || CoordinationConfTypeEnums.DEPENDENC == value ||
                    CoordinationConfTypeEnums.WORKPLACE == value || CoordinationConfTypeEnums.ATTTAG == value) {
                String code = value.getCode();
                // A missing key and an empty value both count as unset, giving one error per unset
                // type.
                if (!variables.containsKey(code) || HRStringUtils.isEmpty(variables.get(code))) {
                    String errMsg = String.format(
                            ResManager.loadKDString("请设置%s的规则结果。",
                                    "CoordinationConfSaveValidator_1",
                                    "wtc-wtp-opplugin",new Object[0]),
                            value.getName());
                    this.addErrorMessage(dataEntity,errMsg);
                }
            }
        }
    }

    /**
     * 主单位与消息订阅者唯一性校验
     *
     * @param dataEntity
     */
    private void orgAndMsgSubscriberUniqueValidate(ExtendedDataEntity dataEntity) {

        DynamicObject currentDy = dataEntity.getDataEntity();

        // 应用组织id
        DynamicObjectCollection applyOrgDys = currentDy.getDynamicObjectCollection("applyentryentity");
        List<Long> applyOrgIds = applyOrgDys.stream()
                .map(entryDy -> WTCDynamicObjectUtils.getBaseDataId(entryDy, "applyorg"))
                .collect(Collectors.toList());

        // 主单位和消息订阅者包含
        QFilter qFilter = new QFilter("applyentryentity.applyorg", "in", applyOrgIds);
        qFilter.and(new QFilter("msgsubscriber", "=", currentDy.getLong("msgsubscriber.id")));
        qFilter.and(new QFilter("id", "!=", currentDy.getPkValue()));
        qFilter.and(new QFilter("enable", "=", "1"));
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_coordinationconf");
        DynamicObject[] existsApplyOrgDys = helper.loadDynamicObjectArray(new QFilter[]{qFilter});

        for (DynamicObject existsApplyOrgDy : existsApplyOrgDys) {
            genExistsConfTips(dataEntity, applyOrgIds, existsApplyOrgDy);
        }
    }




    /**
     * 校验策略规则结果是否在组织的基础数据可用范围内
     *
     * @param dataEntity
     */
    private void validatePlanWithOrg(ExtendedDataEntity dataEntity) {
        // Every rule type is visited, but only types marked as control strategies are checked.
        for (int i = 0; i < CoordinationConfTypeEnums.values().length; i++) {
            CoordinationConfTypeEnums value = CoordinationConfTypeEnums.values()[i];
            if (value.isCtrlStrategy()){
                String ruleData = this.getOption().getVariables().get(value.getCode());
                // Types whose variable parses to an empty map, or that have no page id, are
                // skipped.
                Map<String,Object> policyMap = (Map<String,Object>) JSONArray.parseObject(ruleData, Map.class);
                if (WTCCollections.isEmpty(policyMap)){
                    continue;
                }
                String pageId = value.getPageId();
                if (HRStringUtils.isEmpty(pageId)){
                    continue;
                }
                Set<Long> resultValueIds = Sets.newHashSetWithExpectedSize(10);
                String ruleJson = this.getOption().getVariables().get(value.getCode());
                if (HRStringUtils.isNotEmpty(ruleJson)) {
                    // Ids are gathered from the main rule's "results" and from each "filterresult"
                    // in "entryrulelist"; the set removes duplicates, and a result value that is
                    // not a number makes Long.valueOf throw.
                    Map<String, Object> ruleMap = SerializationUtils.fromJsonString(ruleJson, Map.class);
                    // 主规则结果
                    Object resultsObject = ruleMap.get("results");
                    if (resultsObject != null) {
                        RuleResultInfo ruleResultInfo = SerializationUtils.fromJsonString(String.valueOf(resultsObject),
                                RuleResultInfo.class);
                        resultValueIds.addAll(ruleResultInfo.getResultList().stream().map(info -> Long.valueOf(info.getValue())).collect(Collectors.toSet()));
                    }
                    // 分录规则
                    Object entryRuleListObject = ruleMap.get("entryrulelist");
                    if (entryRuleListObject != null){
                        List<Map<String, Object>> entryRuleList = (List<Map<String, Object>>) entryRuleListObject;
                        for (Map<String, Object> entryRuleMap : entryRuleList) {
                            Object filterResultObject = entryRuleMap.get("filterresult");
                            if (filterResultObject != null){
                                RuleResultInfo filterResultInfo = SerializationUtils.fromJsonString(String.valueOf(filterResultObject),
                                        RuleResultInfo.class);
                                resultValueIds.addAll(filterResultInfo.getResultList().stream().map(info -> Long.valueOf(info.getValue())).collect(Collectors.toSet()));
                            }
                        }
                    }
                }

                if (!WTCCollections.isEmpty(resultValueIds)){
                    getScheduleWithoutOrgTips(dataEntity, value, resultValueIds);
                }
            }
        }
    }


    /**
     * 给出规则结果不在组织可用范围内的提示
     *
     * @param dataEntity
     */
    private void getScheduleWithoutOrgTips(ExtendedDataEntity dataEntity, CoordinationConfTypeEnums typeEnum, Set<Long> resultValueIds) {
        // The apply orgs are read again from the record, so the check reflects the current entry
        // rows.
        DynamicObject currentDy = dataEntity.getDataEntity();
        // 应用组织
        List<Long> applyOrgIds = currentDy.getDynamicObjectCollection("applyentryentity").stream()
                .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "applyorg"))
                .collect(Collectors.toList());
        // 业务组织
        long createOrgId = WTCDynamicObjectUtils.getBaseDataId(currentDy, "org");
        String pageId = typeEnum.getPageId();
        if (HRStringUtils.isEmpty(pageId)){
            return;
        }
        // ANDs the usable-range filter of the record's org with that of each apply org, so an id
        // counts as usable only when every one of these orgs may use it.
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter(pageId, createOrgId);
        applyOrgIds.forEach(applyOrgId -> baseDataFilter.and(BaseDataServiceHelper.getBaseDataFilter(pageId, applyOrgId)));
        HRBaseServiceHelper helper = new HRBaseServiceHelper(pageId);
        Set<Long> idSet = Sets.newHashSetWithExpectedSize(16);
        Set<Long> noPassIdSet = Sets.newHashSetWithExpectedSize(16);
        if (baseDataFilter != null) {
            DynamicObject[] usableDys = helper.queryOriginalArray("id", new QFilter[]{baseDataFilter});
            if (usableDys != null) {
                idSet.addAll(Arrays.stream(usableDys).map(dy -> dy.getLong("id")).collect(Collectors.toSet()));
                // Result ids that the usable query did not return are the ones outside the range.
                noPassIdSet.addAll(resultValueIds.stream().filter(currentId -> !idSet.contains(currentId)).collect(Collectors.toSet()));
            }
        }

        // Looks up the name and number of each unusable id to word its tip.
        DynamicObject[] notPassDys = helper.queryOriginalArray("name, number", new QFilter[]{new QFilter("id", "in", noPassIdSet)});

        for (DynamicObject notPassDy : notPassDys) {
            // The heading is added once per record, before its first numbered tip.
            if (headerPending){
                this.addErrorMessage(dataEntity, CoordinationKDString.hasNotApplyOrgPermTips());
                headerPending = false;
            }
            this.addErrorMessage(dataEntity,
                    CoordinationKDString.hasNotCreateOrgPermTips(String.valueOf(tipIndex), typeEnum.getName(), notPassDy.getString("name"), notPassDy.getString("number")));
            tipIndex++;
        }

    }

}
