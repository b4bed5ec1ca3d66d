/*
 * Keeps the attendance person table, whose row id equals the person id, in step with saves of
 * attendance person rows and of three source objects. An incoming attendance person is merged with
 * its stored row and then saved. A source row such as job experience, fertility info or manage
 * scope becomes the reference held by its attendance person: the same reference is first cleared
 * from any other attendance person, and the attendance person row is created if it is missing.
 * Entity numbers that are not handled here are ignored.
 */
package kd.wtc.wtp.business.attperson;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

/**
 * 考勤人员同步服务：按考勤人员基本信息、任职经历、生育信息、考勤管理范围同步考勤人员表（wtp_attendperson，id即人员id）
 */
public class AttPersonOpService {

    public static final String ATT_PERSON = "wtp_attendperson";

    private static final AttPersonOpService INSTANCE = new AttPersonOpService();

    private static final HRBaseServiceHelper ATT_PERSON_HELPER = new HRBaseServiceHelper(ATT_PERSON);

    /**
     * 来源对象 -> 考勤人员表上指向来源行的字段
     */
    private static final Map<String, String> SOURCE_FIELDS = new HashMap<>(4);

    static {
        // Maps each source entity number to the column on the attendance person row that points at
        // it; synOpAttPersonData uses the keys to decide which entities it processes.
        SOURCE_FIELDS.put("wtp_depempjob", "depempjob");
        SOURCE_FIELDS.put("wtp_fertilityinfo", "fertilityinfo");
        SOURCE_FIELDS.put("wtp_managescope", "managescope");
    }

    private AttPersonOpService() {
    }

    public static AttPersonOpService getInstance() {
        return INSTANCE;
    }

    /**
     * 同步考勤人员表
     *
     * @param dataEntities 来源数据
     * @param sourceEntityNumber 来源对象编码
     */
    public void synOpAttPersonData(DynamicObject[] dataEntities, String sourceEntityNumber) {
        // A null array is a no-op, and an empty array also does nothing because the loop never
        // runs.
        if (dataEntities == null) {
            return;
        }
        for (DynamicObject dataEntity : dataEntities) {
            // The entity number is the same for every element, so every row takes the same branch.
            if (ATT_PERSON.equals(sourceEntityNumber)) {
                synAttPerson(dataEntity);
            } else if (SOURCE_FIELDS.containsKey(sourceEntityNumber)) {
                synSourceRow(dataEntity, sourceEntityNumber, SOURCE_FIELDS.get(sourceEntityNumber));
            }
        }
    }

    /**
     * 考勤人员本身：id取人员id，保留表中已同步的其他字段
     */
    private void synAttPerson(DynamicObject attPerson) {
        // A new row has id 0, so its id is taken from the person reference; without a person the
        // row is skipped and nothing is saved.
        if (attPerson.getLong("id") == 0L) {
            long personId = WTCDynamicObjectUtils.getBaseDataId(attPerson, "person");
            if (personId == 0L) {
                return;
            }
            attPerson.set("id", personId);
        }
        DynamicObject stored = (DynamicObject) ATT_PERSON_HELPER.loadSingle(attPerson.getLong("id"));
        if (stored != null) {
            // Stored values are copied only for keys missing from the incoming value map, so
            // incoming values win and earlier synced fields, such as source references, survive
            // the save.
            stored.getValues().forEach((key, value) -> {
                if (!attPerson.getValues().containsKey(key)) {
                    attPerson.set(key, value);
                }
            });
        }
        ATT_PERSON_HELPER.saveOne(attPerson);
    }

    /**
     * 来源行：考勤人员（attperson，为空时取person）指向该行；该行原先所属的其他考勤人员不再指向它
     */
    private void synSourceRow(DynamicObject source, String sourceEntityNumber, String field) {
        // When attperson is empty, the id falls back to person; if both are empty, nothing is
        // written.
        long attPersonId = WTCDynamicObjectUtils.getBaseDataId(source, "attperson");
        if (attPersonId == 0L) {
            attPersonId = WTCDynamicObjectUtils.getBaseDataId(source, "person");
        }
        if (attPersonId == 0L) {
            return;
        }
        if (source.getLong("id") == 0L) {
            // A new source row gets a global id at this point, so the reference built below has an
            // id to point at.
            source.set("id", DB.genGlobalLongId());
        }
        long sourceId = source.getLong("id");
        // Attendance persons other than the target that point at this source row are cleared
        // first, so after the save only attPersonId references it.
        for (DynamicObject other : ATT_PERSON_HELPER.query("id," + field,
                new QFilter[]{new QFilter(field, "=", sourceId), new QFilter("id", "!=", attPersonId)})) {
            other.set(field, null);
            ATT_PERSON_HELPER.updateOne(other);
        }
        DynamicObject attPerson = (DynamicObject) ATT_PERSON_HELPER.loadSingle(attPersonId);
        if (attPerson == null) {
            // A missing attendance person row is created with both its id and its person set to
            // the person id.
            attPerson = ATT_PERSON_HELPER.generateEmptyDynamicObject();
            attPerson.set("id", attPersonId);
            attPerson.set("person", attPersonId);
        }
        // The reference is built with only its id, using the source entity's type, so the source
        // row does not have to be loaded.
        DynamicObject sourceRef = new DynamicObject(EntityMetadataCache.getDataEntityType(sourceEntityNumber));
        sourceRef.set("id", sourceId);
        attPerson.set(field, sourceRef);
        ATT_PERSON_HELPER.saveOne(attPerson);
    }
}
