/*
 * Checks the quota configuration operations and the text that ExConditionFilterService builds from
 * a condition JSON. Each test runs rows through an operation, compares the messages in order, and
 * uses saved to list the numbers that reached the store. Two kinds of rule recur. A delay value
 * must be above zero, and two item fields of one row must not hold the same id, compared by the
 * long set on each field.
 */
package kd.wtc.wtp.opplugin.web.quota;

import static host.TestRows.displayName;
import static host.TestRows.messages;
import static host.TestRows.row;
import static host.TestRows.rows;
import static host.TestRows.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.OperationResult;
import kd.wtc.wtp.business.ex.ExConditionFilterService;

class QuotaOpsTest {
    @BeforeEach
    void clear() {
        // Starts each test on an empty store, so saved lists only that test's rows.
        Store.clear();
    }

    private static List<String> saved(String entity) {
        // Maps the stored rows to their numbers in store order, so each assertion names the rows
        // that passed.
        return Store.query(entity).stream().map(dy -> dy.getString("number")).collect(Collectors.toList());
    }

    @Test
    void carryDown() {
        // Registers the caption shown inside the greater-than-zero message, so the expected text
        // contains it.
        displayName("wtp_qtcarrydown", "cdsdelayvalue", "结转起期失效值");
        // C1 has cdsdelayvalue 2 and four distinct items. C2 has delay value 0 and puts id 1 in
        // both departduration and slmentattitem, so it raises both messages and only C1 is saved.
        OperationResult result = run(new QTCarryDownOp(), "wtp_qtcarrydown",
                row("wtp_qtcarrydown", "number", "C1", "cdmode", "B", "cdsdelay", "1", "cdsdelayvalue", 2,
                        "departduration", 1L, "slmentattitem", 2L, "cdpastduration", 3L, "cdduration", 4L),
                row("wtp_qtcarrydown", "number", "C2", "cdmode", "B", "cdsdelay", "1", "cdsdelayvalue", 0,
                        "departduration", 1L, "slmentattitem", 1L, "cdpastduration", 3L, "cdduration", 4L));
        assertEquals(Arrays.asList("“结转起期失效值”需大于0。",
                "编码C2的定额结转配置，“离职清算时长”、“结算时长”不能为同一个考勤项目。"), messages(result));
        assertEquals(Collections.singletonList("C1"), saved("wtp_qtcarrydown"));
    }

    private static DynamicObject genEntry(int seq, long attItem, String condition) {
        // The attitem id and conditionfilter are the pair compared for duplicate rules. The other
        // four item fields stay fixed at 1 to 4 in every entry.
        return row("entryentity", "seq", seq, "attitem", row("attitem", "id", attItem, "name", "年假"),
                "enjoyattitem", 1L, "usableattitem", 2L, "resultattitem", 3L, "maxattitem", 4L, "conditionfilter", condition);
    }

    @Test
    void genConfig() {
        String sexAndLevel = "{\"conditionList\":[{\"name\":\"c1\",\"param\":\"性别\",\"operators\":\"equals\",\"displayValue\":\"男\"},"
                + "{\"name\":\"c2\",\"param\":\"职级\",\"operators\":\"equals\",\"displayValue\":\"P5\"}],"
                + "\"conditionExpressList\":[{\"name\":\"c1\",\"logical\":\"and\"},{\"name\":\"c2\"}]}";
        // Joins the same two conditions in the opposite order, c2 and then c1, to check that this
        // still counts as the same rule.
        String levelAndSex = sexAndLevel.replace("\"c1\",\"logical\":\"and\"},{\"name\":\"c2\"", "\"c2\",\"logical\":\"and\"},{\"name\":\"c1\"");
        DynamicObject qtType = row("qttype", "id", 9L, "gentype", "B");
        // G1 repeats one condition but on items 11 and 12, so it passes. G2 puts item 11 on both
        // entries with the reordered conditions and is refused with one message.
        OperationResult result = run(new QTGenConfigOp(), "wtp_qtgenconfig",
                row("wtp_qtgenconfig", "number", "G1", "qttype", qtType,
                        "entryentity", rows(genEntry(1, 11L, sexAndLevel), genEntry(2, 12L, sexAndLevel))),
                row("wtp_qtgenconfig", "number", "G2", "qttype", qtType,
                        "entryentity", rows(genEntry(1, 11L, sexAndLevel), genEntry(2, 11L, levelAndSex))));
        assertEquals(Collections.singletonList("编码G2的定额生成配置下，场景条件：当前场景条件下性别 等于 “男” 且 职级 等于 “P5”，"
                + "年假已存在相同的计算规则，请更换动态生成的考勤项目或修改场景条件。"), messages(result));
        assertEquals(Collections.singletonList("G1"), saved("wtp_qtgenconfig"));
    }

    @Test
    void conditionText() {
        String json = "{\"conditionList\":[{\"name\":\"a\",\"param\":\"部门\",\"operators\":\"is_null\"},"
                + "{\"name\":\"b\",\"param\":\"性别\",\"operators\":\"not_equals\",\"displayValue\":\"女\"},"
                + "{\"name\":\"c\",\"param\":\"工龄\",\"operators\":\"larger\",\"displayValue\":\"3\"}],"
                + "\"conditionExpressList\":[{\"name\":\"a\",\"leftBracket\":\"(\",\"logical\":\"or\"},"
                + "{\"name\":\"b\",\"rightBracket\":\")\",\"logical\":\"and\"},{\"name\":\"c\"}]}";
        // The expected text shows the brackets taken from leftBracket and rightBracket, and the
        // operators and logical words rendered as words. is_null has no value, and every other
        // value is quoted. An empty string is expected to read as 不限.
        assertEquals("(部门 为空 或 性别 不等于 “女”) 且 工龄 大于 “3”", ExConditionFilterService.getStrOfSettingCondition(json));
        assertEquals("不限", ExConditionFilterService.getStrOfSettingCondition(""));
    }

    private static DynamicObject period(int seq, long from, long to) {
        // An offset of 0 means the time is unset and gives null. Any other value is milliseconds
        // since the epoch.
        return row("qtinconverentry", "seq", seq, "begintime", from == 0 ? null : new Date(from), "endtime", to == 0 ? null : new Date(to));
    }

    @Test
    void inConversion() {
        // One day in milliseconds, so each period below reads as a span of days from the epoch.
        long day = 86400000L;
        // In I1, row 3 has no end. Rows 1 and 2 meet at day 10, and that touch counts as overlap.
        // Row 4 (days 15 to 25) overlaps row 2 (days 10 to 20). I2 leaves day 10 to 11 free
        // between its rows, so it is saved.
        OperationResult result = run(new QTInConversionOp(), "wtp_qtinconversion",
                row("wtp_qtinconversion", "number", "I1", "qtinconverentry",
                        rows(period(1, day, 10 * day), period(2, 10 * day, 20 * day), period(3, 30 * day, 0), period(4, 15 * day, 25 * day))),
                row("wtp_qtinconversion", "number", "I2", "qtinconverentry", rows(period(1, day, 10 * day), period(2, 11 * day, 20 * day))));
        assertEquals(Arrays.asList("转入时段第3行：请填写“开始时间”和“结束时间”。", "转入时段第1行与第2行的时间重合，请修改。",
                "转入时段第2行与第4行的时间重合，请修改。"), messages(result));
        assertEquals(Collections.singletonList("I2"), saved("wtp_qtinconversion"));
        // A row with no periods at all gets the at-least-one-period message.
        result = run(new QTInConversionOp(), "wtp_qtinconversion", row("wtp_qtinconversion", "number", "I3"));
        assertEquals(Collections.singletonList("请至少填写一行转入时段。"), messages(result));
    }

    @Test
    void overdraw() {
        // O1 has three distinct items. O2 puts id 1 in both rawodvalue and odvalue, so only O2 is
        // refused.
        OperationResult result = run(new QTOverdrawOp(), "wtp_qtoverdraw",
                row("wtp_qtoverdraw", "number", "O1", "rawodvalue", 1L, "canodvalue", 2L, "odvalue", 3L),
                row("wtp_qtoverdraw", "number", "O2", "rawodvalue", 1L, "canodvalue", 2L, "odvalue", 1L));
        assertEquals(Collections.singletonList("编码O2的定额透支配置，“原始透支值”、“已透支值”不能为同一个考勤项目。"), messages(result));
        assertEquals(Collections.singletonList("O1"), saved("wtp_qtoverdraw"));
    }

    @Test
    void useConfig() {
        displayName("wtp_qtuseconfig", "startdelay", "开始延迟天数");
        // U2 has startdelay 0, and freeze and useduration both set to 1, so it raises both
        // messages. U1 has a delay of 3 and distinct items and is saved.
        OperationResult result = run(new QTUseConfigOp(), "wtp_qtuseconfig",
                row("wtp_qtuseconfig", "number", "U1", "sdelay", "1", "startdelay", 3, "freeze", 1L, "useduration", 2L),
                row("wtp_qtuseconfig", "number", "U2", "sdelay", "1", "startdelay", 0, "freeze", 1L, "useduration", 1L));
        assertEquals(Arrays.asList("“开始延迟天数”需大于0。", "编码U2的定额使用配置，“冻结时长”、“扣除时长”不能为同一个考勤项目。"),
                messages(result));
        assertEquals(Collections.singletonList("U1"), saved("wtp_qtuseconfig"));
    }
}
