/*
 * Checks three exception-setting save plug-ins. They decide which fields an exception config
 * needs, judged through its exception attribute; require a recipient plugin on push-rule entries
 * whose recipient list contains C; and require a rule on exception schemes depending on
 * setruleway. Field display names are registered first because the error messages quote them, and
 * each test counts stored rows to see that only rows without errors are saved.
 */
package kd.wtc.wtp.opplugin.web.ex;

import static host.TestRows.displayName;
import static host.TestRows.messages;
import static host.TestRows.row;
import static host.TestRows.rows;
import static host.TestRows.run;
import static host.TestRows.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Store;
import kd.bos.entity.operate.OperationResult;

class ExOpsTest {
    private static final String CONF = "wtp_exconfig";

    @BeforeEach
    void clear() {
        Store.clear();
    }

    @Test
    void configureNeedsPeriodFilterAndDealTypeByAttribute() {
        // The message is built from these display names, joined in field order.
        displayName(CONF, "periodfilter", "周期筛选");
        displayName(CONF, "dealtypeshow", "处理方式");
        stored("wtbd_exattribute", "id", 9001L, "category", "B");
        stored("wtbd_exattribute", "id", 1010L, "category", "A");
        // Three configs: one with a category B attribute, one with category A and one with none;
        // exactly one error is reported and the other two rows are saved.
        OperationResult result = run(new ExConfigureMustInputOp(), CONF,
                row(CONF, "number", "custB", "exattribute", row("wtbd_exattribute", "id", 9001L)),
                row(CONF, "number", "preset", "exattribute", row("wtbd_exattribute", "id", 1010L)),
                row(CONF, "number", "none"));
        assertEquals(Collections.singletonList("请按要求填写\u201d周期筛选\u201d\u3001\u201d处理方式\u201d。"), messages(result));
        assertEquals(2, Store.query(CONF).size());
    }

    @Test
    void pushRuleNeedsPluginForEachRuleWithOtherRecipient() {
        // Recipient lists are comma-wrapped codes. bad has two entries containing C, bad2 one, and
        // ok one with a plugin set; errors come once per rule, not per entry, so bad yields one,
        // bad2 the second at data-entity index 1, and only ok is saved.
        OperationResult result = run(new ExPushRuleSaveOp(), "wtp_expushrule",
                row("wtp_expushrule", "number", "bad", "pussetentity", rows(
                        row("pussetentity", "recipient", ",A,C,"),
                        row("pussetentity", "recipient", ",C,"))),
                row("wtp_expushrule", "number", "bad2", "pussetentity", rows(
                        row("pussetentity", "recipient", ",C,"))),
                row("wtp_expushrule", "number", "ok", "pussetentity", rows(
                        row("pussetentity", "recipient", ",C,", "recipientplugin", "x.Plugin"))));
        assertEquals(Arrays.asList("当接收人为其他时,其他接收人插件不能为空。", "当接收人为其他时,其他接收人插件不能为空。"), messages(result));
        assertEquals(1, result.getAllErrorInfo().get(1).getDataEntityIndex());
        assertEquals(1, Store.query("wtp_expushrule").size());
    }

    @Test
    void schemeRuleRequiredUnlessSetByEngine() {
        displayName("wtp_exscheme", "rule", "异常规则");
        // With setruleway 1 the rule is required and A fails without it; B, with setruleway 2,
        // saves without a rule.
        OperationResult result = run(new ExSchemeMustInputOp(), "wtp_exscheme",
                row("wtp_exscheme", "number", "A", "setruleway", "1"),
                row("wtp_exscheme", "number", "B", "setruleway", "2"));
        assertEquals(Collections.singletonList("请按要求填写\u201d异常规则\u201d。"), messages(result));
        assertEquals(1, Store.query("wtp_exscheme").size());
        assertEquals("B", Store.query("wtp_exscheme").get(0).getString("number"));
    }
}
