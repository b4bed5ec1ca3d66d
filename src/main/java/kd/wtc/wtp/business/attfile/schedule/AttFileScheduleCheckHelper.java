/*
 * Static validation checks for attendance-file schedule rows. Each check returns a localized
 * message, a flag or a result map that the caller attaches to rows. Most checks read one row plus
 * lookup maps the caller builds beforehand (existing schedules, file versions, lock dates, frozen
 * states, cycles), keyed by the file boid taken from the row's attfileid. checkCard and
 * attPeriodSerialCheck query storage themselves. checkShiftOverlap makes one batch call to the wts
 * schedule service, and checkShiftOverLapEntity then reads that result for each row.
 * checkHaveBeenSet writes into the caller's seenInBatch map, so it must run once per row, in batch
 * order.
 */
package kd.wtc.wtp.business.attfile.schedule;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * 档案排班子表校验
 */
public class AttFileScheduleCheckHelper {

    /**
     * Shared instance handed out by getInstance; it is needed only to reach getCheckParam and
     * attPeriodSerialCheck, the two instance methods, since the class holds no per-instance state.
     */
    private static final AttFileScheduleCheckHelper INSTANCE = new AttFileScheduleCheckHelper();

    /**
     * Resource project passed to ResManager.loadKDString together with each message key below.
     */
    private static final String PROJECT = "wtc-wtp-opplugin";

    public static AttFileScheduleCheckHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 考勤卡占用：同一卡号在本批中或已存的考勤卡排班中属于其他档案且日期重叠
     *
     * @return 行号与提示
     */
    public static Map<String, String> checkCard(String pageId, List<DynamicObject> rows, boolean addNew) {
        // Result keys are the row's list index as text, so the caller maps messages back by
        // position; a later match for the same row overwrites the earlier message.
        Map<String, String> result = new HashMap<>(16);
        String key = AttFileScheduleEnum.CARD.getKey();
        HRBaseServiceHelper cardHelper = new HRBaseServiceHelper(AttFileScheduleEnum.CARD.getPageId());
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject row = rows.get(i);
            String card = row.getString(key);
            // Rows without a card number, or whose entity name does not start with the card page
            // id, are skipped, so the list may mix rows of several pages.
            if (HRStringUtils.isEmpty(card) || !row.getDataEntityType().getName().startsWith(AttFileScheduleEnum.CARD.getPageId())) {
                continue;
            }
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(row, "attfileid");
            // Each row is compared only with earlier rows, so of two clashing rows only the later
            // one is flagged; rows of the same file never clash with each other.
            for (int j = 0; j < i; j++) {
                DynamicObject other = rows.get(j);
                if (card.equals(other.getString(key)) && fileBoId != WTCDynamicObjectUtils.getBaseDataId(other, "attfileid")
                        && overlaps(row, other)) {
                    result.put(String.valueOf(i), ResManager.loadKDString("考勤卡号“{0}”在本次数据中重复。",
                            "AttFileScheduleCheckHelper_0", PROJECT, card));
                }
            }
            // A row already flagged as a batch duplicate skips the database query.
            if (result.containsKey(String.valueOf(i))) {
                continue;
            }
            // Stored card rows of other files whose busistatus is not "0" are scanned; the first
            // one that overlaps sets the message and ends the loop.
            for (DynamicObject used : cardHelper.query("", new QFilter[]{new QFilter(key, "=", card),
                new QFilter("attfileid", "!=", fileBoId), new QFilter("busistatus", "!=", "0")})) {
                if (overlaps(row, used)) {
                    // The file number in the message is empty when the current file version cannot
                    // be loaded.
                    DynamicObject file = AttFileHelper.loadCurrentFile(used.getLong("attfileid.id"));
                    result.put(String.valueOf(i), ResManager.loadKDString("考勤卡号“{0}”已被考勤档案“{1}”使用。",
                            "AttFileScheduleCheckHelper_1", PROJECT, card, file == null ? "" : file.getString("number")));
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 工作日程表班次重叠：排班开始日的班次与员工前一日的班次是否重叠（wts IScheduleService.isShiftPeriodOverlap）
     *
     * @param wsRows 工作日程表排班行
     * @param fileVersions 档案各版本
     * @return “档案boid_工作日程表ID”与是否重叠
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Boolean> checkShiftOverlap(String pageId, List<DynamicObject> wsRows, List<DynamicObject> fileVersions) {
        // putIfAbsent keeps the first version seen for each boid, so that version supplies the
        // employee.
        Map<Long, Long> employeeByBoId = new HashMap<>(16);
        fileVersions.forEach(file -> employeeByBoId.putIfAbsent(file.getLong("boid"), file.getLong("employee.id")));
        List<Map<String, Object>> params = new ArrayList<>(wsRows.size());
        for (DynamicObject row : wsRows) {
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(row, "attfileid");
            long wsId = WTCDynamicObjectUtils.getBaseDataId(row, AttFileScheduleEnum.WS.getKey());
            // Rows with no work schedule, no start date, or a file absent from fileVersions are
            // not sent, so they get no flag and later produce no message.
            if (wsId == 0L || row.getDate("bsed") == null || !employeeByBoId.containsKey(fileBoId)) {
                continue;
            }
            Map<String, Object> param = new HashMap<>(4);
            // The "boid_wsId" key must match the key rebuilt in checkShiftOverLapEntity; two rows
            // of the same file and work schedule share one key and one answer.
            param.put("key", fileBoId + "_" + wsId);
            param.put("employee", employeeByBoId.get(fileBoId));
            param.put("workschedule", wsId);
            param.put("date", row.getDate("bsed"));
            params.add(param);
        }
        // With nothing to send, the remote call is skipped and an empty map is returned, where
        // every later lookup yields no message.
        if (params.isEmpty()) {
            return new HashMap<>(0);
        }
        // The wts service returns its answer as an untyped object, cast here to the key-to-flag
        // map.
        return (Map<String, Boolean>) WTCServiceHelper.invokeWtcWtsBizService("IScheduleService", "isShiftPeriodOverlap",
                new Object[]{params});
    }

    /**
     * 行的班次重叠提示
     */
    public static String checkShiftOverLapEntity(Map<String, Boolean> flags, DynamicObject row) {
        // Rebuilds the same "boid_wsId" key as checkShiftOverlap; a missing or false flag means no
        // message.
        String key = WTCDynamicObjectUtils.getBaseDataId(row, "attfileid") + "_"
                + WTCDynamicObjectUtils.getBaseDataId(row, AttFileScheduleEnum.WS.getKey());
        Date bsed = row.getDate("bsed");
        if (bsed == null || !Boolean.TRUE.equals(flags.get(key))) {
            return null;
        }
        // The message names the day before the start and the start day itself, the two days whose
        // shifts were compared.
        return AttFileKDString.getShiftPeriodOverlapTips(WTCInteDateUtil.formatDateBySysTzAndUserFmt(HRDateTimeUtils.addDay(bsed, -1L)),
                WTCInteDateUtil.formatDateBySysTzAndUserFmt(bsed));
    }

    /**
     * 新增时档案已设置过该排班（已存或本批之前的行）
     *
     * @param seenInBatch 本批已出现的档案
     */
    public static String checkHaveBeenSet(Map<Long, List<DynamicObject>> existingByBoId, DynamicObject row, String pageId,
                                          Map<Long, Long> seenInBatch) {
        long fileBoId = WTCDynamicObjectUtils.getBaseDataId(row, "attfileid");
        List<DynamicObject> existing = existingByBoId.get(fileBoId);
        // put returns the previous value, so the first row of a file in the batch records the file
        // and passes, and every later row of that file is rejected even with no stored records.
        boolean seen = seenInBatch.put(fileBoId, fileBoId) != null;
        if ((existing != null && !existing.isEmpty()) || seen) {
            return ResManager.loadKDString("考勤档案已设置过该排班，不能重复新增。", "AttFileScheduleCheckHelper_2", PROJECT);
        }
        return null;
    }

    /**
     * 开始日期、结束日期必填，且开始日期不能晚于结束日期
     */
    public static String checkBeginDateAndEndDate(DynamicObject row, String pageId) {
        // Begin and end field names are resolved per page through AttFileScheduleEnum, so one
        // check serves all pages.
        Date begin = row.getDate(AttFileScheduleEnum.getDateStrByPageId(true, pageId));
        Date end = row.getDate(AttFileScheduleEnum.getDateStrByPageId(false, pageId));
        if (begin == null || end == null) {
            return ResManager.loadKDString("开始日期和结束日期不能为空。", "AttFileScheduleCheckHelper_3", PROJECT);
        }
        // Equal dates pass; only a begin strictly after the end fails.
        if (begin.after(end)) {
            return ResManager.loadKDString("开始日期不能晚于结束日期。", "AttFileScheduleCheckHelper_4", PROJECT);
        }
        return null;
    }

    /**
     * 开始日期不能早于档案的开始日期
     *
     * @param fileVersionById 档案版本，当前版本的id即档案boid
     */
    public static String checkStartDate(Map<Long, DynamicObject> fileVersionById, ExtendedDataEntity row, OperateOption option) {
        DynamicObject schedule = row.getDataEntity();
        // The map is keyed by version id, and the lookup uses the row's file boid, which per the
        // parameter note equals the current version's id.
        DynamicObject file = fileVersionById.get(WTCDynamicObjectUtils.getBaseDataId(schedule, "attfileid"));
        // Here the page id comes from the row's entity name, not from a parameter.
        Date begin = schedule.getDate(AttFileScheduleEnum.getDateStrByPageId(true, schedule.getDataEntityType().getName()));
        Date fileStart = file == null ? null : file.getDate("startdate");
        // A missing file, begin or file start date lets the check pass; a begin equal to the file
        // start also passes.
        if (begin != null && fileStart != null && begin.before(fileStart)) {
            return ResManager.loadKDString("开始日期不能早于档案的开始日期{0}。", "AttFileScheduleCheckHelper_5", PROJECT,
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(fileStart));
        }
        return null;
    }

    /**
     * 档案是否已有该页面的排班
     */
    public static boolean checkCardExists(Map<Long, List<DynamicObject>> existingByBoId, DynamicObject row) {
        // True when at least one stored schedule of this page exists for the row's file; an absent
        // or empty list means false.
        List<DynamicObject> existing = existingByBoId.get(WTCDynamicObjectUtils.getBaseDataId(row, "attfileid"));
        return existing != null && !existing.isEmpty();
    }

    /**
     * 开始日期须晚于档案的任务锁定日期（按日比较）
     */
    public static String checkStorageToDateNoTime(Map<Long, Date> lockToByBoId, DynamicObject row, String pageId) {
        Date lockTo = lockToByBoId.get(WTCDynamicObjectUtils.getBaseDataId(row, "attfileid"));
        Date begin = row.getDate(AttFileScheduleEnum.getDateStrByPageId(true, pageId));
        // Both dates go through getZeroDate, and the begin must be strictly later: with lock day
        // D, a begin on D fails and D+1 passes. No lock date or no begin means no check.
        if (lockTo != null && begin != null && !WTCDateUtils.getZeroDate(begin).after(WTCDateUtils.getZeroDate(lockTo))) {
            return lockMsg(lockTo);
        }
        return null;
    }

    /**
     * 规则排班的任务锁定日期校验：未改动的已存记录不校验，其余开始日期须晚于任务锁定日期
     */
    public static String checkStorageToDate(Map<Long, DynamicObject> currentRowById, Map<Long, Date> lockToByBoId,
                                            DynamicObject row, String pageId) {
        String beginKey = AttFileScheduleEnum.getDateStrByPageId(true, pageId);
        DynamicObject stored = currentRowById.get(row.getLong("id"));
        AttFileScheduleEnum page = AttFileScheduleEnum.getAttFileScheduleEnumByPageId(pageId);
        // A stored row whose begin date, schedule value and busistatus are all unchanged is
        // exempt, so other fields of an old record inside the locked range can still be saved. New
        // rows, with no stored match, and unknown pages always go to the lock check.
        if (stored != null && page != null && Objects.equals(stored.getDate(beginKey), row.getDate(beginKey))
                && WTCDynamicObjectUtils.getBaseDataId(stored, page.getKey()) == WTCDynamicObjectUtils.getBaseDataId(row, page.getKey())
                && Objects.equals(stored.getString("busistatus"), row.getString("busistatus"))) {
            return null;
        }
        return checkStorageToDateNoTime(lockToByBoId, row, pageId);
    }

    /**
     * 开始日期须晚于档案的冻结截止日期
     */
    public static String checkFrozeDate(Map<Long, AttStateInfoBO> stateByBoId, DynamicObject row, String pageId) {
        AttStateInfoBO state = stateByBoId.get(WTCDynamicObjectUtils.getBaseDataId(row, "attfileid"));
        // A missing state or a missing frozen end date lets the check pass.
        Date frozenEnd = state == null ? null : state.getFronzenEnDate();
        Date begin = row.getDate(AttFileScheduleEnum.getDateStrByPageId(true, pageId));
        // Same day rule as the lock check: with frozen end day D, a begin on D fails and D+1
        // passes.
        if (frozenEnd != null && begin != null && !WTCDateUtils.getZeroDate(begin).after(WTCDateUtils.getZeroDate(frozenEnd))) {
            return ResManager.loadKDString("档案期间数据已冻结，开始日期需晚于冻结截止日期{0}。", "AttFileScheduleCheckHelper_6", PROJECT,
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(frozenEnd));
        }
        return null;
    }

    /**
     * 考勤周期须有考勤期间，且最早的考勤期间不晚于开始日期
     *
     * @param periodById 考勤周期（wtp_attperiod）
     */
    public static String checkPeriod(Map<Long, DynamicObject> periodById, DynamicObject row, String pageId) {
        long periodId = WTCDynamicObjectUtils.getBaseDataId(row, AttFileScheduleEnum.PERIOD.getKey());
        // Rows without an attendance cycle are not checked.
        if (periodId == 0L) {
            return null;
        }
        DynamicObject period = periodById.get(periodId);
        // A cycle missing from the map is treated the same as one with no period entries.
        if (period == null || period.getDynamicObjectCollection("attperiodentry").isEmpty()) {
            return ResManager.loadKDString("不能选择考勤期间为空的考勤周期。", "AttFileScheduleCheckHelper_7", PROJECT);
        }
        // Earliest begindate among the entries, ignoring null begin dates; if all are null, the
        // comparison below is skipped.
        Date first = period.getDynamicObjectCollection("attperiodentry").stream().map(entry -> entry.getDate("begindate"))
                .filter(Objects::nonNull).min(Comparator.naturalOrder()).orElse(null);
        Date begin = row.getDate(AttFileScheduleEnum.getDateStrByPageId(true, pageId));
        // A begin equal to the earliest period start passes.
        if (first != null && begin != null && first.after(begin)) {
            return ResManager.loadKDString("所选考勤周期最早的考勤期间开始日期为{0}，开始日期不能早于该日期。", "AttFileScheduleCheckHelper_8",
                    PROJECT, WTCInteDateUtil.formatDateBySysTzAndUserFmt(first));
        }
        return null;
    }

    /**
     * 需要校验考勤期间连续性的档案：考勤期间排班行的档案
     */
    public Set<Long> getCheckParam(DynamicObject[] rows) {
        // LinkedHashSet drops repeated files but keeps row order, so each file is checked once.
        Set<Long> fileBoIds = new LinkedHashSet<>();
        for (DynamicObject row : rows) {
            if (row.getDataEntityType().getName().startsWith(AttFileScheduleEnum.PERIOD.getPageId())) {
                fileBoIds.add(WTCDynamicObjectUtils.getBaseDataId(row, "attfileid"));
            }
        }
        return fileBoIds;
    }

    /**
     * 档案的考勤期间不连续时提示（不阻断）
     */
    public String attPeriodSerialCheck(Set<Long> fileBoIds) {
        List<String> tips = new ArrayList<>();
        String pageId = AttFileScheduleEnum.PERIOD.getPageId();
        HRBaseServiceHelper periodHelper = new HRBaseServiceHelper("wtp_attperiod");
        for (Long fileBoId : fileBoIds) {
            List<Date[]> ranges = new ArrayList<>();
            // Schedules come back sorted by begin date. Each schedule's cycle is loaded on its
            // own, and schedules with busistatus "0" or an unloadable cycle add no ranges.
            for (DynamicObject schedule : AttFileScheduleServiceImpl.queryFileSchedules(pageId, fileBoId)) {
                DynamicObject period = (DynamicObject) periodHelper.loadSingle(
                        WTCDynamicObjectUtils.getBaseDataId(schedule, AttFileScheduleEnum.PERIOD.getKey()));
                if (period == null || "0".equals(schedule.getString("busistatus"))) {
                    continue;
                }
                for (DynamicObject entry : period.getDynamicObjectCollection("attperiodentry")) {
                    // Each period entry is clipped to the schedule's bsed–bsled span. A null on
                    // one side keeps the other bound, and a clip whose start falls after its end
                    // is dropped. Example: entry days 1–31 with a schedule from day 10 gives
                    // 10–31.
                    Date from = later(entry.getDate("begindate"), schedule.getDate("bsed"));
                    Date to = earlier(entry.getDate("enddate"), schedule.getDate("bsled"));
                    if (from != null && to != null && !from.after(to)) {
                        ranges.add(new Date[]{from, to});
                    }
                }
            }
            // Sorting by range start lets each range be compared with the one before it.
            ranges.sort(Comparator.comparing(range -> range[0]));
            for (int i = 1; i < ranges.size(); i++) {
                // A gap exists when the day after the previous range's end is still before the
                // next start. Example: a range ending on the 31st and the next starting on day 3
                // give a gap from day 1 to day 2. Only the first gap found is reported for each
                // file.
                Date gapFrom = HRDateTimeUtils.addDay(ranges.get(i - 1)[1], 1L);
                if (gapFrom.before(ranges.get(i)[0])) {
                    DynamicObject file = AttFileHelper.loadCurrentFile(fileBoId);
                    tips.add(ResManager.loadKDString("考勤档案“{0}”的考勤期间不连续：{1}至{2}没有考勤期间。", "AttFileScheduleCheckHelper_9",
                            PROJECT, file == null ? "" : file.getString("number"), WTCInteDateUtil.formatDateBySysTzAndUserFmt(gapFrom),
                            WTCInteDateUtil.formatDateBySysTzAndUserFmt(HRDateTimeUtils.addDay(ranges.get(i)[0], -1L))));
                    break;
                }
            }
        }
        // Tips are joined by newlines; when no gap is found the result is an empty string, not
        // null.
        return String.join("\n", tips);
    }

    /**
     * Shared lock-date message used by checkStorageToDateNoTime and so also by checkStorageToDate.
     */
    private static String lockMsg(Date lockTo) {
        return ResManager.loadKDString("开始日期需晚于档案的任务锁定日期{0}。", "AttFileScheduleCheckHelper_10", PROJECT,
                WTCInteDateUtil.formatDateBySysTzAndUserFmt(lockTo));
    }

    private static boolean overlaps(DynamicObject a, DynamicObject b) {
        Date aBegin = a.getDate("bsed");
        Date aEnd = a.getDate("bsled");
        Date bBegin = b.getDate("bsed");
        Date bEnd = b.getDate("bsled");
        // Inclusive at both ends, and a null bound counts as open. Example: 1–10 and 10–20
        // overlap. A row with no end overlaps any range that ends on or after its begin.
        return (aBegin == null || bEnd == null || !aBegin.after(bEnd)) && (bBegin == null || aEnd == null || !bBegin.after(aEnd));
    }

    private static Date later(Date a, Date b) {
        // Later of the two dates, or whichever is non-null; null only when both are null.
        return a == null ? b : (b == null || a.after(b) ? a : b);
    }

    private static Date earlier(Date a, Date b) {
        // Earlier of the two dates, or whichever is non-null; null only when both are null.
        return a == null ? b : (b == null || a.before(b) ? a : b);
    }
}
