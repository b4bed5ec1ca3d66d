// Stand-in for the HR base platform's date helpers (kd.hr.hbp.common.util); only the members the plug-ins call.
package kd.hr.hbp.common.util;

import java.util.Calendar;
import java.util.Date;

public final class HRDateTimeUtils {
    private HRDateTimeUtils() {
    }

    public static Date addDay(Date date, long days) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, Math.toIntExact(days));
        return cal.getTime();
    }
}
