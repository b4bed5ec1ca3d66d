/*
 * Checks the EXPORT item list of each formula setting against that setting's own attendance item.
 * The comma-separated export tokens are sorted into two groups: tokens equal to this record's
 * attitem token, and tokens that are not attitem tokens at all. The combination of the two decides
 * which of three errors, if any, is added. An empty export list is never checked.
 */
package kd.wtc.wtp.opplugin.web.formula.validate;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 公式设置界面校验处理器
 */
public class FormulaSetValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject entity = dataEntity.getDataEntity();
            // This id builds the exact token that counts as "own". For example, with id 7 the
            // token is "FM$B$wtbd_attitem$7".
            long attItemId = entity.getLong("attitem.id");

            String exportItem = entity.getString("exportitem");
            // Empty export strings pass without any check.
            if (StringUtils.isNotEmpty(exportItem)) {
                String[] arr = exportItem.split(",");

                // These are tokens that are this record's own attitem: the attitem prefix and its id.
                Set<String> resultItemUniqueCodeSet = Arrays.stream(arr)
                        .filter(str -> str.equals("FM$B$wtbd_attitem$" + attItemId))
                        .collect(Collectors.toSet());

                // Tokens naming other attitems fall in neither group, so they never cause an error
                // by themselves.
                Set<String> withoutResultItemUniqueCodeSet = Arrays.stream(arr)
                        .filter(str -> !str.contains("FM$B$wtbd_attitem$"))
                        .collect(Collectors.toSet());

                // Own attitem plus non-attitem tokens gets this message. With id 7,
                // "FM$B$wtbd_attitem$7,X" lands here.
                if (CollectionUtils.isNotEmpty(resultItemUniqueCodeSet) && CollectionUtils.isNotEmpty(withoutResultItemUniqueCodeSet)) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("EXPORT不支持输出非考勤项目计算元素以及结果项目。","FormulaSetValidator_1", "wtc-wtp-opplugin"));
                } else if (CollectionUtils.isNotEmpty(resultItemUniqueCodeSet) && CollectionUtils.isEmpty(withoutResultItemUniqueCodeSet)) {
                    // Only own-attitem tokens, plus possibly other attitems, gets this message.
                    // With id 7, "FM$B$wtbd_attitem$7,FM$B$wtbd_attitem$9" lands here.
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("EXPORT输出的考勤项目与RESULT输出的项目重复，请修改。","FormulaSetValidator_2", "wtc-wtp-opplugin"));
                } else if (CollectionUtils.isEmpty(resultItemUniqueCodeSet) && CollectionUtils.isNotEmpty(withoutResultItemUniqueCodeSet)) {
                    // No own token but some non-attitem tokens gets this message. The fourth case,
                    // only other attitem tokens such as "FM$B$wtbd_attitem$9", adds no error.
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("EXPORT只支持输出考勤项目，请修改。","FormulaSetValidator_3", "wtc-wtp-opplugin"));
                }


            }
        }
    }
}
