// Stand-in for the attendance base library's attendance statuses (kd.wtc.wtbs); only the members the plug-ins call.
package kd.wtc.wtbs.common.enums.file;

public enum AttStatusEnum {
    ATT_STOP("2");

    private final String code;

    AttStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
