/*
 * Operation plugin for overtime reduction items. It loads the subtype, time and hour fields and
 * the start and end time of each entry row, and registers OtSubValidator. Before the save
 * transaction it replaces any null fixtimes, destimes, satisfyhours or deducthours with zero.
 */
package kd.wtc.wtp.opplugin.web.overtime;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.overtime.validate.OtSubValidator;

/**
 * <p> 加班减免项目,操作插件
 */
public class OtSubOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("subtype");
        e.getFieldKeys().add("fixtimes");
        e.getFieldKeys().add("destimes");
        e.getFieldKeys().add("selectsub");
        e.getFieldKeys().add("satisfyhours");
        e.getFieldKeys().add("deducthours");
        e.getFieldKeys().add("entryentity.starttime");
        e.getFieldKeys().add("entryentity.endtime");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new OtSubValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        // super runs first, so the base class's pre-transaction work happens before the defaults
        // are filled in.
        super.beforeExecuteOperationTransaction(e);
        // All four values are read before any is written, so each check sees the record as
        // submitted; for example, an empty deducthours becomes 0, while a filled-in 1.5 is kept.
        for (DynamicObject dataEntity : e.getDataEntities()) {
            BigDecimal fixtimes = dataEntity.getBigDecimal("fixtimes");
            BigDecimal destimes = dataEntity.getBigDecimal("destimes");
            BigDecimal satisfyhours = dataEntity.getBigDecimal("satisfyhours");
            BigDecimal deducthours = dataEntity.getBigDecimal("deducthours");
            if (fixtimes == null) {
                dataEntity.set("fixtimes", 0L);
            }
            if (destimes == null) {
                dataEntity.set("destimes", 0L);
            }
            if (satisfyhours == null) {
                dataEntity.set("satisfyhours", 0L);
            }
            if (deducthours == null) {
                dataEntity.set("deducthours", 0L);
            }
        }
    }
}
