/*
 * Runs the attendance plan and attendance-config condition operations on batches that mix valid
 * and invalid rows. Each test checks the ordered error messages and how many rows reach Store,
 * which shows which rows were refused and which were saved.
 */
package kd.wtc.wtp.opplugin.web.attend;

import static host.TestRows.messages;
import static host.TestRows.row;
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

class AttendOpsTest {
    private static final String PLAN = "wtp_attendplan";

    @BeforeEach
    void clear() {
        Store.clear();
    }

    @Test
    void attendPlanNeedsRuleDateAndEarlyRule() {
        DynamicObject rule = row("wtp_attendrule", "id", 7L, "firstbsed", new Date(2000L));
        stored("wtp_ruleassociation", "planid", 55L, "policyid", 9L);
        // Three plans fail: the one with no rule, the one with a rule but no effective date, and
        // the one whose date (1000 ms) is before the rule's first date (2000 ms). The setruleway 2
        // row, the id 55 row that has a stored rule association, and the row with equal dates all
        // save.
        OperationResult result = run(new AttendPlanOp(), PLAN,
                row(PLAN, "number", "noRule", "setruleway", "1"),
                row(PLAN, "number", "noDate", "setruleway", "1", "attdencerule", rule),
                row(PLAN, "number", "late", "setruleway", "1", "attdencerule", rule, "bsed", new Date(1000L)),
                row(PLAN, "number", "engine", "setruleway", "2"),
                row(PLAN, "id", 55L, "number", "byPolicy"),
                row(PLAN, "number", "ok", "setruleway", "1", "attdencerule", rule, "bsed", new Date(2000L)));
        assertEquals(Arrays.asList("出勤规则不能为空。", "请按要求填写“生效时间”。", "规则最早生效时间应早于或等于生效日期。"),
                messages(result));
        assertEquals(3, Store.query(PLAN).size());
    }

    @Test
    void conditionJsonIsChecked() {
        String good = "{\"conditionList\":[{\"name\":\"c1\",\"param\":\"shift\",\"operators\":\"equals\"}],"
                + "\"conditionExpressList\":[{\"name\":\"c1\"}]}";
        // The unsupported is_or_isSub operator and the empty condition list are refused. The row
        // with a matching condition and expression and the row with no condition JSON are both
        // saved.
        OperationResult result = run(new AttendConfigConditionOp(), "wtp_attendconfig",
                row("wtp_attendconfig", "attenddays", "A", "shiftconditionjson_tag", "{\"op\":\"is_or_isSub\"}"),
                row("wtp_attendconfig", "attenddaysse", "B", "shiftconditionjson_tag", "{\"conditionList\":[]}"),
                row("wtp_attendconfig", "attenddays", "A", "shiftconditionjson_tag", good),
                row("wtp_attendconfig", "attenddays", "C"));
        assertEquals(Arrays.asList("暂不支持“等于/...的下级”，请重新选择其他选项。", "条件不能为空"), messages(result));
        assertEquals(2, Store.query("wtp_attendconfig").size());
    }
}
