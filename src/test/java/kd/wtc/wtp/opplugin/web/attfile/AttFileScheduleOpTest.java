/*
 * Tests the attendance file schedule operation on the period and vacation plan schedule pages.
 * save and saverule write rows from the dialog forms, invalid closes a row and opens an invalid
 * version, and deletehis removes a history row. Each test starts from files 1001, 2001 (discarded)
 * and 4001, a 2024-03-31 lock date on 1001, and period 31 whose entries cover January and March
 * 2024 but not February.
 */
package kd.wtc.wtp.opplugin.web.attfile;

import static host.TestRows.messages;
import static host.TestRows.row;
import static host.TestRows.rows;
import static host.TestRows.run;
import static host.TestRows.stored;
import static kd.wtc.wtp.opplugin.web.attfile.AttFileBaseOpTest.FILE;
import static kd.wtc.wtp.opplugin.web.attfile.AttFileBaseOpTest.d;
import static kd.wtc.wtp.opplugin.web.attfile.AttFileBaseOpTest.file;
import static kd.wtc.wtp.opplugin.web.attfile.AttFileBaseOpTest.ref;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Store;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.OperationResult;
import kd.wtc.wtbs.common.util.WTCDateUtils;

class AttFileScheduleOpTest {
    static final String PERIOD = "wtp_periodschedule";
    static final String VP = "wtp_vaplanschedule";
    /** The dialog forms of the pages, whose rows get their end date from the time order. */
    static final String PERIOD_DG = PERIOD + "_dg";
    static final String VP_DG = VP + "_dg";

    @BeforeEach
    void clear() {
        Store.clear();
        file(1001L, "F-1", 11L, "1");
        file(2001L, "G-1", 11L, "-1");
        file(4001L, "K-1", 12L, "1");
        stored("wtp_attstateinfo", "fileboid", 1001L, "lockto", d("2024-03-31"));
        stored("wtp_attperiod", "id", 31L, "attperiodentry", rows(
                row("attperiodentry", "begindate", d("2024-01-01"), "enddate", d("2024-01-31"), "periodname", "1月"),
                row("attperiodentry", "begindate", d("2024-03-01"), "enddate", d("2024-03-31"), "periodname", "3月")));
    }

    static DynamicObject fileRef(long boId) {
        return ref(FILE, boId);
    }

    static List<DynamicObject> query(String page) {
        return Store.query(page);
    }

    @Test
    void saveStoresTimeHistoryRowsAndReprocessesThePersonsPeriods() {
        OperateOption option = OperateOption.create();
        // The dialog save is expected to write an open-ended period schedule row pointing to
        // version 1002 of file 1001. It should also set period 31 on the file and create two
        // personal periods, one per entry.
        OperationResult result = run(new AttFileScheduleOp(), PERIOD_DG, "save", option,
                row(PERIOD_DG, "attfileid", fileRef(1001L), "period", ref("wtp_attperiod", 31L), "bsed", d("2024-01-01")));
        assertEquals(Collections.emptyList(), messages(result));
        DynamicObject schedule = query(PERIOD).get(0);
        assertEquals(Arrays.asList(1002L, 31L, WTCDateUtils.getMaxEndDate()),
                Arrays.asList(schedule.getLong("attfilevid.id"), schedule.getLong("period.id"), schedule.getDate("bsled")));
        assertEquals(2, Store.query("wtp_perattperiod").size());
        assertEquals(31L, Store.find(FILE, 1001L).getLong("period.id"));
        // The February gap between the entry ending 2024-01-31 and the one starting 2024-03-01 is
        // not an error of the result; it comes back in the option's errMsg variable.
        assertEquals("考勤档案“F-1”的考勤期间不连续：2024-02-01至2024-02-29没有考勤期间。", option.getVariableValue("errMsg"));
    }

    @Test
    void saveRuleStoresRuleRowsAndRefusesReversedDatesAndDiscardedFiles() {
        // Row 0 is valid, row 1 starts 2024-08-01 after its 2024-07-01 end, and row 2 points at
        // discarded file 2001. The discarded message comes first, at index 2, then the date
        // message at index 1.
        OperationResult result = run(new AttFileScheduleOp(), VP_DG, "saverule", null,
                row(VP_DG, "attfileid", fileRef(1001L), "vaplan", ref("wtp_vaplan", 71L), "startdate", d("2024-06-01")),
                row(VP_DG, "attfileid", fileRef(4001L), "vaplan", ref("wtp_vaplan", 71L), "startdate", d("2024-08-01"),
                        "enddate", d("2024-07-01")),
                row(VP_DG, "attfileid", fileRef(2001L), "vaplan", ref("wtp_vaplan", 71L), "startdate", d("2024-06-01")));
        assertEquals(Arrays.asList("档案已废弃，无法操作。", "开始日期不能晚于结束日期。"), messages(result));
        assertEquals(Arrays.asList(2, 1), Arrays.asList(result.getAllErrorInfo().get(0).getDataEntityIndex(),
                result.getAllErrorInfo().get(1).getDataEntityIndex()));
        DynamicObject plan = query(VP).get(0);
        // With no end date given, the saved plan is open-ended with busistatus 1, and the file
        // takes plan 71.
        assertEquals(Arrays.asList(1, 1001L, d("2024-06-01"), WTCDateUtils.getMaxEndDate(), "1"), Arrays.asList(query(VP).size(),
                plan.getLong("attfileid.id"), plan.getDate("startdate"), plan.getDate("enddate"), plan.getString("busistatus")));
        assertEquals(71L, Store.find(FILE, 1001L).getLong("vaplan.id"));
    }

    @Test
    void invalidMarksRowsInvalidFromADateAfterTheLockDate() {
        stored(VP, "id", 8001L, "boid", 8001L, "attfileid", 1001L, "vaplan", 71L, "startdate", d("2024-01-01"),
                "enddate", WTCDateUtils.getMaxEndDate(), "iscurrentversion", true, "busistatus", "1");
        // Both rows invalidate row 8001. The date 2024-06-01 is after the 2024-03-31 lock and is
        // accepted, while 2024-03-31 itself is refused, so the date must be strictly later.
        OperationResult result = run(new AttFileScheduleOp(), VP, "invalid", null,
                row(VP, "id", 8001L, "boid", 8001L, "attfileid", fileRef(1001L), "vaplan", 71L, "startdate", d("2024-06-01")),
                row(VP, "id", 8001L, "boid", 8001L, "attfileid", fileRef(1001L), "vaplan", 71L, "startdate", d("2024-03-31")));
        assertEquals(Collections.singletonList("失效日期需晚于档案的锁定或冻结日期2024-03-31。"), messages(result));
        assertEquals(1, result.getAllErrorInfo().get(0).getDataEntityIndex());
        DynamicObject before = Store.find(VP, 8001L);
        DynamicObject invalid = query(VP).get(1);
        // The old version ends on 2024-05-31, the day before the invalid date, and stops being
        // current. A new row with the same boid starts on 2024-06-01 with busistatus 0.
        assertEquals(Arrays.asList(d("2024-05-31"), false, "1"), Arrays.asList(before.getDate("enddate"),
                before.getBoolean("iscurrentversion"), before.getString("busistatus")));
        assertEquals(Arrays.asList(d("2024-06-01"), WTCDateUtils.getMaxEndDate(), "0", 8001L), Arrays.asList(invalid.getDate("startdate"),
                invalid.getDate("enddate"), invalid.getString("busistatus"), invalid.getLong("boid")));
    }

    @Test
    void deleteHisRemovesTheHistoryRows() {
        stored(PERIOD, "id", 9001L, "attfileid", 1001L, "period", 31L, "bsed", d("2024-01-01"), "bsled", d("2024-05-31"));
        stored(PERIOD, "id", 9002L, "attfileid", 1001L, "period", 32L, "bsed", d("2024-06-01"), "bsled", WTCDateUtils.getMaxEndDate());
        // Deleting 9002, the later of two consecutive rows, leaves only 9001, whose 2024-05-31 end
        // is reopened to the max end date.
        OperationResult result = run(new AttFileScheduleOp(), PERIOD, "deletehis", null, row(PERIOD, "id", 9002L,
                "attfileid", fileRef(1001L), "period", ref("wtp_attperiod", 32L), "bsed", d("2024-06-01"), "bsled", WTCDateUtils.getMaxEndDate()));
        assertEquals(Collections.emptyList(), messages(result));
        assertEquals(Collections.singletonList(9001L), Arrays.asList(query(PERIOD).stream().map(DynamicObject::getPkValue).toArray()));
        assertEquals(WTCDateUtils.getMaxEndDate(), Store.find(PERIOD, 9001L).getDate("bsled"));
    }
}
