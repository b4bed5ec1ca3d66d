/*
 * Static helpers for attendance-file scheduling. They build string maps that describe
 * work-schedule rows, pass them to the scheduling service's syncRosterData, and fill in missing
 * end dates and file-version references on schedule rows. getSyncRosterParam and rosterRow build
 * the maps that fileSyncRoster consumes, and fileSyncRoster reads only attFileVid and wsId from
 * them. setStartEndDate and setEndDateAttFileVid take the same map of file versions grouped by
 * boid, and validateWsSchedule builds the warning text for files that already have rosters.
 */
package kd.wtc.wtp.business.attfile.schedule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtp.business.attfile.AttFileHelper;

/**
 * 档案排班业务：同步排班中心、补全排班行的结束日期与档案版本
 */
public class AttFileScheduleBusiness {

    private static final String PROJECT = "wtc-wtp-opplugin";

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private AttFileScheduleBusiness() {
    }

    /**
     * 把工作日程表排班同步到排班中心（wts IScheduleService.syncRosterData）
     *
     * @param batch 为true时一次同步全部，否则逐条同步
     * @param rows 同步数据：attFileBoId、attFileVid、wsId
     * @param variables 操作参数
     */
    public static void fileSyncRoster(boolean batch, List<Map<String, String>> rows, Map<String, String> variables) {
        // The LinkedHashMap keeps row order in batch mode; a repeated version id keeps the last
        // wsId seen.
        Map<Long, Long> all = new LinkedHashMap<>(rows.size());
        for (Map<String, String> row : rows) {
            Map<Long, Long> one = new HashMap<>(1);
            // Each row becomes a one-entry map from version id to wsId; a missing or non-numeric
            // value makes Long.parseLong throw NumberFormatException.
            one.put(Long.parseLong(row.get("attFileVid")), Long.parseLong(row.get("wsId")));
            if (batch) {
                all.putAll(one);
            } else {
                // Outside batch mode there is one remote call per row, so a failure partway leaves
                // the earlier rows already synced.
                WTCServiceHelper.invokeWtcWtsBizService("IScheduleService", "syncRosterData", new Object[]{one});
            }
        }
        // Batch mode makes a single call, and none at all when there are no rows.
        if (batch && !all.isEmpty()) {
            WTCServiceHelper.invokeWtcWtsBizService("IScheduleService", "syncRosterData", new Object[]{all});
        }
    }

    /**
     * 工作日程表排班行的排班同步数据
     */
    public static List<Map<String, String>> getSyncRosterParam(DynamicObject[] scheduleRows) {
        List<Map<String, String>> list = new ArrayList<>();
        for (DynamicObject row : scheduleRows) {
            // Only rows whose entity name starts with the WS page id are used; rows with a
            // schedule id or version id of 0 are skipped after this.
            if (!row.getDataEntityType().getName().startsWith(AttFileScheduleEnum.WS.getPageId())) {
                continue;
            }
            long wsId = WTCDynamicObjectUtils.getBaseDataId(row, AttFileScheduleEnum.WS.getKey());
            long vid = WTCDynamicObjectUtils.getBaseDataId(row, "attfilevid");
            if (wsId == 0L || vid == 0L) {
                continue;
            }
            list.add(rosterRow(WTCDynamicObjectUtils.getBaseDataId(row, "attfileid"), vid, wsId,
                    row.getDate("bsed"), row.getDate("bsled")));
        }
        return list;
    }

    /**
     * 一条排班同步数据
     */
    public static Map<String, String> rosterRow(long fileBoId, long fileVid, long wsId, Date begin, Date end) {
        Map<String, String> map = new HashMap<>(8);
        map.put("attFileBoId", String.valueOf(fileBoId));
        map.put("attFileVid", String.valueOf(fileVid));
        map.put("wsId", String.valueOf(wsId));
        // A new formatter is created on each call because SimpleDateFormat instances are not
        // thread-safe to share.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        // Null dates are stored as null map values, not as empty strings.
        map.put("startDate", begin == null ? null : format.format(begin));
        map.put("endDate", end == null ? null : format.format(end));
        return map;
    }

    /**
     * 档案已有排班时提示将按新的工作日程表重新生成排班
     */
    public static String validateWsSchedule(Set<Long> fileBoIds) {
        DynamicObject[] rosters = new HRBaseServiceHelper("wts_roster").query("attfileboid",
                new QFilter[]{new QFilter("attfileboid", "in", fileBoIds)});
        // An empty string means none of the files has a roster.
        if (rosters.length == 0) {
            return "";
        }
        // The set removes duplicate boids, since one file can have many roster rows.
        Set<Long> withRoster = new java.util.TreeSet<>();
        for (DynamicObject roster : rosters) {
            withRoster.add(roster.getLong("attfileboid"));
        }
        String numbers = AttFileHelper.getAttFileByFileBoId(withRoster, false).stream()
                .map(file -> file.getString("number")).collect(Collectors.joining("、"));
        // The file numbers, joined with "、", fill the {0} placeholder of the localized message.
        return ResManager.loadKDString("考勤档案{0}已有排班，将按新的工作日程表重新生成排班。", "AttFileScheduleBusiness_0", PROJECT, numbers);
    }

    /**
     * 时间段排班行未填结束日期时：截止到同档案下一段排班的前一日，无下一段时到档案的结束日期
     */
    public static void setStartEndDate(Map<Long, List<DynamicObject>> fileVersionsByBoId, DynamicObject row) {
        String pageId = row.getDataEntityType().getName();
        String beginKey = AttFileScheduleEnum.getDateStrByPageId(true, pageId);
        String endKey = AttFileScheduleEnum.getDateStrByPageId(false, pageId);
        Date begin = row.getDate(beginKey);
        // Rows without a begin date, or with an end date already set, are left unchanged.
        if (begin == null || row.getDate(endKey) != null) {
            return;
        }
        long fileBoId = WTCDynamicObjectUtils.getBaseDataId(row, "attfileid");
        // The fallback end is the end date of the first current version that has one, or the
        // maximum end date when there is none.
        Date end = fileVersionsByBoId.getOrDefault(fileBoId, new ArrayList<>()).stream()
                .filter(file -> file.getBoolean("iscurrentversion") && file.getDate("enddate") != null)
                .map(file -> file.getDate("enddate")).findFirst().orElse(WTCHisServiceHelper.getMaxEndDate());
        AttFileScheduleEnum page = AttFileScheduleEnum.getAttFileScheduleEnumByPageId(pageId);
        // Takes the first stored row of the same page for this file, in query order, that is not
        // this row and begins after it; e.g. begin on day 1, file end on day 30 and a next row
        // beginning on day 10 give an end of day 9.
        for (DynamicObject next : AttFileScheduleServiceImpl.queryFileSchedules(page.getPageId(), fileBoId)) {
            Date nextBegin = next.getDate(beginKey);
            if (next.getLong("id") != row.getLong("id") && nextBegin != null && nextBegin.after(begin)) {
                Date dayBefore = HRDateTimeUtils.addDay(nextBegin, -1L);
                end = dayBefore.before(end) ? dayBefore : end;
                break;
            }
        }
        row.set(endKey, end);
    }

    /**
     * 规则排班行未填结束日期时为最大日期
     */
    public static void setPlanEndDate(DynamicObject row) {
        String endKey = AttFileScheduleEnum.getDateStrByPageId(false, row.getDataEntityType().getName());
        // Nothing is set when no end-date field is resolved for the page or the end date is
        // already filled.
        if (endKey != null && row.getDate(endKey) == null) {
            row.set(endKey, WTCHisServiceHelper.getMaxEndDate());
        }
    }

    /**
     * 排班行的档案版本：开始日期所在的档案版本
     */
    public static void setEndDateAttFileVid(Map<Long, List<DynamicObject>> fileVersionsByBoId, DynamicObject row, String pageId) {
        Date begin = row.getDate(AttFileScheduleEnum.getDateStrByPageId(true, pageId));
        List<DynamicObject> versions = fileVersionsByBoId.get(WTCDynamicObjectUtils.getBaseDataId(row, "attfileid"));
        if (begin == null || versions == null) {
            return;
        }
        for (DynamicObject version : versions) {
            Date bsed = version.getDate("bsed");
            Date bsled = version.getDate("bsled");
            // Only non-current versions with both bounds are matched, inclusive at both ends, and
            // the first match wins; if none matches, attfilevid is left unchanged.
            if (!version.getBoolean("iscurrentversion") && bsed != null && bsled != null
                    && !begin.before(bsed) && !begin.after(bsled)) {
                row.set("attfilevid", AttFileHelper.newRef(AttFileHelper.FILE_ENTITY, version.getLong("id")));
                return;
            }
        }
    }
}
