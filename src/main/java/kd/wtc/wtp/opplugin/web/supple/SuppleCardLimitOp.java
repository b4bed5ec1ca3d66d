/*
 * Registers SuppleCardLimitValidator and, inside the save transaction, zeroes startwork and
 * endwork unless limitshift selects them.
 */
package kd.wtc.wtp.opplugin.web.supple;

import java.util.Arrays;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.supple.validate.SuppleCardLimitValidator;

/**
 * 考勤卡补签 limitshift 控制 startwork endwork 字段
 */
public class SuppleCardLimitOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new SuppleCardLimitValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        Arrays.asList(args.getDataEntities()).forEach(dy -> {
            String limitshift = dy.getString("limitshift");
            // A in limitshift keeps startwork and B keeps endwork; for example, "B" keeps endwork
            // and sets startwork to 0, while "AB" keeps both.
            if (!StringUtils.contains(limitshift,"A") ){
                dy.set("startwork",0);
            }
            if (!StringUtils.contains(limitshift,"B") ){
                dy.set("endwork",0);
            }
        });
    }
}
