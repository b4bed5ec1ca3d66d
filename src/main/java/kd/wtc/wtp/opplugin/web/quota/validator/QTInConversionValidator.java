/*
 * Validates an in-conversion configuration by delegating to the shared conversion helper instance,
 * checking only the first entity of the batch. The empty-entry check adds at most one error, and
 * each message from the overlap check becomes a separate error on that same entity.
 */
package kd.wtc.wtp.opplugin.web.quota.validator;

import java.util.List;

import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtp.business.quota.QTInConversionHelper;

public class QTInConversionValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // An empty batch yields no errors.
        if(ArrayUtils.isEmpty(dataEntities)){
            return;
        }
        QTInConversionHelper qtInConversionHelper = QTInConversionHelper.getInstance();
        // 非空校验
        String emptyErrMsg = qtInConversionHelper.entryEmptyValidator(dataEntities[0].getDataEntity());
        if (!StringUtils.isEmpty(emptyErrMsg)) {
            this.addErrorMessage(dataEntities[0], emptyErrMsg);
        }
        // 重合校验
        List<String> errMsgs = qtInConversionHelper
                .entryOverlapValidator(dataEntities[0].getDataEntity());
        if (!CollectionUtils.isEmpty(errMsgs)) {
            errMsgs.forEach(msg -> this.addErrorMessage(dataEntities[0], msg));
        }
    }
}
