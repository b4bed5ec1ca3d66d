package kd.wtc.wtp.constants.quota;

/**
 * 额度转入配置字段标识
 */
public interface QTInConversionConstants {
    /** 转换方式 */
    String CONVERMETHOD = "convermethod";
    /** 转换类型 */
    String CONVERTYPE = "convertype";
    /** 转换因子 */
    String CONVERFATOR = "converfator";
    /** 转换比例 */
    String PROPORTION = "proportion";
    /** 转入时段分录 */
    String QTINCONVERENTRY = "qtinconverentry";
    /** 开始时间 */
    String BEGINTIME = "begintime";
    /** 结束时间 */
    String ENDTIME = "endtime";
    /** 分录序号 */
    String SEQ = "seq";
}
