/*
 * Checks that saving attendance state rows validates each allowed-recalculation date against its
 * file's start. It then updates the file's info config, writes a config history row, and produces
 * per-person period rows and period jobs. The test seeds three current files starting 2024-03-01,
 * plus one config and one period schedule for file 9001, runs the save on four state rows and
 * reads the Store back.
 */
package kd.wtc.wtp.opplugin.web.attstateinfo;

import static host.TestRows.messages;
import static host.TestRows.row;
import static host.TestRows.rows;
import static host.TestRows.run;
import static host.TestRows.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.OperationResult;

class AttStateInfoSaveOpTest {
    @BeforeEach
    void clear() {
        Store.clear();
    }

    static DynamicObject ref(String entity, long id) {
        return row(entity, "id", id);
    }

    /**
     * A state row points at a file by boid and carries the earliest date from which recalculation
     * is allowed.
     */
    static DynamicObject state(long fileBoId, String date) {
        return row("wtp_attstateinfo", "fileboid", ref("wtp_attfilebase", fileBoId), "allowreaccounttime", Date.valueOf(date));
    }

    @Test
    void saveUpdatesConfigHistoryAndPeriods() {
        // Files 9001 to 9003 belong to attendance persons 7001 to 7003, each starting 2024-03-01.
        for (long boid = 9001; boid <= 9003; boid++) {
            stored("wtp_attfilebase", "id", boid, "boid", boid, "iscurrentversion", true,
                    "attperson", ref("wtp_attendperson", boid - 2000), "startdate", Date.valueOf("2024-03-01"));
        }
        DynamicObject conf = stored("wtp_attinfoconf", "fileboid", 9001L, "status", "C");
        DynamicObject period = stored("wtp_attperiod", "attperiodentry", rows(row("attperiodentry", "periodname", "四月",
                "begindate", Date.valueOf("2024-04-01"), "enddate", Date.valueOf("2024-04-30"))));
        stored("wtp_periodschedule", "attfileid", ref("wtp_attfilebase", 9001), "period", ref("wtp_attperiod", period.getLong("id")),
                "bsed", Date.valueOf("2024-03-01"), "bsled", Date.valueOf("2999-12-31"));

        // Rows for 9001 and 9002 pass. 9003's 2024-02-29 is before the 2024-03-01 start, and 9999
        // has no file and is reported as lacking permission, so two rows are saved.
        OperationResult result = run(new AttStateInfoSaveOp(), "wtp_attstateinfo",
                state(9001, "2024-04-01"), state(9002, "2024-05-01"), state(9003, "2024-02-29"), state(9999, "2024-05-01"));
        assertEquals(Arrays.asList("最早允许重算日期不得早于档案开始日期 2024-03-01。", "无该考勤档案的权限。"), messages(result));
        assertEquals(2, Store.query("wtp_attstateinfo").size());
        // Only 9001 has a config; the save copies the new date onto it, stamps the modifier with
        // current user id 1 and writes one history row bound to the config by boid.
        DynamicObject savedConf = Store.load("wtp_attinfoconf", conf.getPkValue());
        assertEquals(Date.valueOf("2024-04-01"), savedConf.getDate("allowreaccounttime"));
        assertEquals(1L, savedConf.getLong("modifier"));
        List<DynamicObject> his = Store.query("wtp_attinfoconfhis");
        assertEquals(1, his.size());
        assertEquals(conf.getLong("id"), his.get(0).getLong("boid"));
        // The April period reached through 9001's schedule is copied into a per-person period row,
        // and both saved files get a period job with source type 6.
        assertEquals("四月", Store.query("wtp_perattperiod").get(0).getString("periodname"));
        assertEquals(Arrays.asList("9001:6", "9002:6"), Store.query("wtp_perattperiodjob").stream()
                .map(j -> j.getLong("attfileboid") + ":" + j.getString("sourcetype")).sorted().collect(Collectors.toList()));
    }
}
