/*
 * Checks attendance files before they are added, moved to another org or scheduled, and collects
 * the reasons a file or row cannot proceed. Each check returns a map keyed by file boid or by row
 * index. The map holds only the entries that failed, so an empty map means everything passed. The
 * checks read a file's current version, the row flagged iscurrentversion, either through
 * AttFileHelper.loadCurrentFile or by querying the file entity directly. getWsOverlapQueryParam
 * builds the input for a work-schedule overlap query instead of checking anything itself.
 */
package kd.wtc.wtp.business.attfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtp.common.model.file.FileSaveDto;

/**
 * 考勤档案新增、调整校验
 */
public class AttFileCheckService {

    /**
     * The single shared instance; the class holds no mutable state, so all callers share it
     * through getInstance.
     */
    private static final AttFileCheckService INSTANCE = new AttFileCheckService();

    private static final String PROJECT = "wtc-wtp-opplugin";

    private static final HRBaseServiceHelper FILE_HELPER = new HRBaseServiceHelper(AttFileHelper.FILE_ENTITY);

    public static AttFileCheckService getInstance() {
        return INSTANCE;
    }

    /**
     * 员工已有的考勤档案
     *
     * @return 档案boid与员工ID
     */
    public Map<Long, Long> geFileBoToEmployeeMap(Set<Long> employeeIds) {
        // Only current versions are queried, so each boid appears once; an employee with several
        // files maps from several boids to the same employee id.
        Map<Long, Long> result = new HashMap<>(16);
        DynamicObject[] files = FILE_HELPER.query("boid,employee", new QFilter[]{new QFilter("employee", "in", employeeIds),
            new QFilter("iscurrentversion", "=", Boolean.TRUE)});
        for (DynamicObject file : files) {
            result.put(file.getLong("boid"), file.getLong("employee.id"));
        }
        return result;
    }

    /**
     * 档案能否调整：档案须存在
     *
     * @return 档案boid与原因
     */
    public Map<Long, List<String>> checkAdjustShow(List<Long> boIds) {
        Map<Long, List<String>> result = new HashMap<>(16);
        for (Long boId : boIds) {
            // A file counts as missing when it has no current version; one query runs per boid.
            if (AttFileHelper.loadCurrentFile(boId) == null) {
                addMsg(result, boId, ResManager.loadKDString("考勤档案不存在。", "AttFileCheckService_0", PROJECT));
            }
        }
        return result;
    }

    /**
     * 档案能否调整到新的考勤管理组织：新组织须不同于档案当前的组织
     *
     * @return 档案boid与原因，可修改
     */
    public Map<Long, List<String>> checkAdjust(long orgId, List<Long> boIds) {
        Map<Long, List<String>> result = new HashMap<>(16);
        for (Long boId : boIds) {
            DynamicObject file = AttFileHelper.loadCurrentFile(boId);
            // Missing files are not reported here, since checkAdjustShow covers that case; only a
            // file already in the target org gets a message.
            if (file != null && file.getLong("org.id") == orgId) {
                addMsg(result, boId, ResManager.loadKDString("考勤档案“{0}”已属于该考勤管理组织，请选择新的考勤管理组织。",
                        "AttFileCheckService_1", PROJECT, file.getString("number")));
            }
        }
        return result;
    }

    /**
     * 新增档案校验：同一任职经历已有未废弃的档案时不能再新增
     *
     * @param dtoByEmpPosOrgRelId 任职经历的核心数据
     * @param files 新增的档案
     * @param checkExist 是否校验档案已存在
     * @param cusMap 自定义参数
     * @return 行号与提示，提示集合可修改
     */
    public Map<Integer, Set<String>> checkAddAttFile(Map<Long, FileSaveDto> dtoByEmpPosOrgRelId, List<DynamicObject> files,
                                                     boolean checkExist, Map<String, Object> cusMap) {
        Map<Integer, Set<String>> result = new HashMap<>(16);
        // With checkExist false no query runs and an empty map is returned.
        if (!checkExist) {
            return result;
        }
        for (int i = 0; i < files.size(); i++) {
            long empPosOrgRelId = files.get(i).getLong("empposorgrel.id");
            // Rows without an employment record (id 0) cannot collide with a stored file and are
            // skipped.
            if (empPosOrgRelId == 0L) {
                continue;
            }
            // Discarded files do not block a new one, so a record whose only file was discarded
            // can get a new file; one query runs per row.
            DynamicObject[] exists = FILE_HELPER.query("number", new QFilter[]{new QFilter("empposorgrel", "=", empPosOrgRelId),
                new QFilter("iscurrentversion", "=", Boolean.TRUE), new QFilter("usablestatus", "!=", AttFileHelper.DISCARD_STATUS)});
            if (exists.length > 0) {
                // Keyed by the row's index in files; only the first matching file number is shown
                // in the message.
                result.computeIfAbsent(i, k -> new HashSet<>()).add(ResManager.loadKDString(
                        "该任职经历已存在考勤档案“{0}”，不能重复新增。", "AttFileCheckService_2", PROJECT, exists[0].getString("number")));
            }
        }
        return result;
    }

    /**
     * 组装工作日程表班次重叠查询参数
     *
     * @param employeeIds 员工
     * @param wsByTempBoId 临时boid与待校验的工作日程表排班
     * @param fileByEmployeeId 员工与档案（档案boid为临时boid）
     * @return 每个待校验排班一个参数：key为“临时boid_工作日程表ID”
     */
    public List<Map<String, Object>> getWsOverlapQueryParam(Set<Long> employeeIds, Map<Long, DynamicObject> wsByTempBoId,
                                                            Map<Long, DynamicObject> fileByEmployeeId) {
        List<Map<String, Object>> params = new ArrayList<>(wsByTempBoId.size());
        for (Map.Entry<Long, DynamicObject> fileEntry : fileByEmployeeId.entrySet()) {
            if (!employeeIds.contains(fileEntry.getKey())) {
                continue;
            }
            // boid on these files is a temporary id that links each file to its pending schedule
            // in wsByTempBoId.
            long tempBoId = fileEntry.getValue().getLong("boid");
            DynamicObject ws = wsByTempBoId.get(tempBoId);
            // A missing schedule gives wsId 0, so the next check skips it before ws.getDate is
            // reached; a schedule without a start date is skipped too.
            long wsId = ws == null ? 0L : WTCDynamicObjectUtils.getBaseDataId(ws, AttFileScheduleEnum.WS.getKey());
            if (wsId == 0L || ws.getDate("bsed") == null) {
                continue;
            }
            Map<String, Object> param = new HashMap<>(4);
            // Example: temporary boid 7 with work schedule 12 gives key "7_12", so each result can
            // be matched back to its pending schedule.
            param.put("key", tempBoId + "_" + wsId);
            param.put("employee", fileEntry.getKey());
            param.put("workschedule", wsId);
            param.put("date", ws.getDate("bsed"));
            params.add(param);
        }
        return params;
    }

    /**
     * Appends to the boid's list and creates the list on first use, so one file can gather several
     * reasons.
     */
    private static void addMsg(Map<Long, List<String>> result, Long boId, String msg) {
        result.computeIfAbsent(boId, k -> new ArrayList<>()).add(msg);
    }
}
