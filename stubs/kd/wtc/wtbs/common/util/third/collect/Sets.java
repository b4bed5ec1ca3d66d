// Stand-in for the attendance base library's set factories (kd.wtc.wtbs); only the members the plug-ins call.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.Collections;
import java.util.HashSet;

public final class Sets {
    private Sets() {
    }

    @SafeVarargs
    public static <E> HashSet<E> newHashSet(E... elements) {
        HashSet<E> set = new HashSet<>(Maps.capacity(elements == null ? 0 : elements.length));
        if (elements != null) {
            Collections.addAll(set, elements);
        }
        return set;
    }

    public static <E> HashSet<E> newHashSetWithExpectedSize(int expectedSize) {
        return new HashSet<>(Maps.capacity(expectedSize));
    }
}
