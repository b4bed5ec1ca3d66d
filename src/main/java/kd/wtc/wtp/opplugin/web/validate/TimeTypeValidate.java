package kd.wtc.wtp.opplugin.web.validate;

import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 时间类型校验器：只做平台基础校验
 */
public class TimeTypeValidate extends HRDataBaseValidator {
}
