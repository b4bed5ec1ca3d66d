/*
 * Validates carry-down quota configuration records in two passes over the same batch of data
 * entities. The first pass requires the mode-dependent numeric fields of every record to be
 * greater than zero. The second pass requires, per record, that the attendance-item references
 * chosen by carry-down mode all differ. Neither pass stops early; each failure only adds an error
 * message to the entity being checked, so one record can collect several errors. Numeric failures
 * are reported with the field's localized display name, and item clashes with the record number
 * and the quoted descriptions of the clashing properties.
 */
package kd.wtc.wtp.opplugin.web.quota.validator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.enums.quota.QTAttItemDescEnum;

/**
 * Description: 假期定额结转配置基础資料校验器
 *
 */
public class QTCarryDownValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        //数值必录校验
        this.numberValueMustInputValidate();
        //检查当前编码下各属性不能为同一个考勤项目
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            String number = dynamicObject.getString("number");
            this.checkAttitemEqual(dynamicObject, dataEntity, number);
        }
    }

    /**
     * 数值必录校验
     */
    private void numberValueMustInputValidate() {
        for (ExtendedDataEntity extDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extDataEntity.getDataEntity();
            //当期过期失效，类型选择为可结转小时数、等值可结转天数，数值需大于0。
            String dpvDelay = dataEntity.getString("dpvdelay");
            // dpvdelay is checked for every record whatever its mode. The carry-down fields below
            // are checked only when cdmode is "B", and only cdvdelayvalue when it is "C", so any
            // other mode value skips them.
            if ("1".equals(dpvDelay)) {
                validateNumberFieldGT0(extDataEntity, dataEntity, "dpvdelayvalue");
            }
            //结转模式选否，结转模式无字段校验。
            String cdMode = dataEntity.getString("cdmode");
            if ("B".equals(cdMode)) {
                //结转起期失效，类型选择为可结转小时数、等值可结转天数，数值需大于0。
                String cdSDelay = dataEntity.getString("cdsdelay");
                if ("1".equals(cdSDelay)) {
                    validateNumberFieldGT0(extDataEntity, dataEntity, "cdsdelayvalue");
                }
                //结转止期失效，类型选择为可结转小时数、等值可结转天数时，数值需大于0。
                String cdEDelay = dataEntity.getString("cdedelay");
                if ("1".equals(cdEDelay)) {
                    validateNumberFieldGT0(extDataEntity, dataEntity, "cdedelayvalue");
                }
                //结转限制选择固定值，数值需大于0。
                String cdtype = dataEntity.getString("cdtype");
                if ("A".equals(cdtype)) {
                    validateNumberFieldGT0(extDataEntity, dataEntity, "cdvalue");
                }
            } else if ("C".equals(cdMode)) {
                //仅负数结转，结转自然年失效，类型选择为可结转小时数、等值可结转天数时，数值需大于0。
                String cdvDelay = dataEntity.getString("cdvdelay");
                if ("1".equals(cdvDelay)) {
                    validateNumberFieldGT0(extDataEntity, dataEntity, "cdvdelayvalue");
                }
            }
        }
    }

    /**
     * 校验数字字段值是否大于0
     *
     * @param extDataEntity 扩展实体
     * @param dataEntity    假期定额配置基础資料实体
     * @param numberField   要校验值的数字字段
     */
    private void validateNumberFieldGT0(ExtendedDataEntity extDataEntity, DynamicObject dataEntity, String numberField) {
        BigDecimal numberVal = dataEntity.getBigDecimal(numberField);
        // A null value and any value not above zero fail. For 0, ZERO.compareTo(0) is 0, and for
        // -1.5 it is 1; both are >= 0 and fail. For 0.5 it gives -1, which passes.
        if (numberVal == null || BigDecimal.ZERO.compareTo(numberVal) >= 0) {
            IDataEntityProperty field = dataEntity.getDataEntityType().getProperties().get(numberField);
            // When the field is not among the entity type's properties, the error is still
            // recorded but without the tip text.
            this.addErrorMessage(extDataEntity, field == null ? "" : getValueGT0Tip(field.getDisplayName().getLocaleValue()));
        }
    }

    /**
     * 获取值要大于0的校验提醒文
     *
     * @param fieldName 字段名
     * @return 校验提醒文
     */
    private String getValueGT0Tip(String fieldName) {
        return ResManager.loadKDString("“{0}”需大于0。"
                , "QTCarryDownValidator_1"
                , "wtc-wtp-opplugin"
                , new Object[]{fieldName});
    }

    /**
     * Always compares departduration and slmentattitem. Mode "A" adds pastduration, "B" adds
     * cdpastduration and cdduration, and any other mode, including a null one, adds only
     * cdduration.
     */
    private void checkAttitemEqual(DynamicObject dynamicObject, ExtendedDataEntity dataEntity, String number) {
        List<String> pros = new ArrayList<>();
        String cdMode = dynamicObject.getString("cdmode");
        pros.add("departduration");
        pros.add("slmentattitem");
        if("A".equals(cdMode)){
            pros.add("pastduration");
        }else if("B".equals(cdMode)){
            pros.add("cdpastduration");
            pros.add("cdduration");
        }else {
            pros.add("cdduration");
        }

        //属性对应的中文描述在同一个考勤项目需分组
        Map<Long, List<String>> map = Maps.newLinkedHashMapWithExpectedSize(pros.size());

        for(String str : pros) {
            String pro = new StringBuilder().append(str).append(".").append("id").toString();
            Long itemId = dynamicObject.getLong(pro);
            // Get-or-create: the first property with a given id starts a new list, which the put
            // below registers; for an existing list the put rewrites the same entry.
            List<String> proList = null != map.get(itemId) ? map.get(itemId) : new ArrayList<>();

            String msg = WTCSymbolMultiLanguageUtil.getOpenQuotaSymbol() + QTAttItemDescEnum.getEnumDesc(str)
                    + WTCSymbolMultiLanguageUtil.getCloseQuotaSymbol();

            proList.add(msg);
            map.put(itemId, proList);
        }

        for(Map.Entry<Long, List<String>> entry : map.entrySet()) {
            // Each id shared by two or more properties yields one error. For example, mode "B"
            // with cdpastduration and cdduration both set to item 100 gives one message naming
            // both, joined by the caesura symbol.
            if(entry.getValue().size() >1) {
                String itemMsg = String.join(WTCSymbolMultiLanguageUtil.getCaesuraSymbol(), entry.getValue());
                String msg=ResManager.loadKDString("编码{0}的定额结转配置，{1}不能为同一个考勤项目。",
                        "QTCarryDownValidator_0",
                        "wtc-wtp-opplugin",
                        new Object[]{number, itemMsg});

                this.addErrorMessage(dataEntity, msg);
            }
        }
    }
}
