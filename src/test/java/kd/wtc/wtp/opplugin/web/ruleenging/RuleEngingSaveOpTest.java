/*
 * Checks the rule-engine save operation on exception schemes, along with several RuleEngingService
 * checks. With setruleway 2 the policy JSON comes from an option, and each scheme's bsed is
 * checked against the rules it names. A scheme that passes is expected to leave a brm_policy row
 * and a wtp_ruleassociation row that links plan to policy. The audit and confirm-change runs from
 * a list are expected to copy an existing association onto another version of the scheme. Setup
 * stores one enabled rule, id 501, first effective on 2024-01-01.
 */
package kd.wtc.wtp.opplugin.web.ruleenging;

import static host.TestRows.messages;
import static host.TestRows.option;
import static host.TestRows.row;
import static host.TestRows.run;
import static host.TestRows.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.business.ruleenging.RuleEngingService;

class RuleEngingSaveOpTest {
    /**
     * Points param wtp_exrule at value 501, the rule stored in setup. POLICY uses it as both the
     * default result and a filter result.
     */
    private static final String RESULT = "{\"resultList\":[{\"param\":\"wtp_exrule\",\"value\":\"501\"}]}";
    /**
     * The business unit 100 matches the createorg id that scheme() sets. The single entry rule is
     * enabled, and defaultresultap is on.
     */
    private static final String POLICY = "{\"scene\":1010,\"defaultresultap\":true,\"results\":" + RESULT
            + ",\"entryrulelist\":[{\"rulename\":\"迟到\",\"ruleenable\":true,\"filterresult\":" + RESULT + "}],"
            + "\"entrybulist\":[{\"entitybu\":\"100\",\"containssub\":false}]}";

    @BeforeEach
    void clear() throws ParseException {
        Store.clear();
        stored("wtp_exrule", "id", 501L, "name", "标准异常规则", "firstbsed", date("2024-01-01"), "enable", "1");
    }

    private static Date date(String text) throws ParseException {
        // SimpleDateFormat parses in the default time zone, and the test methods pass on its
        // ParseException.
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }

    private static DynamicObject scheme(String number, String bsed) throws ParseException {
        // Every scheme belongs to org 100 with datastatus 1. Only number and bsed vary, and bsed
        // is the date compared with the rule's firstbsed.
        return row("wtp_exscheme", "number", number, "name", "异常方案" + number, "createorg", row("createorg", "id", 100L),
                "bsed", date(bsed), "datastatus", "1");
    }

    @Test
    void saveByEngineAddsPolicyAndAssociation() throws ParseException {
        // E1 (2024-06-01) falls after the rule's 2024-01-01 and is saved. E2 (2023-01-01) falls
        // before it and gets one message for the return results and one for the default result,
        // because RESULT sits in both places in POLICY.
        OperationResult result = run(new RuleEngingSaveOp(), "wtp_exscheme", "save",
                option("setruleway", "2", "entryrulelist", POLICY), scheme("E1", "2024-06-01"), scheme("E2", "2023-01-01"));
        assertEquals(Arrays.asList("异常方案的返回结果中，规则“标准异常规则”的最早生效日期晚于方案生效日期2023-01-01，请修改。",
                "异常方案的默认结果中，规则“标准异常规则”的最早生效日期晚于方案生效日期2023-01-01，请修改。"), messages(result));
        DynamicObject plan = Store.query("wtp_exscheme").get(0);
        assertEquals("E1", plan.getString("number"));
        DynamicObject policy = Store.query("brm_policy").get(0);
        // The new policy's number is expected to begin with the entity name.
        assertTrue(policy.getString("number").startsWith("wtp_exscheme"));
        DynamicObject association = Store.query("wtp_ruleassociation").get(0);
        // The association joins the saved plan id to the new policy id, with ruleset 2.
        assertEquals(Arrays.asList(plan.getLong("id"), policy.getLong("id"), "2"),
                Arrays.asList(association.getLong("planid"), association.getLong("policyid"), association.getString("ruleset")));

        // A rule list that is present but empty is refused with the set-conditions-first message.
        result = run(new RuleEngingSaveOp(), "wtp_exscheme", "save",
                option("setruleway", "2", "entryrulelist", "{\"entryrulelist\":[]}"), scheme("E3", "2024-06-01"));
        assertEquals(Collections.singletonList("请先设置条件和结果。"), messages(result));
    }

    @Test
    void auditFromListCopiesAssociationToCurrentVersion() {
        // Row id 2 shares boid 1 with the bo row below, and it is the id that bo names in
        // sourcevid.
        stored("wtp_exscheme", "id", 2L, "boid", 1L, "number", "E1", "datastatus", "2");
        // This association belongs to plan 1, the bo row.
        stored("wtp_ruleassociation", "planid", 1L, "policyid", 900L, "ruleset", "2");
        DynamicObject bo = stored("wtp_exscheme", "id", 1L, "boid", 1L, "sourcevid", 2L, "number", "E1", "datastatus", "1");
        OperationResult result = run(new RuleEngingSaveOp(), "wtp_exscheme", "audit", option("modeltypeforwf", "list"), bo);
        assertTrue(result.isSuccess());
        List<DynamicObject> associations = Store.query("wtp_ruleassociation");
        // The original link stays in place. A copy is appended for plan 2, the sourcevid row,
        // keeping policy 900 and ruleset 2.
        assertEquals(2, associations.size());
        DynamicObject copy = associations.get(1);
        assertEquals(Arrays.asList(2L, 900L, "2"),
                Arrays.asList(copy.getLong("planid"), copy.getLong("policyid"), copy.getString("ruleset")));
    }

    @Test
    void confirmChangeLinksNewVersionToItsPredecessor() throws ParseException {
        // Versions 10, 11 and 13 are stored with hisversion 001, 002 and 004. Associations exist
        // for 10, 11 and 12, but none for 13.
        stored("wtp_exscheme", "id", 1L, "boid", 1L, "number", "E1", "hisversion", "", "datastatus", "1");
        String[][] versions = {{"10", "001", "2024-01-01"}, {"11", "002", "2024-03-01"}, {"13", "004", "2024-06-01"}};
        for (String[] version : versions) {
            stored("wtp_exscheme", "id", Long.valueOf(version[0]), "boid", 1L, "number", "E1", "hisversion", version[1],
                    "bsed", date(version[2]), "datastatus", "1");
        }
        stored("wtp_ruleassociation", "planid", 10L, "policyid", 901L, "ruleset", "2");
        stored("wtp_ruleassociation", "planid", 11L, "policyid", 902L, "ruleset", "2");
        stored("wtp_ruleassociation", "planid", 12L, "policyid", 903L, "ruleset", "2");
        DynamicObject confirmed = stored("wtp_exscheme", "id", 12L, "boid", 1L, "number", "E1", "hisversion", "003",
                "bsed", date("2024-05-01"), "datastatus", "1");
        assertTrue(run(new RuleEngingSaveOp(), "wtp_exscheme", "confirmchange", option("modeltypeforwf", "list"), confirmed).isSuccess());
        // Confirming version 12 (003, 2024-05-01) is expected to give version 13 exactly one link.
        // That link is to 902, owned by version 11, the one before 12, and not to 903 from 12
        // itself.
        List<DynamicObject> links = Store.query("wtp_ruleassociation", new QFilter("planid", "=", 13L));
        assertEquals(Collections.singletonList(902L), links.stream().map(link -> link.getLong("policyid")).collect(Collectors.toList()));
    }

    @Test
    void serviceRules() throws ParseException {
        // The result is a map with isSuccess and msg. A null input asks for a default result, a
        // result without a value asks for the return value, and RESULT passes.
        Map<String, Object> check = RuleEngingService.validDefaultResult(null);
        assertEquals(Arrays.asList(false, "请设置默认结果。"), Arrays.asList(check.get("isSuccess"), check.get("msg")));
        check = RuleEngingService.validDefaultResult("{\"resultList\":[{\"param\":\"wtp_exrule\"}]}");
        assertEquals(Arrays.asList(false, "默认结果的返回值不能为空。"), Arrays.asList(check.get("isSuccess"), check.get("msg")));
        assertEquals(true, RuleEngingService.validDefaultResult(RESULT).get("isSuccess"));

        // An empty string means nothing to report, both when the plan date is null and when the
        // result text is the literal null.
        assertEquals("", RuleEngingService.compareBsedWithPlanFirstBsed(RESULT, null, "wtp_exrule", "异常方案", "默认结果"));
        assertEquals("", RuleEngingService.compareBsedWithPlanFirstBsed("null", date("2020-01-01"), "wtp_exrule", "异常方案", "默认结果"));
        assertEquals("", RuleEngingService.getInstance().customValidator(RESULT, "exscheme", date("2024-06-01")));
        // Adds a row for rule 501 with enable 0, after which customValidator is expected to report
        // that rule as disabled.
        stored("wtp_exrule", "id", 501L, "name", "标准异常规则", "enable", "0");
        assertEquals("异常方案引用的规则“标准异常规则”是禁用状态，不可使用，请修改。",
                RuleEngingService.getInstance().customValidator(RESULT, "exscheme", date("2024-06-01")));
    }
}
