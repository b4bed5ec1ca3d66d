// Stand-in for the attendance base library's query criteria for the schedule pages of attendance files.
package kd.wtc.wtbs.common.model.attfile;

import kd.bos.orm.query.QFilter;

public class AttFileScheduleQueryParam {
    private QFilter qFilter;
    private Boolean load = Boolean.FALSE;

    public QFilter getqFilter() {
        return qFilter;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public void setLoad(Boolean load) {
        this.load = load;
    }
}
