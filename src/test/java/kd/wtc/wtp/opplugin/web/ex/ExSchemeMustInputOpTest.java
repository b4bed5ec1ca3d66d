package kd.wtc.wtp.opplugin.web.ex;

import static host.TestRows.displayName;
import static host.TestRows.messages;
import static host.TestRows.row;
import static host.TestRows.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Store;
import kd.bos.entity.operate.OperationResult;

class ExSchemeMustInputOpTest {
    @BeforeEach
    void clear() {
        Store.clear();
    }

    @Test
    void ruleRequiredUnlessSetByEngine() {
        displayName("wtp_exscheme", "rule", "异常规则");
        OperationResult result = run(new ExSchemeMustInputOp(), "wtp_exscheme",
                row("wtp_exscheme", "number", "A", "setruleway", "1"),
                row("wtp_exscheme", "number", "B", "setruleway", "2"));
        assertEquals(Collections.singletonList("请按要求填写\u201d异常规则\u201d。"), messages(result));
        assertEquals(1, Store.query("wtp_exscheme").size());
        assertEquals("B", Store.query("wtp_exscheme").get(0).getString("number"));
    }
}
