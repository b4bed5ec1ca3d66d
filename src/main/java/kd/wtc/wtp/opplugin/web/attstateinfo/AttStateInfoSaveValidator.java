/*
 * Validates attendance state-info saves with two checks per record. The acting user must have
 * permission on the record's current attendance file. The allowreaccounttime value must not fall
 * before the file's start date. File boids for the whole batch are gathered first, so permissions
 * are resolved in one query instead of one per record. Both failures are fatal errors, and a
 * record can receive both.
 */
package kd.wtc.wtp.opplugin.web.attstateinfo;

import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

/**
 * 保存考勤人员状态表校验
 *
 */
public class AttStateInfoSaveValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        //传入，权限校验
        ExtendedDataEntity[] dataEntities = getDataEntities();
        Set<Long> fileBoIdSet = Arrays.stream(dataEntities)
                .map(d -> WTCDynamicObjectUtils.getBaseDataId(d.getDataEntity(), "fileboid"))
                .collect(Collectors.toSet());
        // The query is limited to current file versions with the permission check on and returns
        // only boid. A requested boid missing from the result is treated as unauthorized.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setAuthCheck(Boolean.TRUE);
        attFileQueryParam.setProperties("boid");
        attFileQueryParam.setSetBoIds(fileBoIdSet);
        Set<Long> authFileBoIdSet = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam).stream().map(d -> d.getLong("boid")).collect(Collectors.toSet());
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject attStateInfoDy = dataEntity.getDataEntity();
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(attStateInfoDy, "fileboid");
            if(!authFileBoIdSet.contains(fileBoId)){
                addFatalErrorMessage(dataEntity, AttFileKDString.getNonAttFileAuth());
            }
            //修改 allowreaccounttime 日期，检查是否小于档案开始日期。
            Date fileStartDate = attStateInfoDy.getDate("fileboid.startdate");
            Date allowReaccountTime = attStateInfoDy.getDate("allowreaccounttime");
            // If either date is null, the check is skipped. An equal date passes, so a file
            // starting on the 1st accepts a recalculation date of the 1st but rejects the day
            // before.
            if(allowReaccountTime != null && fileStartDate != null && allowReaccountTime.compareTo(fileStartDate)<0){
                String fileStartDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(fileStartDate);
                String tips = ResManager.loadKDString("最早允许重算日期不得早于档案开始日期 %s。","AttStateInfoSaveValidator_0","wtc-wtp-opplugin", new Object[0]);
                addFatalErrorMessage(dataEntity, String.format(tips,fileStartDateStr));
            }

        }
    }
}
