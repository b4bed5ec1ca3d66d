// Stand-in for the platform's resource manager: returns the given text (one language); with
// arguments, fills {0}-style placeholders, or else formats the text with them as String.format
// does; without, placeholders stay.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceKey, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        if (!text.contains("{0}")) {
            return String.format(text, args);
        }
        String out = text;
        for (int i = 0; i < args.length; i++) {
            out = out.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return out;
    }
}
