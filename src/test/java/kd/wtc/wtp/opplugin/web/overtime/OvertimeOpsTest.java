/*
 * Checks the overtime save operations by running each one over several rows and comparing the
 * expected messages, in row order, with what the result reports. After each run the test reads the
 * store to see which rows were kept and what was written into their blank fields. Rows that raise
 * a message are expected to be missing from the store. Rows that pass are expected with unset
 * counts filled with zero.
 */
package kd.wtc.wtp.opplugin.web.overtime;

import static host.TestRows.messages;
import static host.TestRows.option;
import static host.TestRows.row;
import static host.TestRows.rows;
import static host.TestRows.run;
import static host.TestRows.stored;
import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.OperationResult;

class OvertimeOpsTest {
    /**
     * Built from 4001 copies of one character, one past the [0,4000] limit named in the length
     * messages, so any field given this text fails the length check.
     */
    private static final String LONG_TEXT = String.join("", Collections.nCopies(4001, "x"));

    @BeforeEach
    void clear() {
        // Empties the store before each test, so every query sees only the rows that this test
        // wrote.
        Store.clear();
    }

    /**
     * Builds a referenced row with an id and a first effective date, for the checks that compare a
     * referenced item's firstbsed with the rule's own bsed.
     */
    private static DynamicObject ref(String entity, long id, String firstBsed) {
        return row(entity, "id", id, "firstbsed", Date.valueOf(firstBsed));
    }

    @Test
    void baseSetChecksControlsAndDefaultsCounts() {
        // The first row only turns on the after control, with a zero count. The second row
        // accounts for the range, length and unit-duration messages: advancenum 1000 is outside
        // [1,999], daterangecondition is 4001 characters, and applyspan is blank while isapplyspan
        // is on.
        OperationResult result = run(new OtBaseSetSaveAndModifyOp(), "wtp_otbaseset",
                row("wtp_otbaseset", "isadvancecrl", false, "ismaxadvancecrl", false, "isaftercrl", true,
                        "afterunit", "C", "afternum", 0L),
                row("wtp_otbaseset", "isadvancecrl", true, "advancenum", 1000L, "ismaxadvancecrl", true,
                        "maxadvanceunit", "A", "isaftercrl", false, "daterangecondition", LONG_TEXT,
                        "isapplyspan", true, "applyspan", " "));
        assertEquals(asList("请按要求填写“预提周期”。", "请按要求填写“最大预提期限”。", "数值超出取值范围[1,999]，请修改。",
                "字段“适用日期范围”输入长度超出限定范围[0,4000]。", "控制单位时长开启时，单位时长的值不能为空。"), messages(result));
        // Only the first row is saved. advancenum and maxadvancenum were never set but are
        // expected back as 0L, and minottime as int 0, so the save fills these counts rather than
        // leaving them null.
        DynamicObject saved = Store.query("wtp_otbaseset").get(0);
        assertEquals(asList(0L, 0L, 0L, 0), asList(saved.get("advancenum"), saved.get("maxadvancenum"),
                saved.get("afternum"), saved.get("minottime")));
    }

    @Test
    void ctrlSavesAsItIs() {
        // A control row that holds only a number has no checks to fail, and its number is stored
        // unchanged.
        OperationResult result = run(new OtCtrlSaveOp(), "wtp_otctrl", row("wtp_otctrl", "number", "C1"));
        assertTrue(result.isSuccess());
        assertEquals("C1", Store.query("wtp_otctrl").get(0).getString("number"));
    }

    @Test
    void planNeedsRuleUnlessSetByEngine() {
        // The association stored for plan id 9001 matches the id that P3 carries. Of the three
        // plans, exactly one is expected to fail with the missing-rule message, and two are
        // stored.
        stored("wtp_ruleassociation", "planid", 9001L);
        OperationResult result = run(new OtPlanOp(), "wtp_otplan",
                row("wtp_otplan", "number", "P1", "setruleway", "1"),
                row("wtp_otplan", "number", "P2", "setruleway", "2"),
                row("wtp_otplan", "id", 9001L, "number", "P3"));
        assertEquals(Collections.singletonList("加班规则不能为空。"), messages(result));
        assertEquals(2, Store.query("wtp_otplan").size());
    }

    @Test
    void ruleChecksEntriesDatesTypesAndLengths() {
        // One overtime type row is shared by both entries of the late rule, and that repeat is
        // what raises the duplicate-type message.
        DynamicObject otType = row("wtbd_ottype", "id", 1L);
        // The base set (2023-01-01) and result item (2023-06-01) both start before the 2024-01-01
        // bsed. isempchoice is on with data source id 2, so this rule passes and is the only one
        // stored.
        DynamicObject valid = row("wtp_otrule", "number", "R1", "bsed", Date.valueOf("2024-01-01"),
                "overworkcalentry", rows(row("overworkcalentry", "ottype", otType, "isempchoice", true,
                        "otbaseset", ref("wtp_otbaseset", 11L, "2023-01-01"), "datasource", row("wtbd_ottimesource", "id", 2L),
                        "overworkcaldetail", rows(row("overworkcaldetail", "otcompenmode", row("wtbd_otcompenmode", "id", 5L),
                                "resultprj", ref("wtbd_attitem", 21L, "2023-06-01"))))));
        // This rule fails several checks at once. Its base set starts on 2024-05-01 and its subprj
        // item on 2024-02-01, both after bsed. Its two entries repeat one ottype, and the
        // 4001-character limitscope on the second entry is reported as row 2.
        DynamicObject late = row("wtp_otrule", "number", "R3", "bsed", Date.valueOf("2024-01-01"),
                "overworkcalentry", rows(
                        row("overworkcalentry", "ottype", otType, "otbaseset", ref("wtp_otbaseset", 12L, "2024-05-01"),
                                "overworkcaldetail", rows(row("overworkcaldetail", "subprj", ref("wtbd_attitem", 22L, "2024-02-01")))),
                        row("overworkcalentry", "ottype", otType, "limitscope", LONG_TEXT,
                                "overworkcaldetail", rows(row("overworkcaldetail")))));
        // Like valid, this row turns on isempchoice, but with data source id 1030, and that
        // combination is expected to give the employee-choice message.
        DynamicObject clockIn = row("wtp_otrule", "number", "R4", "bsed", Date.valueOf("2024-01-01"),
                "overworkcalentry", rows(row("overworkcalentry", "isempchoice", true,
                        "datasource", row("wtbd_ottimesource", "id", 1030L))));
        // The entry has no overworkcaldetail rows, which gives the last message.
        DynamicObject noDetail = row("wtp_otrule", "number", "R5", "bsed", Date.valueOf("2024-01-01"),
                "overworkcalentry", rows(row("overworkcalentry", "ottype", otType)));
        // R2 has neither entries nor bsed, which gives the first two messages. One row can add
        // several messages, and they follow row order.
        OperationResult result = run(new OtRuleOp(), "wtp_otrule", valid, row("wtp_otrule", "number", "R2"),
                late, clockIn, noDetail);
        assertEquals(asList("请添加至少一行数据到计算规则中。", "请填写生效时间。",
                "加班基础设置的生效日期应早于或等于加班规则生效日期，请调整。", "减免项目的生效日期应早于或等于加班规则生效日期，请调整。",
                "加班类型不允许重复。", "“加班时长计算规则”第2行，字段“限定条件”输入长度超出限定范围，限定范围为[0,4000]。",
                "当加班时数来源为“打卡”时不能开启员工可自选补偿方式。", "加班项目设置需要添加一行数据。"), messages(result));
        assertEquals("R1", Store.query("wtp_otrule").get(0).getString("number"));
        assertEquals(1, Store.query("wtp_otrule").size());
    }

    @Test
    void deductionChecksEachSubtypeAndFillsZeros() {
        // There are six rows, one for each check: type A with and without fixtimes, type B with
        // destimes 1000 outside (0,999], type C with satisfyhours but no deducthours, type E whose
        // entry ends at 500 before its start of 600, and type E with no entries.
        DynamicObject[] subs = {
                row("wtp_otsub", "subtype", "A", "fixtimes", 2L),
                row("wtp_otsub", "subtype", "A"),
                row("wtp_otsub", "subtype", "B", "selectsub", "1", "destimes", 1000L),
                row("wtp_otsub", "subtype", "C", "satisfyhours", 8L),
                row("wtp_otsub", "subtype", "E", "entryentity", rows(row("entryentity", "starttime", 600, "endtime", 500))),
                row("wtp_otsub", "subtype", "E")};
        OperationResult result = run(new OtSubOp(), "wtp_otsub", subs);
        assertEquals(asList("扣除固定时长不能为空。", "扣除默认休息时段超出取值范围(0,999]，请修改。", "满足小时数或扣减小时数不能为空。",
                "“结束时间”需大于“开始时间”。", "扣除固定时段分录不能为空。"), messages(result));
        // Five messages for six rows means only the first row is stored. Its unset destimes,
        // satisfyhours and deducthours read back as 0L, next to the fixtimes of 2 that it was
        // given.
        DynamicObject saved = Store.query("wtp_otsub").get(0);
        assertEquals(asList(2L, 0L, 0L, 0L), asList(saved.get("fixtimes"), saved.get("destimes"),
                saved.get("satisfyhours"), saved.get("deducthours")));
        // a plain submit skips the checks; with the direct-submit variable they run
        assertTrue(run(new OtSubOp(), "wtp_otsub", "submit", null, row("wtp_otsub", "subtype", "A")).isSuccess());
        // With param_is_submit_directly set, the same type A row without fixtimes fails exactly as
        // it did in the save run.
        assertEquals(Collections.singletonList("扣除固定时长不能为空。"), messages(run(new OtSubOp(), "wtp_otsub", "submit",
                option("param_is_submit_directly", "true"), row("wtp_otsub", "subtype", "A"))));
    }
}
