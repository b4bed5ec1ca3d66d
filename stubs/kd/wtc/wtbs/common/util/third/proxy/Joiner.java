// Stand-in for the attendance base library's string joiner (kd.wtc.wtbs); only the members the plug-ins call.
package kd.wtc.wtbs.common.util.third.proxy;

import java.util.Iterator;

public final class Joiner {
    private final String separator;

    private Joiner(String separator) {
        this.separator = separator;
    }

    public static Joiner on(char separator) {
        return new Joiner(String.valueOf(separator));
    }

    public String join(Iterable<?> parts) {
        StringBuilder sb = new StringBuilder();
        Iterator<?> it = parts.iterator();
        while (it.hasNext()) {
            Object part = it.next();
            if (part == null) {
                throw new NullPointerException("null part in Joiner.join");
            }
            sb.append(part);
            if (it.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }
}
