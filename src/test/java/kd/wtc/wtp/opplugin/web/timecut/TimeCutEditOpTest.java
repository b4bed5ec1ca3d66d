/*
 * Tests that TimeCutEditOp rejects a row when one of its cut entries sets none of the three day
 * conditions, naming that entry's row, and that only the valid row C1 reaches the store.
 */
package kd.wtc.wtp.opplugin.web.timecut;

import static host.TestRows.messages;
import static host.TestRows.row;
import static host.TestRows.rows;
import static host.TestRows.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Store;

class TimeCutEditOpTest {
    @BeforeEach
    void clear() {
        Store.clear();
    }

    @Test
    void eachCutRowNeedsOneDayCondition() {
        // Entry 2's before-day condition is only a blank string, which is expected to count as
        // unset; entry 1 passes on its day condition alone.
        assertEquals(Collections.singletonList("切分分录第2行的“前一天条件”、“当天条件”和“后一天条件”至少设置一个。"),
                messages(run(new TimeCutEditOp(), "wtp_timecut",
                        row("wtp_timecut", "number", "C1", "timecutentry", rows(row("timecutentry", "afterdaycond", "{\"a\":1}"))),
                        row("wtp_timecut", "timecutentry", rows(row("timecutentry", "daycond", "{\"a\":1}"),
                                row("timecutentry", "beforedaycond", " "))))));
        assertEquals("C1", Store.query("wtp_timecut").get(0).getString("number"));
        assertEquals(1, Store.query("wtp_timecut").size());
    }
}
