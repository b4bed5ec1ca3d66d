/*
 * Checks that saving a wtp_desc row whose description is only spaces succeeds and stores the
 * description as a single dash. Store is cleared first, so the query sees only this row.
 */
package kd.wtc.wtp.opplugin.web.att;

import static host.TestRows.row;
import static host.TestRows.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Store;

class DescOpTest {
    @BeforeEach
    void clear() {
        Store.clear();
    }

    @Test
    void blankDescriptionIsSavedAsDash() {
        assertTrue(run(new DescOp(), "wtp_desc", row("wtp_desc", "number", "D1", "description", "  ")).isSuccess());
        assertEquals("-", Store.query("wtp_desc").get(0).getString("description"));
    }
}
