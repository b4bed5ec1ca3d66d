/*
 * For each adjusted file model, loads the file version the model names and rewrites the personal
 * attendance periods of that file boid whose begin date falls inside the version's bsed..bsled
 * range. Each period takes the company, admin org, position and job that the model's time
 * sequences give for the period's own begin date, so one version can spread different org data
 * over several periods. Each period is saved with its own update call.
 */
package kd.wtc.wtp.business.attfile.adjust;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.model.attendperson.AdminOrg;
import kd.wtc.wtbs.business.model.attendperson.Company;
import kd.wtc.wtbs.business.model.attendperson.Job;
import kd.wtc.wtbs.business.model.attendperson.Position;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.common.model.file.AttFileAdjustModel;

/**
 * 档案调整后刷新下游业务数据：档案版本区间内的人员考勤期间（wtp_perattperiod）
 * 按其开始日期取当时的公司、行政组织、岗位、职务版本
 */
public class AttFileAdjustUpdateServiceImpl {

    private static final AttFileAdjustUpdateServiceImpl INSTANCE = new AttFileAdjustUpdateServiceImpl();

    private static final HRBaseServiceHelper PER_PERIOD_HELPER = new HRBaseServiceHelper("wtp_perattperiod");

    private static final HRBaseServiceHelper FILE_HELPER = new HRBaseServiceHelper(AttFileHelper.FILE_ENTITY);

    public static AttFileAdjustUpdateServiceImpl getInstance() {
        return INSTANCE;
    }

    public void refreshDownBusinessData(List<AttFileAdjustModel> models) {
        for (AttFileAdjustModel model : models) {
            // A model with no version id, or whose version does not load, is skipped, and its
            // periods keep their current values.
            DynamicObject version = model.getVersionId() == null ? null : (DynamicObject) FILE_HELPER.loadSingle(model.getVersionId());
            if (version == null) {
                continue;
            }
            QFilter filter = new QFilter("attfileboid", "=", model.getBoId());
            // A missing bound leaves that side open; with only bsed set, every period of the boid
            // starting on or after bsed is updated.
            if (version.getDate("bsed") != null) {
                filter.and(new QFilter("perattbegindate", ">=", version.getDate("bsed")));
            }
            if (version.getDate("bsled") != null) {
                filter.and(new QFilter("perattbegindate", "<=", version.getDate("bsled")));
            }
            for (DynamicObject perPeriod : PER_PERIOD_HELPER.query("", new QFilter[]{filter})) {
                Date date = perPeriod.getDate("perattbegindate");
                // Each lookup uses the period's begin date, so a period that starts after a
                // company change gets the new company's id and one that starts before it gets the
                // old one.
                Company company = dataOn(model.getCompanyModel(), date);
                AdminOrg adminOrg = dataOn(model.getAdminOrgModel(), date);
                Position position = dataOn(model.getPositionModel(), date);
                Job job = dataOn(model.getJobModel(), date);
                // A missing sequence, or no data on that date, sets the field to null instead of
                // keeping the old id.
                perPeriod.set("company", company == null ? null : company.getId());
                perPeriod.set("adminorg", adminOrg == null ? null : adminOrg.getId());
                perPeriod.set("position", position == null ? null : position.getId());
                perPeriod.set("job", job == null ? null : job.getId());
                PER_PERIOD_HELPER.updateOne(perPeriod);
            }
        }
    }

    private static <T> T dataOn(TimeSeqBo<T> timeSeqBo, Date date) {
        // Returns null when either the sequence or the date is absent, so callers need no separate
        // null checks.
        return timeSeqBo == null || date == null ? null : timeSeqBo.getData(date);
    }
}
