/*
 * Checks the swshift base-set and rule save operations and SwShiftPlanService's condition check.
 * Each run expects messages in row order, and only the first row of each run, S1 or R1, is
 * expected in the store.
 */
package kd.wtc.wtp.opplugin.web.swshift;

import static host.TestRows.displayName;
import static host.TestRows.messages;
import static host.TestRows.row;
import static host.TestRows.rows;
import static host.TestRows.run;
import static host.TestRows.stored;
import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtp.business.swshift.SwShiftPlanService;
import kd.wtc.wtp.opplugin.web.swshift.baseset.SwShiftBaseOp;
import kd.wtc.wtp.opplugin.web.swshift.rule.SwShiftRuleOp;

class SwShiftOpsTest {
    @BeforeEach
    void clear() {
        Store.clear();
    }

    @Test
    void baseSetNeedsTypesAndZeroOnlyForPeriodUnit() {
        displayName("wtp_swshiftbaseset", "maxaheadtime", "最大提前时长");
        // S1 pairs maxaheadtime 0 with aheadperiod C and sets allowplan and selfexchange, so it
        // passes. The second row pairs 0 with unit A and sets neither type, which gives all three
        // messages.
        assertEquals(asList("最大提前时长:仅单位为考勤期间时值可以为0。", "请至少选择一种排班类型。", "请至少选择一种申请类型。"),
                messages(run(new SwShiftBaseOp(), "wtp_swshiftbaseset",
                        row("wtp_swshiftbaseset", "number", "S1", "allowplan", true, "selfexchange", true,
                                "isahead", true, "maxaheadtime", 0, "aheadperiod", "C"),
                        row("wtp_swshiftbaseset", "isahead", true, "maxaheadtime", 0, "aheadperiod", "A"))));
        assertEquals("S1", Store.query("wtp_swshiftbaseset").get(0).getString("number"));
    }

    @Test
    void ruleChecksPolicyTypeConditionAndBaseSetDate() {
        displayName("wtp_swshiftrule", "swshiftbaseset", "换班配置");
        // Rule entries are checked against these stored policy types: policy 1 is accepted and
        // policy 2 is refused.
        stored("wtbd_attpolicy", "id", 1L, "type", "SW");
        stored("wtbd_attpolicy", "id", 2L, "type", "OT");
        // Base set 50 starts on 2024-06-01. R1's bsed of 2024-07-01 is later and passes, while the
        // third row's 2024-01-01 is earlier and fails.
        stored("wtp_swshiftbaseset", "id", 50L, "firstbsed", Date.valueOf("2024-06-01"));
        DynamicObject sw = row("wtbd_attpolicy", "id", 1L);
        // A well-formed filter with one condition, accepted on R1's second entry.
        String condition = "{\"conditionList\":[{\"name\":\"1\",\"param\":\"org\",\"operators\":\"in\"}],"
                + "\"conditionExpressList\":[{\"name\":\"1\"}]}";
        // Both row-2 messages come from the second rule, whose entry 2 has policy 2 and the
        // unparseable limitscope {bad. Its entry 1 passes.
        assertEquals(asList("第2行：换班政策必须为换班类型的政策。", "第2行：条件格式不正确",
                "“换班配置”的生效日期应早于或等于当前数据的生效日期。"), messages(run(new SwShiftRuleOp(), "wtp_swshiftrule",
                row("wtp_swshiftrule", "number", "R1", "bsed", Date.valueOf("2024-07-01"),
                        "swshiftbaseset", row("wtp_swshiftbaseset", "id", 50L), "entryentity", rows(
                                row("entryentity", "seq", 1, "swshiftpolicy", sw),
                                row("entryentity", "seq", 2, "swshiftpolicy", sw, "limitscope", condition))),
                row("wtp_swshiftrule", "entryentity", rows(row("entryentity", "seq", 1, "swshiftpolicy", sw),
                        row("entryentity", "seq", 2, "swshiftpolicy", row("wtbd_attpolicy", "id", 2L), "limitscope", "{bad"))),
                row("wtp_swshiftrule", "bsed", Date.valueOf("2024-01-01"), "swshiftbaseset", row("wtp_swshiftbaseset", "id", 50L)))));
        assertEquals("R1", Store.query("wtp_swshiftrule").get(0).getString("number"));
        // An empty JSON object gives the empty-condition message, returned as a string.
        assertEquals("条件不能为空", SwShiftPlanService.getInstance().validateCondition("{}"));
    }
}
