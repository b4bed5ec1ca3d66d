// Stand-in for the attendance base library's reads of the schedule pages of attendance files, over
// the page tables in the store (rows carry attfileid, the file boid). The store always gives whole
// rows, so the "load" flag changes nothing here.
package kd.wtc.wtbs.business.web.file.schedule;

import java.util.Collections;
import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;

public class AttFileScheduleServiceImpl {
    private static final AttFileScheduleServiceImpl INSTANCE = new AttFileScheduleServiceImpl();

    public static AttFileScheduleServiceImpl getInstance() {
        return INSTANCE;
    }

    public List<DynamicObject> queryAttFileScheduleByList(AttFileScheduleEnum page, AttFileScheduleQueryParam param) {
        if (page == null) {
            return Collections.emptyList();
        }
        return Store.query(page.getPageId(), param == null ? null : param.getqFilter());
    }
}
