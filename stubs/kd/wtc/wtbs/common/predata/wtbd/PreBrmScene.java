// Stand-in for the attendance base library's preset rule-engine scene ids (kd.wtc.wtbs); only the members the plug-ins call.
package kd.wtc.wtbs.common.predata.wtbd;

public final class PreBrmScene {
    public static final Long PD_WTC_SCENE_EXCEPTION_V2 = 1010L;
    public static final Long PD_WTC_SCENE_OTP_V2 = 1020L;
    public static final Long PD_WTC_SCENE_OTP_V3 = 1030L;

    private PreBrmScene() {
    }
}
