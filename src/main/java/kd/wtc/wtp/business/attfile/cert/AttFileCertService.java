/*
 * Works out which persons gain or lose a licence seat when attendance files are added or changed;
 * a person holds one seat while they have a current, non-discarded file. Both entry points ask
 * hasUsableFile about the stored current versions and leave out the file being processed, so that
 * file does not count itself. The returned lists keep first-seen order and hold each person id
 * once.
 */
package kd.wtc.wtp.business.attfile.cert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtp.business.attfile.AttFileHelper;

/**
 * 考勤档案许可：每个有未废弃档案的人员占用一个许可
 */
public class AttFileCertService {

    private static final HRBaseServiceHelper FILE_HELPER = new HRBaseServiceHelper(AttFileHelper.FILE_ENTITY);

    private AttFileCertService() {
    }

    /**
     * 新增档案需要新许可的人员：尚无未废弃档案的人员
     */
    public static List<Long> getAddCertDealId(List<DynamicObject> files) {
        Set<Long> personIds = new LinkedHashSet<>();
        for (DynamicObject file : files) {
            // Files without a person (id 0) are ignored; 0 is passed as the boid to leave out, so
            // every stored current file of the person counts.
            long personId = WTCDynamicObjectUtils.getBaseDataId(file, "person");
            if (personId != 0L && !hasUsableFile(personId, 0L)) {
                personIds.add(personId);
            }
        }
        return new ArrayList<>(personIds);
    }

    /**
     * 修改档案的许可变化："add"为换入且尚无其他未废弃档案的人员，"delete"为换出的人员
     */
    public static Map<String, List<Long>> getUpdateCertDealId(List<DynamicObject> files) {
        Set<Long> add = new LinkedHashSet<>();
        Set<Long> delete = new LinkedHashSet<>();
        for (DynamicObject file : files) {
            long boId = file.getLong("boid");
            long personId = WTCDynamicObjectUtils.getBaseDataId(file, "person");
            // The stored current version gives the person before the change; a file with no stored
            // version is treated as having had no person.
            DynamicObject stored = AttFileHelper.loadCurrentFile(boId);
            long storedPersonId = stored == null ? 0L : WTCDynamicObjectUtils.getBaseDataId(stored, "person");
            // Example: a file moved from person A to person B adds B only if B has no other usable
            // file, and deletes A only if A has no other usable file; if the person is unchanged,
            // neither list gets an entry.
            if (personId != 0L && personId != storedPersonId && !hasUsableFile(personId, boId)) {
                add.add(personId);
            }
            if (storedPersonId != 0L && storedPersonId != personId && !hasUsableFile(storedPersonId, boId)) {
                delete.add(storedPersonId);
            }
        }
        Map<String, List<Long>> result = new HashMap<>(2);
        result.put("add", new ArrayList<>(add));
        result.put("delete", new ArrayList<>(delete));
        return result;
    }

    /**
     * True when the person has a current-version file, other than exceptBoId, whose usablestatus
     * differs from the discard status.
     */
    private static boolean hasUsableFile(long personId, long exceptBoId) {
        return FILE_HELPER.isExists(new QFilter[]{new QFilter("person", "=", personId),
            new QFilter("iscurrentversion", "=", Boolean.TRUE), new QFilter("boid", "!=", exceptBoId),
            new QFilter("usablestatus", "!=", AttFileHelper.DISCARD_STATUS)});
    }
}
