/*
 * Validates edits to attendance files and related dates, returning messages keyed by row index or
 * per file. checkModifyFile merges a date-order check with AttFileHelper.checkCard's batch and
 * database card checks into one map per row. getExistAttStopFileMap finds each file's earliest
 * stop-attendance version. checkExistAttStopFileDate takes that map and tests a schedule end date
 * against it.
 */
package kd.wtc.wtp.business.attfile;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;

/**
 * 考勤档案修改校验
 */
public class AttFileModifyCheckService {

    private static final AttFileModifyCheckService INSTANCE = new AttFileModifyCheckService();

    private static final String PROJECT = "wtc-wtp-opplugin";

    private static final HRBaseServiceHelper FILE_HELPER = new HRBaseServiceHelper(AttFileHelper.FILE_ENTITY);

    public static AttFileModifyCheckService getInstance() {
        return INSTANCE;
    }

    /**
     * 修改档案校验：失效日期不能早于生效日期，考勤卡号不能被其他人员占用
     *
     * @return 行号与提示
     */
    public Map<Integer, Set<String>> checkModifyFile(List<DynamicObject> files, Map<String, Object> customMap) {
        Map<Integer, Set<String>> result = new HashMap<>(16);
        for (int i = 0; i < files.size(); i++) {
            Date bsed = files.get(i).getDate("bsed");
            Date bsled = files.get(i).getDate("bsled");
            // Equal dates pass, only an expiry strictly before the effective date fails, and a
            // missing date skips the check.
            if (bsed != null && bsled != null && bsled.before(bsed)) {
                result.computeIfAbsent(i, k -> new HashSet<>()).add(
                        ResManager.loadKDString("失效日期不能早于生效日期。", "AttFileModifyCheckService_0", PROJECT));
            }
        }
        Map<String, String> cardErrMap = new HashMap<>(16);
        // Card errors come back keyed by the index as a string and are merged into the same
        // per-row set as the date messages.
        AttFileHelper.checkCard(files, cardErrMap, true, true);
        cardErrMap.forEach((index, msg) -> result.computeIfAbsent(Integer.valueOf(index), k -> new HashSet<>()).add(msg));
        return result;
    }

    /**
     * 档案停止考勤的版本：取最早的停止考勤版本
     *
     * @return 档案boid与停止考勤版本
     */
    public Map<Long, DynamicObject> getExistAttStopFileMap(List<Long> fileBoIds) {
        Map<Long, DynamicObject> result = new HashMap<>(16);
        // Only historic versions tagged stop-attendance are read, sorted by bsed, so putIfAbsent
        // keeps each file's earliest such version.
        DynamicObject[] stopVersions = FILE_HELPER.query("boid,bsed,atttag", new QFilter[]{new QFilter("boid", "in", fileBoIds),
            new QFilter("iscurrentversion", "=", Boolean.FALSE),
            new QFilter("atttag.attendstatus", "=", AttStatusEnum.ATT_STOP.getCode())}, "bsed");
        for (DynamicObject version : stopVersions) {
            result.putIfAbsent(version.getLong("boid"), version);
        }
        return result;
    }

    /**
     * 排班结束日期不能晚于档案的停止考勤日期
     */
    public String checkExistAttStopFileDate(Map<Long, DynamicObject> stopFileMap, Date endDate, long fileBoId) {
        DynamicObject stopVersion = stopFileMap.get(fileBoId);
        // No stop version, no end date or no stop date all mean nothing to check, and null is
        // returned rather than an empty string.
        if (stopVersion == null || endDate == null || stopVersion.getDate("bsed") == null) {
            return null;
        }
        Date stopDate = stopVersion.getDate("bsed");
        // An end date on the stop date itself passes and a later one fails. Example: with a stop
        // on day 20, an end on day 21 fails.
        if (endDate.after(stopDate)) {
            return ResManager.loadKDString("结束日期不能晚于档案的停止考勤日期{0}。", "AttFileModifyCheckService_1", PROJECT,
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(stopDate));
        }
        return null;
    }

    /**
     * 考勤人员其他信息校验：定额首次生效日期不能早于档案开始日期
     *
     * @return 行号与提示，不为空
     */
    public Map<Integer, String> checkAttPersonOtherInfo(List<DynamicObject> files) {
        Map<Integer, String> result = new HashMap<>(16);
        for (int i = 0; i < files.size(); i++) {
            Date qtFirstEffectDate = files.get(i).getDate("qtfirsteffectdate");
            Date startDate = files.get(i).getDate("startdate");
            // A missing date skips the check and equal dates pass.
            if (qtFirstEffectDate != null && startDate != null && qtFirstEffectDate.before(startDate)) {
                result.put(i, ResManager.loadKDString("定额首次生效日期不能早于档案开始日期{0}。", "AttFileModifyCheckService_2",
                        PROJECT, WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate)));
            }
        }
        return result;
    }
}
