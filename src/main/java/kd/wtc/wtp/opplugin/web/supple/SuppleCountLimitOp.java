/*
 * Saves supplement count limits: it loads the limit fields, registers SuppleCountLimitValidator,
 * and inside the transaction clears the fields of the limit type not chosen. Type A drops the
 * detail entries and, unless overage is allowed, the overage count and item. Type B clears the
 * count, its matching scheme, the attendance item and every overage field. Any other limittype
 * leaves the entity unchanged.
 */
package kd.wtc.wtp.opplugin.web.supple;

import java.util.Arrays;
import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.supple.validate.SuppleCountLimitValidator;

/**
 * 考勤补签次数限制  关联考勤项目
 */
public class SuppleCountLimitOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        // These keys are loaded so that beginOperationTransaction can read and reset them.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("limittype");
        fieldKeys.add("countsco");
        fieldKeys.add("count");
        fieldKeys.add("allowabove");
        fieldKeys.add("abovecount");
        fieldKeys.add("attitem");
        fieldKeys.add("aboveattitem");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new SuppleCountLimitValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        Arrays.asList(args.getDataEntities()).forEach(dy -> {
            // 处理不同次方式时，另一方式下存在错误数据的清理
            String limitType = dy.getString("limittype");

            if ("A".equals(limitType)) {
                // 清空明细行
                dy.set("entryentity", null);
                // 允许超次次数 字段和超次方式清理
                // Only "1" means overage is allowed; any other value clears the overage count and
                // item.
                boolean allowAbove = "1".equals(dy.getString("allowabove"));
                if (!allowAbove) {
                    dy.set("abovecount", 0);
                    dy.set("aboveattitem", null);
                }
            } else if ("B".equals(limitType)) {
                // 次数和规则匹配方案
                dy.set("countsco", null);
                dy.set("count", 0);
                dy.set("attitem", null);
                // 允许超次次数 字段和超次方式清理
                dy.set("allowabove", "0");
                dy.set("abovecount", 0);
                dy.set("aboveattitem", null);
            }
        });
    }

}
