/*
 * Before the save transaction starts, the first entity of the batch gets "-" as its description
 * when the stored description is null, empty or only whitespace, so that entity is not saved with
 * a blank description.
 */
package kd.wtc.wtp.opplugin.web.att;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * 描述保存操作插件
 */
public class DescOp extends HRDataBaseOp {


    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dys = args.getDataEntities();
        if (dys != null && dys.length > 0) {
            DynamicObject dy = dys[0];
            String description = dy.getString("description");
            // trim() makes a value such as three spaces count as blank too.
            if (Objects.isNull(description) || description.trim().length() == 0) {
                dy.set("description", "-");
            }
        }
    }
}
