/*
 * Checks whether any two rows of an entry collection have overlapping starttime-to-endtime ranges;
 * both public methods share the same pairwise check and differ only in which entry they are given.
 */
package kd.wtc.wtp.business.timecombination;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 验证时间段工具类：分录中各行的时段（starttime 至 endtime，首尾相接不算重叠）不能相互重叠
 */
public class TimeCombinationUtils {

    private static final String START_TIME = "starttime";
    private static final String END_TIME = "endtime";

    /**
     * 关联班次时段分录中存在重叠时段时返回true
     */
    public boolean verifyShiftPeriod(DynamicObjectCollection shiftPeriodEntry) {
        return hasOverlap(shiftPeriodEntry);
    }

    /**
     * 目标类型时段分录中存在重叠时段时返回true
     */
    public boolean verifyTargetTypePeriod(DynamicObjectCollection dateTypeEntry) {
        return hasOverlap(dateTypeEntry);
    }

    /**
     * Compares each unordered pair once and returns on the first overlap found. The inequalities
     * are strict, so touching ranges pass: 60-120 and 120-180 do not overlap, while 60-121 and
     * 120-180 do. An empty or single-row entry returns false.
     */
    private boolean hasOverlap(DynamicObjectCollection entry) {
        for (int i = 0; i < entry.size(); i++) {
            DynamicObject one = entry.get(i);
            for (int j = i + 1; j < entry.size(); j++) {
                DynamicObject other = entry.get(j);
                if (one.getInt(START_TIME) < other.getInt(END_TIME) && other.getInt(START_TIME) < one.getInt(END_TIME)) {
                    return true;
                }
            }
        }
        return false;
    }
}
