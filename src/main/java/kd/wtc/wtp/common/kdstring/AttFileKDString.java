/*
 * Supplies localized attendance-file messages from the opplugin resource project, one static
 * method per message; methods with arguments fill the {0} and {1} placeholders in argument order.
 */
package kd.wtc.wtp.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考勤档案多语言提示
 */
public class AttFileKDString {

    /**
     * All keys here share this project; they run from AttFileKDString_0 to _10, so a new message
     * needs the next free key.
     */
    private static final String PROJECT = "wtc-wtp-opplugin";

    private AttFileKDString() {
    }

    public static String existLockFile() {
        return ResManager.loadKDString("存在正在同步或被锁定的考勤档案，请稍后再试。", "AttFileKDString_0", PROJECT);
    }

    public static String fileDiscardFail() {
        return ResManager.loadKDString("考勤档案废弃失败。", "AttFileKDString_1", PROJECT);
    }

    public static String toBeEffectFileMsg() {
        return ResManager.loadKDString("该员工已存在生效中或待生效的考勤档案，不允许新增未来生效的考勤档案。", "AttFileKDString_2", PROJECT);
    }

    /**
     * date is inserted as ready-made text, so the caller chooses its format.
     */
    public static String getFileSchLockTips(String date) {
        return ResManager.loadKDString("失效日期需晚于档案的锁定或冻结日期{0}。", "AttFileKDString_3", PROJECT, date);
    }

    public static String getHaveManyPositionErrTips(String positionName) {
        return ResManager.loadKDString("岗位“{0}”存在多条任职经历，请指定行政组织。", "AttFileKDString_4", PROJECT, positionName);
    }

    /**
     * Argument order matters: the org name fills {0} and the position name fills {1}.
     */
    public static String getInTheAdminOrgSameHaveManyPositionErrTips(String adminOrgName, String positionName) {
        return ResManager.loadKDString("行政组织“{0}”下岗位“{1}”存在多条任职经历。", "AttFileKDString_5", PROJECT,
                adminOrgName, positionName);
    }

    public static String getNoPositionErrTips(String positionName) {
        return ResManager.loadKDString("岗位“{0}”不存在任职经历。", "AttFileKDString_6", PROJECT, positionName);
    }

    public static String getInTheAdminOrgAndPositionHaveNoPositionErrTips(String adminOrgName, String positionName) {
        return ResManager.loadKDString("行政组织“{0}”下岗位“{1}”不存在任职经历。", "AttFileKDString_7", PROJECT,
                adminOrgName, positionName);
    }

    /**
     * Both days are passed as display text; the first fills {0} and the second fills {1}.
     */
    public static String getShiftPeriodOverlapTips(String dayBeforeStart, String startDay) {
        return ResManager.loadKDString("{0}的班次与{1}的班次时段重叠。", "AttFileKDString_8", PROJECT,
                dayBeforeStart, startDay);
    }

    public static String getNonAttFileAuth() {
        return ResManager.loadKDString("无该考勤档案的权限。", "AttFileKDString_9", PROJECT);
    }

    /**
     * fileNumbers is a single string, so several file numbers must be joined before they are
     * passed in.
     */
    public static String fileRollbackOnly(String fileNumbers) {
        return ResManager.loadKDString("考勤档案{0}的变更仅做了回滚。", "AttFileKDString_10", PROJECT, fileNumbers);
    }
}
