/*
 * Checks the attendance period submit operation, then calls the AttPeriodService entry checks
 * directly. Those checks cover code format, duplicate names and codes, overlapping dates, repeated
 * year-month, and dates outside the attributed month. entry builds one entry row with date rule A.
 * entries wraps rows in a real entry collection for the service checks.
 */
package kd.wtc.wtp.opplugin.web.attperiod;

import static host.TestRows.messages;
import static host.TestRows.row;
import static host.TestRows.rows;
import static host.TestRows.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.OperationResult;
import kd.wtc.wtp.business.attperiod.AttPeriodService;

class AttPeriodSaveOpTest {
    @BeforeEach
    void clear() {
        Store.clear();
    }

    static DynamicObject entry(long seq, String code, String name, String begin, String end, String year, String month) {
        // A null begin stays null, which P3 uses to get the missing-fields message. end is always
        // parsed, and Date.valueOf throws on null.
        return row("attperiodentry", "seq", seq, "periodcode", code, "periodname", name, "begindate",
                begin == null ? null : Date.valueOf(begin), "enddate", Date.valueOf(end), "mhsa", "A",
                "ascriptionyear", year, "ascriptionmonth", month);
    }

    static DynamicObjectCollection entries(DynamicObject... rows) {
        return row("wtp_attperiod", "attperiodentry", rows(rows)).getDynamicObjectCollection("attperiodentry");
    }

    @Test
    void submitStoresPeriodEntriesAndHistory() {
        // Only P1 is valid. P2 repeats name and code, its code contains "!", and its second entry
        // starting 2024-01-20 overlaps the first. P3 lacks a begin date.
        OperationResult result = run(new AttPeriodSaveOp(), "wtp_attperiod", "submit", null,
                row("wtp_attperiod", "number", "P1", "looptype", "A", "perioddate", "2024-01-01", "attperiodentry", rows(
                        entry(1, "M01", "一月", "2024-01-01", "2024-01-31", "2024", "1"),
                        entry(2, "M02", "二月", "2024-02-01", "2024-02-29", "2024", "2"))),
                row("wtp_attperiod", "number", "P2", "attperiodentry", rows(
                        entry(1, "A!", "一月", "2024-01-01", "2024-01-31", "2024", "1"),
                        entry(2, "A!", "一月", "2024-01-20", "2024-02-29", "2024", "1"))),
                row("wtp_attperiod", "number", "P3", "attperiodentry", rows(
                        entry(1, "M01", "一月", null, "2024-01-31", "2024", "1"))));
        assertEquals(Arrays.asList(
                "第1行“期间编码”仅支持英文大小写、数字及包括“@#$%^&*[]-_.”在内的特殊字符。",
                "P2：考勤期间第1,2行期间名称重复\"一月\"。",
                "P2：考勤期间第1,2行期间编码重复\"A!\"。",
                "第2行“期间编码”仅支持英文大小写、数字及包括“@#$%^&*[]-_.”在内的特殊字符。",
                "考勤期间第1,2行的日期范围存在交叉，请重新填写。",
                "考勤期间第1,2行所属年月“2024年1月”重复。",
                "请按要求填写“开始日期”、“结束日期”、“日期归属规则”、“所属年份”、“所属月份”。"), messages(result));
        List<DynamicObject> periods = Store.query("wtp_attperiod");
        assertEquals(1, periods.size());
        DynamicObject period = periods.get(0);
        // The saved P1 is expected to have status B, periodnumber 2 for its two entries, and the
        // year copied into ascriptionyearview.
        assertEquals("B", period.getString("status"));
        assertEquals(2, period.getInt("periodnumber"));
        assertEquals("2024-01-01", period.getString("firstperioddate"));
        assertEquals("2024", period.getDynamicObjectCollection("attperiodentry").get(0).getString("ascriptionyearview"));
        // Two entry history rows are expected; the second points back to the period, with boid
        // equal to the second entry's id.
        List<DynamicObject> entryHis = Store.query("wtp_attperiodentryhis");
        assertEquals(2, entryHis.size());
        assertEquals(period.getLong("id"), entryHis.get(1).getLong("attperiod"));
        assertEquals(period.getDynamicObjectCollection("attperiodentry").get(1).getLong("id"), entryHis.get(1).getLong("boid"));
        assertEquals(period.getLong("id"), Store.query("wtp_attperiodhis").get(0).getLong("boid"));
    }

    @Test
    void entryChecks() {
        Map<String, Long> seen = new HashMap<>();
        // seen keeps the seq of the first row with each value. The name at seq 2 is recorded, seq
        // 3's code check finds no duplicate, and the same name at seq 5 is a duplicate while seen
        // still maps it to 2.
        assertFalse(AttPeriodService.validateDuplicateNameOrCode(entry(2, null, "一月", null, "2024-01-31", "", ""), "periodname", seen));
        assertFalse(AttPeriodService.validateDuplicateNameOrCode(entry(3, null, "二月", null, "2024-01-31", "", ""), "periodcode", seen));
        assertTrue(AttPeriodService.validateDuplicateNameOrCode(entry(5, null, "一月", null, "2024-01-31", "", ""), "periodname", seen));
        assertEquals(Long.valueOf(2L), seen.get("一月"));
        // null passes, and so do all the listed special characters, but a space fails.
        assertTrue(AttPeriodService.validateCodeOrName(null));
        assertTrue(AttPeriodService.validateCodeOrName("aZ9@#$%^&*[]-_."));
        assertFalse(AttPeriodService.validateCodeOrName("M 01"));

        DynamicObjectCollection apart = entries(entry(1, "a", "a", "2024-01-01", "2024-01-31", "2024", "1"),
                entry(2, "b", "b", "2024-02-01", "2024-02-29", "2024", "2"));
        assertTrue(AttPeriodService.validateDate(apart));
        assertNull(AttPeriodService.calculateDateConflict(apart));
        assertNull(AttPeriodService.checkYearMonthExist(apart));
        assertNull(AttPeriodService.checkDateAttributionRules(apart));

        // Row 1 spans 2024-01-26 to 2024-02-25 but claims March, overlapping row 3's January. Row
        // 2 ends before it starts and claims March as "03", which the year-month message treats as
        // the same month. Row 3 claims December 2023 for January 2024 dates.
        DynamicObjectCollection bad = entries(entry(1, "a", "a", "2024-01-26", "2024-02-25", "2024", "3"),
                entry(2, "b", "b", "2024-03-05", "2024-03-01", "2024", "03"),
                entry(3, "c", "c", "2024-01-01", "2024-01-31", "2023", "12"));
        assertFalse(AttPeriodService.validateDate(bad));
        assertEquals("考勤期间第1,3行的日期范围存在交叉，请重新填写。", AttPeriodService.calculateDateConflict(bad));
        assertEquals("考勤期间第1,2行所属年月“2024年3月”重复。", AttPeriodService.checkYearMonthExist(bad));
        assertEquals("考勤期间第1,3行的所属年月不在期间日期范围内，不符合日期归属规则。",
                AttPeriodService.checkDateAttributionRules(bad));
    }
}
