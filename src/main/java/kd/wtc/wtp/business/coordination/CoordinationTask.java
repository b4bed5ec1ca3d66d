/*
 * Applies coordination logs to attendance files in two steps. createTask records an executing task
 * for a log, and execute then writes the log's file data and stores the outcome on both the
 * response and the task row. Writing either creates a new current file for the person or updates
 * the current version of the named file, after a license check. A KDBizException becomes a failed
 * status with its message instead of propagating. discardTask marks tasks as discarded, and
 * execute relies on the task id that createTask put on the response.
 */
package kd.wtc.wtp.business.coordination;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.license.CertControlType;
import kd.wtc.wtbs.business.license.CertService;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.common.kdstring.CoordinationKDString;
import kd.wtc.wtp.common.model.coordination.CoordinationTaskResponse;
import kd.wtc.wtp.enums.coordination.CoordinationExecutionStatusEnum;

/**
 * 人员协同任务：按协同日志把人员事件带来的考勤档案数据写入考勤档案
 * <p>
 * 协同日志(wtis)记录：person 人员，attfile 要变更的考勤档案(boid，新建档案时为空)，filedata 考勤档案字段值的json。
 * 每次执行(含重新执行)生成一条协同任务，记录执行状态与执行信息。
 */
public class CoordinationTask {

    /** 协同任务 */
    public static final String TASK_ENTITY = "wtp_coordinationtask";

    /** 考勤档案 */
    private static final String ATT_FILE_ENTITY = "wtp_attfilebase";

    private static final CoordinationTask INSTANCE = new CoordinationTask();

    private final HRBaseServiceHelper taskHelper = new HRBaseServiceHelper(TASK_ENTITY);

    private final HRBaseServiceHelper fileHelper = new HRBaseServiceHelper(ATT_FILE_ENTITY);

    private CoordinationTask() {
    }

    public static CoordinationTask getInstance() {
        return INSTANCE;
    }

    /**
     * 为协同日志生成一条执行中的协同任务
     *
     * @param coordinationLog 协同日志
     * @param reExecute       是否为重新执行
     * @return 任务的执行结果(执行中)
     */
    public CoordinationTaskResponse createTask(DynamicObject coordinationLog, boolean reExecute) {
        long logId = coordinationLog.getLong("id");
        // All earlier tasks for the log are counted, whatever their status; for example, a log
        // numbered LOG01 with two earlier tasks gives the new task LOG01-3.
        int executedCount = taskHelper.query("id", new QFilter[]{new QFilter("coordinationlog", "=", logId)}).length;
        DynamicObject task = taskHelper.generateEmptyDynamicObject();
        task.set("id", ID.genLongId());
        // 同一日志的任务编号按执行次数递增
        task.set("number", coordinationLog.getString("number") + "-" + (executedCount + 1));
        task.set("coordinationlog", logId);
        task.set("person", coordinationLog.get("person"));
        task.set("reexecute", reExecute);
        // The status starts as executing, and execute later replaces it with success or failure.
        task.set("executionstatus", CoordinationExecutionStatusEnum.EXECUTING.getCode());
        task.set("createtime", new Date());
        taskHelper.saveOne(task);

        CoordinationTaskResponse response = new CoordinationTaskResponse();
        response.setTaskId(task.getLong("id"));
        response.setExecutionStatus(CoordinationExecutionStatusEnum.EXECUTING.getCode());
        return response;
    }

    /**
     * 执行协同：新建或变更考勤档案，结果写入执行结果和协同任务
     *
     * @param response        createTask生成的执行结果
     * @param coordinationLog 协同日志
     */
    public void execute(CoordinationTaskResponse response, DynamicObject coordinationLog) {
        // Only KDBizException is caught here; any other exception type propagates and skips the
        // task update below.
        try {
            writeAttFile(coordinationLog);
            response.setExecutionStatus(CoordinationExecutionStatusEnum.EXESUCCESS.getCode());
            response.setTaskMsg("");
        } catch (KDBizException e) {
            response.setExecutionStatus(CoordinationExecutionStatusEnum.EXEFAILED.getCode());
            response.setTaskMsg(e.getMessage());
            // 变更已有档案失败时，该档案的变更仅做了回滚
            DynamicObject file = fileHelper.queryOne("number", new QFilter[]{
                new QFilter("boid", "=", coordinationLog.getLong("attfile.id")), new QFilter("iscurrentversion", "=", Boolean.TRUE)});
            if (file != null) {
                response.getRollbackResult().put("rollbackFileOnly", file.getString("number"));
            }
        }
        // The task is reloaded by the id from createTask; if no row is found, the outcome is kept
        // only on the response.
        DynamicObject task = (DynamicObject) taskHelper.loadSingle(response.getTaskId());
        if (task != null) {
            task.set("executionstatus", response.getExecutionStatus());
            task.set("taskmsg", response.getTaskMsg());
            task.set("executetime", new Date());
            taskHelper.updateOne(task);
        }
    }

    /**
     * 废弃协同任务
     *
     * @param taskIds 协同任务id
     */
    public void discardTask(List<Object> taskIds) {
        if (taskIds == null || taskIds.isEmpty()) {
            return;
        }
        // All tasks are loaded in one call and then updated one by one.
        for (DynamicObject task : taskHelper.loadDynamicObjectArray(taskIds.toArray())) {
            task.set("executionstatus", CoordinationExecutionStatusEnum.DISCARDED.getCode());
            taskHelper.updateOne(task);
        }
    }

    /**
     * 按日志写考勤档案：未指定档案时新建(人员已有当前档案则失败)，否则变更该档案的当前版本；许可校验不通过则失败
     */
    @SuppressWarnings("unchecked")
    private void writeAttFile(DynamicObject coordinationLog) {
        String fileData = coordinationLog.getString("filedata");
        // Empty filedata is treated as an empty JSON object, so both cases fail below with the
        // no-data message.
        JSONObject values = WTCStringUtils.isEmpty(fileData) ? new JSONObject() : JSON.parseObject(fileData);
        if (values.isEmpty()) {
            throw new KDBizException(CoordinationKDString.noFileDataInLog(coordinationLog.getString("number")));
        }
        long personId = coordinationLog.getLong("person.id");
        long fileBoId = coordinationLog.getLong("attfile.id");
        DynamicObject file;
        // An attfile id of 0 means no file was named, so a new file is created.
        if (fileBoId == 0L) {
            // On the create path a person may not already have a current file; otherwise the task
            // fails with that file's number.
            DynamicObject existFile = fileHelper.queryOne("number", new QFilter[]{new QFilter("person", "=", personId),
                    new QFilter("iscurrentversion", "=", Boolean.TRUE)});
            if (existFile != null) {
                throw new KDBizException(CoordinationKDString.personHasAttFile(existFile.getString("number")));
            }
            file = fileHelper.generateEmptyDynamicObject();
            long id = ID.genLongId();
            file.set("id", id);
            // A new file's boid equals its own id.
            file.set("boid", id);
            file.set("person", personId);
            file.set("iscurrentversion", Boolean.TRUE);
            file.set("datastatus", "1");
        } else {
            file = fileHelper.queryOne("", new QFilter[]{new QFilter("boid", "=", fileBoId),
                    new QFilter("iscurrentversion", "=", Boolean.TRUE)});
            if (file == null) {
                throw new KDBizException(CoordinationKDString.attFileNotExists());
            }
        }
        // Every JSON key is written to the file as a field, overwriting any existing value, after
        // date text has been converted by toFieldValue.
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            file.set(entry.getKey(), toFieldValue(entry.getValue()));
        }
        // 新建或变更考勤档案与档案保存相同，先做许可校验
        Map<String, Object> certResult = CertService.certControl("wtp", ATT_FILE_ENTITY,
                Collections.singletonList(file.getLong("id")), CertControlType.VALIDATORANDAPPLYCHECK);
        // isforbidden is compared as text, so both a Boolean true and the string "true" block the
        // save.
        if ("true".equals(String.valueOf(certResult.get("isforbidden")))) {
            throw new KDBizException(((Map<String, String>) certResult.get("msg")).get("message"));
        }
        // The file is saved only after the license check has passed.
        fileHelper.saveOne(file);
    }

    /**
     * json中的日期文本(yyyy-MM-dd)转为日期，其余值原样使用
     */
    private static Object toFieldValue(Object value) {
        // Only text of the exact form of four, two and two digits separated by hyphens is
        // converted; other formats stay strings, and because SimpleDateFormat is lenient by
        // default, an out-of-range month or day rolls over instead of failing.
        if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}")) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd").parse((String) value);
            } catch (ParseException e) {
                return value;
            }
        }
        return value;
    }
}
