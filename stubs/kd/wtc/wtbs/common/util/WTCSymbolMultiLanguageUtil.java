// Stand-in for the attendance base library's localized punctuation (kd.wtc.wtbs); the stand-in speaks Chinese only.
package kd.wtc.wtbs.common.util;

public final class WTCSymbolMultiLanguageUtil {
    private WTCSymbolMultiLanguageUtil() {
    }

    public static String getOpenQuotaSymbol() {
        return "\u201c";
    }

    public static String getCloseQuotaSymbol() {
        return "\u201d";
    }

    public static String getCaesuraSymbol() {
        return "\u3001";
    }
}
