/*
 * Checks the service license when attendance files are edited. AttFileCertService splits the
 * edited files into id lists, and only the "add" list is sent to CertService.certControl. A
 * "FORBIDDEN" info type blocks every entity and records the message in the caller's StringBuilder.
 * A "showMessage" of "true" records the message as well.
 */
package kd.wtc.wtp.opplugin.web.attfile.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.license.CertControlType;
import kd.wtc.wtbs.business.license.CertService;
import kd.wtc.wtp.business.attfile.cert.AttFileCertService;

public class AttFileBaseEditCertValidator extends HRDataBaseValidator{
    StringBuilder sbOfCertMsg;
    public AttFileBaseEditCertValidator(StringBuilder sbOfCertMsg) {
        this.sbOfCertMsg = sbOfCertMsg;
    }

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        List<DynamicObject> files = Arrays.stream(dataEntities)
                .map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());
        Map<String,List<Long>> dealRes = AttFileCertService.getUpdateCertDealId(files);
        Map<String,Object> checkRes = CertService.certControl("wtp",
                "wtp_attfilebase", dealRes.get("add"), CertControlType.VALIDATORANDAPPLYCHECK);
        Map<String, String> msg = (Map<String, String>) checkRes.get("msg");
        // The block here depends on the message's infoType, not on an isforbidden flag as in
        // AttFileBaseAddCertValidator.
        if("FORBIDDEN".equals(msg.get("infoType"))){
            Arrays.stream(dataEntities).forEach(dataEntity -> addFatalErrorMessage(dataEntity,msg.get("message")));
            sbOfCertMsg.append(msg.get("message"));
        }
        // A forbidden result that also carries showMessage "true" appends the message a second
        // time.
        if(msg.get("showMessage").equals("true")){
            sbOfCertMsg.append(msg.get("message"));
        }

    }
}
