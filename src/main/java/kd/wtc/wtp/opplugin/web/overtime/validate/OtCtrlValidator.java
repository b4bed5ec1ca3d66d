/*
 * Filing-control validator; its validate override runs no checks, not even the parent's.
 */
package kd.wtc.wtp.opplugin.web.overtime.validate;

import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 申报控制校验器
 *
 */
public class OtCtrlValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
    }

}
