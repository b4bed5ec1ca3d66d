/*
 * Checks each attendance period's entry rows before save. Every row needs start, end, attribution
 * rule, year and month, and then names and codes must be unique and codes well formed. If all rows
 * are complete, whole-collection checks follow for date order, overlapping ranges, repeated year
 * and month, and attribution rules, each raising a fatal error. handleBoName is then applied to
 * the rows. Each period is checked on its own, so one failing period does not stop the rest.
 */
package kd.wtc.wtp.opplugin.web.attperiod.validator;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.attperiod.AttPeriodService;

/**
 * 考勤期间保存校验
 *
 */
public class AttPeriodValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        Arrays.stream(dataEntities).forEach(data->{
            DynamicObject dynamicObject = data.getDataEntity();
            // 期间编码
            String attPeriodCode = dynamicObject.getString("number");
            // 期间日期校验是否通过
            boolean datesValid ;
            // 考勤期间集合
            DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("attperiodentry");
            // An empty entry list is reported but not returned from, so the collection-wide checks
            // below still run on zero rows.
            if (dynamicObjectCollection.isEmpty()) {
                // 请按要求填写“考勤期间”。
                addErrorMessage(data,ResManager.loadKDString("请按要求填写“考勤期间”。","AttPeriodValidator_0","wtc-wtp-opplugin",new Object[0]));
            }
            // 如果有重名的期间名称
            Map<String,Long> nameMap = new HashMap<>(dynamicObjectCollection.size());
            // 如果有重名的期间编码
            Map<String,Long> codeMap = new HashMap<>(dynamicObjectCollection.size());
            for (DynamicObject dynamic : dynamicObjectCollection) {
                Date beginDate = dynamic.getDate("begindate");
                Date endDate = dynamic.getDate("enddate");
                Object mhsa = dynamic.get("mhsa");
                String ascriptionMonth = dynamic.getString("ascriptionmonth");
                String ascriptionYear = dynamic.getString("ascriptionyear");
                if (!(beginDate == null || endDate == null || mhsa == null || ascriptionMonth == null || ascriptionYear == null)) {
                    String periodName = dynamic.getString("periodname");
                    String periodCode = dynamic.getString("periodcode");
                    Long seq = dynamic.getLong("seq");
                    // Each tag is true when the service reports the value as a duplicate against
                    // this period's map.
                    boolean nameTag = AttPeriodService.validateDuplicateNameOrCode(dynamic,"periodname",nameMap);
                    boolean codeTag = AttPeriodService.validateDuplicateNameOrCode(dynamic,"periodcode",codeMap);
                    boolean codeFormat = AttPeriodService.validateCodeOrName(periodCode);
                    if (nameTag) {
                        // Reads the seq the map holds for this name for the message, then puts the
                        // current seq, so a later repeat of the name is paired with this row
                        // rather than an earlier one.
                        Long previousSeq = nameMap.get(periodName);
                        nameMap.put(periodName,seq);
                        // %1$s：考勤期间第%2$s,%3$s行期间名称重复"%4$s"。= {0}：考勤期间第{1},{2}行期间名称重复"{3}"。
                        String content = String.format(ResManager.loadKDString("%1$s：考勤期间第%2$s,%3$s行期间名称重复\"%4$s\"。","AttPeriodValidator_7","wtc-wtp-opplugin",new Object[0]),attPeriodCode,previousSeq,seq,periodName);
                        addErrorMessage(data,content);
                    }

                    if (codeTag) {
                            Long previousSeq = codeMap.get(periodCode);
                            codeMap.put(periodCode,seq);
                            // %1$s：考勤期间第%2$s,%3$s行期间编码重复"%4$s"。=  {0}：考勤期间第{1},{2}行期间编码重复"{3}"。
                            String content = String.format(ResManager.loadKDString("%1$s：考勤期间第%2$s,%3$s行期间编码重复\"%4$s\"。","AttPeriodValidator_8","wtc-wtp-opplugin",new Object[0]),attPeriodCode,previousSeq,seq,periodCode);
                            addErrorMessage(data,content);
                    }

                    // 第{0}行
                    String seqStr=ResManager.loadKDString("第%s行","AttPeriodValidator_4","wtc-wtp-opplugin",new Object[]{seq});
                    if(!codeFormat){
                        // {0}“期间编码”仅支持英文大小写、数字及包括“@#$%^&*[]-_.”在内的特殊字符。
                        addErrorMessage(data,ResManager.loadKDString("%s“期间编码”仅支持英文大小写、数字及包括“@#$%%^&*[]-_.”在内的特殊字符。","AttPeriodValidator_9","wtc-wtp-opplugin",new Object[]{seqStr}));
                    }
                } else {
                    // 请按要求填写“开始日期”、“结束日期”、“日期归属规则”、“所属年份”、“所属月份”。
                    addErrorMessage(data,ResManager.loadKDString("请按要求填写“开始日期”、“结束日期”、“日期归属规则”、“所属年份”、“所属月份”。","AttPeriodValidator_1","wtc-wtp-opplugin",new Object[0]));
                    // Returning from the lambda drops the remaining rows and every check below for
                    // this period only; other periods are still validated.
                    return;
                }
            }

            // Reached only when every row passed the completeness check, so no begin or end date
            // here is null.
            datesValid = AttPeriodService.validateDate(dynamicObjectCollection);
            if (!datesValid) {
                // 请重新填写,期间结束日期应晚于或等于开始日期。
                addFatalErrorMessage(data,ResManager.loadKDString("请重新填写,期间结束日期应晚于或等于开始日期。","AttPeriodValidator_6","wtc-wtp-opplugin",new Object[0]));
            }

            // An overlap needs at least two rows, so a single-row period skips this check.
            if(dynamicObjectCollection.size()>1){
                String errorStatus = AttPeriodService.calculateDateConflict(dynamicObjectCollection);
                if(null != errorStatus){
                    addFatalErrorMessage(data,errorStatus);
                }
            }

            // 校验年+月维度重复
            String yearMonthError = AttPeriodService.checkYearMonthExist(dynamicObjectCollection);
            if (StringUtils.isNotEmpty(yearMonthError)) {
                addFatalErrorMessage(data, yearMonthError);
            }
            String errorStatus = AttPeriodService.checkDateAttributionRules(dynamicObjectCollection);
            if(StringUtils.isNotEmpty(errorStatus)){
                addFatalErrorMessage(data, errorStatus);
            }
            // Applied last, after all checks, whether or not errors were added above.
            AttPeriodService.handleBoName(dynamicObjectCollection);
        });
    }
}
