/*
 * Save and modify operation for overtime base settings. It adds the advance, maximum advance,
 * after-the-fact, date-range and apply-span fields to the loaded properties and registers
 * OtBaseSetValidator. Just before the save transaction it writes zero into advancenum,
 * maxadvancenum, afternum and minottime wherever they are null.
 */
package kd.wtc.wtp.opplugin.web.overtime;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.overtime.validate.OtBaseSetValidator;

/**
 * 加班基础设置数据保存操作插件
 * Descreption: 服务基础数据保存，设置默认值
 */
public class OtBaseSetSaveAndModifyOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("isadvancecrl");
        e.getFieldKeys().add("advanceunit");
        e.getFieldKeys().add("advancenum");
        e.getFieldKeys().add("ismaxadvancecrl");
        e.getFieldKeys().add("maxadvanceunit");
        e.getFieldKeys().add("maxadvancenum");
        e.getFieldKeys().add("isaftercrl");
        e.getFieldKeys().add("afterunit");
        e.getFieldKeys().add("afternum");
        e.getFieldKeys().add("daterangecondition");
        e.getFieldKeys().add("applyspan");
        e.getFieldKeys().add("isapplyspan");
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs eventArgs) {
        eventArgs.addValidator(new OtBaseSetValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        // Each null count is replaced so the record holds zero instead of no value; values that
        // are already set, including zero, are left alone.
        for (DynamicObject dataEntity : e.getDataEntities()) {
            if (dataEntity.get("advancenum") == null) {
                dataEntity.set("advancenum", 0L);
            }
            if (dataEntity.get("maxadvancenum") == null) {
                dataEntity.set("maxadvancenum", 0L);
            }
            if (dataEntity.get("afternum") == null) {
                dataEntity.set("afternum", 0L);
            }
            if (dataEntity.get("minottime") == null) {
                dataEntity.set("minottime", 0);
            }
        }
    }
}
