/*
 * Blocks saving a mobile scheme whose applicable admin orgs are already covered by another scheme.
 * Only entities with workspace "B" are checked. Each one needs at least one admin org row, and its
 * org ids are looked up through the shared helper to find the schemes that cover them.
 */
package kd.wtc.wtp.opplugin.web.teamhome;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtp.business.mobile.TeamHomeHelper;

/**
 * 移动门户方案校验类
 */
public class MobileSchemeSaveValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = getDataEntities();
        doValidate(dataEntities);
    }

    private void doValidate(ExtendedDataEntity[] dataEntities) {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            //显示团队报表
            String showTeam = dynamicObject.getString("workspace");
            if (HRStringUtils.equals("B", showTeam)) {
                DynamicObjectCollection entry = dynamicObject.getDynamicObjectCollection("adminorgentry");
                if (CollectionUtils.isEmpty(entry)){
                    addErrorMessage(dataEntity, ResManager.loadKDString("请添加至少一条适用范围数据。","MobileRuleRangeEdit_01", "wtc-wtp-opplugin", new Object[0]));
                    // The other entities in the batch are still checked.
                    continue;
                }
                // Collecting into a set drops repeated org ids before the query.
                Set<Long> adminOrgSet = entry.stream()
                        .map(ob -> ob.getLong("adminorgname.id")).collect(Collectors.toSet());

                DynamicObject[] dynamicObjects = TeamHomeHelper.queryTeamMobileSchemeByAdminOrgId(adminOrgSet, "id");
                // No matching scheme means there is no conflict.
                if (dynamicObjects == null || dynamicObjects.length < 1) continue;
                Long id = dynamicObject.getLong("id");
                // A conflict is two or more matches, or a single match that is not this entity.
                // For example, editing scheme 10 with result [10] passes, while [10, 12] fails and
                // reports the number of scheme 12.
                if(dynamicObjects.length >= 2 || dynamicObjects[0].getLong("id") != id){
                    //查出重复项
                    String number = getOtherSchemeNumber(dynamicObjects, id);
                    addErrorMessage(dataEntity,
                            ResManager.loadKDString("已存在适用范围重复的假勤门户方案，编码为{0}。",
                            "MobileRuleRangeEdit_02", "wtc-wtp-opplugin", new Object[]{number}));
                }
            }
        }
    }

    /**
     * Returns the number of the first non-null result whose id differs from the given id, or an
     * empty string when every result matches it.
     */
    private String getOtherSchemeNumber(DynamicObject[] dynamicObjects, Long id) {
        for (DynamicObject obj : dynamicObjects) {
            if (null != obj && id != obj.getLong("id")){
                return obj.getString("number");
            }
        }
        return "";
    }
}
