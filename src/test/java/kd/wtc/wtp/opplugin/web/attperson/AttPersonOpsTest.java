/*
 * Exercises the attendance-person operation plug-ins against the in-memory Store. The plug-ins
 * sync person, employment, fertility and management-scope rows into wtp_attendperson, save
 * other-info rows together with a history copy, and check quota first-effect dates against the
 * earliest current attendance file. Each test seeds rows with stored or the file helper, runs one
 * plug-in through run, then reads the Store back by entity and id. The attendance person row
 * carries the same id as its hrpi_person reference, which is why attPerson(7001) finds the row a
 * sync created or updated.
 */
package kd.wtc.wtp.opplugin.web.attperson;

import static host.TestRows.messages;
import static host.TestRows.option;
import static host.TestRows.row;
import static host.TestRows.run;
import static host.TestRows.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Store;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.wtc.wtp.business.attperson.AttPersonCheckService;

class AttPersonOpsTest {
    @BeforeEach
    void clear() {
        // Clearing before each test means every count and get(0) below sees only rows this test
        // seeded or the plug-in wrote.
        Store.clear();
    }

    /**
     * Builds a row of the given entity that holds only its id, used as the value of reference
     * fields.
     */
    static DynamicObject ref(String entity, long id) {
        return row(entity, "id", id);
    }

    static DynamicObject attPerson(long id) {
        return Store.load("wtp_attendperson", id);
    }

    /**
     * Seeds a current-version attendance file whose id and boid are equal, linked to an attendance
     * person and starting on the given ISO date; the first-effect-date checks compare against
     * these start dates.
     */
    static void file(long boid, long person, String start) {
        stored("wtp_attfilebase", "id", boid, "boid", boid, "iscurrentversion", true,
                "attperson", ref("wtp_attendperson", person), "startdate", Date.valueOf(start));
    }

    @Test
    void attPersonSynKeepsSyncedSources() {
        // The existing row already points at employment row 55; the sync below must update the
        // name, leave that link alone and not add a second row.
        stored("wtp_attendperson", "id", 7001L, "name", "张三", "depempjob", ref("wtp_depempjob", 55));
        assertTrue(run(new AttPersonSynOp(), "wtp_attendperson",
                row("wtp_attendperson", "person", ref("hrpi_person", 7001), "name", "张三丰")).isSuccess());
        assertEquals(1, Store.query("wtp_attendperson").size());
        assertEquals("张三丰", attPerson(7001).getString("name"));
        assertEquals(55L, attPerson(7001).getLong("depempjob"));
    }

    @Test
    void empPosOrgRelSynFillsAttPersonAndMovesSource() {
        // No attperson is set on the job; the sync derives it from the person reference and writes
        // it back onto the stored job row.
        DynamicObject job = row("wtp_depempjob", "person", ref("hrpi_person", 7001), "adminorg", "研发部");
        run(new AttEmpPosOrgRelSynOp(), "wtp_depempjob", job);
        assertEquals(7001L, Store.load("wtp_depempjob", job.getPkValue()).getLong("attperson"));
        // The dotted path reads through the attendance person's depempjob reference to the job's
        // adminorg.
        assertEquals("研发部", attPerson(7001).getString("depempjob.adminorg"));
        // 任职经历改属他人后，原考勤人员不再指向它
        job.set("attperson", ref("wtp_attendperson", 7002));
        run(new AttEmpPosOrgRelSynOp(), "wtp_depempjob", job);
        // The old owner's link now reads 0, while the new owner 7002 holds the job's id.
        assertEquals(0L, attPerson(7001).getLong("depempjob"));
        assertEquals(job.getLong("id"), attPerson(7002).getLong("depempjob"));
    }

    @Test
    void fertilityAndManageScopeSyn() {
        syncs(new FertilityInfoSynOp(), "wtp_fertilityinfo", "fertilityinfo");
        syncs(new AttCmPeMpSynOp(), "wtp_managescope", "managescope");
    }

    /**
     * Shared check for the two source-to-person syncs: the source names attendance person 7003
     * directly, and afterwards that person row must carry person 7003 and point at the source
     * through the given field, proven by reading the source's remark through it.
     */
    private void syncs(AbstractOperationServicePlugIn op, String entity, String field) {
        DynamicObject source = row(entity, "attperson", ref("wtp_attendperson", 7003), "remark", entity);
        assertTrue(run(op, entity, source).isSuccess());
        assertEquals(entity, attPerson(7003).getString(field + ".remark"));
        assertEquals(7003L, attPerson(7003).getLong("person"));
    }

    @Test
    void otherInfoSaveWritesCurrentAndHistory() {
        // The save stamps the current user as creator, so the user id is set to 88 here and put
        // back to 1 at the end of the test.
        RequestContext.get().setCurrUserId(88L);
        file(9001, 7001, "2024-03-01");
        // Two rows for person 7001, whose only file starts 2024-03-01: the first row's date equals
        // the start and passes, the second is one day earlier and is rejected, so exactly one row
        // is saved.
        OperationResult result = run(new AttPerOtherInfoSaveOp(), "wtp_attperotherinfo", "save", null,
                row("wtp_attperotherinfo", "person", ref("hrpi_person", 7001), "qtfirsteffectdate", Date.valueOf("2024-03-01")),
                row("wtp_attperotherinfo", "person", ref("hrpi_person", 7001), "qtfirsteffectdate", Date.valueOf("2024-02-29")));
        assertEquals(Collections.singletonList("定额首次生效日期不得早于考勤档案开始日期 2024-03-01。"), messages(result));
        DynamicObject current = Store.query("wtp_attperotherinfo").get(0);
        assertEquals(88L, current.getLong("creator"));
        // A newly saved current row takes its own id as boid, and the history row points back to
        // it through that boid.
        assertEquals(current.getLong("id"), current.getLong("boid"));
        DynamicObject his = Store.query("wtp_attperotherinfohis").get(0);
        assertEquals(current.getLong("id"), his.getLong("boid"));
        assertEquals(current.getDate("qtfirsteffectdate"), his.getDate("qtfirsteffectdate"));
        // notCheck 跳过校验
        assertTrue(run(new AttPerOtherInfoSaveOp(), "wtp_attperotherinfo", "save", option("notCheck", "true"),
                row("wtp_attperotherinfo", "person", ref("hrpi_person", 7001), "qtfirsteffectdate", Date.valueOf("2024-01-01"))).isSuccess());
        // Puts the user id back to 1 so later tests do not see 88.
        RequestContext.get().setCurrUserId(1L);
    }

    @Test
    void firstEffectDateAgainstEarliestCurrentFile() {
        // Person 7001 has two current files and the earlier start, 2024-01-01, is the bound;
        // person 7002's only file starts 2024-05-01.
        file(9001, 7001, "2024-03-01");
        file(9002, 7001, "2024-01-01");
        file(9003, 7002, "2024-05-01");
        // Keys are row indexes, and the result maps each failing index to its message. Index 1 has
        // the literal string "null" as its date and index 2's person 7003 has no file; neither
        // gives an error. Index 3's 2024-04-30 is one day before 7002's 2024-05-01 start, so only
        // 3 fails.
        Map<Integer, Map<String, String>> checkMap = new HashMap<>();
        checkMap.put(0, check("7001", "1706745600000"));
        checkMap.put(1, check("7002", "null"));
        checkMap.put(2, check("7003", "1706745600000"));
        checkMap.put(3, check("7002", String.valueOf(Date.valueOf("2024-04-30").getTime())));
        Map<Integer, String> errors = AttPersonCheckService.getInstance().checkQTFirstEffectDate(checkMap);
        assertEquals(Collections.singleton(3), errors.keySet());
        assertEquals("定额首次生效日期不得早于考勤档案开始日期 2024-05-01。", errors.get(3));
        // An empty input map gives an empty result rather than an error.
        assertTrue(AttPersonCheckService.getInstance().checkQTFirstEffectDate(new HashMap<>()).isEmpty());
    }

    /**
     * Both values are strings: the person id, and the date as epoch milliseconds or the text
     * "null".
     */
    private static Map<String, String> check(String person, String date) {
        Map<String, String> map = new HashMap<>();
        map.put("person", person);
        map.put("qtfirsteffectdate", date);
        return map;
    }
}
