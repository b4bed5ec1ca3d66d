/*
 * Lists the rule types of a personnel coordination configuration, each with a code, a localized
 * name, a control-strategy flag and a base-data page id.
 */
package kd.wtc.wtp.enums.coordination;

import kd.bos.dataentity.resource.ResManager;

/**
 * 人员协同配置的规则类型：编码即规则引擎政策的编码前缀和分录的类型值
 */
public enum CoordinationConfTypeEnums {
    EMPGROUP("empgroup", "考勤人员组", "CoordinationConfTypeEnums_0", true, "wtbd_empgroup"),
    /**
     * This type has no base-data page, marked by an empty page id.
     */
    DEPENDENC("dependency", "依附关系", "CoordinationConfTypeEnums_1", false, ""),
    WORKPLACE("workplace", "工作地", "CoordinationConfTypeEnums_2", true, "wtbd_workplace"),
    ATTTAG("atttag", "考勤标签", "CoordinationConfTypeEnums_3", false, "wtbd_atttag");

    private final String code;
    private final String name;
    private final String resKey;
    /** 规则结果是否为受组织控制策略管控的基础资料 */
    private final boolean ctrlStrategy;
    /** 规则结果对应的基础资料页面 */
    private final String pageId;

    CoordinationConfTypeEnums(String code, String name, String resKey, boolean ctrlStrategy, String pageId) {
        this.code = code;
        this.name = name;
        this.resKey = resKey;
        this.ctrlStrategy = ctrlStrategy;
        this.pageId = pageId;
    }

    public String getCode() {
        return code;
    }

    /**
     * Resolves the localized name at call time from the stored default text and resource key.
     */
    public String getName() {
        return ResManager.loadKDString(name, resKey, "wtc-wtp-opplugin");
    }

    /**
     * Only EMPGROUP and WORKPLACE return true; ATTTAG has a page id but no control strategy.
     */
    public boolean isCtrlStrategy() {
        return ctrlStrategy;
    }

    public String getPageId() {
        return pageId;
    }
}
