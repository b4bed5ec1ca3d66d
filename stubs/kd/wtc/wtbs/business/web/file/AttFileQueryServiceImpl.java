// Stand-in for the attendance base library's attendance-file queries, over wtp_attfilebase in the
// store. A file is a history model: versions share a boid, one of them is the current version.
// This host has no data permissions, so the auth check lets every file through.
package kd.wtc.wtbs.business.web.file;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

public class AttFileQueryServiceImpl {
    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attfilebase");

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The file version of that id or, failing that, the current version of that boid. */
    public DynamicObject queryOneAttFile(String properties, long id) {
        DynamicObject file = helper.queryOne(properties, id);
        if (file == null) {
            file = helper.queryOne(properties, new QFilter[]{new QFilter("boid", "=", id),
                new QFilter("iscurrentversion", "=", Boolean.TRUE)});
        }
        return file;
    }

    public List<DynamicObject> queryAttFiles(AttFileQueryParam param) {
        return Arrays.asList(helper.query(param.getProperties(), param.toFilters()));
    }

    public List<DynamicObject> queryAttFileByIds(String properties, List<Object> ids) {
        return Arrays.asList(helper.query(properties, new QFilter[]{new QFilter("id", "in", ids)}));
    }
}
