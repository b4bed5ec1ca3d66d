/*
 * Tests the increase/decrease save plug-ins for configs, plans and rules. Configs must have
 * entries and may not use a serial item as another entry's result. Plans need an effective date
 * and, with setruleway 1, a rule effective no later than the plan. Rules need detail or summary
 * entries without duplicate configs, an effective date, and configs effective no later than the
 * rule. Each test checks the ordered messages and that one row is saved.
 */
package kd.wtc.wtp.opplugin.web.incrdecrrules;

import static host.TestRows.messages;
import static host.TestRows.row;
import static host.TestRows.rows;
import static host.TestRows.run;
import static host.TestRows.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.OperationResult;

class IncrDecrOpsTest {
    private static final Date EARLY = new Date(1000L);
    private static final Date LATE = new Date(9000L);

    @BeforeEach
    void clear() {
        Store.clear();
    }

    private static DynamicObject item(long id, String name) {
        return row("wtbd_attitem", "id", id, "name", name);
    }

    @Test
    void confSerialItemMayNotBeAnotherResult() {
        // Config one has no entries. Config two marks item 1 as serial in one entry and uses it as
        // a result in another. Config three, of trigger type B, reuses item 1 only as a trigger
        // item, so it alone is saved.
        OperationResult result = run(new IncrDecrConfOp(), "wtp_incdecconf",
                row("wtp_incdecconf", "triggertypeshow", "A"),
                row("wtp_incdecconf", "triggertypeshow", "A", "entryentity", rows(
                        row("entryentity", "seriallimit", true, "curattitem", item(1L, "加班时长")),
                        row("entryentity", "curattitem", item(2L, "x"), "resultsubentryentity", rows(
                                row("resultsubentryentity", "resultitem", item(1L, "加班时长")))))),
                row("wtp_incdecconf", "triggertypeshow", "B", "entryentity", rows(
                        row("entryentity", "seriallimit", true, "curattitem", item(1L, "a")),
                        row("entryentity", "triggeritem", item(1L, "a")))));
        assertEquals(Arrays.asList("请填写“增减配置分录”。", "连续增减中使用到的连续项目“加班时长”不可再作为其它增减设置项的结果项目，请修改。"),
                messages(result));
        assertEquals(1, Store.query("wtp_incdecconf").size());
    }

    @Test
    void planNeedsDateAndRuleUnlessEnginePolicy() {
        // Plan 31 is already linked through a rule association; the third row, with that id, saves
        // without setruleway or rule.
        stored("wtp_ruleassociation", "planid", 31L);
        // Row one lacks both bsed and rule and gives two errors; row two's rule starts LATE after
        // the plan's EARLY.
        OperationResult result = run(new IncrDecrPlanOp(), "wtp_incdecplan",
                row("wtp_incdecplan", "setruleway", "1"),
                row("wtp_incdecplan", "setruleway", "1", "bsed", EARLY,
                        "incdecrulef7", row("wtp_incdecrule", "id", 5L, "name", "规则A", "firstbsed", LATE)),
                row("wtp_incdecplan", "id", 31L, "bsed", EARLY));
        assertEquals(Arrays.asList("请按要求填写“生效日期”。", "增减规则不能为空。", "增减规则“规则A”的生效日期应早于或等于当前数据生效日期。"),
                messages(result));
        assertEquals(1, Store.query("wtp_incdecplan").size());
    }

    @Test
    void ruleChecksEntriesDuplicatesAndDates() {
        DynamicObject conf = row("wtp_incdecconf", "id", 8L, "name", "配置8", "firstbsed", EARLY);
        // Rule one has neither detail nor summary entries. Rule two lists config 8 twice in
        // daydetailentry plus a blank entry and has no bsed, so it reports a duplicate and a
        // missing date, with no error for the blank entry. Rule three's config starts late, and
        // rule four is valid.
        OperationResult result = run(new IncrDecrRuleOp(), "wtp_incdecrule",
                row("wtp_incdecrule", "bsed", EARLY),
                row("wtp_incdecrule", "wtp_rulessettingentity", rows(row("wtp_rulessettingentity", "incdecconfig", conf)),
                        "daydetailentry", rows(row("daydetailentry", "dayincdecconfig", conf),
                                row("daydetailentry", "dayincdecconfig", conf), row("daydetailentry"))),
                row("wtp_incdecrule", "bsed", EARLY, "wtp_rulessettingentity", rows(row("wtp_rulessettingentity",
                        "incdecconfig", row("wtp_incdecconf", "id", 9L, "name", "配置9", "firstbsed", LATE)))),
                row("wtp_incdecrule", "bsed", EARLY, "wtp_rulessettingentity", rows(row("wtp_rulessettingentity", "incdecconfig", conf))));
        assertEquals(Arrays.asList("请注意：“日明细增减”和“期间汇总增减”不能同时为空。", "配置8重复添加。", "请按要求填写“生效日期”。",
                "增减配置“配置9”的生效日期应早于或等于当前数据生效日期。"), messages(result));
        assertEquals(1, Store.query("wtp_incdecrule").size());
    }
}
