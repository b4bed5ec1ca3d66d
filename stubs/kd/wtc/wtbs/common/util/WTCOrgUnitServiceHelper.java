// Stand-in for the attendance base library's organisation helper; only the members the plug-ins call.
package kd.wtc.wtbs.common.util;

public final class WTCOrgUnitServiceHelper {
    /** The platform's preset root organisation. */
    private static final long HR_DEFAULT_ROOT_ORG_ID = 100000L;

    private WTCOrgUnitServiceHelper() {
    }

    public static long getHRDefaultRootOrgId() {
        return HR_DEFAULT_ROOT_ORG_ID;
    }
}
