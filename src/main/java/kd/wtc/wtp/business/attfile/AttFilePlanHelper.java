/*
 * Finds schedule rows that a rule plan has locked (islocked) for a file and checks incoming rows
 * against them. genRulePlanMap collects the file boids of the given rows per schedule page and
 * runs one query per page. validatePlan then needs that map, built from the same type and rows, to
 * judge each row. Type "1" means file rows, checked against every page that is not time-history;
 * any other type means schedule rows, checked only against their own page. cutSchedulePlanList
 * separately splits plan schedule rows by whether the file already has rows on that page.
 */
package kd.wtc.wtp.business.attfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;

/**
 * 档案规则方案：规则方案把档案的排班子项锁定为不可修改时，已存排班行带锁定标记（islocked）
 */
public class AttFilePlanHelper {

    /** 档案行 */
    public static final String TYPE_FILE = "1";

    private static final String PROJECT = "wtc-wtp-opplugin";

    private AttFilePlanHelper() {
    }

    /**
     * 取行所属档案被规则方案锁定的排班
     *
     * @param type "1"档案行（各规则子项），"2"排班行（本行的子项）
     * @return 页面标识 -> 档案boid -> 锁定的排班行
     */
    public static Map<String, Map<Long, List<DynamicObject>>> genRulePlanMap(String type, List<DynamicObject> rows) {
        // Rows with boid 0 are skipped, so they never enter the map and validatePlan finds no lock
        // for them.
        Map<String, Set<Long>> fileBoIdsByPage = new HashMap<>(16);
        for (DynamicObject row : rows) {
            long fileBoId = fileBoId(type, row);
            if (fileBoId == 0L) {
                continue;
            }
            for (AttFileScheduleEnum page : pagesOf(type, row)) {
                fileBoIdsByPage.computeIfAbsent(page.getPageId(), k -> new HashSet<>()).add(fileBoId);
            }
        }
        Map<String, Map<Long, List<DynamicObject>>> planMap = new HashMap<>(16);
        fileBoIdsByPage.forEach((pageId, fileBoIds) -> {
            // Only current, locked rows whose busistatus is not "0" count as locks.
            DynamicObject[] locked = new HRBaseServiceHelper(pageId).query("", new QFilter[]{
                new QFilter("attfileid", "in", fileBoIds), new QFilter("islocked", "=", Boolean.TRUE),
                new QFilter("iscurrentversion", "=", Boolean.TRUE), new QFilter("busistatus", "!=", "0")});
            Map<Long, List<DynamicObject>> byFile = new HashMap<>(16);
            for (DynamicObject row : locked) {
                byFile.computeIfAbsent(row.getLong("attfileid.id"), k -> new ArrayList<>()).add(row);
            }
            planMap.put(pageId, byFile);
        });
        return planMap;
    }

    /**
     * 校验行是否改动了被规则方案锁定的子项：档案行改了锁定子项的值，或排班行落在锁定的子项上
     *
     * @return 行主键与提示，不为空
     */
    public static Map<Long, List<String>> validatePlan(String type, List<DynamicObject> rows,
                                                       Map<String, Map<Long, List<DynamicObject>>> planMap) {
        Map<Long, List<String>> result = new HashMap<>(16);
        for (DynamicObject row : rows) {
            long fileBoId = fileBoId(type, row);
            for (AttFileScheduleEnum page : pagesOf(type, row)) {
                // A page or file missing from the map falls back to an empty list, meaning no
                // lock.
                List<DynamicObject> locked = planMap.getOrDefault(page.getPageId(), Collections.emptyMap())
                        .getOrDefault(fileBoId, Collections.emptyList());
                // A file row passes when at least one locked row has the same value for the page
                // key, while a schedule row fails whenever any lock exists. Example: locked value
                // 8 with file value 8 passes, and file value 9 fails.
                boolean changed = !locked.isEmpty() && (!TYPE_FILE.equals(type)
                        || locked.stream().noneMatch(plan -> sameValue(plan, row, page.getKey())));
                if (changed) {
                    // Keyed by the row's primary key, which must be a Long; a row may collect one
                    // message per locked page.
                    result.computeIfAbsent((Long) row.getPkValue(), k -> new ArrayList<>()).add(ResManager.loadKDString(
                            "“{0}”已被规则方案锁定为不可修改的子项。", "AttFilePlanHelper_0", PROJECT, displayName(page.getKey())));
                }
            }
        }
        return result;
    }

    /**
     * 拆分规则排班行：档案已有该子项排班的按调用方的新增/导入方式保存（importList），否则作为新增保存（newList）
     */
    public static Map<String, List<DynamicObject>> cutSchedulePlanList(List<DynamicObject> planRows, Set<Long> fileBoIds) {
        Map<String, Set<Long>> filesWithRows = new HashMap<>(16);
        List<DynamicObject> importList = new ArrayList<>();
        List<DynamicObject> newList = new ArrayList<>();
        for (DynamicObject row : planRows) {
            // Rows whose entity is not a schedule page are dropped from both lists.
            AttFileScheduleEnum page = AttFileScheduleEnum.getAttFileScheduleEnumByPageId(row.getDataEntityType().getName());
            if (page == null) {
                continue;
            }
            // The existing-row query runs once per page and is reused for later rows of that page.
            Set<Long> withRows = filesWithRows.computeIfAbsent(page.getPageId(), pageId -> {
                Set<Long> boIds = new HashSet<>();
                for (DynamicObject stored : new HRBaseServiceHelper(pageId).query("attfileid",
                        new QFilter[]{new QFilter("attfileid", "in", fileBoIds)})) {
                    boIds.add(stored.getLong("attfileid.id"));
                }
                return boIds;
            });
            (withRows.contains(row.getLong("attfileid.id")) ? importList : newList).add(row);
        }
        Map<String, List<DynamicObject>> result = new HashMap<>(2);
        result.put("importList", importList);
        result.put("newList", newList);
        return result;
    }

    private static long fileBoId(String type, DynamicObject row) {
        // File rows carry their own boid, while schedule rows point to their file through
        // attfileid.
        return TYPE_FILE.equals(type) ? row.getLong("boid") : WTCDynamicObjectUtils.getBaseDataId(row, "attfileid");
    }

    /** 档案行涉及全部规则子项，排班行只涉及本页面 */
    private static List<AttFileScheduleEnum> pagesOf(String type, DynamicObject row) {
        List<AttFileScheduleEnum> pages = new ArrayList<>();
        if (TYPE_FILE.equals(type)) {
            for (AttFileScheduleEnum page : AttFileScheduleEnum.values()) {
                if (!AttFileScheduleEnum.getIsTimeHisByPageId(page.getPageId())) {
                    pages.add(page);
                }
            }
        } else {
            AttFileScheduleEnum page = AttFileScheduleEnum.getAttFileScheduleEnumByPageId(row.getDataEntityType().getName());
            if (page != null) {
                pages.add(page);
            }
        }
        return pages;
    }

    private static boolean sameValue(DynamicObject plan, DynamicObject file, String key) {
        // Compares referenced ids, so two references to the same record match even when they are
        // different objects.
        return Objects.equals(WTCDynamicObjectUtils.getBaseDataId(plan, key), WTCDynamicObjectUtils.getBaseDataId(file, key));
    }

    private static String displayName(String key) {
        IDataEntityProperty prop = EntityMetadataCache.getDataEntityType(AttFileHelper.FILE_ENTITY).getProperties().get(key);
        // Falls back to the raw key when the file entity has no such property.
        return prop == null ? key : prop.getDisplayName().getLocaleValue();
    }
}
