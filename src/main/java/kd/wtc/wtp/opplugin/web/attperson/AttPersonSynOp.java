/*
 * Save plugin for basic attendance-person records that, at transaction start, passes every
 * submitted record to AttPersonOpService.synOpAttPersonData with the wtp_attendperson source key.
 */
package kd.wtc.wtp.opplugin.web.attperson;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.business.attperson.AttPersonOpService;

/**
 * Description: 考勤人员基本信息保存操作--同步考勤人员数据
 *
 */
public class AttPersonSynOp extends HRDataBaseOp {
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs beginOperationTransactionArgs) {
        DynamicObject[] dataEntities = beginOperationTransactionArgs.getDataEntities();
        AttPersonOpService.getInstance().synOpAttPersonData(dataEntities,"wtp_attendperson");
    }
}
