// Stand-in for the attendance base library's date formatting for messages (kd.wtc.wtbs); only the members the plug-ins call.
package kd.wtc.wtbs.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class WTCInteDateUtil {
    private WTCInteDateUtil() {
    }

    // The stand-in has one time zone (the JVM's) and one user date format, yyyy-MM-dd.
    public static String formatDateBySysTzAndUserFmt(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
