// Stand-in for the schedule (wts) app's IScheduleService, over the store:
// - isShiftPeriodOverlap: whether the shift of the work schedule an employee follows on the day
//   before a date runs past midnight into the shift of a new work schedule on that date. Work
//   schedules are rows of "wtbd_workschedule" with starttime/endtime ("HH:mm"; an end not after
//   the start means the shift ends the next day); the employee's work schedules are the rows of the
//   work-schedule page (wtp_workschedule) of the employee's files.
// - syncRosterData: the roster centre's record of the work schedule each file version follows
//   (table "wts_roster"); an unknown work schedule is refused.
package services;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;

public final class ScheduleService {
    private static final String WORK_SCHEDULE = "wtbd_workschedule";
    private static final String ROSTER = "wts_roster";

    private ScheduleService() {
    }

    @SuppressWarnings("unchecked")
    public static Object invoke(String methodName, Object[] params) {
        switch (methodName) {
            case "isShiftPeriodOverlap":
                return isShiftPeriodOverlap((List<Map<String, Object>>) params[0]);
            case "syncRosterData":
                return syncRosterData((Map<Long, Long>) params[0]);
            default:
                throw new KDBizException("no method ScheduleService." + methodName);
        }
    }

    /** Each query: "key", "employee" id, "workschedule" id (the new one), "date" (its first day). */
    static Map<String, Boolean> isShiftPeriodOverlap(List<Map<String, Object>> queries) {
        Map<String, Boolean> result = new HashMap<>();
        for (Map<String, Object> query : queries) {
            Date dayBefore = HRDateTimeUtils.addDay((Date) query.get("date"), -1L);
            DynamicObject before = workScheduleOn((Long) query.get("employee"), dayBefore);
            DynamicObject next = Store.find(WORK_SCHEDULE, query.get("workschedule"));
            result.put((String) query.get("key"), before != null && next != null && runsInto(before, next));
        }
        return result;
    }

    private static DynamicObject workScheduleOn(Long employeeId, Date day) {
        List<Long> fileBoIds = Store.query("wtp_attfilebase", new QFilter("employee", "=", employeeId),
                new QFilter("iscurrentversion", "=", Boolean.TRUE), new QFilter("usablestatus", "!=", "-1"))
                .stream().map(file -> file.getLong("boid")).collect(Collectors.toList());
        if (fileBoIds.isEmpty()) {
            return null;
        }
        List<DynamicObject> rows = Store.query(AttFileScheduleEnum.WS.getPageId(), new QFilter("attfileid", "in", fileBoIds),
                new QFilter("bsed", "<=", day), new QFilter("bsled", ">=", day), new QFilter("busistatus", "!=", "0"));
        return rows.isEmpty() ? null : Store.find(WORK_SCHEDULE, rows.get(0).getLong(AttFileScheduleEnum.WS.getKey()));
    }

    /** The earlier shift ends the next day, after the later shift has begun. */
    private static boolean runsInto(DynamicObject before, DynamicObject next) {
        Integer start = minutes(before.getString("starttime"));
        Integer end = minutes(before.getString("endtime"));
        Integer nextStart = minutes(next.getString("starttime"));
        return start != null && end != null && nextStart != null && end <= start && end > nextStart;
    }

    private static Integer minutes(String time) {
        if (time == null || !time.matches("\\d{1,2}:\\d{2}")) {
            return null;
        }
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** File version id → work schedule id: the roster of each version follows that work schedule. */
    static Boolean syncRosterData(Map<Long, Long> fileVidToWorkSchedule) {
        Date now = new Date();
        for (Map.Entry<Long, Long> entry : fileVidToWorkSchedule.entrySet()) {
            if (Store.find(WORK_SCHEDULE, entry.getValue()) == null) {
                throw new KDBizException(String.format("工作日程表（%s）不存在，无法生成排班。", entry.getValue()));
            }
            Store.query(ROSTER, new QFilter("attfilevid", "=", entry.getKey()))
                    .forEach(row -> Store.delete(ROSTER, row.getPkValue()));
            DynamicObject version = Store.find("wtp_attfilebase", entry.getKey());
            DynamicObject roster = new DynamicObject(EntityMetadataCache.getDataEntityType(ROSTER));
            roster.set("attfilevid", entry.getKey());
            roster.set("attfileboid", version == null ? 0L : version.getLong("boid"));
            roster.set("workschedule", entry.getValue());
            roster.set("synctime", now);
            Store.save(ROSTER, roster);
        }
        return Boolean.TRUE;
    }
}
