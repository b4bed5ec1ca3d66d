/*
 * Operation plugin for fertility-info records. When validators load, it logs the id of the first
 * submitted record. At transaction start, it passes the whole batch to
 * AttPersonOpService.synOpAttPersonData with the wtp_fertilityinfo source key.
 */
package kd.wtc.wtp.opplugin.web.attperson;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.business.attperson.AttPersonOpService;

/**
 * Description: 生育信息同步考勤人员表
 *
 */
public class FertilityInfoSynOp extends HRDataBaseOp {
    private static final Log logger = LogFactory.getLog(FertilityInfoSynOp.class);

    /**
     * 校验规则加载
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // The length check keeps an empty batch away from dataEntities[0]; only the id is logged,
        // and only when info logging is enabled.
        if (dataEntities != null && dataEntities.length != 0) {
            DynamicObject dataEntity = dataEntities[0];
            if (dataEntity != null && logger.isInfoEnabled()) {
                Long id = dataEntity.getLong("id");
                logger.info("TrialPeriodSynOp onAddValidators wtp_trialperiod {}", id);
            }
        }
    }


    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs beginOperationTransactionArgs) {
        DynamicObject[] dataEntities = beginOperationTransactionArgs.getDataEntities();
        AttPersonOpService.getInstance().synOpAttPersonData(dataEntities,"wtp_fertilityinfo");
    }
}
