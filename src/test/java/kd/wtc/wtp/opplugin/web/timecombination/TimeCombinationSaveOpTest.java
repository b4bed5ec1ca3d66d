/*
 * Tests the time-combination save operation and the period-overlap checks of TimeCombinationUtils.
 * The first test runs TimeCombinationSaveOp on a valid row, on a row with overlapping shift
 * periods and on rows lacking period entries, then reads the single result message and the store.
 * The second calls the verify methods directly on entry collections. The in-memory Store is
 * static, so each test starts by clearing it.
 */
package kd.wtc.wtp.opplugin.web.timecombination;

import static host.TestRows.row;
import static host.TestRows.rows;
import static host.TestRows.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtp.business.timecombination.TimeCombinationUtils;

class TimeCombinationSaveOpTest {
    private static final String ENTITY = "wtp_timecombination";

    @BeforeEach
    void clear() {
        Store.clear();
    }

    private static DynamicObject period(String entry, int start, int end) {
        return row(entry, "starttime", start, "endtime", end);
    }

    @Test
    void refusesConflictsAndEmptyCombinations() {
        assertTrue(run(new TimeCombinationSaveOp(), ENTITY, row(ENTITY, "number", "T1",
                "shiftperiodentry", rows(period("shiftperiodentry", 480, 720)))).isSuccess());
        // 480–720 and 600–900 overlap from 600 to 720, so this run is expected to fail with the
        // conflict message.
        assertEquals("添加的时段与列表中已有时段存在冲突，请检查时段配置后重新选择。", run(new TimeCombinationSaveOp(), ENTITY,
                row(ENTITY, "shiftperiodentry", rows(period("shiftperiodentry", 480, 720), period("shiftperiodentry", 600, 900))))
                .getMessage());
        // T3 has none of the three entries. The error arrives as the result's single message, and
        // the count below shows T2 is not stored either, though it has a trigger entry.
        assertEquals("关联班次时段、目标类型时段和累计触发时段至少填一条数据。", run(new TimeCombinationSaveOp(), ENTITY,
                row(ENTITY, "number", "T2", "triggerperiodentry", rows(period("triggerperiodentry", 0, 60))), row(ENTITY, "number", "T3"))
                .getMessage());
        assertEquals(1, Store.query(ENTITY).size());
    }

    @Test
    void periodsConflictOnlyWhenTheyOverlap() {
        TimeCombinationUtils utils = new TimeCombinationUtils();
        DynamicObject touching = row(ENTITY, "shiftperiodentry",
                rows(period("shiftperiodentry", 480, 720), period("shiftperiodentry", 720, 900)));
        // 480–720 and 720–900 meet only at 720, so verifyShiftPeriod is expected to report false:
        // a shared end point is no conflict.
        assertFalse(utils.verifyShiftPeriod(touching.getDynamicObjectCollection("shiftperiodentry")));
        DynamicObject firstAndLast = row(ENTITY, "datetypeentry", rows(period("datetypeentry", 0, 300),
                period("datetypeentry", 300, 600), period("datetypeentry", 200, 250)));
        // 0–300 and 300–600 only touch, but 200–250 lies inside 0–300, so the check is expected to
        // return true.
        assertTrue(utils.verifyTargetTypePeriod(firstAndLast.getDynamicObjectCollection("datetypeentry")));
    }
}
