/*
 * Checks the mobile self-service config saves. Period summary sources and configs limit and
 * require their entry rows, quota configs check each entry and how many are shown by default, and
 * quota sources check that each item matches the header's data type and unit. entries builds any
 * number of identical entry rows, which the limit tests use to land exactly at and just over each
 * bound.
 */
package kd.wtc.wtp.opplugin.web.mobileattself;

import static host.TestRows.displayName;
import static host.TestRows.messages;
import static host.TestRows.row;
import static host.TestRows.rows;
import static host.TestRows.run;
import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.OperationResult;

class MobileAttSelfOpsTest {
    @BeforeEach
    void clear() {
        Store.clear();
    }

    /**
     * Every row gets the same key/value pairs; the list is an ArrayList so a test can insert a
     * different row in front.
     */
    private static List<DynamicObject> entries(int count, Object... keyValues) {
        List<DynamicObject> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(row("entryentity", keyValues));
        }
        return list;
    }

    @Test
    void summarySourceAndConfigNeedRowsWithinLimit() {
        // Thirty entries is the limit and still saves in full.
        run(new PerSumSourceSaveOp(), "wtp_persumsource", row("wtp_persumsource", "entryentity", entries(30)));
        assertEquals(30, Store.query("wtp_persumsource").get(0).getDynamicObjectCollection("entryentity").size());
        // The row with 31 entries fails at data-entity index 1, while the row with one entry
        // saves.
        OperationResult result = run(new PerSumSourceSaveOp(), "wtp_persumsource",
                row("wtp_persumsource", "entryentity", entries(1)), row("wtp_persumsource", "entryentity", entries(31)));
        assertEquals(Collections.singletonList("考勤项目分录最高不能超过30条"), messages(result));
        assertEquals(1, result.getAllErrorInfo().get(0).getDataEntityIndex());
        displayName("wtp_persumconfig", "entryentity", "期间汇总考勤项目");
        // The same op run on wtp_persumconfig with no entries asks for at least one row, quoting
        // the display name registered just above.
        assertEquals(Collections.singletonList("请录入至少一行期间汇总考勤项目。"), messages(run(new PerSumSourceSaveOp(),
                "wtp_persumconfig", row("wtp_persumconfig"))));
    }

    @Test
    void quotaConfigChecksRowsAndShownCount() {
        DynamicObject source = row("wtp_quotasource", "id", 1L);
        // Five shown sources behind an inserted first row that is neither shown nor adjustable and
        // has no source.
        List<DynamicObject> tooMany = entries(5, "quotasource", source, "display", true);
        tooMany.add(0, row("entryentity", "display", false, "adjustment", false));
        // Q1 has four shown rows and saves, and the empty config asks for entries. tooMany reports
        // its first row twice, once for the missing source and once for neither flag set, then its
        // five shown rows against the maximum of four.
        assertEquals(asList("请填写“定额统计分录”。", "请填写“定额统计分录”第1行定额考勤项目。",
                "“定额统计分录”第1行“默认显示”和“允许员工调整布局”至少要选择一个。", "默认显示最大只能选择4个。"),
                messages(run(new QuotaConfigSaveOp(), "wtp_quotaconfig",
                        row("wtp_quotaconfig", "number", "Q1", "entryentity", entries(4, "quotasource", source, "display", true)),
                        row("wtp_quotaconfig"), row("wtp_quotaconfig", "entryentity", tooMany))));
        assertEquals("Q1", Store.query("wtp_quotaconfig").get(0).getString("number"));
    }

    @Test
    void quotaSourceItemsMatchTypeAndUnit() {
        // Item with data type A and unit H, matching S1's header but not the third source's unit
        // D.
        DynamicObject hours = row("wtbd_attitem", "id", 1L, "datatype", "A", "unit", "H");
        // S1 saves and the empty source asks for entries; the third source reports row 1 for
        // having no item and row 2 because its item's unit differs from the header.
        assertEquals(asList("请填写“数据配置分录”。", "请填写“数据配置分录”第1行考勤项目。",
                "“数据配置分录”第2行的考勤项目数据类型和单位与所填写的不一致。"), messages(run(new QuotaSourceSaveOp(), "wtp_quotasource",
                row("wtp_quotasource", "number", "S1", "datatype", "A", "unit", "H", "entryentity", rows(row("entryentity", "attitem", hours))),
                row("wtp_quotasource"),
                row("wtp_quotasource", "datatype", "A", "unit", "D", "entryentity", rows(row("entryentity"), row("entryentity", "attitem", hours))))));
        assertEquals("S1", Store.query("wtp_quotasource").get(0).getString("number"));
    }
}
