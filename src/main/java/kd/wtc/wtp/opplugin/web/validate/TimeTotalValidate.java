package kd.wtc.wtp.opplugin.web.validate;

import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 时间汇总校验器：只做平台基础校验
 */
public class TimeTotalValidate extends HRDataBaseValidator {
}
