/*
 * Tests the save checks of three vacation settings operations: the base set, the change set and
 * the rule. Each test runs several rows through one op, compares the collected messages in order
 * and then inspects the store, where only rows without errors are expected. displayName supplies
 * the field labels quoted in the messages.
 */
package kd.wtc.wtp.opplugin.web.vacation;

import static host.TestRows.displayName;
import static host.TestRows.messages;
import static host.TestRows.row;
import static host.TestRows.rows;
import static host.TestRows.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.OperationResult;

class VacationOpsTest {
    private static final String BASE = "wtp_vabaseset";

    @BeforeEach
    void clear() {
        Store.clear();
    }

    @Test
    void baseSetChecksNumbersBreastEntryOverlapAndDurations() {
        displayName(BASE, "maxaheadtime_real", "提前时限");
        OperationResult result = run(new VacationBaseSetSaveOp(), BASE,
                row(BASE, "isahead", true, "aheadperiod", "A", "maxaheadtime_real", BigDecimal.ZERO),
                row(BASE, "isspecialholiday", true),
                row(BASE, "isspecialholiday", true, "wtp_vabasesetbreast", rows(
                        row("wtp_vabasesetbreast", "babynum", 0, "offtimeperday", new BigDecimal("1")))),
                row(BASE, "isspecialholiday", true, "isallowoverlap", true, "wtp_vabasesetbreast", rows(
                        row("wtp_vabasesetbreast", "babynum", 1, "offtimeperday", BigDecimal.ONE, "offtimeunit", "A"))),
                row(BASE, "minholidaytime", new BigDecimal("8"), "maxholidaytime", new BigDecimal("4")),
                row(BASE, "number", "ok", "isahead", true, "aheadperiod", "C", "isallowoverlap", true,
                        "vatypeentry", rows(row("vatypeentry", "vatype", row("wtbd_vatype", "id", 2L)))));
        // Expected in this order: row 1's zero ahead limit, row 2's missing breast-leave entry,
        // and row 3's breast row 1 with babynum 0 and no unit. Then come the message about binding
        // several vacation types, with its {0} expected verbatim, and row 5's maximum of 4 below
        // its minimum of 8.
        assertEquals(Arrays.asList("“提前时限”需大于0。", "请填写“哺乳假配置分录”。",
                "请填写“哺乳假配置分录”第1行：“本次胎次数”、“单位”。", "{0}不可同时绑定多个休假类型。",
                "“最大休假时长”必须大于等于“最小休假时长”。"), messages(result));
        // An entry never set reads back as an empty collection, not null, so the size check below
        // works whether the op removed the types or they were never stored.
        DynamicObject saved = Store.query(BASE).get(0);
        assertFalse(saved.getBoolean("isallowoverlap"));
        assertEquals(0, saved.getDynamicObjectCollection("vatypeentry").size());
    }

    @Test
    void changeSetNeedsTypeNumberOnCloudRows() {
        OperationResult result = run(new VacationChangeSetSaveOp(), "wtp_vachangeset",
                row("wtp_vachangeset", "iscloudchangetype", true, "entryentity", rows(
                        row("entryentity", "votypenumber", "V1"), row("entryentity", "votypenumber", " "),
                        row("entryentity"))),
                row("wtp_vachangeset", "iscloudchangetype", false, "entryentity", rows(row("entryentity"))));
        // Only the cloud row's entries are checked: entry 1 has V1, entry 2 a blank number and
        // entry 3 none, so the messages name rows 2 and 3. The non-cloud row passes and is the one
        // stored.
        assertEquals(Arrays.asList("第2VacationChangeSetValidate_1", "第3VacationChangeSetValidate_1"),
                messages(result));
        assertEquals(1, Store.query("wtp_vachangeset").size());
    }

    @Test
    void ruleNeedsRowsAndTheirRequiredFields() {
        for (String[] f : new String[][]{{"vatype", "假类"}, {"vabasesetid", "休假类型"}, {"vaitem", "时长项目"},
            {"timebyshiftitem", "按班次归集时长项目"}, {"resultitem", "结果项目"}, {"deductrule", "额度扣减规则"},
            {"roundruleitem", "舍入项目"}, {"daterangecondition", "时间范围条件"}}) {
            // Registers the entry labels that the rule messages can quote.
            displayName("entryentity", f[0], f[1]);
        }
        DynamicObject ref = row("wtbd_ref", "id", 1L);
        OperationResult result = run(new VacationRuleSaveOp(), "wtp_varule",
                row("wtp_varule", "number", "empty"),
                row("wtp_varule", "entryentity", rows(row("entryentity", "vatype", ref, "vabasesetid", ref,
                        "vaitem", ref, "resultitem", ref, "isquota", true, "roundrule", ref,
                        "daterangecondition", "{}"))),
                row("wtp_varule", "entryentity", rows(row("entryentity", "vatype", ref, "vabasesetid", ref,
                        "vaitem", ref, "timebyshiftitem", ref, "resultitem", ref, "daterangecondition", "{}"))));
        // Row 1 has no entry rows at all. Row 3 also lacks deductrule and roundruleitem, yet it
        // passes, so those two fields are expected to be required only because row 2 sets isquota
        // and roundrule.
        assertEquals(Arrays.asList("计算规则中至少需要添加一行数据。",
                "请填写“计算规则”第1行：“按班次归集时长项目”、“额度扣减规则”、“舍入项目”。"), messages(result));
        assertEquals(1, Store.query("wtp_varule").size());
    }
}
