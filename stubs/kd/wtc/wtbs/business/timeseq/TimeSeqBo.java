// Stand-in for the attendance base library's time sequence of one business object: its versions,
// each valid from bsed to bsled.
package kd.wtc.wtbs.business.timeseq;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSeqBo<T> {
    private final long bid;
    private final List<Version<T>> versions = new ArrayList<>();

    public TimeSeqBo(long bid) {
        this.bid = bid;
    }

    public long getBid() {
        return bid;
    }

    public void addVersion(Date bsed, Date bsled, T data) {
        versions.add(new Version<>(bsed, bsled, data));
        versions.sort((a, b) -> a.getBsed().compareTo(b.getBsed()));
    }

    /** The version valid on the date, or null. */
    public T getData(Date date) {
        for (Version<T> version : versions) {
            if (!date.before(version.getBsed()) && !date.after(version.getBsled())) {
                return version.getData();
            }
        }
        return null;
    }

    public static class Version<T> {
        private final Date bsed;
        private final Date bsled;
        private final T data;

        Version(Date bsed, Date bsled, T data) {
            this.bsed = bsed;
            this.bsled = bsled;
            this.data = data;
        }

        public Date getBsed() {
            return bsed;
        }

        public Date getBsled() {
            return bsled;
        }

        public T getData() {
            return data;
        }
    }
}
