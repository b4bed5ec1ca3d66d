/*
 * Checks the service license before attendance files are added. The data objects of all entities
 * go to AttFileCertService, which picks the ids that need a license. CertService.certControl then
 * checks those ids for the "wtp" app and the "wtp_attfilebase" form. The "msg" entry of the result
 * drives two outcomes: a forbidden result blocks every entity and records the message, and a
 * displayable result of type "2" only records it. The StringBuilder given to the constructor is
 * shared with the caller, which reads the collected text after validation.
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
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.license.CertControlType;
import kd.wtc.wtbs.business.license.CertService;
import kd.wtc.wtp.business.attfile.cert.AttFileCertService;

/**
 * description: 档案新增服务许可控制校验器
 */
public class AttFileBaseAddCertValidator extends HRDataBaseValidator{
    private static final Log logger = LogFactory.getLog(AttFileBaseAddCertValidator.class);
    /**
     * Supplied by the caller and only appended to here, never cleared, so messages from both
     * branches below pile up in it.
     */
    StringBuilder sbOfCertMsg;
    public AttFileBaseAddCertValidator(StringBuilder sbOfCertMsg) {
        this.sbOfCertMsg = sbOfCertMsg;
    }

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        logger.info("AttFileBaseAddCertValidator size:{}",dataEntities.length);
        List<DynamicObject> files = Arrays.stream(dataEntities)
                .map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());
        List<Long> needAddCert = AttFileCertService.getAddCertDealId(files);
        Map<String,Object> checkMap = CertService.certControl("wtp",
                "wtp_attfilebase", needAddCert, CertControlType.VALIDATORANDAPPLYCHECK);
        logger.info("AttFileBaseAddCertValidator needAddCert:{} checkMap:{}",needAddCert.size(),checkMap);
        //成功了，报错信息放到sbOfCertMsg中
        //失败了，阻断流程，报错信息放到sbOfCertMsg中
        Map<String, String> msg = (Map<String, String>) checkMap.get("msg");
        String showMessageType = msg.get("showMessageType");
        // isforbidden is compared as text, so a Boolean true and the string "true" both match,
        // while a missing key becomes "null" and does not block.
        if(HRStringUtils.equals(String.valueOf(checkMap.get("isforbidden")),"true")){
            //失败 弹窗并阻断流程
            for (ExtendedDataEntity dataEntity : dataEntities) {
                this.addFatalErrorMessage(dataEntity,msg.get("message"));
            }
            this.sbOfCertMsg.append(msg.get("message"));
        }
        // This check is independent of the forbidden branch, so one result can meet both and
        // append the same message twice.
        if(HRStringUtils.equals(String.valueOf(msg.get("showMessage")),"true") && "2".equals(showMessageType)){
            //成功 消息提示
            this.sbOfCertMsg.append(msg.get("message"));
        }
    }
}
