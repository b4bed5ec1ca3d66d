// Stand-in for the attendance base library's date helpers (kd.wtc.wtbs); only the members the plug-ins call.
package kd.wtc.wtbs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class WTCDateUtils {
    private WTCDateUtils() {
    }

    // The system's earliest date, 1900-01-01 00:00.
    public static Date getMinEndDate() {
        return dayStart(1900, Calendar.JANUARY, 1);
    }

    // The system's open end, 2999-12-31 00:00.
    public static Date getMaxEndDate() {
        return dayStart(2999, Calendar.DECEMBER, 31);
    }

    public static Date str2Date(String text, String pattern) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("cannot parse date \"" + text + "\" with pattern " + pattern, e);
        }
    }

    public static Date getZeroDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    private static Date dayStart(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, day, 0, 0, 0);
        return cal.getTime();
    }
}
