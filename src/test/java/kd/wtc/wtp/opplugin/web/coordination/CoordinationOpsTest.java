/*
 * Covers two coordination operations. Saving coordination configs validates rule results and
 * applicable orgs and syncs the rule-engine policies held on entry rows; coordination tasks built
 * from coordination logs are executed or discarded. Rule JSON for each entry type reaches the save
 * through operate options keyed by type, alongside a list flag. The task test seeds logs and an
 * existing file, runs the task op with one OperateOption, then reads the messages, the option's
 * variables and the newly created task rows.
 */
package kd.wtc.wtp.opplugin.web.coordination;

import static host.TestRows.messages;
import static host.TestRows.option;
import static host.TestRows.row;
import static host.TestRows.rows;
import static host.TestRows.run;
import static host.TestRows.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Store;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.OperationResult;
import kd.bos.orm.query.QFilter;

class CoordinationOpsTest {
    /**
     * Rule result JSON whose top-level result and single entry rule both give value 501, the id of
     * the empgroup seeded in confSaveSyncsPoliciesOfFirstRow.
     */
    private static final String RULE = "{\"results\":{\"resultList\":[{\"param\":\"value\",\"value\":\"501\"}]},"
            + "\"entryrulelist\":[{\"rulename\":\"r1\",\"filterresult\":{\"resultList\":[{\"param\":\"value\",\"value\":\"501\"}]}}]}";

    @BeforeEach
    void clear() {
        Store.clear();
    }

    /**
     * Builds an enabled config; subscriber id 1 gets number confirmentry and any other id gets
     * transfer, and the entries become the entryentity rows.
     */
    private static DynamicObject conf(String number, long org, long subscriber, List<DynamicObject> applyOrgs, DynamicObject... entries) {
        String subscriberNumber = subscriber == 1L ? "confirmentry" : "transfer";
        return row("wtp_coordinationconf", "number", number, "name", "协同" + number, "enable", "1",
                "org", row("org", "id", org), "msgsubscriber", row("msgsubscriber", "id", subscriber, "number", subscriberNumber),
                "applyentryentity", applyOrgs, "entryentity", rows(entries));
    }

    private static DynamicObject applyOrg(long id, String name) {
        return row("applyentryentity", "applyorg", row("applyorg", "id", id, "name", name));
    }

    /**
     * An entry row pairs an entry type with a policy id; the save replaces, removes or creates the
     * policy behind it.
     */
    private static DynamicObject typeRow(String type, long policy) {
        return row("entryentity", "type", type, "policy", policy);
    }

    @Test
    void confSaveSyncsPoliciesOfFirstRow() {
        stored("brm_policy", "id", 701L, "number", "old-empgroup");
        stored("brm_policy", "id", 702L, "number", "old-workplace");
        stored("wtbd_empgroup", "id", 501L, "name", "标准组", "number", "EG01", "createorg", 100L);
        // An enabled config CC0 for org 200 with subscriber 2 already exists, so CC3 below
        // collides with it.
        stored("wtp_coordinationconf", "number", "CC0", "enable", "1", "msgsubscriber", 2L,
                "applyentryentity", rows(applyOrg(200L, "分部")));
        // a policy the rule engine cannot replace fails the save
        OperationResult result = run(new CoordinationConfSaveOp(), "wtp_coordinationconf", "save", option("list", "true", "empgroup", RULE),
                conf("CC4", 100L, 2L, rows(applyOrg(100L, "总部")), typeRow("empgroup", 799L)));
        // The failure comes back as the operation's overall message and nothing is saved, so only
        // CC0 remains.
        assertEquals("调用中台规则引擎保存接口失败。", result.getMessage());
        assertEquals(1, Store.query("wtp_coordinationconf").size());

        // CC1 carries all three entry types with an empty workplace rule, CC2 uses subscriber 1
        // with no applicable orgs, and CC3 collides with CC0 on org 分部. All messages come back in
        // one list, and CC1 is the config read back below.
        result = run(new CoordinationConfSaveOp(), "wtp_coordinationconf", "save",
                option("list", "true", "empgroup", RULE, "workplace", "", "atttag", RULE),
                conf("CC1", 100L, 2L, rows(applyOrg(100L, "总部")),
                        typeRow("empgroup", 701L), typeRow("workplace", 702L), typeRow("atttag", 0L)),
                conf("CC2", 100L, 1L, rows()),
                conf("CC3", 200L, 2L, rows(applyOrg(200L, "分部"))));
        assertEquals(Arrays.asList("请设置依附关系的规则结果。", "请设置工作地的规则结果。", "请至少填写一行适用组织。",
                "适用组织“分部”已存在相同消息订阅者的已启用配置CC0。",
                "以下规则结果不在业务组织或适用组织的可用范围内：", "1.考勤人员组的规则结果：标准组（EG01）"), messages(result));

        DynamicObject saved = Store.query("wtp_coordinationconf", new QFilter("number", "=", "CC1")).get(0);
        // Indexes the saved entry rows by type; Collectors.toMap throws on a repeated key, so this
        // also checks each type appears once.
        Map<String, DynamicObject> byType = saved.getDynamicObjectCollection("entryentity").stream()
                .collect(Collectors.toMap(dy -> dy.getString("type"), dy -> dy));
        List<Object> policyIds = Store.query("brm_policy").stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
        // 701 replaced and 702 deleted: the store holds the two new policies, which the entry rows carry
        assertEquals(policyIds.stream().sorted().collect(Collectors.toList()), Arrays.asList(
                byType.get("empgroup").get("policy"), byType.get("atttag").get("policy")).stream().sorted().collect(Collectors.toList()));
        assertEquals(2, policyIds.size());
        // With an empty workplace rule that entry's policy is cleared, while atttag, which started
        // at 0, now holds a policy and its JSON.
        assertNull(byType.get("workplace").get("policy"));
        assertNotNull(byType.get("atttag").getString("policyjson"));
    }

    /**
     * Stores a task numbered T plus its id, linked to a log and in the given execution status.
     */
    private static DynamicObject task(long id, long log, String status) {
        return stored("wtp_coordinationtask", "id", id, "number", "T" + id, "coordinationlog", log, "executionstatus", status);
    }

    @Test
    void taskExecuteRerunsFromLogAndDiscard() {
        // LOG1 carries file data for person 3001, who has no file; LOG2 is for person 3002, who
        // already owns file F000; LOG3 is a change of that existing file 900.
        stored("wtis_coordinationlog", "id", 801L, "number", "LOG1", "person", 3001L, "filedata", "{\"number\":\"F001\",\"bsed\":\"2024-07-01\"}");
        stored("wtis_coordinationlog", "id", 802L, "number", "LOG2", "person", 3002L, "filedata", "{\"number\":\"F002\"}");
        stored("wtp_attfilebase", "id", 900L, "boid", 900L, "person", 3002L, "number", "F000", "iscurrentversion", true);
        stored("wtis_coordinationlog", "id", 803L, "number", "LOG3", "person", 3002L, "attfile", 900L, "filedata", "{\"name\":\"x\"}");
        OperateOption option = option();
        // Tasks 11 and 14 reach the file write and are refused, 12 stops because its person
        // already has F000, and 13 in status C counts as already executed successfully.
        OperationResult result = run(new CoordinationTaskOp(), "wtp_coordinationtask", "execute", option,
                task(11L, 801L, "D"), task(12L, 802L, "A"), task(13L, 801L, "C"), task(14L, 803L, "A"));
        // writing a file needs a licence, which this host's licence server always refuses; a change
        // of an existing file is then only rolled back
        String refused = "许可校验未通过：无法取得许可服务器的授权，不能使用该功能。";
        assertEquals(Arrays.asList(refused, "人员已有考勤档案F000，不能重复创建。", "执行成功的任务，不允许再次执行。", refused),
                messages(result));
        // The rollback is reported through the shared option rather than the messages, and file
        // 900 keeps its number F000.
        assertEquals("考勤档案F000的变更仅做了回滚。", option.getVariableValue("rollbackFileOnly"));
        assertEquals("F000", Store.load("wtp_attfilebase", 900L).getString("number"));
        // No file was created for person 3001.
        assertEquals(0, Store.query("wtp_attfilebase", new QFilter("person", "=", 3001L)).size());
        // Each executed task other than the rejected 13 spawns a new task in status D, numbered
        // from its log's number plus a suffix, with an id above the seeded 14.
        List<String> newTasks = Store.query("wtp_coordinationtask", new QFilter("id", ">", 14L)).stream()
                .map(t -> t.getString("number") + ":" + t.getString("executionstatus")).collect(Collectors.toList());
        assertEquals(Arrays.asList("LOG1-3:D", "LOG2-2:D", "LOG3-2:D"), newTasks);

        // Discard accepts task 11 in status D and sets it to E, and rejects the successful task
        // 13.
        result = run(new CoordinationTaskOp(), "wtp_coordinationtask", "discard", null, task(11L, 801L, "D"), task(13L, 801L, "C"));
        assertEquals(Collections.singletonList("执行成功的任务，不允许废弃。"), messages(result));
        assertEquals("E", Store.load("wtp_coordinationtask", 11L).getString("executionstatus"));
    }
}
