/*
 * Writes and deletes attendance-file schedule records, using one HRBaseServiceHelper per page
 * resolved from each row's entity name and skipping rows whose page is unknown. Time-span rows go
 * through addAttFileBaseSchedule, which passes the file's other records to
 * AttFileHelper.cutTimeline before saving the row. Rule rows go through addAttFileRuleSchedule,
 * which finds the stored record with findStored and then either overwrites it or closes it and
 * saves a new version under the same boid. Both paths build records with newRecord and write the
 * saved id back into the incoming row. deleteOp removes records and, on time-span pages, extends
 * the record that ended just before.
 */
package kd.wtc.wtp.business.attfile.schedule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtp.business.attfile.AttFileHelper;

/**
 * 考勤档案排班子表的保存与删除。
 * 时间段排班（工作日程表、考勤期间、考勤方式、考勤卡、时区）在档案的时间轴上首尾相接，新行覆盖其区间；
 * 规则排班（各方案）按记录保存，从某日起变更时原记录截止到前一日成为历史版本。
 */
public class AttFileScheduleServiceImpl {

    /**
     * Shared instance handed out by getInstance; the class holds no per-instance state.
     */
    private static final AttFileScheduleServiceImpl INSTANCE = new AttFileScheduleServiceImpl();

    /** 有效的业务状态 */
    private static final String VALID = "1";

    public static AttFileScheduleServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * 保存时间段排班：按日期切分同一档案的已有排班
     *
     * @param timeHisRows 时间段排班行
     * @param mainBoId 主事务ID
     */
    public void addAttFileBaseSchedule(DynamicObject[] timeHisRows, long mainBoId) {
        for (DynamicObject row : timeHisRows) {
            AttFileScheduleEnum page = AttFileScheduleEnum.getAttFileScheduleEnumByPageId(row.getDataEntityType().getName());
            if (page == null) {
                continue;
            }
            String pageId = page.getPageId();
            String beginKey = AttFileScheduleEnum.getDateStrByPageId(true, pageId);
            String endKey = AttFileScheduleEnum.getDateStrByPageId(false, pageId);
            HRBaseServiceHelper helper = new HRBaseServiceHelper(pageId);
            long id = row.getLong("id");
            // A non-zero id counts as stored only if the record still loads; otherwise a new
            // global id is generated.
            boolean stored = id != 0L && helper.loadSingle(id) != null;
            List<DynamicObject> others = new ArrayList<>();
            // All records of the same file except this row itself are collected, so an update is
            // not cut against its own old copy.
            for (DynamicObject exist : helper.query("", new QFilter[]{new QFilter("attfileid", "=",
                    WTCDynamicObjectUtils.getBaseDataId(row, "attfileid"))})) {
                if (exist.getLong("id") != id) {
                    others.add(exist);
                }
            }
            // An empty end date is saved as the history maximum end date, and the same value is
            // passed to cutTimeline.
            Date end = row.getDate(endKey) == null ? WTCHisServiceHelper.getMaxEndDate() : row.getDate(endKey);
            // Trimming happens before saveOne, and the record being written is not among those
            // passed in.
            AttFileHelper.cutTimeline(helper, others, row.getDate(beginKey), end, beginKey, endKey);
            DynamicObject record = newRecord(pageId, row, stored ? id : DB.genGlobalLongId());
            record.set(endKey, end);
            helper.saveOne(record);
            // The saved id is written back into the row so later steps on the same row reach the
            // saved record.
            row.set("id", record.getLong("id"));
        }
    }

    /**
     * 保存规则排班
     *
     * @param planRows 规则排班行
     * @param mainBoId 主事务ID
     * @param isAddNew "true"时作为新记录保存
     * @param importType 导入方式，"new"为新增
     */
    public void addAttFileRuleSchedule(DynamicObject[] planRows, long mainBoId, String isAddNew, String importType) {
        // Either flag forces new records and skips findStored.
        boolean addNew = "true".equals(isAddNew) || "new".equals(importType);
        for (DynamicObject row : planRows) {
            AttFileScheduleEnum page = AttFileScheduleEnum.getAttFileScheduleEnumByPageId(row.getDataEntityType().getName());
            if (page == null) {
                continue;
            }
            String pageId = page.getPageId();
            String beginKey = AttFileScheduleEnum.getDateStrByPageId(true, pageId);
            String endKey = AttFileScheduleEnum.getDateStrByPageId(false, pageId);
            HRBaseServiceHelper helper = new HRBaseServiceHelper(pageId);
            Date begin = row.getDate(beginKey);
            DynamicObject stored = addNew ? null : findStored(helper, row, beginKey, endKey);
            DynamicObject record;
            if (stored == null) {
                record = newRecord(pageId, row, DB.genGlobalLongId());
                // A brand-new record is its own boid, replacing any boid copied from the row.
                record.set("boid", record.getLong("id"));
            } else if (begin != null && begin.after(stored.getDate(beginKey))) {
                // 从begin起变更：原记录截止到前一日，成为历史版本
                Date storedEnd = stored.getDate(endKey);
                // Example: a stored record runs from day 1 and the row begins on day 10. The
                // stored record now ends on day 9 and is no longer current. The new record starts
                // on day 10, shares the boid, points back through sourcevid, and takes the row's
                // end or else the stored record's old end.
                stored.set(endKey, HRDateTimeUtils.addDay(begin, -1L));
                stored.set("iscurrentversion", Boolean.FALSE);
                helper.updateOne(stored);
                record = newRecord(pageId, row, DB.genGlobalLongId());
                record.set("boid", stored.getLong("boid") == 0L ? stored.getLong("id") : stored.getLong("boid"));
                record.set("sourcevid", stored.getLong("id"));
                record.set(endKey, row.getDate(endKey) == null ? storedEnd : row.getDate(endKey));
            } else {
                // A begin that is not after the stored begin, or is missing, overwrites the stored
                // record under its own id. Its boid falls back to the stored id when the stored
                // boid is 0.
                record = newRecord(pageId, row, stored.getLong("id"));
                record.set("boid", stored.getLong("boid") == 0L ? stored.getLong("id") : stored.getLong("boid"));
                record.set(endKey, row.getDate(endKey) == null ? stored.getDate(endKey) : row.getDate(endKey));
            }
            // Any end date still empty becomes the maximum end date, so every saved record has
            // one.
            if (record.getDate(endKey) == null) {
                record.set(endKey, WTCHisServiceHelper.getMaxEndDate());
            }
            helper.saveOne(record);
            row.set("id", record.getLong("id"));
        }
    }

    /**
     * 删除历史排班；时间段排班删除后由前一段接续其区间
     */
    public void deleteOp(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            AttFileScheduleEnum page = AttFileScheduleEnum.getAttFileScheduleEnumByPageId(row.getDataEntityType().getName());
            if (page == null) {
                continue;
            }
            String pageId = page.getPageId();
            HRBaseServiceHelper helper = new HRBaseServiceHelper(pageId);
            // Rows whose record no longer loads are skipped.
            DynamicObject stored = (DynamicObject) helper.loadSingle(row.getPkValue());
            if (stored == null) {
                continue;
            }
            helper.delete(new Object[]{stored.getPkValue()});
            // Only time-span pages are relinked; rule records are deleted without touching other
            // records.
            if (AttFileScheduleEnum.getIsTimeHisByPageId(pageId)) {
                String beginKey = AttFileScheduleEnum.getDateStrByPageId(true, pageId);
                String endKey = AttFileScheduleEnum.getDateStrByPageId(false, pageId);
                // The predecessor is the same file's record ending exactly one day before the
                // deleted begin, and it takes over the deleted end. Example: segments 1–9 and
                // 10–20; deleting 10–20 makes the first run 1–20. If no such record exists,
                // nothing is extended.
                DynamicObject previous = helper.queryOne("", new QFilter[]{
                    new QFilter("attfileid", "=", stored.getLong("attfileid.id")),
                    new QFilter(endKey, "=", HRDateTimeUtils.addDay(stored.getDate(beginKey), -1L))});
                if (previous != null) {
                    previous.set(endKey, stored.getDate(endKey));
                    helper.updateOne(previous);
                }
            }
        }
    }

    /**
     * 行对应的已存记录：按id，再按boid取当前版本，再取同档案覆盖开始日期的有效记录
     */
    private DynamicObject findStored(HRBaseServiceHelper helper, DynamicObject row, String beginKey, String endKey) {
        // Lookup order: by id; then the current version for the row's boid; then the current
        // record of the same file with busistatus not "0" whose range contains the row's begin.
        if (row.getLong("id") != 0L) {
            DynamicObject stored = (DynamicObject) helper.loadSingle(row.getLong("id"));
            if (stored != null) {
                return stored;
            }
        }
        QFilter current = new QFilter("iscurrentversion", "=", Boolean.TRUE);
        if (row.getLong("boid") != 0L) {
            return helper.queryOne("", new QFilter[]{new QFilter("boid", "=", row.getLong("boid")), current});
        }
        Date begin = row.getDate(beginKey);
        // Without a begin date the range lookup cannot run, so the row is treated as new.
        if (begin == null) {
            return null;
        }
        return helper.queryOne("", new QFilter[]{current,
            new QFilter("attfileid", "=", WTCDynamicObjectUtils.getBaseDataId(row, "attfileid")),
            new QFilter(beginKey, "<=", begin), new QFilter(endKey, ">=", begin), new QFilter("busistatus", "!=", "0")});
    }

    private DynamicObject newRecord(String pageId, DynamicObject row, long id) {
        // The row's values are copied into the page entity with AttFileHelper.copyAs, then id,
        // version flags and status are set.
        DynamicObject record = AttFileHelper.copyAs(pageId, row);
        record.set("id", id);
        // A boid copied from the row is kept; otherwise the record becomes its own boid.
        if (record.getLong("boid") == 0L) {
            record.set("boid", id);
        }
        record.set("iscurrentversion", Boolean.TRUE);
        record.set("datastatus", VALID);
        // An empty busistatus defaults to valid; an explicit value such as "0" is kept.
        if (HRStringUtils.isEmpty(record.getString("busistatus"))) {
            record.set("busistatus", VALID);
        }
        return record;
    }

    /**
     * 档案各页面的排班，按开始日期排序
     */
    static List<DynamicObject> queryFileSchedules(String pageId, long fileBoId) {
        String beginKey = AttFileScheduleEnum.getDateStrByPageId(true, pageId);
        // Ordered by the page's begin-date field through the order argument. Arrays.asList returns
        // a fixed-size list, which callers only read.
        return Arrays.asList(new HRBaseServiceHelper(pageId).query("", new QFilter[]{
            new QFilter("attfileid", "=", fileBoId)}, beginKey));
    }
}
