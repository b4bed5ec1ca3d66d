// Stand-in for the attendance base library's history-model helper.
package kd.wtc.wtbs.business.history.service;

import java.util.Date;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class WTCHisServiceHelper {
    /** The open end date of a history version. */
    public static Date getMaxEndDate() {
        return WTCDateUtils.getMaxEndDate();
    }

    /** Keeps the valid history versions: data status "1" (current) or "2" (history). */
    public static QFilter dataStatusValidQFilter() {
        return new QFilter("datastatus", "in", java.util.Arrays.asList("1", "2"));
    }
}
