/*
 * Writes attendance files and the rows that hang off them: versions, schedules, settlement info
 * and other person info. Adding a file saves the current row with its id equal to the boid, then a
 * first version with a new id, then a schedule for each schedule field that has a value. Updating
 * a file trims the existing versions around the new range, then saves a fresh version and rebuilds
 * the current row. Schedules are created through AttFileScheduleServiceImpl, and work-schedule
 * changes go through AttFileScheduleBusiness. Notes for the user are put in the cache under the
 * main transaction id. cutAllBaseAndRuleSchedule works the other way, copying schedule values back
 * onto the file and its versions.
 */
package kd.wtc.wtp.business.attfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.util.WTCCacheUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleBusiness;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleServiceImpl;

/**
 * 考勤档案写服务。
 * 档案是历史模型：当前版本的id即档案boid（iscurrentversion为true，与最新版本一致），
 * 各版本为同boid的其他行，按bsed~bsled首尾相接。
 */
public class AttFileServiceImpl {

    private static final AttFileServiceImpl INSTANCE = new AttFileServiceImpl();

    private static final String PROJECT = "wtc-wtp-opplugin";

    private static final HRBaseServiceHelper FILE_HELPER = new HRBaseServiceHelper(AttFileHelper.FILE_ENTITY);

    /**
     * Settlement rows, one per file boid as read and written by updateSettleInfo.
     */
    private static final HRBaseServiceHelper SETTLE_HELPER = new HRBaseServiceHelper("wtp_settleinfo");

    private static final HRBaseServiceHelper OTHER_INFO_HELPER = new HRBaseServiceHelper("wtp_attperotherinfo");

    /** 可用状态：可用 */
    private static final String USABLE = "1";

    public static AttFileServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * 新增档案：保存当前版本与首个版本，并按档案上的各排班子项生成初始排班
     *
     * @param files 档案，写入id与boid
     * @param mainBoId 主事务ID
     * @return 需同步排班中心的工作日程表排班
     */
    public List<Map<String, String>> addAttFile(DynamicObject[] files, long mainBoId) {
        List<Map<String, String>> rosterRows = new ArrayList<>();
        List<String> noWsNumbers = new ArrayList<>();
        for (DynamicObject file : files) {
            // Two fresh ids: boid doubles as the current row's id, and vid identifies the first
            // version that the schedules point to.
            long boId = DB.genGlobalLongId();
            long vid = DB.genGlobalLongId();
            if (HRStringUtils.isEmpty(file.getString("usablestatus"))) {
                file.set("usablestatus", USABLE);
            }
            // An open-ended file gets the max end date so that its versions carry a closed range.
            if (file.getDate("bsled") == null) {
                file.set("bsled", WTCHisServiceHelper.getMaxEndDate());
            }
            file.set("id", boId);
            file.set("boid", boId);
            file.set("iscurrentversion", Boolean.TRUE);
            file.set("datastatus", USABLE);
            // The current row is saved first and the version is copied from it, so both carry the
            // same defaults.
            FILE_HELPER.saveOne(file);
            DynamicObject version = newVersion(file, vid);
            FILE_HELPER.saveOne(version);
            // Schedules reference vid as their file version, while attfileid holds the boid.
            addInitSchedules(file, vid, mainBoId);
            long wsId = WTCDynamicObjectUtils.getBaseDataId(file, AttFileScheduleEnum.WS.getKey());
            // Only files with a work schedule produce roster rows for the caller to sync; the rest
            // are named in one combined message.
            if (wsId != 0L) {
                rosterRows.add(AttFileScheduleBusiness.rosterRow(boId, vid, wsId, file.getDate("bsed"), file.getDate("bsled")));
            } else {
                noWsNumbers.add(file.getString("number"));
            }
        }
        if (!noWsNumbers.isEmpty()) {
            // One message covers the whole batch, with numbers joined by "、" and stored under
            // mainBoId.
            putScheduleMsg(mainBoId, ResManager.loadKDString("考勤档案{0}未设置工作日程表，暂不生成排班。", "AttFileServiceImpl_0",
                    PROJECT, String.join("、", noWsNumbers)));
        }
        return rosterRows;
    }

    /**
     * 修改档案：从档案的生效日期起生成新版本，覆盖该区间的原版本；排班子项有变化时从生效日期起生成新排班
     *
     * @param fromImport 是否来自导入
     * @param synFileVid 是否把区间内排班的档案版本改为新版本
     */
    public void updateAttFile(DynamicObject[] files, long mainBoId, boolean fromImport, boolean synFileVid) {
        List<String> wsChangedNumbers = new ArrayList<>();
        for (DynamicObject file : files) {
            long boId = file.getLong("boid");
            DynamicObject stored = AttFileHelper.loadCurrentFile(boId);
            // Files with no current version are skipped silently.
            if (stored == null) {
                continue;
            }
            // Example: an incoming null bsed with stored bsed day 1 keeps day 1, and an incoming
            // null bsled becomes the max end date.
            Date bsed = file.getDate("bsed") == null ? stored.getDate("bsed") : file.getDate("bsed");
            Date bsled = file.getDate("bsled") == null ? WTCHisServiceHelper.getMaxEndDate() : file.getDate("bsled");
            file.set("bsed", bsed);
            file.set("bsled", bsled);
            // Historic versions that overlap [bsed, bsled] are trimmed, split or deleted before
            // the new version takes that range.
            AttFileHelper.cutTimeline(FILE_HELPER, AttFileHelper.loadFileVersions(boId), bsed, bsled, "bsed", "bsled");
            long vid = DB.genGlobalLongId();
            FILE_HELPER.saveOne(newVersion(file, vid));
            // The current row is rebuilt from the incoming file and forced back to id boId, so it
            // mirrors the newest data.
            DynamicObject current = AttFileHelper.copyAs(AttFileHelper.FILE_ENTITY, file);
            current.set("id", boId);
            current.set("iscurrentversion", Boolean.TRUE);
            FILE_HELPER.saveOne(current);
            if (synFileVid) {
                syncScheduleVid(boId, vid, bsed, bsled);
            }
            // stored was read before anything was saved, so it holds the old values. Only
            // time-history pages are compared here, and a changed field creates a schedule from
            // bsed under the new vid.
            for (AttFileScheduleEnum page : AttFileScheduleEnum.values()) {
                if (AttFileScheduleEnum.getIsTimeHisByPageId(page.getPageId())
                        && !Objects.equals(keyValue(stored, page.getKey()), keyValue(file, page.getKey()))) {
                    addSchedule(file, page, vid, mainBoId);
                    long wsId = WTCDynamicObjectUtils.getBaseDataId(file, page.getKey());
                    // Work-schedule changes are synced at once, one roster row per file, whereas
                    // addAttFile returns its roster rows to the caller.
                    if (page == AttFileScheduleEnum.WS && wsId != 0L) {
                        AttFileScheduleBusiness.fileSyncRoster(false, Collections.singletonList(
                                AttFileScheduleBusiness.rosterRow(boId, vid, wsId, bsed, bsled)), null);
                        wsChangedNumbers.add(file.getString("number"));
                    }
                }
            }
        }
        if (!wsChangedNumbers.isEmpty()) {
            putScheduleMsg(mainBoId, ResManager.loadKDString("考勤档案{0}的工作日程表已变更，已按新的工作日程表同步排班。",
                    "AttFileServiceImpl_1", PROJECT, String.join("、", wsChangedNumbers)));
        }
    }

    /**
     * 调整考勤管理组织：档案各版本及其排班改到新组织
     */
    public void adjust(long orgId, List<Long> boIds) {
        DynamicObject org = WTCDynamicObjectUtils.getDy("bos_org", orgId);
        // All rows sharing each boid, current and historic, move to the new org.
        for (DynamicObject file : FILE_HELPER.query("", new QFilter[]{new QFilter("boid", "in", boIds)})) {
            file.set("org", org);
            FILE_HELPER.updateOne(file);
        }
        for (AttFileScheduleEnum page : AttFileScheduleEnum.values()) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper(page.getPageId());
            // Schedules on every page are moved, whatever the page type.
            for (DynamicObject schedule : helper.query("", new QFilter[]{new QFilter("attfileid", "in", boIds)})) {
                schedule.set("org", org);
                helper.updateOne(schedule);
            }
        }
    }

    /**
     * 修订档案版本：原样保存；修订的是最新版本时当前版本随之更新
     */
    public void attFileRevise(DynamicObject[] files) {
        for (DynamicObject file : files) {
            // The row is saved as given, and a current-version row needs nothing more.
            FILE_HELPER.updateOne(file);
            if (file.getBoolean("iscurrentversion")) {
                continue;
            }
            long boId = file.getLong("boid");
            List<DynamicObject> versions = AttFileHelper.loadFileVersions(boId);
            // Versions are sorted by bsed, so matching the last one means the revised version is
            // the latest; only then is the current row overwritten from it, keeping id boId.
            if (!versions.isEmpty() && versions.get(versions.size() - 1).getLong("id") == file.getLong("id")) {
                DynamicObject current = AttFileHelper.copyAs(AttFileHelper.FILE_ENTITY, file);
                current.set("id", boId);
                current.set("iscurrentversion", Boolean.TRUE);
                FILE_HELPER.updateOne(current);
            }
        }
    }

    /**
     * 刷新档案的结薪信息（wtp_settleinfo）：结薪的考勤管理组织
     */
    public void updateSettleInfo(Set<Long> boIds, long orgId) {
        for (Long boId : boIds) {
            DynamicObject file = AttFileHelper.loadCurrentFile(boId);
            if (file == null) {
                continue;
            }
            // One settlement row per file boid; a missing one is created here.
            DynamicObject settle = SETTLE_HELPER.queryOne("", new QFilter[]{new QFilter("attfileboid", "=", boId)});
            if (settle == null) {
                settle = SETTLE_HELPER.generateEmptyDynamicObject();
                settle.set("attfileboid", boId);
            }
            settle.set("attperson", WTCDynamicObjectUtils.getBaseDataId(file, "attperson"));
            settle.set("employee", WTCDynamicObjectUtils.getBaseDataId(file, "employee"));
            settle.set("org", orgId);
            settle.set("modifytime", new Date());
            SETTLE_HELPER.saveOne(settle);
        }
    }

    /**
     * 按排班更新档案上的各排班子项：取参照日（今天，落在档案区间内）所在的排班
     *
     * @param pages 变更的排班页面，可含空值
     * @param syncVersion 是否同时按各版本的生效日期更新各版本
     */
    public void cutAllBaseAndRuleSchedule(List<DynamicObject> files, Set<AttFileScheduleEnum> pages, long mainBoId, boolean syncVersion) {
        Date today = WTCDateUtils.getZeroDate(new Date());
        for (DynamicObject file : files) {
            long boId = file.getLong("boid");
            Date refDate = today;
            // refDate is today clamped into the file's range. Example: for a file [day 10, day
            // 20], today being day 5 gives day 10 and today being day 25 gives day 20.
            if (file.getDate("bsed") != null && refDate.before(file.getDate("bsed"))) {
                refDate = file.getDate("bsed");
            } else if (file.getDate("bsled") != null && refDate.after(file.getDate("bsled"))) {
                refDate = file.getDate("bsled");
            }
            // Without syncVersion the empty list means only the current row is updated.
            List<DynamicObject> versions = syncVersion ? AttFileHelper.loadFileVersions(boId) : Collections.emptyList();
            for (AttFileScheduleEnum page : pages) {
                if (page == null) {
                    continue;
                }
                // Schedules with busistatus "0" are ignored.
                List<DynamicObject> schedules = Arrays.asList(new HRBaseServiceHelper(page.getPageId()).query("", new QFilter[]{
                    new QFilter("attfileid", "=", boId), new QFilter("busistatus", "!=", "0")}));
                // When no schedule covers the date, the field is set to null.
                file.set(page.getKey(), valueOn(schedules, page, refDate));
                for (DynamicObject version : versions) {
                    // Each version takes the value in force on its own start date.
                    version.set(page.getKey(), valueOn(schedules, page, version.getDate("bsed")));
                }
            }
            FILE_HELPER.updateOne(file);
            versions.forEach(FILE_HELPER::updateOne);
        }
    }

    /**
     * 用档案上的考勤人员其他信息（定额首次生效日期）更新考勤人员其他信息
     */
    public void saveAttPersonOtherInfoFromFileDy(DynamicObject[] files) {
        for (DynamicObject file : files) {
            Date qtFirstEffectDate = file.getDate("qtfirsteffectdate");
            long attPersonId = WTCDynamicObjectUtils.getBaseDataId(file, "attperson");
            // Files without a quota date or an attendance person are skipped.
            if (qtFirstEffectDate == null || attPersonId == 0L) {
                continue;
            }
            DynamicObject info = OTHER_INFO_HELPER.queryOne("", new QFilter[]{new QFilter("person", "=", attPersonId)});
            if (info == null) {
                info = OTHER_INFO_HELPER.generateEmptyDynamicObject();
                // A new info row uses its own id as its boid.
                info.set("id", DB.genGlobalLongId());
                info.set("boid", info.getLong("id"));
                info.set("person", attPersonId);
            }
            info.set("qtfirsteffectdate", qtFirstEffectDate);
            OTHER_INFO_HELPER.saveOne(info);
        }
    }

    private DynamicObject newVersion(DynamicObject file, long vid) {
        DynamicObject version = AttFileHelper.copyAs(AttFileHelper.FILE_ENTITY, file);
        version.set("id", vid);
        version.set("iscurrentversion", Boolean.FALSE);
        // sourcevid points back to the file's boid.
        version.set("sourcevid", file.getLong("boid"));
        version.set("datastatus", dataStatus(file.getDate("bsed"), file.getDate("bsled")));
        return version;
    }

    /** 版本状态：未生效0，生效中1，已失效2 */
    private static String dataStatus(Date bsed, Date bsled) {
        Date today = WTCDateUtils.getZeroDate(new Date());
        // Example: a version starting after today gives "0", one that ended before today gives
        // "2", and any other gives "1"; null dates count as open.
        if (bsed != null && bsed.after(today)) {
            return "0";
        }
        return bsled != null && bsled.before(today) ? "2" : USABLE;
    }

    private void addInitSchedules(DynamicObject file, long vid, long mainBoId) {
        for (AttFileScheduleEnum page : AttFileScheduleEnum.values()) {
            // Only pages whose field has a value get an initial schedule.
            if (keyValue(file, page.getKey()) != null) {
                addSchedule(file, page, vid, mainBoId);
            }
        }
    }

    /** 从档案的生效日期起按档案上的子项值生成一条排班 */
    private void addSchedule(DynamicObject file, AttFileScheduleEnum page, long vid, long mainBoId) {
        String pageId = page.getPageId();
        Object value = file.get(page.getKey());
        if (keyValue(file, page.getKey()) == null) {
            return;
        }
        DynamicObject schedule = new DynamicObject(EntityMetadataCache.getDataEntityType(pageId));
        schedule.set("attfileid", AttFileHelper.newRef(AttFileHelper.FILE_ENTITY, file.getLong("boid")));
        schedule.set("attfilevid", AttFileHelper.newRef(AttFileHelper.FILE_ENTITY, vid));
        schedule.set(page.getKey(), value);
        schedule.set("org", file.get("org"));
        // The schedule runs from the file's bsed to the max end date, whatever the file's bsled.
        schedule.set(AttFileScheduleEnum.getDateStrByPageId(true, pageId), file.getDate("bsed"));
        schedule.set(AttFileScheduleEnum.getDateStrByPageId(false, pageId), WTCHisServiceHelper.getMaxEndDate());
        // Time-history pages go to the base schedule service and the rest to the rule schedule
        // service.
        if (AttFileScheduleEnum.getIsTimeHisByPageId(pageId)) {
            AttFileScheduleServiceImpl.getInstance().addAttFileBaseSchedule(new DynamicObject[]{schedule}, mainBoId);
        } else {
            AttFileScheduleServiceImpl.getInstance().addAttFileRuleSchedule(new DynamicObject[]{schedule}, mainBoId, "true", null);
        }
    }

    /** 区间内排班的档案版本改为新版本 */
    private void syncScheduleVid(long boId, long vid, Date bsed, Date bsled) {
        for (AttFileScheduleEnum page : AttFileScheduleEnum.values()) {
            String beginKey = AttFileScheduleEnum.getDateStrByPageId(true, page.getPageId());
            HRBaseServiceHelper helper = new HRBaseServiceHelper(page.getPageId());
            for (DynamicObject schedule : helper.query("", new QFilter[]{new QFilter("attfileid", "=", boId),
                new QFilter(beginKey, ">=", bsed), new QFilter(beginKey, "<=", bsled)})) {
                schedule.set("attfilevid", AttFileHelper.newRef(AttFileHelper.FILE_ENTITY, vid));
                helper.updateOne(schedule);
            }
        }
    }

    /** 排班中覆盖该日的子项值 */
    private static Object valueOn(List<DynamicObject> schedules, AttFileScheduleEnum page, Date date) {
        String beginKey = AttFileScheduleEnum.getDateStrByPageId(true, page.getPageId());
        String endKey = AttFileScheduleEnum.getDateStrByPageId(false, page.getPageId());
        for (DynamicObject schedule : schedules) {
            Date begin = schedule.getDate(beginKey);
            Date end = schedule.getDate(endKey);
            // Both ends are inclusive, a null end is open, a null date matches nothing, and the
            // first match in list order wins.
            if (date != null && begin != null && !date.before(begin) && (end == null || !date.after(end))) {
                return schedule.get(page.getKey());
            }
        }
        return null;
    }

    /** 子项值：引用取其ID，空值与0为null */
    private static Object keyValue(DynamicObject dy, String key) {
        Object value = dy.get(key);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        // Example: null, an empty string and a reference with id 0 all give null, while id 5 gives
        // "5", so a reference and a raw id of the same value compare equal.
        if (value == null || "".equals(value) || (value instanceof Number && ((Number) value).longValue() == 0L)) {
            return null;
        }
        return String.valueOf(value);
    }

    private static void putScheduleMsg(long mainBoId, String msg) {
        WTCCacheUtils.getCache().put(WTCCacheUtils.getKey("wtp", "schedule_Msg" + mainBoId), msg);
    }
}
