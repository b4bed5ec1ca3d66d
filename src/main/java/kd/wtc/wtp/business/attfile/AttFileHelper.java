/*
 * Static helpers shared by the file services: naming, discard and permission checks, card-number
 * checks, version queries and row copying. Files follow a history model. The current version,
 * flagged iscurrentversion, uses the boid as its id, and the other rows with that boid are dated
 * versions. loadCurrentFile reads the current side and loadFileVersions the historic side. copyAs
 * and newRef build rows for saving, and cutTimeline clears a date range among existing rows so
 * that a new row can take that range.
 */
package kd.wtc.wtp.business.attfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.AttModeEnum;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

/**
 * 考勤档案辅助方法
 */
public class AttFileHelper {

    /**
     * Entity that holds both current and historic file rows.
     */
    public static final String FILE_ENTITY = "wtp_attfilebase";

    /** 已废弃的可用状态 */
    public static final String DISCARD_STATUS = "-1";

    private static final String PROJECT = "wtc-wtp-opplugin";

    private static final HRBaseServiceHelper FILE_HELPER = new HRBaseServiceHelper(FILE_ENTITY);

    private AttFileHelper() {
    }

    /**
     * 填写档案名称与文本名称：名称为空时取人员姓名
     */
    public static void handleTextName(DynamicObject[] files) {
        for (DynamicObject file : files) {
            // The name falls back to the person's name, and textname always mirrors the resulting
            // name.
            if (HRStringUtils.isEmpty(file.getString("name"))) {
                file.set("name", file.getString("person.name"));
            }
            file.set("textname", file.getString("name"));
        }
    }

    /**
     * 档案已废弃时返回提示，否则返回空串
     */
    public static String checkAttFileIsDiscard(long boId) {
        DynamicObject file = loadCurrentFile(boId);
        // Returns an empty string both for a live file and for a boid with no current version, so
        // callers cannot tell those cases apart from the result.
        if (file != null && DISCARD_STATUS.equals(file.getString("usablestatus"))) {
            return ResManager.loadKDString("档案已废弃，无法操作。", "AttFileHelper_0", PROJECT);
        }
        return "";
    }

    /**
     * 档案版本权限：排班行所属档案不在有权限的档案版本中时提示
     *
     * @param scheduleRows 排班行
     * @param authorisedFileVersions 有权限的档案版本
     * @param authType 权限类型
     * @param isImport 是否导入
     * @return 档案boid与提示
     */
    public static Map<Long, String> checkAttFileVersionAuth(DynamicObject[] scheduleRows, List<DynamicObject> authorisedFileVersions,
                                                            int authType, boolean isImport) {
        // The result is keyed by file boid, so several unauthorised rows of one file give a single
        // entry.
        Set<Long> authorisedBoIds = authorisedFileVersions.stream().map(dy -> dy.getLong("boid")).collect(Collectors.toSet());
        Map<Long, String> result = new HashMap<>(16);
        for (DynamicObject row : scheduleRows) {
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(row, "attfileid");
            if (!authorisedBoIds.contains(fileBoId)) {
                result.put(fileBoId, AttFileKDString.getNonAttFileAuth());
            }
        }
        return result;
    }

    /**
     * 按档案的人员编号、行政组织、岗位生成查询部门人员关系的参数
     */
    public static void getDepQueryParamList(List<Map<String, Object>> queryList, DynamicObject file) {
        Map<String, Object> query = new HashMap<>(4);
        query.put("number", file.getString("person.number"));
        long adminOrgId = WTCDynamicObjectUtils.getBaseDataId(file, "adminorg");
        query.put("adminorg", adminOrgId == 0L ? null : adminOrgId);
        long positionId = WTCDynamicObjectUtils.getBaseDataId(file, "position");
        query.put("position", positionId == 0L ? null : positionId);
        queryList.add(query);
    }

    /**
     * 记录档案的关键字段
     */
    public static void logAttFileField(DynamicObject file, String stage, Log log) {
        log.info("attfile {}: number={}, person={}, employee={}, empposorgrel={}, startdate={}, bsed={}", stage,
                file.getString("number"), file.getLong("person.id"), file.getLong("employee.id"),
                file.getLong("empposorgrel.id"), file.getDate("startdate"), file.getDate("bsed"));
    }

    /**
     * 考勤卡号占用校验
     *
     * @param files 档案
     * @param errByRowIndex 行号与提示
     * @param checkSelf 校验本批数据内重复
     * @param checkDb 校验已被其他人员的档案使用
     */
    public static void checkCard(List<DynamicObject> files, Map<String, String> errByRowIndex, boolean checkSelf, boolean checkDb) {
        // Maps each card to the first person seen with it in this batch.
        Map<String, Long> cardPersonInBatch = new HashMap<>(16);
        for (int i = 0; i < files.size(); i++) {
            DynamicObject file = files.get(i);
            String card = file.getString("card");
            if (HRStringUtils.isEmpty(card)) {
                continue;
            }
            long personId = file.getLong("person.id");
            // putIfAbsent returns the earlier person, or null when the card is new, and the same
            // person repeating a card is no conflict. Example: rows 0 and 2 with card "A" for
            // persons 5 and 9 flag row 2, while card "A" twice for person 5 flags nothing.
            Long batchPerson = cardPersonInBatch.putIfAbsent(card, personId);
            if (checkSelf && batchPerson != null && batchPerson != personId) {
                errByRowIndex.put(String.valueOf(i), ResManager.loadKDString("考勤卡号“{0}”在本次数据中重复。", "AttFileHelper_1", PROJECT, card));
                // A row already flagged as a batch duplicate skips the database query, so each row
                // gets at most one message.
                continue;
            }
            if (checkDb) {
                // Cards on this person's own files or on discarded files do not count; one query
                // runs per row that has a card.
                DynamicObject[] used = FILE_HELPER.query("number,person", new QFilter[]{new QFilter("card", "=", card),
                    new QFilter("iscurrentversion", "=", Boolean.TRUE), new QFilter("usablestatus", "!=", DISCARD_STATUS),
                    new QFilter("person", "!=", personId)});
                if (used.length > 0) {
                    errByRowIndex.put(String.valueOf(i), ResManager.loadKDString("考勤卡号“{0}”已被考勤档案“{1}”使用。", "AttFileHelper_2",
                            PROJECT, card, used[0].getString("number")));
                }
            }
        }
    }

    /**
     * 考勤方式需要打卡时卡号必填
     */
    public static boolean getCardIsMustInput(String mode) {
        // Only the one-card and many-card modes require a card.
        return AttModeEnum.ONES_CARD.getCode().equals(mode) || AttModeEnum.MANY_CARD.getCode().equals(mode);
    }

    /**
     * 按boid取档案
     *
     * @param withHis 为true时含各历史版本，否则只取当前版本
     */
    public static List<DynamicObject> getAttFileByFileBoId(Set<Long> fileBoIds, boolean withHis) {
        QFilter filter = new QFilter("boid", "in", fileBoIds);
        if (!withHis) {
            filter.and(new QFilter("iscurrentversion", "=", Boolean.TRUE));
        }
        // The returned list is a mutable copy, so callers may add or remove rows.
        return new ArrayList<>(Arrays.asList(FILE_HELPER.query("", new QFilter[]{filter})));
    }

    /**
     * 档案的当前版本（其id即boid）
     */
    public static DynamicObject loadCurrentFile(long boId) {
        // Returns null when the boid has no current version.
        return FILE_HELPER.queryOne("", new QFilter[]{new QFilter("boid", "=", boId),
            new QFilter("iscurrentversion", "=", Boolean.TRUE)});
    }

    /**
     * 档案的各历史版本，按生效日期排序
     */
    public static List<DynamicObject> loadFileVersions(long boId) {
        // Excludes the current row and sorts by bsed ascending, so the last element is the latest
        // version; the list is fixed-size.
        return Arrays.asList(FILE_HELPER.query("", new QFilter[]{new QFilter("boid", "=", boId),
            new QFilter("iscurrentversion", "=", Boolean.FALSE)}, "bsed"));
    }

    /**
     * 只含id的引用
     */
    public static DynamicObject newRef(String entity, long id) {
        // Builds a bare row with only its id set, enough to point a reference field at an existing
        // record.
        DynamicObject ref = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        ref.set("id", id);
        return ref;
    }

    /**
     * 把行的值复制为指定实体的新行（分录一并复制）
     */
    public static DynamicObject copyAs(String entity, DynamicObject source) {
        DynamicObject copy = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        // Copies each property value. Entry collections are copied row by row with id 0 so they
        // save as new rows. The top-level id is copied as it is, so callers overwrite it.
        for (Map.Entry<String, Object> entry : source.getValues().entrySet()) {
            if (entry.getValue() instanceof DynamicObjectCollection) {
                DynamicObjectCollection target = copy.getDynamicObjectCollection(entry.getKey());
                for (DynamicObject row : (DynamicObjectCollection) entry.getValue()) {
                    DynamicObject rowCopy = copyAs(row.getDataEntityType().getName(), row);
                    rowCopy.set("id", 0L);
                    target.add(rowCopy);
                }
            } else {
                copy.set(entry.getKey(), entry.getValue());
            }
        }
        return copy;
    }

    /**
     * 时间轴上为[begin, end]腾出位置：与之重叠的行截短、拆分或删除
     *
     * @param helper 行所在实体
     * @param rows 同一时间轴上已存的行
     * @param beginKey 开始日期字段
     * @param endKey 结束日期字段，空值视为最大日期
     */
    public static void cutTimeline(HRBaseServiceHelper helper, Collection<DynamicObject> rows, Date begin, Date end,
                                   String beginKey, String endKey) {
        // A null end, whether of the new range or of a row, is treated as open-ended.
        Date to = end == null ? WTCHisServiceHelper.getMaxEndDate() : end;
        for (DynamicObject row : rows) {
            Date rowBegin = row.getDate(beginKey);
            Date rowEnd = row.getDate(endKey) == null ? WTCHisServiceHelper.getMaxEndDate() : row.getDate(endKey);
            // Rows without a begin date, or lying wholly outside [begin, to], are left alone.
            if (rowBegin == null || rowEnd.before(begin) || rowBegin.after(to)) {
                continue;
            }
            // Example: a row [day 1, day 31] against range [day 10, day 20] has both flags true,
            // so a copy starting day 21 is saved and the row is cut to end on day 9. A row [day 5,
            // day 15] is cut to end on day 9, and a row [day 12, day 15] is deleted.
            boolean headLeft = rowBegin.before(begin);
            boolean tailLeft = rowEnd.after(to);
            if (headLeft && tailLeft) {
                // The tail copy is made before the row's end changes, so it keeps the row's
                // original end.
                DynamicObject tail = copyAs(helper.getEntityName(), row);
                tail.set("id", 0L);
                tail.set(beginKey, HRDateTimeUtils.addDay(to, 1L));
                helper.saveOne(tail);
            }
            if (headLeft) {
                row.set(endKey, HRDateTimeUtils.addDay(begin, -1L));
                helper.updateOne(row);
            } else if (tailLeft) {
                row.set(beginKey, HRDateTimeUtils.addDay(to, 1L));
                helper.updateOne(row);
            } else {
                helper.delete(new Object[]{row.getPkValue()});
            }
        }
    }
}
