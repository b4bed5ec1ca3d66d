/*
 * Discards attendance files: every stored version of each boid gets the discard status, and that
 * boid's personal attendance periods are deleted. After all boids are done, each leaving person
 * listed in the model has the latestdate on their attendance-person record recomputed from the end
 * dates of their remaining current, non-discarded files. Boids with no stored rows are returned as
 * failures and otherwise skipped.
 */
package kd.wtc.wtp.business.attfile.discard.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.common.model.file.AttFileDiscardCheckModel;

/**
 * 考勤档案废弃
 */
public class AttFileDiscardServiceImpl {

    private static final AttFileDiscardServiceImpl INSTANCE = new AttFileDiscardServiceImpl();

    private static final HRBaseServiceHelper FILE_HELPER = new HRBaseServiceHelper(AttFileHelper.FILE_ENTITY);

    private static final HRBaseServiceHelper PER_PERIOD_HELPER = new HRBaseServiceHelper("wtp_perattperiod");

    private static final HRBaseServiceHelper ATT_PERSON_HELPER = new HRBaseServiceHelper("wtp_attendperson");

    public static AttFileDiscardServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * 废弃档案：各版本置为已废弃，删除其人员考勤期间；离职人员的考勤人员最晚日期按其余未废弃档案重算
     *
     * @return 废弃失败（档案不存在）的档案boid
     */
    public List<Long> discardAttFileHandler(AttFileDiscardCheckModel model) {
        List<Long> failBoIds = new ArrayList<>();
        for (Long boId : model.getFileBoIds()) {
            DynamicObject[] rows = FILE_HELPER.query("", new QFilter[]{new QFilter("boid", "=", boId)});
            if (rows.length == 0) {
                failBoIds.add(boId);
                continue;
            }
            // Every version row of the boid is updated, not only the current one.
            for (DynamicObject row : rows) {
                row.set("usablestatus", AttFileHelper.DISCARD_STATUS);
                FILE_HELPER.updateOne(row);
            }
            PER_PERIOD_HELPER.deleteByFilter(new QFilter[]{new QFilter("attfileboid", "=", boId)});
        }
        // This runs after the discard loop, so files discarded in this call are already excluded
        // from the end-date query; the LinkedHashSet drops repeated person ids, so each record is
        // updated once.
        if (model.getLeavePersonIds() != null) {
            for (Long personId : new LinkedHashSet<>(model.getLeavePersonIds())) {
                updateLatestDate(personId);
            }
        }
        return failBoIds;
    }

    private void updateLatestDate(Long personId) {
        // The attendance-person record is loaded by the person id; if no record exists, nothing is
        // written.
        DynamicObject attPerson = (DynamicObject) ATT_PERSON_HELPER.loadSingle(personId);
        if (attPerson == null) {
            return;
        }
        Date latest = null;
        for (DynamicObject file : FILE_HELPER.query("enddate", new QFilter[]{new QFilter("person", "=", personId),
            new QFilter("iscurrentversion", "=", Boolean.TRUE), new QFilter("usablestatus", "!=", AttFileHelper.DISCARD_STATUS)})) {
            Date end = file.getDate("enddate");
            // Keeps the latest non-null end date; e.g. end dates null, D1 and D2, with D2 after
            // D1, give D2, and if no file qualifies, latestdate is set to null.
            latest = end != null && (latest == null || end.after(latest)) ? end : latest;
        }
        attPerson.set("latestdate", latest);
        ATT_PERSON_HELPER.updateOne(attPerson);
    }
}
