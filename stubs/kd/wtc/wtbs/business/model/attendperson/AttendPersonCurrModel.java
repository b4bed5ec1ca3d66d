// Stand-in for the attendance base library's current data of one attendance person: the person,
// the employment relation checked with it, the employee, and the earliest/latest file dates.
package kd.wtc.wtbs.business.model.attendperson;

import java.util.Date;

public class AttendPersonCurrModel {
    private Person person;
    private Long empPosOrgRelId;
    private Long employeeId;
    private Date earliestDate;
    private Date latestDate;

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public Long getEmpPosOrgRelId() {
        return empPosOrgRelId;
    }

    public void setEmpPosOrgRelId(Long empPosOrgRelId) {
        this.empPosOrgRelId = empPosOrgRelId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Date getEarliestDate() {
        return earliestDate;
    }

    public void setEarliestDate(Date earliestDate) {
        this.earliestDate = earliestDate;
    }

    public Date getLatestDate() {
        return latestDate;
    }

    public void setLatestDate(Date latestDate) {
        this.latestDate = latestDate;
    }
}
