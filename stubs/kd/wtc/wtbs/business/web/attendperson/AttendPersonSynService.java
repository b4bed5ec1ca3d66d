// Stand-in for the attendance base library's sync of HR person data into attendance persons: reads
// persons (hrpi_person) and employment relations (hrpi_empposorgrel) from the store and writes
// attendance persons (wtp_attendperson, id = person id) and the attendance copy of employment
// relations (wtp_depempjob, id = relation id).
package kd.wtc.wtbs.business.web.attendperson;

import java.util.Date;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrModel;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrResult;
import kd.wtc.wtbs.business.model.attendperson.Person;

public class AttendPersonSynService {
    private static final AttendPersonSynService INSTANCE = new AttendPersonSynService();
    private static final String[] REL_FIELDS = {"person", "employee", "company", "adminorg", "position", "job",
        "depemp", "cmpemp", "startdate", "enddate"};

    public static AttendPersonSynService getInstance() {
        return INSTANCE;
    }

    /**
     * One model per person found in hrpi_person, with the relation at the same position of
     * empPosOrgRelIds; with a date, a relation that starts after it does not count.
     */
    public AttendPersonCurrResult checkAndGetPersonData(List<Long> personIds, List<Long> empPosOrgRelIds, Date date) {
        AttendPersonCurrResult result = new AttendPersonCurrResult();
        for (int i = 0; i < personIds.size(); i++) {
            DynamicObject person = Store.load("hrpi_person", personIds.get(i));
            if (person == null) {
                continue;
            }
            Long relId = empPosOrgRelIds != null && i < empPosOrgRelIds.size() ? empPosOrgRelIds.get(i) : null;
            DynamicObject rel = relId == null ? null : Store.load("hrpi_empposorgrel", relId);
            if (date != null && rel != null && rel.getDate("startdate") != null && rel.getDate("startdate").after(date)) {
                continue;
            }
            AttendPersonCurrModel model = new AttendPersonCurrModel();
            model.setPerson(new Person(person.getLong("id"), person.getString("number"), person.getString("name")));
            model.setEmpPosOrgRelId(relId);
            result.getAttendPersonCurrModels().add(model);
        }
        return result;
    }

    /** As checkAndGetPersonData; custom "employee" gives the employee ids, by the same positions. */
    @SuppressWarnings("unchecked")
    public AttendPersonCurrResult checkAndGetPersonDataCustom(List<Long> personIds, List<Long> empPosOrgRelIds,
                                                              Date date, Map<String, Object> custom) {
        AttendPersonCurrResult result = checkAndGetPersonData(personIds, empPosOrgRelIds, date);
        List<Long> employeeIds = custom == null ? null : (List<Long>) custom.get("employee");
        if (employeeIds != null) {
            for (AttendPersonCurrModel model : result.getAttendPersonCurrModels()) {
                int index = personIds.indexOf(model.getPerson().getBid());
                if (index >= 0 && index < employeeIds.size()) {
                    model.setEmployeeId(employeeIds.get(index));
                }
            }
        }
        return result;
    }

    /** Each person's earliest start and latest end over these files and the stored attendance person. */
    public void setEarliestAndLatestDate(DynamicObject[] files, AttendPersonCurrResult result) {
        for (AttendPersonCurrModel model : result.getAttendPersonCurrModels()) {
            DynamicObject stored = Store.find("wtp_attendperson", model.getPerson().getBid());
            Date earliest = stored == null ? null : stored.getDate("earliestdate");
            Date latest = stored == null ? null : stored.getDate("latestdate");
            for (DynamicObject file : files) {
                if (file.getLong("person.id") != model.getPerson().getBid()) {
                    continue;
                }
                Date start = file.getDate("startdate");
                Date end = file.getDate("enddate");
                earliest = start != null && (earliest == null || start.before(earliest)) ? start : earliest;
                latest = end != null && (latest == null || end.after(latest)) ? end : latest;
            }
            model.setEarliestDate(earliest);
            model.setLatestDate(latest);
        }
    }

    /** Saves the attendance persons of the models. */
    public void updateAttPerson(AttendPersonCurrResult result) {
        for (AttendPersonCurrModel model : result.getAttendPersonCurrModels()) {
            DynamicObject row = Store.load("wtp_attendperson", model.getPerson().getBid());
            if (row == null) {
                row = new DynamicObject(EntityMetadataCache.getDataEntityType("wtp_attendperson"));
                row.set("id", model.getPerson().getBid());
            }
            row.set("person", model.getPerson().getBid());
            row.set("number", model.getPerson().getNumber());
            row.set("name", model.getPerson().getName());
            if (model.getEmployeeId() != null) {
                row.set("employee", model.getEmployeeId());
            }
            row.set("earliestdate", model.getEarliestDate());
            row.set("latestdate", model.getLatestDate());
            Store.save("wtp_attendperson", row);
        }
    }

    /** Copies the models' employment relations into wtp_depempjob; existing copies only when cover. */
    public void dealEmpPosOrgRel(List<AttendPersonCurrModel> models, boolean cover) {
        for (AttendPersonCurrModel model : models) {
            DynamicObject rel = model.getEmpPosOrgRelId() == null ? null : Store.load("hrpi_empposorgrel", model.getEmpPosOrgRelId());
            if (rel == null || (!cover && Store.find("wtp_depempjob", rel.getPkValue()) != null)) {
                continue;
            }
            DynamicObject copy = new DynamicObject(EntityMetadataCache.getDataEntityType("wtp_depempjob"));
            copy.set("id", rel.getPkValue());
            for (String field : REL_FIELDS) {
                copy.set(field, rel.get(field));
            }
            Store.save("wtp_depempjob", copy);
        }
    }
}
