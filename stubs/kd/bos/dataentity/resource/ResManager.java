// Stand-in for the platform's resource manager: returns the given text (one language); with
// arguments, fills {0}-style or %s placeholders; without, placeholders stay.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceKey, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        if (!text.contains("{0}") && text.contains("%s")) {
            try {
                return String.format(text, args);
            } catch (java.util.IllegalFormatException e) {
                // a text with a bare "%" among its characters: fill each %s in turn
                String out = text;
                for (Object arg : args) {
                    out = out.replaceFirst("%s", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
                }
                return out;
            }
        }
        String out = text;
        for (int i = 0; i < args.length; i++) {
            out = out.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return out;
    }
}
