package app.device2;

import java.util.Locale;

/**
 * Maps the device locale to the app's language ids: 1 en, 2 simplified Chinese, 3 Hong Kong
 * Chinese, 4 de, 5 pt, 6 es, 7 ko, 8 Taiwan Chinese, 9 fr, 10 ru, 11 it, 12 ja. Any other
 * language gives 1.
 */
public class LanguageUtil {

    public static int getLanguageId() {
        Locale locale = Locale.getDefault();
        switch (locale.getLanguage()) {
            case "zh":
                String country = locale.getCountry();
                // Macau shares the Hong Kong id, and the country is checked before the script, so
                // zh-Hant-HK gives 3.
                if ("HK".equals(country) || "MO".equals(country)) {
                    return 3;
                }
                // The script is empty unless the locale names one, and zh-Hant with no country
                // still gives 8.
                if ("TW".equals(country) || "Hant".equals(locale.getScript())) {
                    return 8;
                }
                return 2;
            case "de":
                return 4;
            case "pt":
                return 5;
            case "es":
                return 6;
            case "ko":
                return 7;
            case "fr":
                return 9;
            case "ru":
                return 10;
            case "it":
                return 11;
            case "ja":
                return 12;
            default:
                return 1;
        }
    }

    public static boolean isEnglishLocale() {
        // Only the language is compared, so en-GB and en-US both count.
        return "en".equals(Locale.getDefault().getLanguage());
    }

    public static boolean isChineseLocale() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }
}
