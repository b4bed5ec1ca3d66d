/*
 * Checks increase/decrease configurations on save, one data entity at a time. An entity with no
 * rows in entryentity gets a message and nothing more. Serial-limited rows are checked only when
 * the trigger type is "A". For each such row, the current-period item must not appear as the
 * current item or trigger item of another row. It also must not appear as a result item in another
 * row's result sub-entries. The first clash gives a message naming the item and ends the check for
 * that entity.
 */
package kd.wtc.wtp.opplugin.web.incrdecrrules.validate;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * @Description 增减配置保存校验
 */
public class IncrDecrConfValidator extends AbstractValidator {
    @Override
    public void validate() {
        final ExtendedDataEntity[] dataEntities = this.getDataEntities();

        for (final ExtendedDataEntity entity : dataEntities) {
            validate(entity);
        }
    }

    /**
     * Each failing branch returns, so an entity gets at most one message from this method.
     */
    public void validate(ExtendedDataEntity entity) {

        final DynamicObject dataEntity = entity.getDataEntity();
        final DynamicObjectCollection collection = dataEntity.getDynamicObjectCollection("entryentity");

        if (collection == null || collection.size() == 0) {
            addMessage(entity, ResManager.loadKDString("请填写“增减配置分录”。",
                    "IncrDecrConfValidator_0", "wtc-wtp-opplugin"));
            return;
        }

        String triggerType = dataEntity.getString("triggertypeshow");
        if (!("A".equals(triggerType))) {
            return;
        }


        for (DynamicObject entry : collection) {
            boolean serialLimit = entry.getBoolean("seriallimit");

            if (!serialLimit) {
                continue;
            }

            DynamicObject curAttItem = entry.getDynamicObject("curattitem");

            if (curAttItem == null) {
                continue;
            }

            // Other rows are found by reference, so a row never matches itself, but two separate
            // rows with the same item do. For example, rows R1 and R2 both use item X as their
            // current item. If R1 is serial-limited, R1's check finds X on R2 and reports it.
            List<DynamicObject> otherEntries = collection.stream()
                    .filter(i -> i != entry).collect(Collectors.toList());
            List<DynamicObject> resultEntries = otherEntries.stream().flatMap(e ->
                    e.getDynamicObjectCollection("resultsubentryentity").stream())
                    .collect(Collectors.toList());
            boolean isUsedByOthers = otherEntries.stream().anyMatch(i -> HRObjectUtils.equals(curAttItem, i.get("curattitem")))
                    || otherEntries.stream().anyMatch(i -> HRObjectUtils.equals(curAttItem, i.get("triggeritem")))
                    || resultEntries.stream().anyMatch(i -> HRObjectUtils.equals(curAttItem, i.get("resultitem")));

            if (isUsedByOthers) {
                addMessage(entity, ResManager.loadKDString("连续增减中使用到的连续项目“{0}”不可再作为其它增减设置项的结果项目，请修改。",
                        "IncrDecrConfValidator_1", "wtc-wtp-opplugin", curAttItem.getString("name")));
                return;
            }
        }

    }
}
