/*
 * Adjusts basic attendance-file information in one of two ways, chosen by the
 * "selectattfileversionid" operation variable. With no version selected, the file id in
 * "op_org_variables" is adjusted for the entity's organisation inside the transaction, and its
 * settlement information is refreshed afterwards. With a version selected, the serialized data in
 * "fileCoreDataVo" drives a downstream refresh run outside the transaction and a re-check of the
 * person's position relations. It then revises that file version with new organisation, position,
 * job and location references. Both hooks read the same variables, so their early returns must
 * stay in step.
 */
package kd.wtc.wtp.opplugin.web.attfile;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.model.attendperson.AdminOrg;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrResult;
import kd.wtc.wtbs.business.model.attendperson.Company;
import kd.wtc.wtbs.business.model.attendperson.Job;
import kd.wtc.wtbs.business.model.attendperson.Position;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonServiceImpl;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonSynService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HAOSMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HBJMMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HBPMMServiceImpl;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.attfile.AttFileServiceImpl;
import kd.wtc.wtp.business.attfile.adjust.AttFileAdjustUpdateServiceImpl;
import kd.wtc.wtp.common.model.file.AttFileAdjustModel;
import kd.wtc.wtp.common.model.file.FileSaveDto;
import kd.wtc.wtp.opplugin.web.attfile.validator.AttFileBaseAdjustValidator;

/**
 * 考勤档案基本信息调整操作插件
 */
public class AttFileBaseAdjustOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs validatorsEventArgs) {
        validatorsEventArgs.addValidator(new AttFileBaseAdjustValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // The operation is flagged as cancelled before anything else, even on the early returns
        // below; the adjustment itself is carried out by the service calls in each branch.
        args.setCancelOperation(true);
        DynamicObject[] dataEntities = args.getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        // The first entity supplies the organisation id, while the version branch still uses every
        // entity when building the employee list.
        DynamicObject dataEntity = dataEntities[0];
        String selectAttFileVersionIdStr = getOption().getVariables().get("selectattfileversionid");
        if (HRStringUtils.isEmpty(selectAttFileVersionIdStr)) {
            // 未选择考勤档案版本时，按组织直接调整
            long orgId = dataEntity.getLong("org.id");
            String boId = getOption().getVariables().get("op_org_variables");
            // Without a file id there is nothing to adjust; afterExecuteOperationTransaction makes
            // the same check and skips the settlement refresh as well.
            if (StringUtils.isEmpty(boId)) {
                return;
            }
            //调整考勤档案
            AttFileServiceImpl.getInstance().adjust(orgId, Collections.singletonList(Long.parseLong(boId)));
        } else {//选择了考勤档案版本
            //取档案核心数据
            String fileCoreDataVo = getOption().getVariableValue("fileCoreDataVo");
            if (HRStringUtils.isEmpty(fileCoreDataVo)) {
                // Without serialized file data there is nothing to revise.
                return;
            }
            // FileSaveDto carries the ids (file, version, person, company, organisation, position,
            // job, location and relations) that every step below reads.
            FileSaveDto fileSaveDto = SerializationUtils.fromJsonString(fileCoreDataVo, FileSaveDto.class);
            // 1.刷新下游业务数据
            AttFileAdjustModel attFileAdjustModel = getAttFileAdjustModel(fileSaveDto);
            //在不支持事务的上下文中执行
            try (TXHandle txHandle = TX.notSupported()) {
                // While the handle is open, TX.notSupported runs the downstream refresh outside
                // the surrounding operation transaction; try-with-resources closes the handle
                // right after the call.
                AttFileAdjustUpdateServiceImpl.getInstance().refreshDownBusinessData(Lists.newArrayList(attFileAdjustModel));
            }
            // 2.查询考勤人员数据，附带员工ID作为额外参数
            Map<String, Object> customParams = Maps.newHashMapWithExpectedSize(1);
            // Employee ids from every entity in the batch go in as the "employee" custom
            // parameter, while the person and relation ids come from the single FileSaveDto.
            customParams.put("employee", Arrays.stream(dataEntities).map(d -> WTCDynamicObjectUtils.getBaseDataId(d, "employee")).collect(Collectors.toList()));
            AttendPersonCurrResult attendPersonCurrResult = AttendPersonSynService.getInstance().checkAndGetPersonDataCustom(Collections.singletonList(fileSaveDto.getPersonId()), Collections.singletonList(fileSaveDto.getEmpPosOrgRelId()), null, customParams);
            // 处理任职经历
            AttendPersonSynService.getInstance().dealEmpPosOrgRel(attendPersonCurrResult.getAttendPersonCurrModels(), true);
            // 3.查询考勤档案并更新字段
            DynamicObject attFile = AttFileQueryServiceImpl.getInstance().queryOneAttFile("", Long.valueOf(selectAttFileVersionIdStr));
            // 联动任职经历要更新相关字段值
            attFile.set("company", WTCDynamicObjectUtils.getDy("haos_adminorghr", fileSaveDto.getCompanyId())); // 公司
            // Company above and admin org here are both resolved against the haos_adminorghr
            // entity.
            attFile.set("adminorg", WTCDynamicObjectUtils.getDy("haos_adminorghr", fileSaveDto.getAdminOrgId())); // 行政组织
            attFile.set("position", WTCDynamicObjectUtils.getDy("hbpm_positionhr", fileSaveDto.getPositionId())); // 岗位
            attFile.set("job", WTCDynamicObjectUtils.getDy("hbjm_jobhr", fileSaveDto.getJobId())); // 职务
            attFile.set("agreedlocation", WTCDynamicObjectUtils.getDy("hbss_workplace", fileSaveDto.getAgreedLocation())); // 约定地点
            // The same relation id fills both hrpiempposorgrel and empposorgrel, each resolved
            // against a different entity.
            attFile.set("hrpiempposorgrel", WTCDynamicObjectUtils.getDy("hrpi_empposorgrel", fileSaveDto.getEmpPosOrgRelId()));
            attFile.set("empposorgrel", WTCDynamicObjectUtils.getDy("wtp_depempjob", fileSaveDto.getEmpPosOrgRelId())); // 任职经历
            attFile.set("depemp", WTCDynamicObjectUtils.getDy("hrpi_depemp", fileSaveDto.getDepempId()));
            attFile.set("cmpemp", WTCDynamicObjectUtils.getDy("hrpi_cmpemp", fileSaveDto.getCmpempId()));
            // 4.修订保存考勤档案
            AttFileServiceImpl.getInstance().attFileRevise(new DynamicObject[]{attFile});
        }

    }

    /**
     * 根据档案数据构建考勤档案调整模型
     */
    private AttFileAdjustModel getAttFileAdjustModel(FileSaveDto fileSaveDto) {
        // The model is keyed by boId and version id so the downstream refresh knows which file
        // version it targets.
        AttFileAdjustModel adjustModel = new AttFileAdjustModel();
        adjustModel.setBoId(fileSaveDto.getBoId());
        adjustModel.setVersionId(fileSaveDto.getId());
        // 查询公司、行政组织、岗位、职务四个实体
        HAOSMServiceImpl haosService = HAOSMServiceImpl.getInstance();
        // Each of the four lookups below asks for versions from getMinEndDate to getMaxEndDate, so
        // the model holds every version inside that range rather than a single snapshot.
        Date startDate = WTCDateUtils.getMinEndDate();
        Date endDate = WTCDateUtils.getMaxEndDate();
        //公司
        Map<Long, TimeSeqBo<Company>> companyTimeSeqBoMap = AttendPersonServiceImpl.getInstance().getTimeSeqBoMap(haosService.batchGetOrgInfo(startDate, endDate, Lists.newArrayList(fileSaveDto.getCompanyId())), AttendPersonServiceImpl.getInstance()::genCompany);
        // A dimension whose id is missing from the result, for example a company id with no rows,
        // is left unset on the model instead of failing.
        if (companyTimeSeqBoMap != null && companyTimeSeqBoMap.containsKey(fileSaveDto.getCompanyId())) {
            adjustModel.setCompanyModel(companyTimeSeqBoMap.get(fileSaveDto.getCompanyId()));
        }
        //行政组织
        Map<Long, TimeSeqBo<AdminOrg>> adminOrgTimeSeqBoMap = AttendPersonServiceImpl.getInstance().getTimeSeqBoMap(haosService.batchGetOrgInfo(startDate, endDate, Lists.newArrayList(fileSaveDto.getAdminOrgId())), AttendPersonServiceImpl.getInstance()::genAdminOrg);
        if (adminOrgTimeSeqBoMap != null && adminOrgTimeSeqBoMap.containsKey(fileSaveDto.getAdminOrgId())) {
            adjustModel.setAdminOrgModel(adminOrgTimeSeqBoMap.get(fileSaveDto.getAdminOrgId()));
        }
        //岗位
        Map<Long, TimeSeqBo<Position>> positionTimeSeqBoMap = AttendPersonServiceImpl.getInstance().getTimeSeqBoMap(HBPMMServiceImpl.getInstance().queryPositionHisVersion(startDate, endDate, Lists.newArrayList(fileSaveDto.getPositionId())), AttendPersonServiceImpl.getInstance()::genPosition);
        if (positionTimeSeqBoMap != null && positionTimeSeqBoMap.containsKey(fileSaveDto.getPositionId())) {
            adjustModel.setPositionModel(positionTimeSeqBoMap.get(fileSaveDto.getPositionId()));
        }
        //职务
        Map<Long, TimeSeqBo<Job>> jobTimeSeqBoMap = AttendPersonServiceImpl.getInstance().getTimeSeqBoMap(HBJMMServiceImpl.getInstance().getJobVersionChangeInfoByEventId(startDate, endDate, Lists.newArrayList(fileSaveDto.getJobId())), AttendPersonServiceImpl.getInstance()::genJob);
        if (jobTimeSeqBoMap != null && jobTimeSeqBoMap.containsKey(fileSaveDto.getJobId())) {
            adjustModel.setJobModel(jobTimeSeqBoMap.get(fileSaveDto.getJobId()));
        }
        return adjustModel;
    }


    /**
     * 数据保存后，更新员工的结薪信息
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        // This mirrors the branch in beginOperationTransaction: the settlement refresh follows
        // only the organisation-direct adjustment, never the version revision.
        String selectAttFileVersionIdStr = getOption().getVariables().get("selectattfileversionid");
        if (HRStringUtils.isNotEmpty(selectAttFileVersionIdStr)) {
            return;
        }
        if (args.getDataEntities() == null || args.getDataEntities().length == 0) {
            return;
        }
        DynamicObject dataEntity = args.getDataEntities()[0];
        long orgId = dataEntity.getLong("org.id");
        String boId = getOption().getVariables().get("op_org_variables");
        if (StringUtils.isEmpty(boId)) {
            return;
        }
        //刷新结薪信息
        AttFileServiceImpl.getInstance().updateSettleInfo(new HashSet<>(Collections.singletonList(Long.parseLong(boId))), orgId);
    }


}
