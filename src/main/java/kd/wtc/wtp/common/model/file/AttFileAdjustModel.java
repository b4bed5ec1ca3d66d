/*
 * Bundles an attendance file's boid and version id with time-sequenced company, admin org,
 * position and job data, each held in a TimeSeqBo. Each field starts null and is set on its own,
 * with no checks between them. Readers must therefore handle any of the four models being absent.
 */
package kd.wtc.wtp.common.model.file;

import kd.wtc.wtbs.business.model.attendperson.AdminOrg;
import kd.wtc.wtbs.business.model.attendperson.Company;
import kd.wtc.wtbs.business.model.attendperson.Job;
import kd.wtc.wtbs.business.model.attendperson.Position;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;

/**
 * 考勤档案调整：档案版本及其按时序的公司、行政组织、岗位、职务，未取到的部分为空
 */
public class AttFileAdjustModel {

    private Long boId;

    /**
     * Id of the file version that the four models describe.
     */
    private Long versionId;

    /**
     * Each TimeSeqBo wraps one type from the attendperson model; a null value means that part was
     * not obtained.
     */
    private TimeSeqBo<Company> companyModel;

    private TimeSeqBo<AdminOrg> adminOrgModel;

    private TimeSeqBo<Position> positionModel;

    private TimeSeqBo<Job> jobModel;

    public Long getBoId() {
        return boId;
    }

    public void setBoId(Long boId) {
        this.boId = boId;
    }

    public Long getVersionId() {
        return versionId;
    }

    public void setVersionId(Long versionId) {
        this.versionId = versionId;
    }

    public TimeSeqBo<Company> getCompanyModel() {
        return companyModel;
    }

    public void setCompanyModel(TimeSeqBo<Company> companyModel) {
        this.companyModel = companyModel;
    }

    public TimeSeqBo<AdminOrg> getAdminOrgModel() {
        return adminOrgModel;
    }

    public void setAdminOrgModel(TimeSeqBo<AdminOrg> adminOrgModel) {
        this.adminOrgModel = adminOrgModel;
    }

    public TimeSeqBo<Position> getPositionModel() {
        return positionModel;
    }

    public void setPositionModel(TimeSeqBo<Position> positionModel) {
        this.positionModel = positionModel;
    }

    public TimeSeqBo<Job> getJobModel() {
        return jobModel;
    }

    public void setJobModel(TimeSeqBo<Job> jobModel) {
        this.jobModel = jobModel;
    }
}
