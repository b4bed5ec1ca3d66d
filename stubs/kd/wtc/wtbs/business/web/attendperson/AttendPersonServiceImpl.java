// Stand-in for the attendance base library's attendance-person transformations: master-data version
// rows into time sequences and models.
package kd.wtc.wtbs.business.web.attendperson;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.model.attendperson.AdminOrg;
import kd.wtc.wtbs.business.model.attendperson.Company;
import kd.wtc.wtbs.business.model.attendperson.Job;
import kd.wtc.wtbs.business.model.attendperson.Position;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class AttendPersonServiceImpl {
    private static final AttendPersonServiceImpl INSTANCE = new AttendPersonServiceImpl();

    public static AttendPersonServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The version rows grouped into one time sequence per business object (boid, else id). */
    public <T> Map<Long, TimeSeqBo<T>> getTimeSeqBoMap(List<DynamicObject> versions, Function<DynamicObject, T> gen) {
        Map<Long, TimeSeqBo<T>> map = new LinkedHashMap<>();
        if (versions == null) {
            return map;
        }
        for (DynamicObject version : versions) {
            long bid = version.getLong("boid") == 0L ? version.getLong("id") : version.getLong("boid");
            Date bsed = version.getDate("bsed") == null ? WTCDateUtils.getMinEndDate() : version.getDate("bsed");
            Date bsled = version.getDate("bsled") == null ? WTCDateUtils.getMaxEndDate() : version.getDate("bsled");
            map.computeIfAbsent(bid, TimeSeqBo::new).addVersion(bsed, bsled, gen.apply(version));
        }
        return map;
    }

    public Company genCompany(DynamicObject dy) {
        return new Company(dy.getLong("id"));
    }

    public AdminOrg genAdminOrg(DynamicObject dy) {
        return new AdminOrg(dy.getLong("id"));
    }

    public Position genPosition(DynamicObject dy) {
        return new Position(dy.getLong("id"));
    }

    public Job genJob(DynamicObject dy) {
        return new Job(dy.getLong("id"));
    }
}
