/*
 * Rebuilds personal attendance periods for attendance files and records job rows for that work.
 * For each file, existing personal periods are deleted, and one is saved for every cycle entry
 * that overlaps one of the file's period schedules, clipped to that schedule's range.
 * processPerAttPeriod records jobs first and rebuilds only when not async.
 * saveJobDataForAttPeriodUpdate finds files through their period schedules and only records jobs.
 * File keys may be version ids or boids and are resolved with toFileBoId before use.
 */
package kd.wtc.wtp.business.attperiod;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * 人员考勤期间数据服务：按档案的考勤期间排班生成人员考勤期间，并登记期间业务事件（作业数据）
 */
public class PerAttPeriodDataService {

    /**
     * 作业来源：考勤期间变更
     */
    public static final String SOURCE_PERIOD_UPDATE = "5";

    private static final PerAttPeriodDataService INSTANCE = new PerAttPeriodDataService();

    /**
     * Static helpers shared by every call, one per entity read or written.
     */
    private static final HRBaseServiceHelper PER_PERIOD_HELPER = new HRBaseServiceHelper("wtp_perattperiod");
    private static final HRBaseServiceHelper JOB_HELPER = new HRBaseServiceHelper("wtp_perattperiodjob");
    private static final HRBaseServiceHelper FILE_HELPER = new HRBaseServiceHelper("wtp_attfilebase");
    private static final HRBaseServiceHelper PERIOD_HELPER = new HRBaseServiceHelper("wtp_attperiod");
    private static final HRBaseServiceHelper PERIOD_PAGE_HELPER =
            new HRBaseServiceHelper(AttFileScheduleEnum.PERIOD.getPageId());

    public static PerAttPeriodDataService getInstance() {
        return INSTANCE;
    }

    /**
     * 登记考勤期间业务事件并处理人员考勤期间
     *
     * @param sourceType 来源类型，可为空
     * @param fileBoIdToAttPersonId 档案与考勤人员
     * @param async 为true时只登记，由作业处理
     */
    public void processPerAttPeriod(String sourceType, Map<Long, Long> fileBoIdToAttPersonId, boolean async) {
        // The Map argument selects the private saveJobs, so sourceType is copied onto each job
        // unchanged, null included.
        saveJobs(fileBoIdToAttPersonId, sourceType);
        if (!async) {
            processAndSavePerAttPeriodData(fileBoIdToAttPersonId);
        }
    }

    public void processPerAttPeriod(String sourceType, Map<Long, Long> fileBoIdToAttPersonId) {
        // Defaults to synchronous processing.
        processPerAttPeriod(sourceType, fileBoIdToAttPersonId, false);
    }

    /**
     * 处理并保存人员考勤期间
     *
     * @param fileBoIdToAttPersonId 档案与考勤人员
     * @param async 为true时只登记作业
     * @param registerJob 是否同时登记作业
     */
    public void processAndSavePerAttPeriodData(Map<Long, Long> fileBoIdToAttPersonId, boolean async, boolean registerJob) {
        // async also registers jobs even when registerJob is false; these jobs carry no source
        // type.
        if (registerJob || async) {
            saveJobs(fileBoIdToAttPersonId, null);
        }
        if (!async) {
            processAndSavePerAttPeriodData(fileBoIdToAttPersonId);
        }
    }

    /**
     * 重新生成档案的人员考勤期间：先删后增
     */
    public void processAndSavePerAttPeriodData(Map<Long, Long> fileBoIdToAttPersonId) {
        // Empty input does nothing.
        if (!WTCCollections.isNotEmpty(fileBoIdToAttPersonId)) {
            return;
        }
        for (Map.Entry<Long, Long> entry : fileBoIdToAttPersonId.entrySet()) {
            long fileBoId = toFileBoId(entry.getKey());
            // Existing personal periods of the file are removed first, so running again replaces
            // them instead of adding duplicates.
            PER_PERIOD_HELPER.deleteByFilter(new QFilter[]{new QFilter("attfileboid", "=", fileBoId)});
            // Every period schedule of the file is read, with no filter on busistatus.
            DynamicObject[] schedules = PERIOD_PAGE_HELPER.query("", new QFilter[]{new QFilter("attfileid", "=", fileBoId)});
            for (DynamicObject schedule : schedules) {
                savePerPeriods(fileBoId, entry.getValue(), schedule);
            }
        }
    }

    /**
     * 考勤期间变更后，为使用这些期间的档案登记作业数据
     */
    public void saveJobDataForAttPeriodUpdate(List<Long> attPeriodIds) {
        DynamicObject[] schedules = PERIOD_PAGE_HELPER.query("", new QFilter[]{
            new QFilter(AttFileScheduleEnum.PERIOD.getKey(), "in", attPeriodIds)});
        // Collected into a set, so a file that uses several changed cycles gets one job.
        Set<Long> fileBoIds = java.util.Arrays.stream(schedules).map(dy -> dy.getLong("attfileid.id"))
                .collect(Collectors.toSet());
        saveJobs(fileBoIds, SOURCE_PERIOD_UPDATE);
    }

    /**
     * 登记档案的期间作业数据，考勤人员取档案当前版本
     */
    void saveJobs(Set<Long> fileBoIds, String jobType) {
        Map<Long, Long> fileToAttPerson = new java.util.HashMap<>();
        for (Long fileBoId : fileBoIds) {
            // Only the current version is read; a file that is not found gets attperson 0 and is
            // still registered.
            DynamicObject file = FILE_HELPER.queryOne("boid,attperson", new QFilter[]{
                new QFilter("boid", "=", fileBoId), new QFilter("iscurrentversion", "=", Boolean.TRUE)});
            fileToAttPerson.put(fileBoId, file == null ? 0L : file.getLong("attperson"));
        }
        saveJobs(fileToAttPerson, jobType);
    }

    private void saveJobs(Map<Long, Long> fileBoIdToAttPersonId, String sourceType) {
        if (!WTCCollections.isNotEmpty(fileBoIdToAttPersonId)) {
            return;
        }
        // One timestamp is shared by the whole batch; each job starts with status "0" and is saved
        // on its own.
        Date now = new Date();
        for (Map.Entry<Long, Long> entry : fileBoIdToAttPersonId.entrySet()) {
            DynamicObject job = JOB_HELPER.generateEmptyDynamicObject();
            job.set("attfileboid", toFileBoId(entry.getKey()));
            job.set("attperson", entry.getValue());
            job.set("sourcetype", sourceType);
            job.set("status", "0");
            job.set("createtime", now);
            JOB_HELPER.saveOne(job);
        }
    }

    /**
     * 档案版本ID转为档案boid，本身是boid时原样返回
     */
    private long toFileBoId(Long fileIdOrBoId) {
        // Loads by primary key and returns the record's boid; an id that loads nothing, or a
        // record whose boid is 0, is returned unchanged.
        DynamicObject file = (DynamicObject) FILE_HELPER.loadSingle(fileIdOrBoId);
        return file == null || file.getLong("boid") == 0L ? fileIdOrBoId : file.getLong("boid");
    }

    /**
     * 期间分录与排班区间的交集即人员考勤期间
     */
    private void savePerPeriods(long fileBoId, Long attPersonId, DynamicObject schedule) {
        String pageId = AttFileScheduleEnum.PERIOD.getPageId();
        Date bsed = schedule.getDate(AttFileScheduleEnum.getDateStrByPageId(true, pageId));
        Date bsled = schedule.getDate(AttFileScheduleEnum.getDateStrByPageId(false, pageId));
        DynamicObject period = (DynamicObject) PERIOD_HELPER.loadSingle(
                schedule.getLong(AttFileScheduleEnum.PERIOD.getKey()));
        // A schedule missing either date, or whose cycle cannot be loaded, produces nothing.
        if (period == null || bsed == null || bsled == null) {
            return;
        }
        for (DynamicObject periodEntry : period.getDynamicObjectCollection("attperiodentry")) {
            Date beginDate = periodEntry.getDate("begindate");
            Date endDate = periodEntry.getDate("enddate");
            // Entries missing a date, or lying wholly outside bsed–bsled, are skipped; touching
            // the range on a single day still counts.
            if (beginDate == null || endDate == null || beginDate.after(bsled) || endDate.before(bsed)) {
                continue;
            }
            DynamicObject perPeriod = PER_PERIOD_HELPER.generateEmptyDynamicObject();
            perPeriod.set("attfileboid", fileBoId);
            perPeriod.set("attperson", attPersonId);
            perPeriod.set("attperiod", period.getLong("id"));
            perPeriod.set("periodentry", periodEntry.getLong("id"));
            perPeriod.set("periodname", periodEntry.getString("periodname"));
            // Clipping: an entry for days 1–31 with a schedule starting on day 10 gives a personal
            // period of days 10–31.
            perPeriod.set("perattbegindate", beginDate.before(bsed) ? bsed : beginDate);
            perPeriod.set("perattenddate", endDate.after(bsled) ? bsled : endDate);
            PER_PERIOD_HELPER.saveOne(perPeriod);
        }
    }
}
