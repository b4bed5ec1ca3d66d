// Stand-in for the attendance base library's preset overtime-hours sources (kd.wtc.wtbs); only the members the plug-ins call.
package kd.wtc.wtbs.common.predata.wtbd;

public final class PreDataOtTimeSource {
    // Clock-in (打卡) as the overtime-hours source.
    public static final Long PD_1030_S = 1030L;

    private PreDataOtTimeSource() {
    }
}
