/*
 * Save operation for wtp_attperotherinfo records that registers AttPerOtherInfoSaveValidator and
 * cancels the platform's standard save at transaction start. At transaction end, it stamps the
 * current user as creator on every record. It then writes current and history rows through
 * WTCSnapService, which makes endOperationTransaction the only point where these records are
 * persisted.
 */
package kd.wtc.wtp.opplugin.web.attperson;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.history.service.WTCSnapService;

/**
 * 考勤人员其他信息保存
 */
public class AttPerOtherInfoSaveOp extends HRDataBaseOp {
    /**
     * 校验规则加载
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new AttPerOtherInfoSaveValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        //取消标准保存操作，数据在 endOperationTransaction 中自行保存
        args.setCancelOperation(true);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        // 设置创建人
        DynamicObject[] dataEntities = args.getDataEntities();
        // The creator is set first so the records handed to the snapshot service already carry the
        // acting user.
        Arrays.stream(dataEntities).forEach(dataEntity -> dataEntity.set("creator", UserServiceHelper.getCurrentUserId()));

        // 生成考勤人员其他信息历史数据
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attperotherinfo");
        HRBaseServiceHelper hisHelper = new HRBaseServiceHelper("wtp_attperotherinfohis");
        DynamicObjectCollection dys = new DynamicObjectCollection();
        dys.addAll(Arrays.asList(dataEntities));
        // boid is passed as the business-object field that the snapshot service uses for the
        // current entity and the history entity.
        WTCSnapService.snapHisAndCurrentSaveAssignBoField(helper,hisHelper,dys,"boid");
    }
}
