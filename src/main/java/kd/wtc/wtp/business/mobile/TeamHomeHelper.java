/*
 * Helpers for configuring the team home mobile scheme. One queries the schemes whose scope
 * includes any of the given admin orgs. The other checks the entry rows marked for display for
 * duplicates: it picks the display flag field from the entry key, compares each shown row's
 * content while ignoring id, seq and the flag, and reports the first repeat with the entry's
 * localized name and both 1-based row numbers.
 */
package kd.wtc.wtp.business.mobile;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 团队首页（移动门户）帮助类
 */
public class TeamHomeHelper {

    private static final String PROJECT = "wtc-wtp-opplugin";

    /** 假勤门户方案 */
    private static final String MOBILE_SCHEME = "wtp_mobilescheme";

    private TeamHomeHelper() {
    }

    /**
     * 查询适用范围包含任一行政组织的假勤门户方案，结果总带有编码（number）
     */
    public static DynamicObject[] queryTeamMobileSchemeByAdminOrgId(Set<Long> adminOrgIds, String selectFields) {
        QFilter filter = new QFilter("adminorgentry.adminorgname", "in", adminOrgIds);
        // number is appended to the requested fields, so callers can always read the scheme
        // number.
        return new HRBaseServiceHelper(MOBILE_SCHEME).query(selectFields + ",number", new QFilter[]{filter});
    }

    /**
     * 控制显示的行（分录对应的显示标识为是）中不能有内容重复的行，重复时返回提示，否则返回空串
     */
    public static String checkDisplay(DynamicObjectCollection rows, String entryKey) {
        String displayKey = getDisplayKey(entryKey);
        // Maps a shown row's content to the first 1-based row number that had it.
        Map<Map<String, Object>, Integer> shownRows = new HashMap<>();
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject row = rows.get(i);
            // Hidden rows are not compared, so two identical rows pass when one of them is hidden.
            if (!row.getBoolean(displayKey)) {
                continue;
            }
            // putIfAbsent returns the earlier row number for repeated content; for example,
            // identical shown rows at indexes 1 and 4 produce the message for row 5 against row 2.
            Integer sameRow = shownRows.putIfAbsent(content(row, displayKey), i + 1);
            if (sameRow != null) {
                return ResManager.loadKDString("{0}第{1}行与第{2}行数据重复。", "TeamHomeHelper_0", PROJECT,
                        getEntryName(entryKey), i + 1, sameRow);
            }
        }
        return "";
    }

    /** 行内容：除主键、行号和显示标识外的各值，引用取其主键 */
    private static Map<String, Object> content(DynamicObject row, String displayKey) {
        Map<String, Object> content = new HashMap<>();
        row.getValues().forEach((key, value) -> {
            if (!"id".equals(key) && !"seq".equals(key) && !displayKey.equals(key)) {
                // References are compared by primary key, so two copies of the same base data
                // count as equal.
                content.put(key, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
        });
        return content;
    }

    private static String getDisplayKey(String entryKey) {
        switch (entryKey) {
            case "rankentryentity":
                return "rankdisplay";
            case "chartentryentity":
                return "chartdisplay";
            default:
                // Any other entry key, including the attendance statistics entry, uses the display
                // field.
                return "display";
        }
    }

    private static String getEntryName(String entryKey) {
        switch (entryKey) {
            case "rankentryentity":
                return ResManager.loadKDString("排行分录", "TeamHomeHelper_1", PROJECT);
            case "chartentryentity":
                return ResManager.loadKDString("图表分录", "TeamHomeHelper_2", PROJECT);
            default:
                return ResManager.loadKDString("考勤统计分录", "TeamHomeHelper_3", PROJECT);
        }
    }
}
