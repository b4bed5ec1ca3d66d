/*
 * Saves attendance state-info records and carries an allowed-recalculation date into the
 * attendance info configuration. At transaction start it saves the first record. If that record
 * has allowreaccounttime, it updates or creates the wtp_attinfoconf row for the same file boid,
 * snapshots it to wtp_attinfoconfhis, and reprocesses that person's attendance-period data. For
 * batches of more than one record, it also passes the distinct file boids to
 * PeriodSyncFormService.savePeriodJobData.
 */
package kd.wtc.wtp.opplugin.web.attstateinfo;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.history.service.WTCSnapService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtp.business.attperiod.PerAttPeriodDataService;
import kd.wtc.wtp.business.attperiod.PeriodSyncFormService;

/**
 * 状态信息业务数据保存插件。
 *
 */
public class AttStateInfoSaveOp extends HRDataBaseOp {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("wtp_attinfoconf");

    private static final HRBaseServiceHelper ATTSTATEINFO_HELPER = new HRBaseServiceHelper("wtp_attstateinfo");

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new AttStateInfoSaveValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        // saveData reads both fields, so they are added to the properties loaded for the
        // operation.
        fieldKeys.add("allowreaccounttime");
        fieldKeys.add("fileboid");
        args.setFieldKeys(fieldKeys);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        super.beginOperationTransaction(evt);
        DynamicObject[] dataEntities = evt.getDataEntities();
        // Only the first record goes through saveData. With records A, B and C, only A is updated
        // and reconfigured here, while the job below receives the file boids of A, B and C.
        saveData(dataEntities[0]);
        if (dataEntities.length > 1) {
            // The set drops duplicates, so two records on the same file yield one boid.
            Set<Long> fileBoIdSet = Arrays.stream(dataEntities).map(attStateInfoDy -> WTCDynamicObjectUtils.getBaseDataId(attStateInfoDy, "fileboid")).collect(Collectors.toSet());
            PeriodSyncFormService.getInstance().savePeriodJobData(fileBoIdSet, "6");
        }
    }

    private void saveData(DynamicObject attStateInfoDy) {
        ATTSTATEINFO_HELPER.updateDataOne(attStateInfoDy);
        long fileBoId = WTCDynamicObjectUtils.getBaseDataId(attStateInfoDy, "fileboid");
        Date allowReaccountTime = attStateInfoDy.getDate("allowreaccounttime");
        // Without allowreaccounttime the record is only updated, and no config, history or period
        // work follows.
        if (allowReaccountTime != null) {
            QFilter qFilter = new QFilter("fileboid", "=", fileBoId);
            DynamicObject attInfoConfigDy = HELPER.loadDynamicObject(qFilter);
            MainEntityType hisEntityType = MetadataServiceHelper.getDataEntityType("wtp_attinfoconfhis");
            HRBaseServiceHelper hisHelper = new HRBaseServiceHelper("wtp_attinfoconfhis");
            DynamicObjectCollection collection = new DynamicObjectCollection();
            Date now = new Date();
            // An existing config row is updated in place with the date and a modifier stamp.
            // Otherwise a new row with status C, a creator, a create time and a fresh global id is
            // inserted. In both cases that single row is snapshotted into history.
            if (attInfoConfigDy != null) {
                attInfoConfigDy.set("allowreaccounttime", allowReaccountTime);
                attInfoConfigDy.set("modifier", RequestContext.get().getCurrUserId());
                attInfoConfigDy.set("modifytime", now);
                HELPER.updateDataOne(attInfoConfigDy);
                collection.add(attInfoConfigDy);
                WTCSnapService.snapHisSave(hisEntityType, hisHelper, collection);
            } else {
                DynamicObject newAttInfoConfigDy = HELPER.generateEmptyDynamicObject();
                newAttInfoConfigDy.set("fileboid", fileBoId);
                newAttInfoConfigDy.set("allowreaccounttime", allowReaccountTime);
                newAttInfoConfigDy.set("status", "C");
                newAttInfoConfigDy.set("creator", RequestContext.get().getCurrUserId());
                newAttInfoConfigDy.set("createtime", now);
                newAttInfoConfigDy.set("id", DB.genGlobalLongId());
                HELPER.saveOne(newAttInfoConfigDy);
                collection.add(newAttInfoConfigDy);
                WTCSnapService.snapHisSave(hisEntityType, hisHelper, collection);
            }
            // A one-entry map of file id to attendance person id limits the period recomputation
            // to this file.
            DynamicObject fileDy = AttFileQueryServiceImpl.getInstance().queryOneAttFile("id,attperson,attperson.id", fileBoId);
            HashMap<Long, Long> fileIdAndPersonIdMap = new HashMap<>();
            fileIdAndPersonIdMap.put(fileDy.getLong("id"), fileDy.getLong("attperson.id"));
            PerAttPeriodDataService.getInstance().processAndSavePerAttPeriodData(fileIdAndPersonIdMap);
        }
    }
}
