// Stand-in for the attendance base library's preset exception-attribute ids (kd.wtc.wtbs); only the members the plug-ins call.
package kd.wtc.wtbs.common.predata.wtbd;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class PreDataExAttribute {
    // Ids of the preset exception attributes.
    public static final Set<Long> EX_ID_SET = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(1010L, 1020L, 1030L, 1040L, 1050L)));

    private PreDataExAttribute() {
    }
}
