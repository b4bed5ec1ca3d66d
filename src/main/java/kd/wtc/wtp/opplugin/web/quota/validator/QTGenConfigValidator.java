/*
 * Validates quota generation configuration records entry by entry. For every entry it first
 * reports attendance-item properties that point to the same item, with the entry seq in the
 * message. Then, unless the generation type is "A", it checks that no later entry uses the same
 * attendance item under an equivalent scenario condition. Conditions are stored as JSON and parsed
 * into rule condition info; splitCondition normalises them into a list of or-groups, each a
 * sorted, de-duplicated list of condition texts, so conditions that differ only in order or
 * repetition compare as equal. A bracketed sub-expression that still holds more than one or-group
 * is folded into one JSON token inside its group.
 */
package kd.wtc.wtp.opplugin.web.quota.validator;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.personfilter.enums.RuleOperatorEnum;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.ex.ExConditionFilterService;
import kd.wtc.wtp.enums.quota.QTAttItemDescEnum;

/**
 * Description: 假期定额生成配置基础資料校验器
 *
 */
public class QTGenConfigValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        //检查当前编码的分录项目一致性
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for(ExtendedDataEntity dataEntity : dataEntities){
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            String genType = dynamicObject.getString("qttype.gentype");
            String number = dynamicObject.getString("number");
            DynamicObjectCollection entryDys = dataEntity.getDataEntity().getDynamicObjectCollection("entryentity");
            for (DynamicObject entryDy : entryDys) {
                int seq = entryDy.getInt("seq");
                this.checkAttitemEqual(entryDy, genType, dataEntity, number, seq);

                //结果项目、授予项目不能同时存在同一场景条件
                String conditionStr = entryDy.getString("conditionfilter");
                Long attitemId = entryDy.getLong("attitem.id");
                // Type "A" entries only get the item-equality check; the scenario-condition check
                // below applies to every other generation type.
                if("A".equals(genType)){
                    continue;
                }
                boolean isEmpty = StringUtils.isEmpty(conditionStr);

                //判断相同项目之间的场景条件是否一致，如果一致，则需要抛出异常
                boolean isUnique = isConditionAndAttitemUnique(entryDys, isEmpty, conditionStr, attitemId, seq);
                if(!isUnique){
                    String param = "";
                    // The message shows the unlimited-scenario text for an empty condition, and
                    // otherwise the readable form of the stored condition built by the condition
                    // filter service.
                    if(StringUtils.isEmpty(conditionStr)){
                        param = ExConditionFilterService.getUnLimitStr();
                    }else{
                        param = ExConditionFilterService.getStrOfSettingCondition(conditionStr);
                    }

                    String msg = ResManager.loadKDString("编码{0}的定额生成配置下，场景条件：当前场景条件下{1}，{2}已存在相同的计算规则，请更换动态生成的考勤项目或修改场景条件。",
                            "QTGenConfigValidator_1",
                            "wtc-wtp-opplugin",
                            new Object[]{number, param, entryDy.getString("attitem.name")});
                    this.addErrorMessage(dataEntity, msg);
                }
            }
        }
    }

    /**
     * enjoyattitem, usableattitem and resultattitem are always compared, and maxattitem joins them
     * only for generation type "B". Properties sharing an item id form one group, and every group
     * of two or more gives one error for this entry.
     */
    private void checkAttitemEqual(DynamicObject dynamicObject, String genType, ExtendedDataEntity dataEntity, String number, int seq) {
        List<String> pros = new ArrayList<>();
        pros.add("enjoyattitem");
        pros.add("usableattitem");
        pros.add("resultattitem");
        if("B".equals(genType)){
            pros.add("maxattitem");
        }

        //属性对应的中文描述在同一个考勤项目需分组
        Map<Long, List<String>> map = Maps.newHashMapWithExpectedSize(pros.size());

        for(String str : pros) {
            String pro = new StringBuilder().append(str).append(".").append("id").toString();
            Long itemId = dynamicObject.getLong(pro);
            List<String> proList = null != map.get(itemId) ? map.get(itemId) : new ArrayList<>();

            String msg = WTCSymbolMultiLanguageUtil.getOpenQuotaSymbol() + QTAttItemDescEnum.getEnumDesc(str)
                    + WTCSymbolMultiLanguageUtil.getCloseQuotaSymbol();

            proList.add(msg);
            map.put(itemId, proList);
        }

        for(Map.Entry<Long, List<String>> entry : map.entrySet()) {
            if(entry.getValue().size() >1) {
                String itemMsg = String.join(WTCSymbolMultiLanguageUtil.getCaesuraSymbol(), entry.getValue());
                String msg=ResManager.loadKDString("编码{0}的定额生成配置，其中分录#{1}，{2}不能为同一个考勤项目。",
                        "QTGenConfigValidator_0",
                        "wtc-wtp-opplugin",
                        new Object[]{number, seq, itemMsg});

                this.addErrorMessage(dataEntity, msg);
            }
        }
    }

    /**
     * 判断相同项目之间的场景条件是否一致，如果一致，则需要抛出异常
     * @param dynamicObjects 分录值
     * @param emptyJudge 当前分录场景条件是否为空
     * @param conditionFilter 当前分录场景条件
     * @param newAttitemId 当前分录考勤项目
     * @param seq 当前分录序号
     * @return 与后续分录不存在相同项目和场景条件时返回true
     */
    private boolean isConditionAndAttitemUnique(DynamicObjectCollection dynamicObjects, boolean emptyJudge, String conditionFilter, Long newAttitemId, int seq) {
        if(CollectionUtils.isEmpty(dynamicObjects)){
            return true;
        }

        List<List<String>> newConditionStr = splitCondition(conditionFilter);
        for(DynamicObject dy : dynamicObjects){
            Long otherSeq = dy.getLong("seq");
            // Entries with a seq at or below the current one are skipped, because those entries
            // have already compared themselves against this one.
            if(otherSeq <= seq){
                continue;
            }
            //判断场景条件
            Long attitemId = dy.getLong("attitem.id");
            if(!attitemId.equals(newAttitemId)){
                continue;
            }
            String conditionStr = dy.getString("conditionfilter");
            // 配置条件为空，此种情况表示计算方式和适用场景项目相同
            if(StringUtils.isEmpty(conditionStr) && emptyJudge){
                return false;
            }

            // An empty current condition never equals a non-empty later one. The reverse case
            // falls through: an empty later condition splits to an empty list, which matches only
            // when the current condition also yields no groups.
            if(emptyJudge){
                continue;
            }
            List<List<String>> oldConditionStr = splitCondition(conditionStr);
            // 两个集合嵌套的字符串是否都相同（无需关注数据顺序，但是要保证数据唯一），如果相同则不再进行判断，返回false，如果不同，则返回true
            if(newConditionStr.size() != oldConditionStr.size()){
                continue;
            }
            boolean isEqual = true;
            for(List<String> strs : newConditionStr){
                isEqual = isEqualCondition(strs, oldConditionStr);
                if(!isEqual){
                    break;
                }
            }
            if(isEqual){
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true as soon as one group of oldConditionStr has the same size as strs and contains
     * each of its strings. It returns false when no group matches, and true when oldConditionStr
     * is empty. Example: strs [x, y] against [[z], [x, y]] fails the first group by size and
     * matches the second.
     */
    private boolean isEqualCondition(List<String> strs, List<List<String>> oldConditionStr) {
        boolean isEqual = true;
        for(List<String> oldStrs : oldConditionStr){
            isEqual = true;
            if(oldStrs.size() != strs.size()){
                isEqual = false;
                continue;
            }

            for(String str : strs){
                if(!oldStrs.contains(str)){
                    isEqual = false;
                    break;
                }
            }
            if(isEqual){
                return isEqual;
            }
        }
        return isEqual;
    }

    /**
     * 拆分场景条件并对条件分组排序、去重(考虑到(A&B)or(B&A)这种情况)
     * @param conditionFilter 场景条件
     * @return 按or拆分的条件分组
     */
    private List<List<String>> splitCondition(String conditionFilter) {
        List<List<String>> expressList = new ArrayList<>();
        if (HRStringUtils.isEmpty(conditionFilter)) {
            return expressList;
        }
        RuleConditionInfo ruleConditionInfo = WTCSerializationUtils.fromJsonString(conditionFilter, RuleConditionInfo.class);

        List<ConditionInfo> conditionList = ruleConditionInfo.getConditionList();
        //fail fast
        if (conditionList == null || conditionList.isEmpty()) {
            return expressList;
        }

        // Each condition becomes a text keyed by its name: param plus operator, plus the quoted
        // display value unless the operator is is-null or is-not-null. Equal conditions therefore
        // produce equal strings whatever their names.
        Map<String, String> map = Maps.newHashMapWithExpectedSize(conditionList.size());
        for (ConditionInfo dto : conditionList) {
            String param = dto.getParam();
            String operator = dto.getOperators();
            String quotedValue = " \"" + dto.getDisplayValue() + "\"";
            String str = "";
            if (RuleOperatorEnum.IS_NULL.getValue().equals(dto.getOperators()) || //就是空 or 不就是空的
                    RuleOperatorEnum.IS_NOT_NULL.getValue().equals(dto.getOperators())) {
                str = param + operator;
            } else {
                str = param + operator + quotedValue;
            }
            map.put(dto.getName(), str);
        }

        // 遍历失败, fail fast
        if (map.isEmpty()) {
            return expressList;
        }

        // 组装条件
        List<ConditionExpressInfo> expressInfos = ruleConditionInfo.getConditionExpressList();
        // expressList starts with one empty group. The logical on each expression joins it to the
        // next one, so "or" closes the current group and opens a new one. Example: a with "and", b
        // with "or", then c gives [[a, b], [c]].
        expressList.add(new ArrayList<String>());
        List<List<String>> bracketList = new ArrayList<>();
        boolean isBracket = false;
        //循环整理条件
        for (ConditionExpressInfo expressInfo : expressInfos){

            // 是否是右括号
            boolean isCloseBracket = false;

            // A left bracket starts a fresh bracket list. isBracket stays true for the following
            // expressions until one carries a right bracket, and isCloseBracket is true only on
            // that closing expression.
            if(expressInfo.getLeftBracket() != null && "(".equals(expressInfo.getLeftBracket().trim())) {
                bracketList = new ArrayList<>();
                bracketList.add(new ArrayList<String>());
                isBracket = true;
            }

            if(expressInfo.getRightBracket() != null && ")".equals(expressInfo.getRightBracket().trim())) {
                isCloseBracket = true;
                isBracket = false;
            }
            if(expressInfo.getLogical() != null && "or".equals(expressInfo.getLogical().trim())){
                splitOrCondition(isBracket, isCloseBracket, bracketList, expressList, map.get(expressInfo.getName()));
            }else{
                splitAndCondition(isBracket, isCloseBracket, bracketList, expressList, map.get(expressInfo.getName()));
            }
        }
        //去重数据，避免出现这种情况：A+B+A,-->A+B
        expressList.forEach(list -> {
            // Sorting after distinct makes each group order-independent, so a+b+a and b+a both end
            // up as [a, b]. The same list objects are refilled, so expressList keeps them.
            List<String> conditionStrs = list.stream().distinct().sorted().collect(Collectors.toList());
            list.clear();
            list.addAll(conditionStrs);
        });
        // Identical or-groups are merged after the per-group dedup and sort, so A or A equals A,
        // and A+B or B+A equals A+B.
        expressList = expressList.stream().distinct().collect(Collectors.toList());
        return expressList;
    }

    /**
     * 针对and的拼接情况
     * @param isBracket 是否处于括号内
     * @param isCloseBracket 是否是右括号
     * @param bracketList 括号内的条件分组
     * @param expressList 条件分组
     * @param conditionStr 当前条件
     */
    private void splitAndCondition(boolean isBracket, boolean isCloseBracket, List<List<String>> bracketList, List<List<String>> expressList, String conditionStr) {
        // Inside brackets the condition joins the current bracket group; outside any bracket it
        // joins the current or-group of expressList.
        if(isBracket){
            bracketList.get(bracketList.size()-1).add(conditionStr);
        }else if(isCloseBracket){
            bracketList.get(bracketList.size()-1).add(conditionStr);
            if(bracketList.size() == 1){
                expressList.get(expressList.size()-1).addAll(bracketList.get(0));
            }else{
                //and 走这里
                Collections.sort(bracketList.get(bracketList.size()-1));
                //集合排序
                bracketList = bracketList.stream().sorted(Comparator.comparing(v -> v.get(0))).collect(Collectors.toList());

                for(List<String> list : bracketList){
                    //去重
                    List<String> conditionStrs = list.stream().distinct().collect(Collectors.toList());
                    list.clear();
                    list.addAll(conditionStrs);
                }
                bracketList = bracketList.stream().distinct().collect(Collectors.toList());
                // If de-duplication collapses the bracket to one group, its terms are merged into
                // the current or-group. Otherwise the whole bracket is serialised with fastjson
                // and added as one string, so a nested or stays a single comparable token.
                // Example: (a or b) and c gives one group holding c and the JSON text of
                // [[a],[b]].
                if(bracketList.size() == 1){
                    expressList.get(expressList.size()-1).addAll(bracketList.get(0));
                }else {
                    String str = JSON.toJSONString(bracketList);
                    expressList.get(expressList.size()-1).add(str);
                }
            }
        }else{
            expressList.get(expressList.size()-1).add(conditionStr);
        }
    }

    /**
     * 针对or的拼接情况
     * @param isBracket 是否处于括号内
     * @param isCloseBracket 是否是右括号
     * @param bracketList 括号内的条件分组
     * @param expressList 条件分组
     * @param conditionStr 当前条件
     */
    private void splitOrCondition(boolean isBracket, boolean isCloseBracket, List<List<String>> bracketList, List<List<String>> expressList, String conditionStr){
        List<String> newGroup = new ArrayList<>();
        // Inside brackets an or closes the current bracket group, sorts it and opens newGroup for
        // the next term, while the bracket stays open.
        if(isBracket == true){
            bracketList.get(bracketList.size()-1).add(conditionStr);
            Collections.sort(bracketList.get(bracketList.size()-1));
            bracketList.add(newGroup);
        }else if(isBracket == false && isCloseBracket == true){
            bracketList.get(bracketList.size()-1).add(conditionStr);
            if(bracketList.size() == 1){
                expressList.get(expressList.size()-1).addAll(bracketList.get(0));
                expressList.add(newGroup);
            }else{
                //or走这里
                Collections.sort(bracketList.get(bracketList.size()-1));
                bracketList = bracketList.stream().sorted(Comparator.comparing(v -> v.get(0))).collect(Collectors.toList());

                //集合排序
                bracketList = bracketList.stream().sorted(Comparator.comparing(v -> v.get(0))).collect(Collectors.toList());
                for(List<String> list : bracketList){
                    //去重
                    List<String> conditionStrs = list.stream().distinct().collect(Collectors.toList());
                    list.clear();
                    list.addAll(conditionStrs);
                }
                bracketList = bracketList.stream().distinct().collect(Collectors.toList());
                if(bracketList.size() == 1){
                    expressList.get(expressList.size()-1).addAll(bracketList.get(0));
                }else {
                    String str = JSON.toJSONString(bracketList);
                    expressList.get(expressList.size()-1).add(str);
                }
                expressList.add(newGroup);
            }
        }else{
            // Outside brackets the condition ends the current or-group, and newGroup becomes the
            // group that later conditions join.
            expressList.get(expressList.size()-1).add(conditionStr);
            expressList.add(newGroup);
        }
    }
}
