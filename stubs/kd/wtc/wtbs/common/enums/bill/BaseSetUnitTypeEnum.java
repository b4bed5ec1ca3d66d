// Stand-in for the attendance base library's base-setting unit types (kd.wtc.wtbs); only the members the plug-ins call.
package kd.wtc.wtbs.common.enums.bill;

public enum BaseSetUnitTypeEnum {
    PERIOD("C");

    private final String code;

    BaseSetUnitTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
