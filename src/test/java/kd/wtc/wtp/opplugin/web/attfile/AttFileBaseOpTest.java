/*
 * Drives the attendance file save, modify, discard and adjust operations against files held in
 * Store. The tests check the messages, the row indexes they blame, and what Store holds
 * afterwards. Helper file writes a file as two rows sharing one boid, a current row and a version.
 * newFile builds an unsaved file whose employee and relation ids are derived from the person id.
 * Save and modify are expected to end at the licence refusal, so their tests check validation
 * messages and that nothing new is stored. Discard and adjust run to completion.
 */
package kd.wtc.wtp.opplugin.web.attfile;

import static host.TestRows.messages;
import static host.TestRows.option;
import static host.TestRows.row;
import static host.TestRows.run;
import static host.TestRows.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Store;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.OperationResult;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.attfile.AttFileSyncService;
import kd.wtc.wtp.common.enums.AttFileTaskCacheInfoEnum;

class AttFileBaseOpTest {
    static final String FILE = "wtp_attfilebase";
    /**
     * The tests expect this once for every row of a refused batch, after any validation messages.
     */
    static final String LICENCE = "许可校验未通过：无法取得许可服务器的授权，不能使用该功能。";
    static final String DISCARDED = "档案已废弃，无法操作。";

    static Date d(String s) {
        return WTCDateUtils.str2Date(s, "yyyy-MM-dd");
    }

    static DynamicObject ref(String entity, long id, Object... keyValues) {
        DynamicObject ref = row(entity, keyValues);
        ref.set("id", id);
        return ref;
    }

    /** A file: current row (id = boid) and its one version (id = boid + 1) from 2024-01-01. */
    static void file(long boId, String number, long personId, String usableStatus, Object... more) {
        // The current row takes id boId and the version takes boId + 1, so file(1001L, ...) writes
        // 1001 and 1002. Only the first is current, and both run open-ended from 2024-01-01 under
        // org 501 with employee personId + 30.
        for (long id : new long[]{boId, boId + 1}) {
            DynamicObject dy = stored(FILE, "id", id, "boid", boId, "number", number, "iscurrentversion", id == boId,
                    "usablestatus", usableStatus, "person", ref("hrpi_person", personId), "employee", ref("hrpi_employee", personId + 30),
                    "attperson", personId, "org", ref("bos_org", 501L), "startdate", d("2024-01-01"), "bsed", d("2024-01-01"),
                    "bsled", WTCDateUtils.getMaxEndDate(), "enddate", WTCDateUtils.getMaxEndDate(),
                    "atttag", ref("wtp_atttag", 1010L, "attendstatus", "1"));
            // The row was already saved by stored, so the extra pairs are applied and the row is
            // saved again, overriding the defaults above.
            for (int i = 0; i < more.length; i += 2) {
                dy.set((String) more[i], more[i + 1]);
            }
            Store.save(FILE, dy);
        }
    }

    /** A new file of person P0{personId}: employee personId + 30, relations personId + 10. */
    static DynamicObject newFile(String number, long personId, String date) {
        // No id is set, so the row is new. For person 11 this gives number P011, employee 41 and
        // relation ids 21, which match the relation stored in clear.
        return row(FILE, "number", number, "person", ref("hrpi_person", personId, "number", "P0" + personId),
                "employee", ref("hrpi_employee", personId + 30), "empposorgrel", ref("wtp_depempjob", personId + 10),
                "hrpiempposorgrel", ref("hrpi_empposorgrel", personId + 10), "startdate", d(date), "bsed", d(date));
    }

    @BeforeEach
    void clear() {
        Store.clear();
        stored("hrpi_person", "id", 11L, "number", "P011", "name", "张三");
        stored("hrpi_empposorgrel", "id", 21L, "person", 11L, "company", 601L, "adminorg", 602L, "position", 603L, "job", 604L);
    }

    @Test
    void saveEndsAtTheLicenceRefusal() {
        DynamicObject valid = newFile("F-1", 11L, "2024-01-01");
        // The row has no empposorgrel, which the test expects to produce the message that no
        // employment history is found, blamed on index 1.
        DynamicObject noRelation = row(FILE, "number", "F-2", "person", ref("hrpi_person", 11L, "number", "P011"),
                "employee", ref("hrpi_employee", 41L), "startdate", d("2024-01-01"), "bsed", d("2024-01-01"));
        // an early shift right after the night shift of the employee's other file overlaps it
        stored("hrpi_person", "id", 12L, "number", "P012", "name", "李四");
        // File 4001 of person 12 works the 22:00–06:00 shift up to 2023-12-31. The new file starts
        // 2024-01-01 on the 05:00–13:00 shift, so 05:00 to 06:00 is covered twice.
        stored("wtbd_workschedule", "id", 82L, "starttime", "22:00", "endtime", "06:00");
        stored("wtbd_workschedule", "id", 83L, "starttime", "05:00", "endtime", "13:00");
        file(4001L, "K-1", 12L, "1");
        stored("wtp_workschedule", "attfileid", 4001L, "workschedule", 82L, "bsed", d("2023-01-01"), "bsled", d("2023-12-31"));
        DynamicObject overlap = newFile("F-3", 12L, "2024-01-01");
        overlap.set("workschedule", ref("wtbd_workschedule", 83L));
        // Store afterwards holds only the two rows of file 4001, so nothing from this batch was
        // saved.
        OperationResult result = run(new AttFileBaseSaveOp(), FILE, "save", null, valid, noRelation, overlap);
        assertEquals(Arrays.asList("找不到人员任职经历，请确认人员是否已离职。", "2023-12-31的班次与2024-01-01的班次时段重叠。",
                LICENCE, LICENCE, LICENCE), messages(result));
        assertEquals(1, result.getAllErrorInfo().get(0).getDataEntityIndex());
        assertTrue(Store.query(FILE).stream().allMatch(f -> f.getLong("boid") == 4001L));

        // the code rule's numbers go to the rows that have none
        stored("bos_coderule", "bizobject", FILE, "prefix", "AF", "seriallength", 4);
        DynamicObject given = newFile("F-GIVEN", 11L, "2024-01-01");
        DynamicObject unnumbered = newFile(null, 12L, "2025-01-01");
        result = run(new AttFileBaseSaveOp(), FILE, "save", null, given, unnumbered);
        assertEquals(Arrays.asList(LICENCE, LICENCE), messages(result));
        assertEquals("F-GIVEN", given.getString("number"));
        assertTrue(unnumbered.getString("number").matches("AF\\d{4}"));
        assertTrue(Store.query(FILE).stream().allMatch(f -> f.getLong("boid") == 4001L));
    }

    @Test
    void modifyRefusesADiscardedFileThenEndsAtTheLicenceRefusal() {
        file(1001L, "F-1", 11L, "1");
        file(2001L, "G-1", 11L, "-1");
        // Both submitted rows say usablestatus 1, yet file 2001 is stored as -1. The expected
        // discarded message shows that the stored status is what counts.
        DynamicObject edited = row(FILE, "id", 1001L, "boid", 1001L, "number", "F-1", "name", "新名称", "usablestatus", "1",
                "person", ref("hrpi_person", 11L), "bsed", d("2024-06-01"));
        DynamicObject discarded = row(FILE, "id", 2001L, "boid", 2001L, "number", "G-1", "usablestatus", "1",
                "person", ref("hrpi_person", 11L), "bsed", d("2024-06-01"));
        OperationResult result = run(new AttFileBaseModifyOp(), FILE, "modify", null, edited, discarded);
        assertEquals(Arrays.asList(DISCARDED, LICENCE, LICENCE), messages(result));
        // the check's message goes to the file after the discarded one
        edited.set("bsled", d("2024-05-01"));
        result = run(new AttFileBaseModifyOp(), FILE, "modify", null, discarded, edited);
        assertEquals(Arrays.asList(DISCARDED, "失效日期不能早于生效日期。", LICENCE, LICENCE), messages(result));
        assertEquals(1, result.getAllErrorInfo().get(1).getDataEntityIndex());
        // The result's message is the licence text, and the stored name stays null, so the refused
        // modify wrote nothing.
        assertEquals(LICENCE, result.getMessage());
        assertEquals(4, Store.query(FILE).size());
        assertEquals(null, Store.find(FILE, 1001L).getString("name"));
    }

    @Test
    void discardDiscardsFreeFilesAndReleasesTheirLock() {
        file(1001L, "F-1", 11L, "1");
        file(2001L, "G-1", 11L, "-1");
        file(3001L, "H-1", 11L, "1");
        // File 3001 is registered as being updated under another task's option, so the discard
        // refuses it with the updating message. File 1001 is discarded, and 2001 is reported as
        // already discarded.
        OperateOption otherTask = option();
        AttFileSyncService.getInstance().cacheAttFileSynAndSetOp(otherTask, Collections.singleton(3001L),
                AttFileTaskCacheInfoEnum.ATT_FILE_UPDATE, "fileRemoveBoId");
        stored("wtp_perattperiod", "attfileboid", 1001L);
        OperationResult result = run(new AttFileBaseDiscardOp(), FILE, "discard", null,
                row(FILE, "id", 1001L, "boid", 1001L), row(FILE, "id", 2001L, "boid", 2001L), row(FILE, "id", 3001L, "boid", 3001L));
        assertEquals(Arrays.asList("考勤档案“G-1”已废弃，无需重复废弃。", "考勤档案正在更新，请稍后再试。"), messages(result));
        assertEquals(Collections.singletonList(1001L), result.getSuccessPkIds());
        // Every row of files 1001 and 2001 ends with usablestatus -1, while no row of 3001 does,
        // versions included.
        assertTrue(Store.query(FILE).stream().allMatch(f -> "-1".equals(f.getString("usablestatus")) == (f.getLong("boid") != 3001L)));
        assertTrue(Store.query("wtp_perattperiod").isEmpty());
        // The discard releases its own lock on 1001. File 3001 still carries the other task's
        // marker "1", which the last line clears so later tests start without it.
        assertTrue(AttFileSyncService.getInstance().checkFileBoIds(Collections.singleton(1001L)).isEmpty());
        assertEquals("1", AttFileSyncService.getInstance().checkFileBoIds(Collections.singleton(3001L)).get(3001L));
        AttFileSyncService.getInstance().removeFileSynOpCache(otherTask, "fileRemoveBoId");
    }

    @Test
    void adjustMovesTheFileToTheNewOrg() {
        file(1001L, "F-1", 11L, "1");
        file(2001L, "G-1", 11L, "-1");
        stored("wtp_workschedule", "attfileid", 1001L, "org", 501L, "bsed", d("2024-01-01"));
        // op_org_variables names file 1001. Both of its rows move to org 502 while file 2001 stays
        // at 501, and the file's work schedule and settle info follow to 502.
        OperationResult result = run(new AttFileBaseAdjustOp(), FILE, "adjust", option("op_org_variables", "1001"),
                row(FILE, "id", 1001L, "org", ref("bos_org", 502L)));
        assertTrue(result.isSuccess());
        assertTrue(Store.query(FILE).stream().allMatch(f -> f.getLong("org.id") == (f.getLong("boid") == 1001L ? 502L : 501L)));
        assertEquals(502L, Store.query("wtp_workschedule").get(0).getLong("org.id"));
        assertEquals(502L, Store.query("wtp_settleinfo").get(0).getLong("org"));

        // A row without an org gets the choose-new-org message, and naming discarded file 2001
        // gets the discarded message.
        assertEquals(Collections.singletonList("请选择新的考勤管理组织。"), messages(run(new AttFileBaseAdjustOp(), FILE, "adjust",
                option("op_org_variables", "1001"), row(FILE, "id", 1001L))));
        assertEquals(Collections.singletonList(DISCARDED), messages(run(new AttFileBaseAdjustOp(), FILE, "adjust",
                option("op_org_variables", "2001"), row(FILE, "id", 2001L, "org", ref("bos_org", 502L)))));
    }

    @Test
    void adjustRevisesTheChosenVersionFromTheCoreData() {
        file(1001L, "F-1", 11L, "1");
        stored("haos_adminorghr", "id", 601L, "boid", 601L, "name", "公司甲");
        stored("haos_adminorghr", "id", 602L, "boid", 602L, "name", "部门甲");
        stored("wtp_perattperiod", "attfileboid", 1001L, "perattbegindate", d("2024-02-01"));
        // The core data names version 1002 of file 1001 and relation 21 with company 601, admin
        // org 602, position 603 and job 604. Both file rows are expected to take these and depemp
        // 606. The personal period is expected to take admin org 602, and depempjob 21 position
        // 603.
        String core = "{\"boId\":1001,\"id\":1002,\"personId\":11,\"empPosOrgRelId\":21,\"companyId\":601,\"adminOrgId\":602,"
                + "\"positionId\":603,\"jobId\":604,\"agreedLocation\":605,\"depempId\":606,\"cmpempId\":607}";
        OperationResult result = run(new AttFileBaseAdjustOp(), FILE, "adjust",
                option("selectattfileversionid", "1002", "fileCoreDataVo", core), row(FILE, "id", 1001L));
        assertTrue(result.isSuccess());
        for (long id : new long[]{1001L, 1002L}) {
            DynamicObject file = Store.find(FILE, id);
            assertEquals(Arrays.asList(601L, 602L, 603L, 604L, 21L, 606L), Arrays.asList(file.getLong("company.id"),
                    file.getLong("adminorg.id"), file.getLong("position.id"), file.getLong("job.id"),
                    file.getLong("empposorgrel.id"), file.getLong("depemp.id")));
        }
        assertEquals(602L, Store.query("wtp_perattperiod").get(0).getLong("adminorg"));
        assertEquals(603L, Store.find("wtp_depempjob", 21L).getLong("position"));
    }
}
