// Stand-in for the attendance base library's query criteria for attendance files (wtp_attfilebase).
package kd.wtc.wtbs.common.model.attfile;

import java.util.Set;

import kd.bos.orm.query.QFilter;

public class AttFileQueryParam {
    public static String baseProperties = "id,boid,number,name,bsed,bsled,startdate,enddate,iscurrentversion,"
            + "datastatus,usablestatus,attperson,employee,org";

    private final boolean authCheckInit;
    private Boolean authCheck;
    private Set<Long> setBoIds;
    private Boolean beCurrent = Boolean.TRUE;
    private String properties = baseProperties;
    private Set<String> hisStatus;
    private Set<Long> personSetIds;
    private Set<Long> empPersonSetIds;
    private Set<String> usableStatus;
    private Set<String> attStatus;
    private QFilter qFilter;

    public AttFileQueryParam() {
        this(false);
    }

    public AttFileQueryParam(boolean authCheck) {
        this.authCheckInit = authCheck;
    }

    /** Filters that the criteria set, field by field. */
    public QFilter[] toFilters() {
        return new QFilter[]{in("boid", setBoIds), beCurrent == null ? null : new QFilter("iscurrentversion", "=", beCurrent),
            in("datastatus", hisStatus), in("person", personSetIds), in("employee", empPersonSetIds),
            in("usablestatus", usableStatus), in("atttag.attendstatus", attStatus), qFilter};
    }

    private static QFilter in(String field, Set<?> values) {
        return values == null ? null : new QFilter(field, "in", values);
    }

    public boolean isAuthCheck() {
        return authCheck == null ? authCheckInit : authCheck;
    }

    public String getProperties() {
        return properties;
    }

    public void setSetBoIds(Set<Long> setBoIds) {
        this.setBoIds = setBoIds;
    }

    public void setBeCurrent(Boolean beCurrent) {
        this.beCurrent = beCurrent;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public void setHisStatus(Set<String> hisStatus) {
        this.hisStatus = hisStatus;
    }

    public void setPersonSetIds(Set<Long> personSetIds) {
        this.personSetIds = personSetIds;
    }

    public void setUsableStatus(Set<String> usableStatus) {
        this.usableStatus = usableStatus;
    }

    public void setAuthCheck(Boolean authCheck) {
        this.authCheck = authCheck;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public void setEmpPersonSetIds(Set<Long> empPersonSetIds) {
        this.empPersonSetIds = empPersonSetIds;
    }

    public void setAttStatus(Set<String> attStatus) {
        this.attStatus = attStatus;
    }
}
