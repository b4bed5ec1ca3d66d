/*
 * Configures the mobile scheme save operation. It loads the workspace flag, the id, and the admin
 * org entry with its org ids, which the attached validator reads. It adds that validator after the
 * base ones.
 */
package kd.wtc.wtp.opplugin.web.teamhome;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * 移动门户方案保存op
 */
public class MobileSchemeSaveOp extends HRDataBaseOp {
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new MobileSchemeSaveValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs preparePropertysEventArgs) {
        // These are the fields the validator reads, so they are loaded here for the operation.
        preparePropertysEventArgs.getFieldKeys().add("workspace");
        preparePropertysEventArgs.getFieldKeys().add("id");
        preparePropertysEventArgs.getFieldKeys().add("adminorgentry");
        preparePropertysEventArgs.getFieldKeys().add("adminorgname.id");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        // Both transaction hooks only delegate to the base class.
        super.beforeExecuteOperationTransaction(args);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
    }
}
