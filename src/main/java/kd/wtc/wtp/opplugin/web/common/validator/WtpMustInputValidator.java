/*
 * Gives must-input validators a shared abstract base whose validate override performs no checks.
 */
package kd.wtc.wtp.opplugin.web.common.validator;

import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public abstract class WtpMustInputValidator extends HRDataBaseValidator {
    /**
     * 校验
     *
     */
    @Override
    public void validate() {
    }
}
