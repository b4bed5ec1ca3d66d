/*
 * Checks the supple setting operations: card limit, count by reason, count limit, plan, rule and
 * time limit. Each runs rows through an operation, compares the messages in order, and then reads
 * the store. From the store it learns which rows were kept and which fields the chosen mode caused
 * to be reset. The reset fields come back as 0, null or a default value, while fields the mode
 * uses keep their input.
 */
package kd.wtc.wtp.opplugin.web.supple;

import static host.TestRows.displayName;
import static host.TestRows.messages;
import static host.TestRows.row;
import static host.TestRows.rows;
import static host.TestRows.run;
import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

class SuppleOpsTest {
    @BeforeEach
    void clear() {
        Store.clear();
    }

    @Test
    void cardLimitKeepsOnlyChosenShiftEnds() {
        // The caption is registered so the greater-than-zero message shows the field name.
        displayName("wtp_supplecardlimit", "startwork", "上班卡补签期限");
        // With limitshift A, startwork 2 is kept and endwork 5 is stored as 0. The AB row fails
        // because startwork is 0.
        List<String> msgs = messages(run(new SuppleCardLimitOp(), "wtp_supplecardlimit",
                row("wtp_supplecardlimit", "limitshift", "A", "startwork", 2, "endwork", 5),
                row("wtp_supplecardlimit", "limitshift", "AB", "startwork", 0, "endwork", 3)));
        assertEquals(Collections.singletonList("“上班卡补签期限”必须大于0。"), msgs);
        DynamicObject saved = Store.query("wtp_supplecardlimit").get(0);
        assertEquals(asList(2, 0), asList(saved.get("startwork"), saved.get("endwork")));
    }

    @Test
    void countByReasonNeedsReasonSchemeAndCount() {
        displayName("wtp_supplereasonlimit", "reason", "补签原因");
        displayName("wtp_supplereasonlimit", "enticountsco", "次数范围");
        displayName("wtp_supplereasonlimit", "enticount", "限制次数");
        // The first row has a reason, scope A and a count of 2, and it is saved. The second row
        // lacks a reason and a scope and has count 0, which gives all three messages.
        List<String> msgs = messages(run(new SuppleCountByReasonLimitOp(), "wtp_supplereasonlimit",
                row("wtp_supplereasonlimit", "reason", row("wtbd_supplereason", "id", 1L), "enticountsco", "A", "enticount", 2),
                row("wtp_supplereasonlimit", "enticount", 0)));
        assertEquals(asList("请按要求填写“补签原因”。", "请按要求填写“次数范围”。", "请按要求填写“限制次数”。"), msgs);
        assertEquals(1, Store.query("wtp_supplereasonlimit").size());
    }

    @Test
    void countLimitChecksAndClearsTheOtherWay() {
        displayName("wtp_supplecountlimit", "countsco", "次数范围");
        displayName("wtp_supplecountlimit", "count", "次数");
        // One reason row is shared by the A and B rows, so any difference in the stored entries
        // comes from limittype.
        DynamicObject reasonRow = row("entryentity", "enticount", 2);
        // Row A keeps count 3, has abovecount cleared to 0 because allowabove is 0, and has its
        // entries removed. Row B has countsco cleared, count set to 0 and allowabove reset to 0,
        // and keeps its one reason row. The third row fails on scope and count 0, and the fourth
        // because it has no reason rows.
        List<String> msgs = messages(run(new SuppleCountLimitOp(), "wtp_supplecountlimit",
                row("wtp_supplecountlimit", "number", "A", "limittype", "A", "countsco", "A", "count", 3,
                        "allowabove", "0", "abovecount", 2, "entryentity", rows(reasonRow)),
                row("wtp_supplecountlimit", "number", "B", "limittype", "B", "countsco", "A", "count", 5,
                        "allowabove", "1", "entryentity", rows(reasonRow)),
                row("wtp_supplecountlimit", "limittype", "A", "count", 0),
                row("wtp_supplecountlimit", "limittype", "B")));
        assertEquals(asList("请按要求填写“次数范围”。", "请按要求填写“次数”。", "请按要求填写“按补签原因限制次数”。"), msgs);
        DynamicObject a = Store.query("wtp_supplecountlimit").get(0);
        DynamicObject b = Store.query("wtp_supplecountlimit").get(1);
        assertEquals(asList(3, 0, null), asList(a.get("count"), a.get("abovecount"), a.get("entryentity")));
        assertEquals(asList(null, 0, "0", 1), asList(b.get("countsco"), b.get("count"), b.get("allowabove"),
                b.getDynamicObjectCollection("entryentity").size()));
    }

    @Test
    void planNeedsRuleUnlessSetAsCustom() {
        // Rule 7 is given to P1 and P2 only.
        DynamicObject rule = row("wtp_supplerule", "id", 7L);
        // the check reads the mode chosen in setruleway, which is copied to ruletype only after it
        List<String> msgs = messages(run(new SupplePlanOp(), "wtp_suppleplan",
                row("wtp_suppleplan", "number", "P1", "setruleway", "1", "rule", rule),
                row("wtp_suppleplan", "number", "P2", "ruletype", "1", "setruleway", "2", "rule", rule),
                row("wtp_suppleplan", "number", "P3", "setruleway", "2"),
                row("wtp_suppleplan", "number", "P4", "ruletype", "2", "setruleway", "1")));
        // Only P4 fails. Its setruleway 1 needs a rule even though its ruletype says 2, while P3
        // with setruleway 2 needs none.
        assertEquals(Collections.singletonList("请按要求填写“补签规则”。"), msgs);
        List<DynamicObject> saved = Store.query("wtp_suppleplan");
        assertEquals(3, saved.size());
        // Each kept plan's ruletype equals its setruleway, and P2, under mode 2, loses the rule it
        // was given.
        assertEquals(asList("1", "2", "2"), asList(saved.get(0).get("ruletype"), saved.get(1).get("ruletype"), saved.get(2).get("ruletype")));
        assertNull(saved.get(1).get("rule"));
    }

    @Test
    void ruleNeedsReasonRowsAndExceptionTypesWhenOnlyForExceptions() {
        // The first rule is not limited to exceptions, so it keeps its reason row and has its
        // extypeentry cleared. The second is limited to exceptions and has neither entry list,
        // which gives both messages.
        List<String> msgs = messages(run(new SuppleRuleOp(), "wtp_supplerule",
                row("wtp_supplerule", "onlyexsupple", false, "extypeentry", rows(row("extypeentry")),
                        "entryentity", rows(row("entryentity"))),
                row("wtp_supplerule", "onlyexsupple", true)));
        assertEquals(asList("异常类型至少设置一条。", "补签原因和补签次数至少设置一条。"), msgs);
        assertNull(Store.query("wtp_supplerule").get(0).get("extypeentry"));
    }

    @Test
    void timeLimitNeedsDaysAndTypeOnlyForScopeF() {
        displayName("wtp_suppletimelimit", "advdaysco", "提前天数");
        displayName("wtp_suppletimelimit", "daytype", "日期类型");
        // Only timescope F uses advdaysco and daytype. The A row is stored with advdaysco 0 and
        // daytype A, the first F row keeps 3 and B, and the F row with 0 and no type fails on both
        // fields.
        List<String> msgs = messages(run(new SuppleTimeLimitOp(), "wtp_suppletimelimit",
                row("wtp_suppletimelimit", "timescope", "A", "advdaysco", 5, "daytype", "B"),
                row("wtp_suppletimelimit", "timescope", "F", "advdaysco", 3, "daytype", "B"),
                row("wtp_suppletimelimit", "timescope", "F", "advdaysco", 0)));
        assertEquals(asList("请按要求填写“提前天数”。", "请按要求填写“日期类型”。"), msgs);
        List<DynamicObject> saved = Store.query("wtp_suppletimelimit");
        assertEquals(asList(0, "A", 3, "B"), asList(saved.get(0).get("advdaysco"), saved.get(0).get("daytype"),
                saved.get(1).get("advdaysco"), saved.get(1).get("daytype")));
        assertEquals(2, saved.size());
    }
}
