// Stand-in for the HR base platform's row utilities.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDynamicObjectUtils {
    /** Copies the source's values into the target, but its id. */
    public static void copy(DynamicObject source, DynamicObject target) {
        source.copy().getValues().forEach((k, v) -> {
            if (!"id".equals(k)) {
                target.set(k, v);
            }
        });
    }
}
