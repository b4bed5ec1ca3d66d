/*
 * Operation plugin for wtp_depempjob records. When validators load, it logs the first record, and
 * at transaction start it fills a missing attendance person from the person field. It then passes
 * the batch to AttPersonOpService.synOpAttPersonData with the wtp_depempjob source key. The
 * back-fill runs before the sync call so the service receives each record with attperson already
 * populated.
 */
package kd.wtc.wtp.opplugin.web.attperson;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtp.business.attperson.AttPersonOpService;

/**
 * Description: 人员任职经历表背景对象新增、更新操作
 *
 */
public class AttEmpPosOrgRelSynOp extends HRDataBaseOp {
    private static final Log logger = LogFactory.getLog(AttEmpPosOrgRelSynOp.class);


    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        if (dataEntities != null) {
            DynamicObject dataEntity = dataEntities[0];
            if (dataEntity != null && logger.isInfoEnabled()) {
                logger.info("AttEmpPosOrgRelSynOp onAddValidators wtp_depempjob {}", SerializationUtils.toJsonString(dataEntity));
            }
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs beginOperationTransactionArgs) {
        DynamicObject[] dataEntities = beginOperationTransactionArgs.getDataEntities();

        // attperson 为空而 person 有值时，用 person 补齐 attperson
        for(DynamicObject dataEntity : dataEntities){
            // A base data id of 0 counts as unset, so a record with attperson 0 and person 42 gets
            // attperson set to 42. A record with both at 0, or with attperson already set, is left
            // unchanged.
            if(0 == WTCDynamicObjectUtils.getBaseDataId(dataEntity, "attperson")
                    && 0 != WTCDynamicObjectUtils.getBaseDataId(dataEntity, "person")){
                dataEntity.set("attperson",WTCDynamicObjectUtils.getBaseDataId(dataEntity, "person"));
            }
        }

        AttPersonOpService.getInstance().synOpAttPersonData(dataEntities, "wtp_depempjob");
    }
}
