// Stand-in for the HR base platform's object helpers (kd.hr.hbp.common.util); only the members the plug-ins call.
package kd.hr.hbp.common.util;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public final class HRObjectUtils {
    private HRObjectUtils() {
    }

    // Two rows are equal when their primary keys are (rows without a key only to themselves); anything else compares with Objects.equals.
    public static boolean equals(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            Object pkA = ((DynamicObject) a).getPkValue();
            Object pkB = ((DynamicObject) b).getPkValue();
            return pkA == null && pkB == null ? a == b : Objects.equals(pkA, pkB);
        }
        return Objects.equals(a, b);
    }
}
