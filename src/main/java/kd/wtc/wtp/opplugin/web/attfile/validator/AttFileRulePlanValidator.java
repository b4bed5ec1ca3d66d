/*
 * Validates the rule plans set on attendance files for every operation except "invalid". All
 * entities go to AttFilePlanHelper, which first builds a plan map for them and then checks them
 * against that map, both calls using the type argument "1". The resulting error lists are keyed by
 * file primary key, and each list becomes fatal errors on the matching entity.
 */
package kd.wtc.wtp.opplugin.web.attfile.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtp.business.attfile.AttFilePlanHelper;

/**
 * <p>档案基础信息（内部流转专用）模型操作校验器
 */
public class AttFileRulePlanValidator extends HRDataBaseValidator {

    private static final Log LOG = LogFactory.getLog(AttFileRulePlanValidator.class);

    @Override
    public void validate() {
        super.validate();
        String operateKey = getOperateKey();
        //作废操作不校验
        if("invalid".equals(operateKey)){
            return;
        }
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        LOG.info("AttFileBasePersonValidator size:{}",dataEntities.length);
        List<DynamicObject> dataList = Arrays.stream(dataEntities)
                .map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());
        Map<String, Map<Long, List<DynamicObject>>> planMap = AttFilePlanHelper.genRulePlanMap("1", dataList);
        // Validation reads the plan map built just before it, so these two calls must stay in this
        // order.
        Map<Long, List<String>> errMsgMap = AttFilePlanHelper.validatePlan("1", dataList, planMap);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject attFile = dataEntity.getDataEntity();
            // The primary key is cast to Long for the lookup. An entity whose key has no entry, or
            // only an empty list, gets no error.
            final List<String> errMsgList = errMsgMap.get((Long) attFile.getPkValue());
            if (!HRCollUtil.isEmpty(errMsgList)) {
                for (String errMsg : errMsgList) {
                    this.addFatalErrorMessage(dataEntity, errMsg);
                }
            }
        }
    }
}
