/*
 * Holds a constant that caps how many quota statistics employee self-service shows by default.
 */
package kd.wtc.wtp.common.constants;

/**
 * 定额统计方案常量
 */
public class QTSchemeConstants {

    /**
     * 员工自助定额统计默认显示的最大条数
     */
    public static final int WTSS_QT_MAX_SHOW_SIZE = 4;

    private QTSchemeConstants() {
    }
}
