// Stand-in for the attendance base library's list factories (kd.wtc.wtbs); only the members the plug-ins call.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.ArrayList;
import java.util.Collections;

public final class Lists {
    private Lists() {
    }

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<>();
    }

    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... elements) {
        ArrayList<E> list = new ArrayList<>(elements == null ? 0 : elements.length);
        if (elements != null) {
            Collections.addAll(list, elements);
        }
        return list;
    }

    public static <E> ArrayList<E> newArrayListWithExpectedSize(int expectedSize) {
        return new ArrayList<>(Math.max(expectedSize, 0));
    }

    public static <E> ArrayList<E> newArrayListWithCapacity(int initialCapacity) {
        return new ArrayList<>(Math.max(initialCapacity, 0));
    }
}
