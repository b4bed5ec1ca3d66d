// Stand-in for the attendance base library's preset attendance-tag ids (kd.wtc.wtbs); only the members the plug-ins call.
package kd.wtc.wtbs.common.predata.wtp;

public final class PreDataAttend {
    // The "left" (离职) attendance tag.
    public static final Long PD_LEAVE = 1020L;

    private PreDataAttend() {
    }
}
