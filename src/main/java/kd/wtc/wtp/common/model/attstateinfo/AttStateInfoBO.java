/*
 * Carries the lock-until date and freeze end date for one attendance file, keyed by its boid, as
 * plain mutable fields.
 */
package kd.wtc.wtp.common.model.attstateinfo;

import java.util.Date;

/**
 * 考勤档案状态信息：任务锁定日期与冻结截止日期
 */
public class AttStateInfoBO {

    /**
     * A nullable wrapper that stays null until setFileBoid is called.
     */
    private Long fileBoid;

    private Date lockTo;

    private Date fronzenEnDate;

    public Long getFileBoid() {
        return fileBoid;
    }

    public void setFileBoid(Long fileBoid) {
        this.fileBoid = fileBoid;
    }

    public Date getLockTo() {
        return lockTo;
    }

    public void setLockTo(Date lockTo) {
        this.lockTo = lockTo;
    }

    public Date getFronzenEnDate() {
        return fronzenEnDate;
    }

    public void setFronzenEnDate(Date fronzenEnDate) {
        this.fronzenEnDate = fronzenEnDate;
    }
}
