/*
 * Save operation for attendance periods: it adds the period validator and makes sure the header
 * and entry fields it touches are loaded. Inside the transaction it fills derived header values
 * before entry history is saved. After the history save it clears the cached entry type and, for
 * audit or submiteffect, pushes job data for the affected period ids, then hands over to the
 * parent snapshot save. Requests flagged isfromlist skip both the validator and all of this
 * transaction work.
 */
package kd.wtc.wtp.opplugin.web.attperiod;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.opplugin.web.his.WTCSnapSaveOp;
import kd.wtc.wtp.business.attperiod.AttPeriodService;
import kd.wtc.wtp.business.attperiod.PerAttPeriodDataService;
import kd.wtc.wtp.opplugin.web.attperiod.validator.AttPeriodValidator;

/**
 * 保存考勤期间
 *
 */
public class AttPeriodSaveOp extends WTCSnapSaveOp {
    private final static String LOOP_TYPE_A = "A";
    private final static String STATUS_B = "B";

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        if (!operateOption.containsVariable("isfromlist")) {
            evt.addValidator(new AttPeriodValidator());
        }
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // Loads the header and entry fields that beginOperationTransaction sets or reads and that
        // the validator's entry checks use.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("perioddate");
        fieldKeys.add("firstperioddate");
        fieldKeys.add("periodnumber");
        fieldKeys.add("status");
        fieldKeys.add("looptype");
        fieldKeys.add("attperiodentry");
        fieldKeys.add("attperiodentry.begindate");
        fieldKeys.add("attperiodentry.enddate");
        fieldKeys.add("attperiodentry.mhsa");
        fieldKeys.add("attperiodentry.ascriptionmonth");
        fieldKeys.add("attperiodentry.periodcode");
        fieldKeys.add("attperiodentry.periodname");
        fieldKeys.add("attperiodentry.ascriptionyearview");
        fieldKeys.add("attperiodentry.ascriptionyear");
        fieldKeys.add("attperiodentry.seq");
        args.setFieldKeys(fieldKeys);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        // This return also skips super.beginOperationTransaction, so list-originated saves do none
        // of the parent's snapshot work here.
        if(operateOption.containsVariable("isfromlist")){
            return;
        }
        DynamicObject[] dataEntities = evt.getDataEntities();
        if (dataEntities == null) {
            return;
        }
        Arrays.stream(dataEntities).forEach(dynamic -> {
            String loopType = dynamic.getString("looptype");
            // For loop type A the first period date is simply a copy of the period date string.
            if(LOOP_TYPE_A.equals(loopType)){
                String periodDate = dynamic.getString("perioddate");
                dynamic.set("firstperioddate",periodDate);
            }
            DynamicObjectCollection dynamicObjectCollection = dynamic.getDynamicObjectCollection("attperiodentry");
            // periodnumber always mirrors the entry count, e.g. 12 entries give 12.
            dynamic.set("periodnumber",dynamicObjectCollection.size());
            String operateKey = evt.getOperationKey();
            // Only a submit moves status to B; other operation keys leave it unchanged.
            if("submit".equals(operateKey)){
                dynamic.set("status",STATUS_B);
            }
        });
        // 合并历史数据保存
        AttPeriodService.snapEntryHisSaveHis(dataEntities);
        // Drops cached data of the wtp_attperiodentry type once the history save has written
        // entries.
        HRBaseServiceHelper entryService = new HRBaseServiceHelper("wtp_attperiodentry");
        IDataEntityType dataEntityType = entryService.generateEmptyDynamicObject().getDataEntityType();
        DataEntityCacheManager cacheManager = new DataEntityCacheManager(dataEntityType);
        cacheManager.removeByDt();

        // Distinct ids, so an entity listed twice is pushed only once.
        List<Long> attPeriodIdList = Arrays.stream(dataEntities).map(dy -> dy.getLong("id")).distinct().collect(Collectors.toList());
        if (StringUtils.equalsAny(evt.getOperationKey(), "audit", "submiteffect")
                && !CollectionUtils.isEmpty(attPeriodIdList)) {
            PerAttPeriodDataService.getInstance().saveJobDataForAttPeriodUpdate(attPeriodIdList);
        }
        super.beginOperationTransaction(evt);
    }
}
