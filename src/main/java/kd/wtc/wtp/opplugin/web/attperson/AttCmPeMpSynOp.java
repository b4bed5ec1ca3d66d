/*
 * Operation plugin for the wtp_managescope form. When validators load, it logs the first submitted
 * record as JSON and registers no validator. When the transaction begins, it passes every
 * submitted record to AttPersonOpService.synOpAttPersonData with the wtp_managescope source key.
 */
package kd.wtc.wtp.opplugin.web.attperson;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.business.attperson.AttPersonOpService;

/**
 * Description: 考勤管理范围同步考勤人员表
 *
 */
public class AttCmPeMpSynOp extends HRDataBaseOp {
    private static final Log logger = LogFactory.getLog(AttEmpPosOrgRelSynOp.class);

    /**
     * 校验规则加载
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        //获取当前操作对象
        DynamicObject[] dataEntities = e.getDataEntities();
        if (dataEntities != null) {
            DynamicObject dataEntity = dataEntities[0];
            // JSON serialization runs only when info logging is enabled, so the cost is skipped
            // otherwise, and only the first record of the batch is written.
            if (dataEntity != null && logger.isInfoEnabled()) {
                logger.info("AttEmpPosOrgRelSynOp onAddValidators wtp_managescope {}", SerializationUtils.toJsonString(dataEntity));
            }
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs beginOperationTransactionArgs) {
        DynamicObject[] dataEntities = beginOperationTransactionArgs.getDataEntities();
        AttPersonOpService.getInstance().synOpAttPersonData(dataEntities, "wtp_managescope");
    }
}
