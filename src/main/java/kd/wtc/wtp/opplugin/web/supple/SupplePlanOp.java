/*
 * Saves a supplement plan whose rule setting mode decides whether a rule is needed. The validator
 * adds an error when the mode is not "2" and rule is null. Before the transaction, a non-empty
 * setruleway is copied into ruletype, and mode "2" also clears rule. setruleway and rule are added
 * to the loaded fields so both steps can read them.
 */
package kd.wtc.wtp.opplugin.web.supple;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.constants.supple.SuppleKDString;

public class SupplePlanOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("setruleway");
        fieldKeys.add("rule");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject dy = dataEntity.getDataEntity();
                    // Reads the mode that beforeExecuteOperationTransaction stores in ruletype:
                    // setruleway, or the stored ruletype when setruleway is empty. Only "2" may
                    // lack a rule; an empty mode still requires one.
                    String setRuleWay = HRStringUtils.isNotEmpty(dy.getString("setruleway")) ? dy.getString("setruleway") : dy.getString("ruletype");
                    // 按ruletype判断，非自定义方式时规则必填
                    if (!"2".equals(setRuleWay)) {
                        if (dy.get("rule") == null) {
                            addErrorMessage(dataEntity, SuppleKDString.mustInputRule());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            String setRuleWay = dataEntity.getString("setruleway");
            // An empty setruleway leaves ruletype and rule as stored, which is the case the
            // validator covers by falling back to ruletype.
            if (HRStringUtils.isNotEmpty(setRuleWay)) {
                dataEntity.set("ruletype", setRuleWay);
                if ("2".equals(setRuleWay)) {
                    // Custom mode drops any rule chosen earlier, so the saved plan holds no rule
                    // in that mode.
                    dataEntity.set("rule", null);
                }
            }
        }
    }
}
