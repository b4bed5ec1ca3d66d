/*
 * Supplies localized messages for personnel coordination configuration and coordination logs, each
 * from a static method that reads the opplugin resource project.
 */
package kd.wtc.wtp.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

/**
 * 人员协同多语言提示
 */
public class CoordinationKDString {

    private static final String PROJECT = "wtc-wtp-opplugin";

    private CoordinationKDString() {
    }

    public static String applyOrgEntryIsNotEmpty() {
        return ResManager.loadKDString("请至少填写一行适用组织。", "CoordinationKDString_0", PROJECT);
    }

    public static String applyOrgEntryQuantityLimit() {
        // The number 100 is part of the message text, so this text must be edited if the enforced
        // limit changes.
        return ResManager.loadKDString("适用组织最多只能填写100行。", "CoordinationKDString_1", PROJECT);
    }

    public static String existsConfTips(String orgNames, String number) {
        return ResManager.loadKDString("适用组织“{0}”已存在相同消息订阅者的已启用配置{1}。", "CoordinationKDString_2", PROJECT,
                orgNames, number);
    }

    public static String hasNotApplyOrgPermTips() {
        // Ends with a colon; its wording introduces a list of rule results, such as the lines
        // hasNotCreateOrgPermTips builds.
        return ResManager.loadKDString("以下规则结果不在业务组织或适用组织的可用范围内：", "CoordinationKDString_3", PROJECT);
    }

    public static String hasNotCreateOrgPermTips(String index, String typeName, String name, String number) {
        // Fills index, type name, result name and number into the pattern "{0}.{1}'s rule result:
        // {2} ({3})"; index is passed as text, not as an int.
        return ResManager.loadKDString("{0}.{1}的规则结果：{2}（{3}）", "CoordinationKDString_4", PROJECT,
                index, typeName, name, number);
    }

    public static String noFileDataInLog(String logNumber) {
        return ResManager.loadKDString("协同日志{0}中没有考勤档案数据。", "CoordinationKDString_5", PROJECT, logNumber);
    }

    public static String personHasAttFile(String fileNumber) {
        return ResManager.loadKDString("人员已有考勤档案{0}，不能重复创建。", "CoordinationKDString_6", PROJECT, fileNumber);
    }

    public static String attFileNotExists() {
        return ResManager.loadKDString("要变更的考勤档案不存在。", "CoordinationKDString_7", PROJECT);
    }
}
