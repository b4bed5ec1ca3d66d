/*
 * Reads the task lock date and the frozen end date of attendance files from the state info table,
 * turning each matching row into an AttStateInfoBO in the order the query returns them.
 */
package kd.wtc.wtp.business.attstateinfo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * 考勤档案状态信息服务（wtp_attstateinfo）
 */
public class AttStateInfoService {

    private static final AttStateInfoService INSTANCE = new AttStateInfoService();

    private static final HRBaseServiceHelper STATE_INFO_HELPER = new HRBaseServiceHelper("wtp_attstateinfo");

    public static AttStateInfoService getInstance() {
        return INSTANCE;
    }

    /**
     * 查询档案的任务锁定日期与冻结截止日期
     *
     * @param fileBoIds 档案boid
     * @return 状态信息，无则为空列表
     */
    public List<AttStateInfoBO> queryAttStateInfoByBoid(List<Long> fileBoIds) {
        List<AttStateInfoBO> result = new ArrayList<>();
        // Null or empty input returns an empty list without running a query.
        if (fileBoIds == null || fileBoIds.isEmpty()) {
            return result;
        }
        // A file with no state row adds nothing, and a file with several rows yields several
        // objects, because nothing is deduplicated.
        DynamicObject[] rows = STATE_INFO_HELPER.query("fileboid,lockto,frozenenddate",
                new QFilter[]{new QFilter("fileboid", "in", fileBoIds)});
        for (DynamicObject row : rows) {
            AttStateInfoBO bo = new AttStateInfoBO();
            bo.setFileBoid(row.getLong("fileboid"));
            bo.setLockTo(row.getDate("lockto"));
            bo.setFronzenEnDate(row.getDate("frozenenddate"));
            result.add(bo);
        }
        return result;
    }
}
