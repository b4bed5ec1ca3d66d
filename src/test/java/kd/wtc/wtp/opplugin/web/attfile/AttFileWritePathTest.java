package kd.wtc.wtp.opplugin.web.attfile;

import static host.TestRows.row;
import static host.TestRows.stored;
import static kd.wtc.wtp.opplugin.web.attfile.AttFileBaseOpTest.FILE;
import static kd.wtc.wtp.opplugin.web.attfile.AttFileBaseOpTest.d;
import static kd.wtc.wtp.opplugin.web.attfile.AttFileBaseOpTest.ref;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.common.util.WTCCacheUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.attfile.AttFileServiceImpl;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleBusiness;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleServiceImpl;

/** The write path behind the licence check: add, roster sync, edit as a new version, time cuts. */
class AttFileWritePathTest {
    @BeforeEach
    void clear() {
        Store.clear();
        stored("wtbd_workschedule", "id", 81L, "starttime", "09:00", "endtime", "18:00");
        stored("wtbd_workschedule", "id", 82L, "starttime", "22:00", "endtime", "06:00");
    }

    static List<String> ranges(String page, String begin, String end) {
        return Store.query(page).stream().sorted(Comparator.comparing(dy -> dy.getDate(begin)))
                .map(dy -> dy.getString("attfilevid.id") + ":" + String.format("%tF~%tF", dy.getDate(begin), dy.getDate(end)))
                .collect(Collectors.toList());
    }

    @Test
    void addThenEditWritesVersionsSchedulesAndRoster() {
        DynamicObject file = row(FILE, "number", "F-1", "person", ref("hrpi_person", 11L), "bsed", d("2024-01-01"),
                "workschedule", ref("wtbd_workschedule", 81L), "mode", "B", "vaplan", ref("wtp_vaplan", 71L));
        List<Map<String, String>> roster = AttFileServiceImpl.getInstance().addAttFile(new DynamicObject[]{file}, 1L);
        long boId = file.getLong("boid");
        long vid = boId + 1;
        assertEquals(Arrays.asList(vid + ":2024-01-01~2999-12-31"), ranges("wtp_workschedule", "bsed", "bsled"));
        assertEquals(Arrays.asList(vid + ":2024-01-01~2999-12-31"), ranges("wtp_modeschedule", "bsed", "bsled"));
        assertEquals(Arrays.asList(vid + ":2024-01-01~2999-12-31"), ranges("wtp_vaplanschedule", "startdate", "enddate"));
        assertEquals(String.valueOf(vid), roster.get(0).get("attFileVid"));
        AttFileScheduleBusiness.fileSyncRoster(false, roster, null);
        assertEquals(81L, Store.query("wts_roster").get(0).getLong("workschedule"));

        DynamicObject edit = row(FILE, "id", boId, "boid", boId, "number", "F-1", "person", ref("hrpi_person", 11L),
                "bsed", d("2024-07-01"), "workschedule", ref("wtbd_workschedule", 82L), "mode", "B", "vaplan", ref("wtp_vaplan", 71L));
        AttFileServiceImpl.getInstance().updateAttFile(new DynamicObject[]{edit}, 2L, false, true);
        List<DynamicObject> versions = Store.query(FILE).stream().filter(dy -> !dy.getBoolean("iscurrentversion"))
                .sorted(Comparator.comparing(dy -> dy.getDate("bsed"))).collect(Collectors.toList());
        long newVid = versions.get(1).getLong("id");
        assertEquals(Arrays.asList(vid + ":2024-01-01~2024-06-30", newVid + ":2024-07-01~2999-12-31"),
                versions.stream().map(v -> v.getLong("id") + ":" + String.format("%tF~%tF", v.getDate("bsed"), v.getDate("bsled")))
                        .collect(Collectors.toList()));
        assertEquals(Arrays.asList(vid + ":2024-01-01~2024-06-30", newVid + ":2024-07-01~2999-12-31"),
                ranges("wtp_workschedule", "bsed", "bsled"));
        assertEquals(Arrays.asList(vid + ":2024-01-01~2999-12-31"), ranges("wtp_modeschedule", "bsed", "bsled"));
        assertEquals(82L, Store.query("wts_roster").stream().filter(r -> r.getLong("attfilevid") == newVid)
                .findFirst().get().getLong("workschedule"));
        assertEquals("考勤档案F-1的工作日程表已变更，已按新的工作日程表同步排班。",
                WTCCacheUtils.getCache().get(WTCCacheUtils.getKey("wtp", "schedule_Msg2")));

        // a time-history row inside another one splits it in three
        AttFileScheduleServiceImpl.getInstance().addAttFileBaseSchedule(new DynamicObject[]{row("wtp_modeschedule",
                "attfileid", boId, "attfilevid", vid, "mode", "A", "bsed", d("2024-03-01"), "bsled", d("2024-03-31"))}, 3L);
        assertEquals(Arrays.asList(vid + ":2024-01-01~2024-02-29", vid + ":2024-03-01~2024-03-31", vid + ":2024-04-01~2999-12-31"),
                ranges("wtp_modeschedule", "bsed", "bsled"));
    }

    @Test
    void fileWithoutWorkScheduleLeavesAScheduleMessageAndAnUnknownWorkScheduleIsNotSynced() {
        AttFileServiceImpl.getInstance().addAttFile(new DynamicObject[]{row(FILE, "number", "F-2", "bsed", d("2024-01-01"))}, 4L);
        assertEquals("考勤档案F-2未设置工作日程表，暂不生成排班。", WTCCacheUtils.getCache().get(WTCCacheUtils.getKey("wtp", "schedule_Msg4")));
        KDBizException e = assertThrows(KDBizException.class, () -> AttFileScheduleBusiness.fileSyncRoster(true,
                Arrays.asList(AttFileScheduleBusiness.rosterRow(1L, 2L, 99L, WTCDateUtils.getMaxEndDate(), null)), null));
        assertEquals("工作日程表（99）不存在，无法生成排班。", e.getMessage());
    }
}
