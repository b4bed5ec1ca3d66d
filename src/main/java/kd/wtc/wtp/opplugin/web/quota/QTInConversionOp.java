/*
 * Save operation for quota transfer-in configuration. It requests the conversion fields plus the
 * begintime, endtime and seq of each qtinconverentry row, then registers QTInConversionValidator
 * after the validators of the base class.
 */
package kd.wtc.wtp.opplugin.web.quota;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.constants.quota.QTInConversionConstants;
import kd.wtc.wtp.opplugin.web.quota.validator.QTInConversionValidator;

/**
 * @Description :额度转入配置保存操作插件
 */
public class QTInConversionOp extends HRDataBaseOp implements QTInConversionConstants {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("convermethod");
        fieldKeys.add("convertype");
        fieldKeys.add("converfator");
        // Row-level keys are built by WTCStringUtils.joinOnDot from the entry key and the field
        // key, instead of being written as dotted literals.
        fieldKeys.add(WTCStringUtils.joinOnDot("qtinconverentry", "begintime"));
        fieldKeys.add(WTCStringUtils.joinOnDot("qtinconverentry", "endtime"));
        fieldKeys.add(WTCStringUtils.joinOnDot("qtinconverentry", "seq"));
        fieldKeys.add("proportion");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs addValidatorsEventArgs) {
        // Called first so the base validators are kept and QTInConversionValidator is added after
        // them.
        super.onAddValidators(addValidatorsEventArgs);
        //额度转入配置校验器
        addValidatorsEventArgs.addValidator(new QTInConversionValidator());
    }
}
