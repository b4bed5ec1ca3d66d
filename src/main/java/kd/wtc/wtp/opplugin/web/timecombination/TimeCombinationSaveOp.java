/*
 * Blocks the save of a time-period combination inside the operation transaction. For each entity
 * it checks the shift-period and target-type entries for overlapping periods through
 * TimeCombinationUtils and throws a KDBizException on any conflict. It also throws when the shift,
 * target-type and cumulative-trigger entries are all empty. Throwing from
 * beginOperationTransaction ends the loop at the first failing entity and aborts the operation.
 */
package kd.wtc.wtp.opplugin.web.timecombination;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.business.timecombination.TimeCombinationUtils;

/**
 * description:时间段组合保存事务前校验
 *
 */
public class TimeCombinationSaveOp extends HRDataBaseOp {

    // 是否存在时段冲突
    private boolean hasConflict = false;
    //验证时间段工具类
    TimeCombinationUtils verifyUtils = new TimeCombinationUtils();

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        DynamicObject[] dynamicObjects = evt.getDataEntities();
        for (DynamicObject dynamicObject : dynamicObjects) {
            //关联班次时段分录
            DynamicObjectCollection shiftDynamicObjectCollection = dynamicObject.getDynamicObjectCollection("shiftperiodentry");
            if (shiftDynamicObjectCollection.size() > 0) {
                //验证班次时段
                hasConflict = verifyUtils.verifyShiftPeriod(shiftDynamicObjectCollection);

            }
            //目标类型时段分录
            DynamicObjectCollection typeDynamicObjectCollection = dynamicObject.getDynamicObjectCollection("datetypeentry");
            if (typeDynamicObjectCollection.size() > 0) {
                //验证目标类型时段
                hasConflict = verifyUtils.verifyTargetTypePeriod(typeDynamicObjectCollection) || hasConflict;
            }

            // Conflicts are tested before emptiness, so an entity with a conflict reports only the
            // conflict message.
            if (hasConflict) {
                // 抛出异常，阻止保存
                throw new KDBizException(ResManager.loadKDString("添加的时段与列表中已有时段存在冲突，请检查时段配置后重新选择。", "TimeCombinationSaveOp_0", "wtc-wtp-opplugin", new Object[0]));
            }
            //累计触发时段分录
            DynamicObjectCollection triggerDynamicObjectCollection = dynamicObject.getDynamicObjectCollection("triggerperiodentry");

            // Trigger-period entries are only counted, never checked for conflicts. One row in any
            // of the three entries is enough to pass.
            if (shiftDynamicObjectCollection.size() == 0 && typeDynamicObjectCollection.size() == 0 && triggerDynamicObjectCollection.size() == 0) {
                //时段不能都为空
                throw new KDBizException(ResManager.loadKDString("关联班次时段、目标类型时段和累计触发时段至少填一条数据。", "TimeCombinationSaveOp_1", "wtc-wtp-opplugin", new Object[0]));
            }
        }
    }
}
