/*
 * Validates the transfer-in period entry of a quota transfer-in configuration through a shared
 * stateless singleton. entryEmptyValidator reports a missing entry, or rows lacking a begin or end
 * time, as one localized message. entryOverlapValidator drops those incomplete rows and reports
 * each overlapping pair as its own message. The rows the overlap check skips are exactly the rows
 * the empty check reports, so the two checks do not report the same row for the same problem. Both
 * read rows through the field keys inherited from QTInConversionConstants.
 */
package kd.wtc.wtp.business.quota;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtp.constants.quota.QTInConversionConstants;

/**
 * 额度转入配置校验帮助类
 */
public class QTInConversionHelper implements QTInConversionConstants {

    /**
     * Created eagerly; the class has no instance fields, so one shared instance serves every
     * caller.
     */
    private static final QTInConversionHelper INSTANCE = new QTInConversionHelper();

    private QTInConversionHelper() {
    }

    public static QTInConversionHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 转入时段分录非空校验：分录不能为空，每行的开始时间、结束时间必填
     *
     * @param qtInConversion 额度转入配置
     * @return 错误信息，无错误时为空串
     */
    public String entryEmptyValidator(DynamicObject qtInConversion) {
        DynamicObjectCollection entries = qtInConversion.getDynamicObjectCollection(QTINCONVERENTRY);
        // A null or empty collection returns the add-at-least-one-row message before any row is
        // inspected.
        if (entries == null || entries.isEmpty()) {
            return ResManager.loadKDString("请至少填写一行转入时段。", "QTInConversionHelper_0", "wtc-wtp-opplugin");
        }
        // 开始时间或结束时间为空的行号
        List<String> emptyRows = entries.stream()
                .filter(row -> row.get(BEGINTIME) == null || row.get(ENDTIME) == null)
                .map(row -> String.valueOf(row.getInt(SEQ)))
                .collect(Collectors.toList());
        // An empty string, not null, means the entry passed, so callers must test for emptiness.
        if (emptyRows.isEmpty()) {
            return "";
        }
        // All incomplete rows go into a single message, their seq values joined in entry order
        // with the Chinese enumeration comma, e.g. rows 2 and 5 give 2、5.
        return ResManager.loadKDString("转入时段第{0}行：请填写“开始时间”和“结束时间”。", "QTInConversionHelper_1",
                "wtc-wtp-opplugin", String.join("、", emptyRows));
    }

    /**
     * 转入时段重合校验：任意两行的开始时间至结束时间(含两端)有交集即为重合
     *
     * @param qtInConversion 额度转入配置
     * @return 每对重合的行一条错误信息
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<String> entryOverlapValidator(DynamicObject qtInConversion) {
        List<String> errMsgs = new ArrayList<>();
        // 未填完整的行由非空校验提示，这里不参与比较
        List<DynamicObject> rows = qtInConversion.getDynamicObjectCollection(QTINCONVERENTRY).stream()
                .filter(row -> row.get(BEGINTIME) != null && row.get(ENDTIME) != null)
                .collect(Collectors.toList());
        // Inner index starts after the outer one, so each pair is checked once; n complete rows
        // cost n(n-1)/2 comparisons and can yield that many messages.
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject one = rows.get(i);
            for (int j = i + 1; j < rows.size(); j++) {
                DynamicObject other = rows.get(j);
                // Begin and end are compared as raw Comparable, so both fields must hold the same
                // comparable type.
                Comparable oneBegin = (Comparable) one.get(BEGINTIME);
                Comparable otherBegin = (Comparable) other.get(BEGINTIME);
                // Intervals are closed: two rows overlap when each begins no later than the other
                // ends, so a row ending at 12 and a row starting at 12 are reported as
                // overlapping.
                if (oneBegin.compareTo(other.get(ENDTIME)) <= 0 && otherBegin.compareTo(one.get(ENDTIME)) <= 0) {
                    errMsgs.add(ResManager.loadKDString("转入时段第{0}行与第{1}行的时间重合，请修改。", "QTInConversionHelper_2",
                            "wtc-wtp-opplugin", one.getInt(SEQ), other.getInt(SEQ)));
                }
            }
        }
        return errMsgs;
    }
}
