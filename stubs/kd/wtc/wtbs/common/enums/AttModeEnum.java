// Stand-in for the attendance base library's attendance modes (kd.wtc.wtbs); only the members the plug-ins call.
package kd.wtc.wtbs.common.enums;

public enum AttModeEnum {
    NO_CARD("A"),
    ONES_CARD("B"),
    MANY_CARD("C");

    private final String code;

    AttModeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
