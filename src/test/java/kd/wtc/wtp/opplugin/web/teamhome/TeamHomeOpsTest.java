/*
 * Checks the save operations for statistics configs, statistics sources and mobile schemes. Each
 * runs rows through an operation and compares the messages in order. For config entries, repeats
 * of an item are judged only among the shown rows, and chart rows are capped at 15. For sources,
 * the entries' data types must match. For mobile schemes, a scheme in workspace B may not cover an
 * org that another stored scheme already covers.
 */
package kd.wtc.wtp.opplugin.web.teamhome;

import static host.TestRows.messages;
import static host.TestRows.row;
import static host.TestRows.rows;
import static host.TestRows.run;
import static host.TestRows.stored;
import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.OperationResult;

class TeamHomeOpsTest {
    private static final String CONFIG = "wtp_daiperstaconfig";

    @BeforeEach
    void clear() {
        Store.clear();
    }

    private static DynamicObject item(long id, String datatype) {
        // Attendance item row with an id and a datatype. The source test compares datatype across
        // the entries.
        return row("wtbd_attitem", "id", id, "datatype", datatype);
    }

    @Test
    void statisticsConfigRefusesShownDuplicatesAndTooManyRows() {
        // Two shown entries use different items. The rank entries repeat item 1, but only one of
        // them is shown, so the repeat is allowed and the config saves.
        OperationResult ok = run(new DaiPerStaConfigSaveOp(), CONFIG, row(CONFIG, "number", "C1",
                "entryentity", rows(row("entryentity", "attitem", item(1, "A"), "display", true),
                        row("entryentity", "attitem", item(2, "A"), "display", true)),
                "rankentryentity", rows(row("rankentryentity", "attitem", item(1, "A"), "rankdisplay", true),
                        row("rankentryentity", "attitem", item(1, "A"), "rankdisplay", false))));
        assertTrue(ok.isSuccess());
        assertEquals("C1", Store.query(CONFIG).get(0).getString("number"));
        // Only the second config, which has no entries at all, is refused. The first has one shown
        // row and passes.
        assertEquals(Collections.singletonList("请录入至少一条考勤统计分录数据。"), messages(run(new DaiPerStaConfigSaveOp(), CONFIG,
                row(CONFIG, "entryentity", rows(row("entryentity", "attitem", item(1, "A"), "display", true))), row(CONFIG))));
        List<DynamicObject> charts = new ArrayList<>();
        // Sixteen chart rows with distinct ids 0 to 15, one more than the 15-row cap named in the
        // message.
        for (int i = 0; i < 16; i++) {
            charts.add(row("chartentryentity", "attitem", item(i, "A")));
        }
        // The two shown rows with item 1 give the row-2-repeats-row-1 message, ahead of the cap
        // message.
        assertEquals(asList("考勤统计分录第2行与第1行数据重复。", "分录行数据不能超过上限值（15条）。"),
                messages(run(new DaiPerStaConfigSaveOp(), CONFIG, row(CONFIG,
                        "entryentity", rows(row("entryentity", "attitem", item(1, "A"), "display", true),
                                row("entryentity", "attitem", item(1, "A"), "display", true)),
                        "chartentryentity", charts))));
    }

    @Test
    void statisticsSourceNeedsOneDataTypeAndShortName() {
        String source = "wtp_daiperstasource";
        // A source with one entry and valtakmethod 1 saves as a single row.
        assertTrue(run(new DaiPerStaSourceSaveOp(), source, row(source, "name", "出勤天数", "valtakmethod", "1",
                "entryentity", rows(row("entryentity", "attitem", item(1, "A"))))).isSuccess());
        assertEquals(1, Store.query(source).size());
        // The two entry-less rows differ only in valtakmethod, yet only one of them is expected to
        // be refused.
        assertEquals(Collections.singletonList("请至少录入一行分录数据。"), messages(run(new DaiPerStaSourceSaveOp(), source,
                row(source, "name", "出勤", "valtakmethod", "2"), row(source, "name", "出勤", "valtakmethod", "1"))));
        // Entries with datatypes A and B break the same-type rule, and this longer name draws the
        // name-length message.
        assertEquals(asList("分录各考勤项目的“数据类型”需保持一致。", "“名称”最多录入16个字符。"),
                messages(run(new DaiPerStaSourceSaveOp(), source, row(source, "name", "出勤天数与加班时长合计", "valtakmethod", "1",
                        "entryentity", rows(row("entryentity", "attitem", item(1, "A")), row("entryentity", "attitem", item(2, "B")))))));
    }

    @Test
    void mobileSchemeScopesMustNotOverlapOtherSchemes() {
        DynamicObject org100 = row("haos_adminorg", "id", 100L);
        // Stored scheme MS-01 (id 70) in workspace B already covers org 100.
        stored("wtp_mobilescheme", "id", 70L, "number", "MS-01", "workspace", "B",
                "adminorgentry", rows(row("adminorgentry", "adminorgname", org100)));
        // MS-01 is resaved with its own id, so it does not clash with itself. MS-02 covers org
        // 200. MS-03 and MS-05 both cover org 100 and are refused with a message naming MS-01.
        // MS-04 has no scope rows.
        List<String> msgs = messages(run(new MobileSchemeSaveOp(), "wtp_mobilescheme",
                row("wtp_mobilescheme", "id", 70L, "number", "MS-01", "workspace", "B",
                        "adminorgentry", rows(row("adminorgentry", "adminorgname", org100))),
                row("wtp_mobilescheme", "number", "MS-02", "workspace", "B",
                        "adminorgentry", rows(row("adminorgentry", "adminorgname", row("haos_adminorg", "id", 200L)))),
                row("wtp_mobilescheme", "number", "MS-03", "workspace", "B",
                        "adminorgentry", rows(row("adminorgentry", "adminorgname", org100))),
                row("wtp_mobilescheme", "number", "MS-04", "workspace", "B"),
                row("wtp_mobilescheme", "number", "MS-05", "workspace", "B",
                        "adminorgentry", rows(row("adminorgentry", "adminorgname", org100)))));
        assertEquals(asList("已存在适用范围重复的假勤门户方案，编码为MS-01。", "请添加至少一条适用范围数据。",
                "已存在适用范围重复的假勤门户方案，编码为MS-01。"), msgs);
        // A count of two means the passing MS-01 resave with id 70 does not add a second MS-01
        // beside the stored one, and MS-02 is the other row.
        assertEquals(2, Store.query("wtp_mobilescheme").size());
    }
}
