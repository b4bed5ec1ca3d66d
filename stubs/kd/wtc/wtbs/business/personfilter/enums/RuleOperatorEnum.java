// Stand-in for the attendance base library's rule-condition operators (kd.wtc.wtbs); only the members the plug-ins call.
package kd.wtc.wtbs.business.personfilter.enums;

public enum RuleOperatorEnum {
    IS_NULL("is_null"),
    IS_NOT_NULL("is_not_null");

    private final String value;

    RuleOperatorEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
