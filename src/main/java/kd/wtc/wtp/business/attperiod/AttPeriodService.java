/*
 * Validates the period entries of an attendance cycle and writes one history row per entry. Each
 * check takes the whole entry collection, or one row plus a caller-held map, and returns either a
 * boolean or a localized message naming rows by their seq, where null means no problem. Year and
 * month come from ascriptionyear and ascriptionmonth through yearOf and monthOf, which accept
 * either dates or text. The year-month duplicate check, the attribution check and handleBoName
 * therefore all read them the same way.
 */
package kd.wtc.wtp.business.attperiod;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCSnapService;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 考勤期间服务：期间分录校验与分录历史保存
 */
public class AttPeriodService {

    private static final String PROJECT = "wtc-wtp-opplugin";

    private static final String ENTRY = "attperiodentry";

    private static final String ENTRY_HIS = "wtp_attperiodentryhis";

    /**
     * 期间编码允许的字符：英文大小写、数字及“@#$%^&*[]-_.”
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("^[A-Za-z0-9@#$%^&*\\[\\]\\-_.]+$");

    /**
     * Only static methods are offered, so no instance is created.
     */
    private AttPeriodService() {
    }

    /**
     * 名称或编码已出现过时返回true；否则登记“值 -> 行号”并返回false。空值不参与比较。
     */
    public static boolean validateDuplicateNameOrCode(DynamicObject entryRow, String fieldKey, Map<String, Long> seen) {
        // The caller keeps one map per field across all rows. The first row claims a value, and
        // any later row with the same value returns true; the comparison is exact, including case
        // and inner spaces.
        String value = entryRow.getString(fieldKey);
        if (WTCStringUtils.isEmpty(value)) {
            return false;
        }
        if (seen.containsKey(value)) {
            return true;
        }
        seen.put(value, entryRow.getLong("seq"));
        return false;
    }

    /**
     * 期间编码格式校验，编码为空时通过
     */
    public static boolean validateCodeOrName(String periodCode) {
        // The whole string must match, so one disallowed character, such as a space, fails it.
        return WTCStringUtils.isEmpty(periodCode) || CODE_PATTERN.matcher(periodCode).matches();
    }

    /**
     * 每行结束日期均不早于开始日期时返回true
     */
    public static boolean validateDate(DynamicObjectCollection entries) {
        for (DynamicObject entry : entries) {
            Date begin = entry.getDate("begindate");
            Date end = entry.getDate("enddate");
            // Rows missing either date pass, and so do equal dates.
            if (begin != null && end != null && end.before(begin)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 期间日期交叉校验：返回重叠行的提示，无重叠时返回null
     */
    public static String calculateDateConflict(DynamicObjectCollection entries) {
        List<String> pairs = new ArrayList<>();
        // Every pair is compared once. Each overlapping pair is listed as "seq,seq", and all pairs
        // are joined into a single message.
        for (int i = 0; i < entries.size(); i++) {
            for (int j = i + 1; j < entries.size(); j++) {
                if (overlap(entries.get(i), entries.get(j))) {
                    pairs.add(entries.get(i).getLong("seq") + "," + entries.get(j).getLong("seq"));
                }
            }
        }
        if (pairs.isEmpty()) {
            return null;
        }
        return ResManager.loadKDString("考勤期间第{0}行的日期范围存在交叉，请重新填写。", "AttPeriodService_0", PROJECT,
                String.join("、", pairs));
    }

    /**
     * 校验年+月维度重复：返回所属年月重复的行，无重复时返回null
     */
    public static String checkYearMonthExist(DynamicObjectCollection entries) {
        Map<String, List<Long>> seqByYearMonth = new LinkedHashMap<>();
        for (DynamicObject entry : entries) {
            // The key is built from text year and month, so "03" and "3" match after monthOf
            // normalizes them, and rows with blank year and month fall into one group.
            String yearMonth = yearOf(entry) + "年" + monthOf(entry) + "月";
            seqByYearMonth.computeIfAbsent(yearMonth, k -> new ArrayList<>()).add(entry.getLong("seq"));
        }
        List<String> tips = new ArrayList<>();
        // The LinkedHashMap keeps groups in first-seen order; each repeated year-month gives one
        // tip, and tips are joined without a separator.
        seqByYearMonth.forEach((yearMonth, seqs) -> {
            if (seqs.size() > 1) {
                tips.add(ResManager.loadKDString("考勤期间第{0}行所属年月“{1}”重复。", "AttPeriodService_1", PROJECT,
                        seqs.stream().map(String::valueOf).collect(Collectors.joining(",")), yearMonth));
            }
        });
        return tips.isEmpty() ? null : String.join("", tips);
    }

    /**
     * 日期归属校验：所属年月须落在期间开始日期至结束日期所跨的月份内
     */
    public static String checkDateAttributionRules(DynamicObjectCollection entries) {
        List<String> seqs = new ArrayList<>();
        for (DynamicObject entry : entries) {
            Date begin = entry.getDate("begindate");
            Date end = entry.getDate("enddate");
            Integer year = toInt(yearOf(entry));
            Integer month = toInt(monthOf(entry));
            // Rows with a missing date, or a year or month that is not numeric, are skipped rather
            // than flagged.
            if (begin == null || end == null || year == null || month == null) {
                continue;
            }
            // The index year*12+month is compared with monthIndex of both dates. Example: a period
            // from December to January accepts December of the first year or January of the next;
            // any other month flags the row.
            int ascription = year * 12 + month;
            if (ascription < monthIndex(begin) || ascription > monthIndex(end)) {
                seqs.add(String.valueOf(entry.getLong("seq")));
            }
        }
        if (seqs.isEmpty()) {
            return null;
        }
        return ResManager.loadKDString("考勤期间第{0}行的所属年月不在期间日期范围内，不符合日期归属规则。", "AttPeriodService_2",
                PROJECT, String.join(",", seqs));
    }

    /**
     * 填写分录的所属年份显示名
     */
    public static void handleBoName(DynamicObjectCollection entries) {
        for (DynamicObject entry : entries) {
            // Fills the display field from the same year text used by the checks.
            entry.set("ascriptionyearview", yearOf(entry));
        }
    }

    /**
     * 合并历史数据保存：期间及分录取得id后，每个分录写一行历史（boid为分录id，attperiod为期间id）
     */
    public static void snapEntryHisSaveHis(DynamicObject[] attPeriods) {
        DynamicObjectCollection hisRows = new DynamicObjectCollection();
        for (DynamicObject attPeriod : attPeriods) {
            // Ids are assigned before copying, so every history row holds the final entry id and
            // its parent period id even for unsaved data.
            if (attPeriod.getLong("id") == 0L) {
                attPeriod.set("id", DB.genGlobalLongId());
            }
            for (DynamicObject entry : attPeriod.getDynamicObjectCollection(ENTRY)) {
                if (entry.getLong("id") == 0L) {
                    entry.set("id", DB.genGlobalLongId());
                }
                DynamicObject row = entry.copy();
                row.set("attperiod", attPeriod.getLong("id"));
                hisRows.add(row);
            }
        }
        // snapHisSave is skipped when no cycle has entries.
        if (!hisRows.isEmpty()) {
            WTCSnapService.snapHisSave(MetadataServiceHelper.getDataEntityType(ENTRY_HIS),
                    new HRBaseServiceHelper(ENTRY_HIS), hisRows);
        }
    }

    private static boolean overlap(DynamicObject a, DynamicObject b) {
        Date aBegin = a.getDate("begindate");
        Date aEnd = a.getDate("enddate");
        Date bBegin = b.getDate("begindate");
        Date bEnd = b.getDate("enddate");
        if (aBegin == null || aEnd == null || bBegin == null || bEnd == null) {
            return false;
        }
        return !aBegin.after(bEnd) && !bBegin.after(aEnd);
    }

    /**
     * 所属年份：日期型取其年份，其余取文本
     */
    private static String yearOf(DynamicObject entry) {
        Object year = entry.get("ascriptionyear");
        // A Date year is read through Calendar in the JVM default time zone.
        if (year instanceof Date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime((Date) year);
            return String.valueOf(calendar.get(Calendar.YEAR));
        }
        return year == null ? "" : String.valueOf(year).trim();
    }

    private static String monthOf(DynamicObject entry) {
        String month = entry.getString("ascriptionmonth");
        Integer value = toInt(month);
        // Numeric months are normalized, so "03" becomes "3"; other text is kept trimmed, and null
        // becomes empty.
        return value == null ? (month == null ? "" : month.trim()) : String.valueOf(value);
    }

    private static Integer toInt(String text) {
        try {
            // Null or unparsable text gives null, which callers treat as missing.
            return text == null ? null : Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int monthIndex(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH is zero-based, hence the +1, which matches the year*12+month index used
        // for ascription.
        return calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH) + 1;
    }
}
