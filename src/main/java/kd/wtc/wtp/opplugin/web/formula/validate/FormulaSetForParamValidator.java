/*
 * Rejects formula settings that reference constant parameters whose enable flag is "0", which the
 * class comment treats as disabled. The disabled parameters are queried once per validate call.
 * Their ids are then matched against the constant-parameter tokens found in each entity's two
 * dependency strings. Any match adds one fatal message per entity, listing the names of the
 * matched parameters.
 */
package kd.wtc.wtp.opplugin.web.formula.validate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;

/**
 * Description:公式设置引用了禁用状态的常量参数时的校验器
 */
public class FormulaSetForParamValidator extends AbstractValidator {
    /**
     * Shared by every instance and bound to the constant-parameter entity. It carries no per-call
     * state.
     */
    private final static HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_constparam");


    @Override
    public void validate() {
        QFilter filter = new QFilter("enable", "=", "0");
        // 所有禁用状态的常量参数集合
        DynamicObject[] disabledParams = helper.query("id,name", new QFilter[]{filter});
        // With no disabled parameters nothing can fail, so the per-entity loop is skipped
        // entirely.
        if (disabledParams == null || disabledParams.length == 0) {
            return;
        }
        // Maps id to name for the disabled parameters. If an id repeats, the later row's name is
        // kept.
        Map<String/*id*/, String/*name*/> disabledParamNameById = Arrays.stream(disabledParams).collect(Collectors.toMap(dy -> dy.getString("id"), dy -> dy.getString("name"), (e1, e2) -> e2));

        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject entity = dataEntity.getDataEntity();
            String dependentCalItem = entity.getString("dependentcalitem");
            String dependentCalItemForFunc = entity.getString("dependentcalitemforfunc");
            // Entities with neither dependency string are skipped.
            if (WTCStringUtils.isEmpty(dependentCalItem) && WTCStringUtils.isEmpty(dependentCalItemForFunc)) {
                continue;
            }
            // If only one string is set, the other becomes "null" in the concatenation, a token
            // that never holds the marker and so is dropped below.
            String allDependentCalItem = dependentCalItem + "," + dependentCalItemForFunc;
            // This is a quick substring test before splitting. Strings with no constant-parameter
            // reference stop here.
            if (!allDependentCalItem.contains("FM$B$wtbd_constparam$")) {
                continue;
            }
            String[] strArr = allDependentCalItem.split(",");
            // 输入值引用了所有常量参数id的集合
            Set<String> constParamIdSet = Arrays.stream(strArr).filter(str -> str.contains("FM$B$wtbd_constparam$")).map(str -> str.replace("FM$B$wtbd_constparam$", "")).collect(Collectors.toSet());
            if (CollectionUtils.isEmpty(constParamIdSet)) {
                continue;
            }
            Set<String> disabledParamIds = disabledParamNameById.keySet();
            // 引用的常量参数中处于禁用状态的id集合
            Set<String> disabledConstParamId = constParamIdSet.stream().filter(disabledParamIds::contains).collect(Collectors.toSet());
            if (CollectionUtils.isEmpty(disabledConstParamId)) {
                continue;
            }
            List<String> list = new ArrayList<>(2);
            // Ids become display names for the message.
            disabledConstParamId.forEach(paramID -> list.add(disabledParamNameById.get(paramID)));
            // The error is fatal, and the names appear in list form such as "[A, B]", in set
            // iteration order.
            addFatalErrorMessage(dataEntity,
                    ResManager.loadKDString("常量参数{0}是禁用状态，不可使用，请修改。","FormulaSetForParamValidator_01", "wtc-wtp-opplugin",list.toString()));
        }
    }
}
