/*
 * Tells whether an exception attribute belongs to category B by loading it by id and reading its
 * category field.
 */
package kd.wtc.wtp.business.ex;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 异常配置服务
 */
public class ExConfigService {

    private static final String CATEGORY_B = "B";

    private ExConfigService() {
    }

    /**
     * 异常属性是否属于B类
     *
     * @param exAttributeId 异常属性ID
     * @return 属于B类时为true
     */
    public static boolean isCategoryB(long exAttributeId) {
        // A new helper is created on every call; a missing record yields false rather than an
        // error.
        DynamicObject exAttribute = (DynamicObject) new HRBaseServiceHelper("wtbd_exattribute").loadSingle(exAttributeId);
        return exAttribute != null && CATEGORY_B.equals(exAttribute.getString("category"));
    }
}
