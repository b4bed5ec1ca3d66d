/*
 * Validates the adjust operation on attendance files, which moves a file to a new attendance
 * management organization. The operation variables select one of two paths. When "fileCoreDataVo"
 * holds a serialized FileSaveDto, only the discard check on its boId runs. Otherwise the boId
 * comes from "op_org_variables", and after the discard check the target org taken from the first
 * entity is checked by AttFileCheckService against both the adjust rules and the adjust-show
 * rules. Every error is fatal, so any message stops the operation.
 */
package kd.wtc.wtp.opplugin.web.attfile.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.attfile.AttFileCheckService;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.common.model.file.FileSaveDto;

public class AttFileBaseAdjustValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        String fileCoreDataVo = getOption().getVariables().get("fileCoreDataVo");
        if (HRStringUtils.isNotEmpty(fileCoreDataVo)){
            FileSaveDto fileSaveDto = SerializationUtils.fromJsonString(fileCoreDataVo, FileSaveDto.class);
            String discardResultStr = AttFileHelper.checkAttFileIsDiscard(fileSaveDto.getBoId());
            if (WTCStringUtils.isNotEmpty(discardResultStr)) {
                // The discard message goes to the first entity only, and the method returns before
                // any other check runs.
                addFatalErrorMessage(this.dataEntities[0], discardResultStr);
                return;
            }
            //传入fileCoreDataVo时只校验档案是否已废弃
            return;
        }
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        List<DynamicObject> checkData = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity)
            .collect(Collectors.toList());
        // Starts empty so that the final loop adds nothing when no boId variable is set or there
        // are no entities.
        Map<Long, List<String>> errMap = new HashMap<>(16);
        Map<String, String> variables = getOption().getVariables();
        String boId = variables.get("op_org_variables");
        if (WTCStringUtils.isNotEmpty(boId) && !CollectionUtils.isEmpty(checkData)) {
            String discardResultStr = AttFileHelper.checkAttFileIsDiscard(Long.parseLong(boId));
            if (WTCStringUtils.isNotEmpty(discardResultStr)) {
                addFatalErrorMessage(dataEntities[0], discardResultStr);
                return;
            }
            // Only the first entity's org.id is read, and it is used as the target org for the
            // single boId being adjusted.
            String orgId = checkData.get(0).getString("org.id");
            // An empty org id fails every entity with the prompt to choose a new organization and
            // skips both rule checks.
            if (WTCStringUtils.isEmpty(orgId)) {
                String orgEmptyMsg = ResManager.loadKDString("请选择新的考勤管理组织。", "AttFileBaseAdjustValidator_0", "wtc-wtp-opplugin");
                Arrays.stream(dataEntities).forEach(dataEntity -> addFatalErrorMessage(dataEntity, orgEmptyMsg));
                return;
            }
            // Both checks receive a one-element list holding the same boId, so their result maps
            // share that id as key.
            Map<Long, List<String>> adjustShowErrMap = AttFileCheckService.getInstance().checkAdjustShow(Collections.singletonList(Long.parseLong(boId)));
            errMap = AttFileCheckService.getInstance().checkAdjust(Long.parseLong(orgId), Collections.singletonList(Long.parseLong(boId)));
            // For the same boId key, adjust-show results are added after adjust results.
            for (Map.Entry<Long, List<String>> showErr : adjustShowErrMap.entrySet()) {
                errMap.computeIfAbsent(showErr.getKey(), key -> new ArrayList<>()).addAll(showErr.getValue());
            }
        }
        // Each key's list is joined with newlines, and the joined text is added to every entity.
        // For example, errMap {100: [a, b]} with two entities gives each entity one fatal error
        // with a and b on separate lines.
        if (null != errMap && errMap.size() > 0) {
            for (Map.Entry<Long, List<String>> entry : errMap.entrySet()) {
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    List<String> errMsgList = errMap.get(entry.getKey());
                    String msg = String.join("\n", errMsgList);
                    addFatalErrorMessage(dataEntity, msg);
                }
            }
        }
    }
}
