/*
 * Tests the required-field checks of three trip settings operations: the change set, the config
 * and the plan. Each test runs several rows through one op, compares the messages in order and
 * counts what was stored, which is only the rows without errors. displayName gives fields the
 * labels the messages quote, and stored seeds a row that the plan check reads.
 */
package kd.wtc.wtp.opplugin.web.tp;

import static host.TestRows.displayName;
import static host.TestRows.messages;
import static host.TestRows.row;
import static host.TestRows.rows;
import static host.TestRows.run;
import static host.TestRows.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Store;
import kd.bos.entity.operate.OperationResult;

class TripOpsTest {
    @BeforeEach
    void clear() {
        Store.clear();
    }

    @Test
    void changeSetNeedsTypesWhenTypeChangeOn() {
        OperationResult result = run(new TripChangeSetMustInputOp(), "wtp_tripchangeset",
                row("wtp_tripchangeset", "istypechange", true),
                row("wtp_tripchangeset", "istypechange", true, "traveltypes", rows(row("traveltypes"))),
                row("wtp_tripchangeset", "istypechange", true, "traveltypes", rows(
                        row("traveltypes", "traveltype", row("wtbd_traveltype", "id", 3L)))),
                row("wtp_tripchangeset", "istypechange", false));
        // Rows 1 and 2 turn type change on with no entry, or with an entry lacking a travel type.
        // Row 3 names type 3 and row 4 has type change off, so those two are the ones stored.
        assertEquals(Arrays.asList("请按要求填写“可变更类型”。", "请按要求填写“可变更类型”。"), messages(result));
        assertEquals(2, Store.query("wtp_tripchangeset").size());
    }

    @Test
    void configNeedsNumbersAndUnitsAndZeroOnlyForPeriods() {
        displayName("wtp_tripconfig", "advancenumber", "最小提前数");
        displayName("wtp_tripconfig", "afterunit", "补单单位");
        OperationResult result = run(new TripConfigMustInputOp(), "wtp_tripconfig",
                row("wtp_tripconfig", "isadvanceapple", true, "advanceunit", "A", "isafterapple", true,
                        "afternumber", new BigDecimal("1")),
                row("wtp_tripconfig", "islateadvanceapple", true, "lateadvancenumber", new BigDecimal("0.00"),
                        "lateadvanceunit", "A"),
                row("wtp_tripconfig", "islateadvanceapple", true, "lateadvancenumber", BigDecimal.ZERO,
                        "lateadvanceunit", "C"));
        // Row 1 lacks advancenumber and afterunit, and both labels are expected in one message.
        // Row 2 sets a zero lateadvancenumber with unit A and gets the zero message, while row 3
        // does the same with unit C and is the one row stored.
        assertEquals(Arrays.asList("请按要求填写\u201d最小提前数\u201d\u3001\u201d补单单位\u201d。", "只有考勤期间才可设置最大期限数为0。"),
                messages(result));
        assertEquals(1, Store.query("wtp_tripconfig").size());
    }

    @Test
    void planNeedsRuleUnlessStoredRulesetIsEngine() {
        displayName("wtp_tripplan", "triprule", "出差规则");
        // Plan 41 gets an association with ruleset 2, so only plan 40, which has neither a rule
        // nor an association, is expected to get the missing-rule message.
        stored("wtp_ruleassociation", "planid", 41L, "ruleset", "2");
        OperationResult result = run(new TripPlanMustInputOp(), "wtp_tripplan",
                row("wtp_tripplan", "id", 40L, "number", "noRule"),
                row("wtp_tripplan", "id", 41L, "number", "engine"));
        assertEquals(Arrays.asList("请按要求填写\u201d出差规则\u201d。"), messages(result));
        assertEquals("engine", Store.query("wtp_tripplan").get(0).getString("number"));
    }
}
