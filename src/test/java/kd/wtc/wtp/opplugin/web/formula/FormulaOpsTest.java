/*
 * Tests the formula save plug-ins. Plans need a formula rule effective no later than themselves,
 * rules check their account plan and entry rows, and sets check export items and constant params
 * and fill the result item. EARLY and LATE are two fixed instants, so a reference whose firstbsed
 * is LATE on data whose bsed is EARLY takes effect too late. Each test runs several rows in one
 * call and matches the ordered error list and the number of saved rows.
 */
package kd.wtc.wtp.opplugin.web.formula;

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

class FormulaOpsTest {
    private static final Date EARLY = new Date(1000L);
    private static final Date LATE = new Date(9000L);

    @BeforeEach
    void clear() {
        Store.clear();
    }

    /**
     * Reference rows carry the name quoted in messages and firstbsed, the date compared with the
     * saving row's bsed.
     */
    private static DynamicObject ref(String entity, long id, String name, Date firstBsed) {
        return row(entity, "id", id, "name", name, "firstbsed", firstBsed);
    }

    @Test
    void planNeedsRuleEffectiveNoLaterThanPlan() {
        // Row one has setruleway 1 and no rule, and row two's rule starts later than the plan. Row
        // three uses setruleway 2 and needs no rule, and row four's rule starts at the same
        // instant as the plan, so the equal case passes and two rows are saved.
        OperationResult result = run(new FormulaPlanSaveOp(), "wtp_formulaplan",
                row("wtp_formulaplan", "setruleway", "1", "bsed", EARLY),
                row("wtp_formulaplan", "setruleway", "1", "bsed", EARLY, "formularule", ref("wtp_formularule", 1L, "R1", LATE)),
                row("wtp_formulaplan", "setruleway", "2", "bsed", EARLY),
                row("wtp_formulaplan", "setruleway", "1", "bsed", LATE, "formularule", ref("wtp_formularule", 1L, "R1", LATE)));
        assertEquals(Arrays.asList("公式规则不能为空。", "公式规则“R1”的生效日期应早于或等于当前数据生效日期。"), messages(result));
        assertEquals(2, Store.query("wtp_formulaplan").size());
    }

    @Test
    void ruleChecksAccountPlanEntriesAndTheirDates() {
        DynamicObject step = ref("wtp_accstep", 3L, "S1", EARLY);
        // Rows in message order: late account plan, no entries, an entry without formula config, a
        // config without step, and a late config and late step together, which reports both dates.
        // Only the last rule is valid and saved.
        OperationResult result = run(new FormulaRuleSaveOp(), "wtp_formularule",
                row("wtp_formularule", "bsed", EARLY, "accountplan", ref("wtp_accountplan", 2L, "P1", LATE)),
                row("wtp_formularule", "bsed", EARLY),
                row("wtp_formularule", "bsed", EARLY, "entryentity", rows(row("entryentity", "accstep", step))),
                row("wtp_formularule", "bsed", EARLY, "entryentity", rows(
                        row("entryentity", "formulaconfig", ref("wtp_formulaconfig", 4L, "F1", EARLY)))),
                row("wtp_formularule", "bsed", EARLY, "entryentity", rows(
                        row("entryentity", "formulaconfig", ref("wtp_formulaconfig", 4L, "F2", LATE),
                                "accstep", ref("wtp_accstep", 5L, "S2", LATE)))),
                row("wtp_formularule", "bsed", EARLY, "entryentity", rows(
                        row("entryentity", "formulaconfig", ref("wtp_formulaconfig", 4L, "F1", EARLY), "accstep", step))));
        assertEquals(Arrays.asList("请修改核算方案“P1”的生效日期，该日期不能晚于当前数据生效日期。", "请至少关联1个公式配置。",
                "存在空白的分录，请在该分录的“编码”一列选择公式配置。", "存在未填写“关联核算步骤”的分录。",
                "公式配置“F2”的生效日期应早于或等于当前数据生效日期。", "关联核算步骤“S2”的生效日期晚于当前数据生效日期。"),
                messages(result));
        assertEquals(1, Store.query("wtp_formularule").size());
    }

    @Test
    void setChecksExportItemsAndDisabledParamsAndCopiesResultItem() {
        // Constant param 1001 is disabled and 1002 enabled; the tokens below name an entity and an
        // id.
        stored("wtbd_constparam", "id", 1001L, "name", "停用参数", "enable", "0");
        stored("wtbd_constparam", "id", 1002L, "name", "启用参数", "enable", "1");
        DynamicObject item = row("wtbd_attitem", "id", 77L);
        // Item 77 is the result item. Exporting a non-item token together with 77, exporting 77
        // alone, and exporting only a non-item token each fail. The fourth row fails on disabled
        // 1001 in dependentcalitemforfunc while enabled 1002 passes, and only the row exporting
        // item 88 is error-free.
        OperationResult result = run(new FormulaSetOp(), "wtp_formulaset",
                row("wtp_formulaset", "attitem", item, "exportitem", "FM$B$wtbd_attitem$77,FM$X$1"),
                row("wtp_formulaset", "attitem", item, "exportitem", "FM$B$wtbd_attitem$77"),
                row("wtp_formulaset", "attitem", item, "exportitem", "FM$X$1"),
                row("wtp_formulaset", "dependentcalitem", "FM$B$wtbd_constparam$1002", "dependentcalitemforfunc", "FM$B$wtbd_constparam$1001"),
                row("wtp_formulaset", "number", "ok", "attitem", item, "exportitem", "FM$B$wtbd_attitem$88",
                        "dependentcalitem", "FM$B$wtbd_constparam$1002"));
        assertEquals(Arrays.asList("EXPORT不支持输出非考勤项目计算元素以及结果项目。", "EXPORT输出的考勤项目与RESULT输出的项目重复，请修改。",
                "EXPORT只支持输出考勤项目，请修改。", "常量参数[停用参数]是禁用状态，不可使用，请修改。"), messages(result));
        // The saved row ok gets resultitem 77 copied from its attitem.
        assertEquals(77L, Store.query("wtp_formulaset").get(0).getLong("resultitem"));
    }
}
