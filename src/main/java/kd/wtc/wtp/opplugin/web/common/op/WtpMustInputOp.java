/*
 * Builds a localized must-input error message for HR data operations. onAddValidators loads a
 * message template with one {0} placeholder, and getErrorMsg fills that placeholder with the
 * display names of the requested properties. The template is set only in onAddValidators, so that
 * method must run before getErrorMsg is called.
 */
package kd.wtc.wtp.opplugin.web.common.op;

import java.text.MessageFormat;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.proxy.Joiner;

public abstract class WtpMustInputOp extends HRDataBaseOp {
    /**
     * 必填描述标识
     */
    private static final char MARK = '\u201d';
    /**
     * 必填描述分隔符
     */
    private static final char SIGN = '\u3001';

    /**
     * 异常提示信息
     */
    private String errorMsg = "";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        // The template is loaded with an empty argument array, so the {0} placeholder is left for
        // getErrorMsg to fill.
        errorMsg = ResManager.loadKDString("请按要求填写{0}。",
                "WtpMustInputOp_01",
                "wtc-wtp-opplugin",
                new Object[0]);
    }

    /**
     * 返回异常信息
     *
     * @param dy       单据
     * @param propKeys 属性标识集合
     * @return 异常信息
     */
    protected String getErrorMsg(final DynamicObject dy, final List<String> propKeys) {
        // Keys are looked up in the entity's own type. A key with no matching property, or whose
        // display name is empty in the current locale, is skipped without error.
        DataEntityPropertyCollection dataEntityPropertyColl = dy.getDataEntityType().getProperties();
        List<String> propNames = Lists.newArrayListWithCapacity(propKeys.size());
        for (String propKey : propKeys) {
            IDataEntityProperty property = dataEntityPropertyColl.get(propKey);
            if (property != null) {
                String displayName = property.getDisplayName().getLocaleValue();
                if (HRStringUtils.isNotEmpty(displayName)) {
                    // Each name gets MARK on both sides, and the names are later joined with SIGN.
                    // For example, keys a, missing and b with names A and B give MARK A MARK SIGN
                    // MARK B MARK at {0}.
                    propNames.add(MARK + displayName + MARK);
                }
            }
        }
        String msg = "";
        // When no name is left, the template is not formatted and callers get an empty message.
        if (WTCCollections.isNotEmpty(propNames)) {
            String joinedNames = Joiner.on(SIGN).join(propNames);
            msg = MessageFormat.format(errorMsg, joinedNames);
        }
        return msg;
    }
}
