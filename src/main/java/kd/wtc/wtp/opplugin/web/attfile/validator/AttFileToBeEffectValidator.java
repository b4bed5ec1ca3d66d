/*
 * Rejects attendance-file rows that would take effect in the future when their employee already
 * has a file running past today. It first gathers the employees whose rows start after today. It
 * then queries existing files for just those employees in one call. Finally it walks the rows
 * again and raises a fatal error on each future-dated row whose employee was found.
 */
package kd.wtc.wtp.opplugin.web.attfile.validator;

import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

/**
 * 考勤档案--待生效
 */
public class AttFileToBeEffectValidator extends HRDataBaseValidator {

    private final static Log LOG = LogFactory.getLog(AttFileToBeEffectValidator.class);

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // Times are dropped so a row starting later today does not count as future; only a start
        // date from tomorrow on passes after().
        Date nowDate = WTCDateUtils.getZeroDate(new Date());
        Set<Long> toBeEffectEmployeeIds = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity)
            .filter(d -> WTCDynamicObjectUtils.getBaseDataId(d, "employee") != 0L
                && d.getDate("bsed") != null
                && WTCDateUtils.getZeroDate(d.getDate("bsed")).after(nowDate))
            .map(d -> WTCDynamicObjectUtils.getBaseDataId(d, "employee")).collect(Collectors.toSet());
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        // Permission checks are off so files the current user cannot see still count as existing.
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        // Both end dates must lie strictly after today, so a file that ends today is not treated
        // as a conflict.
        attFileQueryParam.setqFilter(new QFilter("enddate", ">", nowDate).and(new QFilter("bsled", ">", nowDate)));
        attFileQueryParam.setEmpPersonSetIds(toBeEffectEmployeeIds);
        attFileQueryParam.setProperties("employee");
        Set<Long> existEmployeeIds = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam).stream().map(d -> WTCDynamicObjectUtils.getBaseDataId(d, "employee")).collect(Collectors.toSet());
        // No existing file among those employees means there is nothing to flag.
        if (!WTCCollections.isNotEmpty(existEmployeeIds)) {
            return;
        }
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject d = dataEntity.getDataEntity();
            // Repeats the future-start test from the collection step, because rows are matched
            // back one by one to attach the error to the right entity.
            if (d.getDate("bsed") != null && WTCDateUtils.getZeroDate(d.getDate("bsed")).after(nowDate)) {
                long employeeId = WTCDynamicObjectUtils.getBaseDataId(d, "employee");
                if (existEmployeeIds.contains(employeeId)) {
                    this.addFatalErrorMessage(dataEntity, AttFileKDString.toBeEffectFileMsg());
                }
            }
        }
    }
}
