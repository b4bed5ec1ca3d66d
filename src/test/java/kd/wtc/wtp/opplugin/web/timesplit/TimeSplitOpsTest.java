/*
 * Checks that TimeTotalOp and TimeTypeOp each save a row carrying only a number, and that the
 * stored copy, read back from the cleared store, keeps that number.
 */
package kd.wtc.wtp.opplugin.web.timesplit;

import static host.TestRows.row;
import static host.TestRows.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Store;

class TimeSplitOpsTest {
    @BeforeEach
    void clear() {
        Store.clear();
    }

    @Test
    void totalAndTypeSave() {
        assertTrue(run(new TimeTotalOp(), "wtp_timetotal", row("wtp_timetotal", "number", "TT1")).isSuccess());
        assertTrue(run(new TimeTypeOp(), "wtp_timetype", row("wtp_timetype", "number", "TY1")).isSuccess());
        // Store.query returns copies in insertion order, and each table holds just this test's
        // row, so get(0) is the saved row.
        assertEquals("TT1", Store.query("wtp_timetotal").get(0).getString("number"));
        assertEquals("TY1", Store.query("wtp_timetype").get(0).getString("number"));
    }
}
