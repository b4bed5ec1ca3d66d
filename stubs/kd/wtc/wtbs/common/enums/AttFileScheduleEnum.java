// Stand-in for the attendance base library's attendance-file schedule pages (kd.wtc.wtbs); only the members the plug-ins call.
package kd.wtc.wtbs.common.enums;

public enum AttFileScheduleEnum {
    // Time-sequenced pages: rows carry bsed/bsled and a time history.
    WS("wtp_workschedule", "workschedule", true),
    PERIOD("wtp_periodschedule", "period", true),
    MODE("wtp_modeschedule", "mode", true),
    CARD("wtp_cardschedule", "card", true),
    TZ("wtp_timezoneschedule", "timezone", true),
    // Plan pages without time sequence: rows carry startdate/enddate.
    VP("wtp_vaplanschedule", "vaplan", false),
    TP("wtp_tpplanschedule", "tpplan", false),
    OTP("wtp_otplanschedule", "otplan", false),
    EX("wtp_explanschedule", "explan", false),
    AD("wtp_adplanschedule", "adplan", false),
    IDP("wtp_idplanschedule", "idplan", false),
    ATT("wtp_attplanschedule", "attplan", false),
    QT("wtp_qtplanschedule", "qtplan", false),
    FM("wtp_fmplanschedule", "fmplan", false),
    SWSHIFT("wtp_swshiftschedule", "swshiftplan", false);

    private static final String DG_SUFFIX = "_dg";

    private final String pageId;
    private final String key;
    private final boolean timeHis;

    AttFileScheduleEnum(String pageId, String key, boolean timeHis) {
        this.pageId = pageId;
        this.key = key;
        this.timeHis = timeHis;
    }

    public String getPageId() {
        return pageId;
    }

    public String getKey() {
        return key;
    }

    private String beginDateField() {
        return timeHis ? "bsed" : "startdate";
    }

    private String endDateField() {
        return timeHis ? "bsled" : "enddate";
    }

    // The constant whose page id is pageId, with or without the "_dg" suffix; null when none.
    public static AttFileScheduleEnum getAttFileScheduleEnumByPageId(String pageId) {
        if (pageId == null) {
            return null;
        }
        String id = pageId.endsWith(DG_SUFFIX) ? pageId.substring(0, pageId.length() - DG_SUFFIX.length()) : pageId;
        for (AttFileScheduleEnum e : values()) {
            if (e.pageId.equals(id)) {
                return e;
            }
        }
        return null;
    }

    public static boolean getIsTimeHisByPageId(String pageId) {
        AttFileScheduleEnum e = getAttFileScheduleEnumByPageId(pageId);
        return e != null && e.timeHis;
    }

    public static String getScheduleKeyByPageId(String pageId) {
        AttFileScheduleEnum e = getAttFileScheduleEnumByPageId(pageId);
        return e == null ? null : e.key;
    }

    public static String getDateStrByPageId(boolean begin, String pageId) {
        AttFileScheduleEnum e = getAttFileScheduleEnumByPageId(pageId);
        if (e == null) {
            return null;
        }
        return begin ? e.beginDateField() : e.endDateField();
    }
}
