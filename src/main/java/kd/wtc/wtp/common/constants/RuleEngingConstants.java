/*
 * Defines the rule association form key and its setting-method values, plus the Plan enum. Plan
 * ties each rule-engine plan flag to its plan form, the rule form it references and a localized
 * name. Lookups run from form id to flag and from flag to rule form, and each returns an empty
 * string when nothing matches.
 */
package kd.wtc.wtp.common.constants;

import kd.bos.dataentity.resource.ResManager;

/**
 * 规则引擎填报配置常量
 */
public interface RuleEngingConstants {

    /** 规则关联表：方案与规则引擎政策的关联 */
    String RULE_ASSOCIATION = "wtp_ruleassociation";

    /** 设置方式：按规则 */
    String RULE_SET_BY_RULE = "1";

    /** 设置方式：按规则引擎自定义 */
    String RULE_SET_BY_ENGINE = "2";

    /**
     * 使用规则引擎的方案：方案标识、方案页面、方案引用的规则页面、方案名称
     */
    enum Plan {
        /**
         * Each constant lists flag, plan form id, rule form id and name in constructor order; a
         * new plan added here is found by both lookups.
         */
        EXSCHEME("exscheme", "wtp_exscheme", "wtp_exrule", new PlanName("异常方案", "RuleEngingConstants_0")),
        OTPLAN("otplan", "wtp_otplan", "wtp_otrule", new PlanName("加班方案", "RuleEngingConstants_1"));

        private final String planFlag;
        /**
         * Read only by getPlanFlagByFormId; no getter exposes it.
         */
        private final String formId;
        private final String planRule;
        private final PlanName planName;

        Plan(String planFlag, String formId, String planRule, PlanName planName) {
            this.planFlag = planFlag;
            this.formId = formId;
            this.planRule = planRule;
            this.planName = planName;
        }

        public String getPlanFlag() {
            return planFlag;
        }

        public String getPlanRule() {
            return planRule;
        }

        public PlanName getPlanName() {
            return planName;
        }

        /**
         * 方案页面对应的方案标识，未知页面为空串
         */
        public static String getPlanFlagByFormId(String formId) {
            // Linear scan; a null formId matches nothing and yields the empty string.
            for (Plan plan : values()) {
                if (plan.formId.equals(formId)) {
                    return plan.planFlag;
                }
            }
            return "";
        }

        /**
         * 方案标识对应的规则页面，未知标识为空串
         */
        public static String getRuleFormIdByPlanFlag(String planFlag) {
            // Same scan by flag; RuleEngingService relies on the empty-string result to skip rule
            // queries for unknown flags.
            for (Plan plan : values()) {
                if (plan.planFlag.equals(planFlag)) {
                    return plan.planRule;
                }
            }
            return "";
        }
    }

    /**
     * 方案名称的多语言文本
     */
    final class PlanName {
        private final String name;
        private final String resKey;

        PlanName(String name, String resKey) {
            this.name = name;
            this.resKey = resKey;
        }

        /**
         * Looks up the text on each call from the stored default text and resource key in the
         * opplugin project.
         */
        public String loadKDString() {
            return ResManager.loadKDString(name, resKey, "wtc-wtp-opplugin");
        }
    }
}
