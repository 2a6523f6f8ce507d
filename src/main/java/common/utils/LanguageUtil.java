package common.utils;

import java.util.Locale;

/**
 * Reads the current default locale, which the app sets to its chosen language at start.
 */
public class LanguageUtil {
    /**
     * Chinese without a Taiwan, Hong Kong or Macao region and without the traditional script.
     */
    public static boolean isSimpleChineseLanuage() {
        Locale locale = Locale.getDefault();
        return "zh".equals(locale.getLanguage()) && !isTraditional(locale);
    }

    public static boolean isTraditionalChineseLanuage() {
        Locale locale = Locale.getDefault();
        return "zh".equals(locale.getLanguage()) && isTraditional(locale);
    }

    private static boolean isTraditional(Locale locale) {
        String country = locale.getCountry();
        return "TW".equals(country) || "HK".equals(country) || "MO".equals(country)
                || "Hant".equals(locale.getScript());
    }
}
