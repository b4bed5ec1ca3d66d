/*
 * Transfer object for one attendance file's core data. It holds the file boid and version id, the
 * person, the employment record and its company, admin org, position and job, the agreed work
 * location, and the department and company person relations, each as a Long id. Every field is a
 * nullable wrapper with a plain getter and setter and no validation or defaults. An unset field
 * therefore reads as null, and unboxing it into a long would throw.
 */
package kd.wtc.wtp.common.model.file;

/**
 * 档案核心数据：人员及其任职经历的组织、岗位、职务等
 */
public class FileSaveDto {

    /** 档案boid */
    private Long boId;

    /** 档案版本ID */
    private Long id;

    /** 人员 */
    private Long personId;

    /** 任职经历 */
    private Long empPosOrgRelId;

    /** 公司 */
    private Long companyId;

    /** 行政组织 */
    private Long adminOrgId;

    /** 岗位 */
    private Long positionId;

    /** 职务 */
    private Long jobId;

    /** 约定工作地 */
    private Long agreedLocation;

    /** 部门人员关系 */
    private Long depempId;

    /** 公司人员关系 */
    private Long cmpempId;

    /**
     * Accessors store and return the Long reference as given; compare ids with equals, since Long
     * values outside the small cached range are distinct objects.
     */
    public Long getBoId() {
        return boId;
    }

    public void setBoId(Long boId) {
        this.boId = boId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getEmpPosOrgRelId() {
        return empPosOrgRelId;
    }

    public void setEmpPosOrgRelId(Long empPosOrgRelId) {
        this.empPosOrgRelId = empPosOrgRelId;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public Long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(Long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public Long getAgreedLocation() {
        return agreedLocation;
    }

    public void setAgreedLocation(Long agreedLocation) {
        this.agreedLocation = agreedLocation;
    }

    public Long getDepempId() {
        return depempId;
    }

    public void setDepempId(Long depempId) {
        this.depempId = depempId;
    }

    public Long getCmpempId() {
        return cmpempId;
    }

    public void setCmpempId(Long cmpempId) {
        this.cmpempId = cmpempId;
    }
}
