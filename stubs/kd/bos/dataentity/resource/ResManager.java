// Stand-in for the platform's resource manager: returns the given text (one language); with
// arguments, fills {0}-style placeholders, or else each %s in turn; without, placeholders stay.
package kd.bos.dataentity.resource;

import java.util.regex.Matcher;

public class ResManager {
    public static String loadKDString(String text, String resourceKey, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        String out = text;
        boolean indexed = text.contains("{0}");
        for (int i = 0; i < args.length; i++) {
            String arg = String.valueOf(args[i]);
            out = indexed ? out.replace("{" + i + "}", arg) : out.replaceFirst("%s", Matcher.quoteReplacement(arg));
        }
        return out;
    }
}
