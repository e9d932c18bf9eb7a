/*
 * Reports locale, device and OS facts for the current process. Language and country come from the
 * default Locale. The OS string is "Harmony" plus a version read from a system property when a
 * HarmonyOS class loads through a loader with no parent; otherwise it is "Android" plus the
 * release.
 */
package app.util7;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public abstract class SystemInfo {

    public static String getLocaleString() {
        return Locale.getDefault().toString();
    }

    public static String getLanguageCode() {
        Locale locale = Locale.getDefault();
        // zh_TW and zh_HK give plain "zh", while any other zh locale gives "zh-CN"; the legacy
        // Java code "in" is reported as "id".
        if (locale.getLanguage().equals("zh")) {
            if (locale.getCountry().equals("TW")) {
                return locale.getLanguage();
            } else if (locale.getCountry().equals("HK")) {
                return locale.getLanguage();
            }
            return locale.getLanguage() + "-CN";
        } else if (locale.getLanguage().equals("in")) {
            return "id";
        }
        return locale.getLanguage();
    }

    public static String getOsVersion() {
        if (isHarmonyOs()) {
            return "Harmony" + getHarmonyVersion();
        }
        return "Android" + Build.VERSION.RELEASE;
    }

    /**
     * Reads a system property through reflection. Returns defaultValue when the value is empty or
     * the lookup throws.
     */
    private static String getSystemProperty(String key, String defaultValue) {
        try {
            Class cls = Class.forName("android.os.SystemProperties");
            // get is static, so the Class passed as receiver is ignored; the property is read by
            // key from android.os.SystemProperties.
            String value = (String) cls.getDeclaredMethod("get", new Class[]{String.class}).invoke(cls, new Object[]{key});
            if (TextUtils.isEmpty(value)) {
                value = defaultValue;
            }
            return value;
        } catch (Throwable th) {
            th.printStackTrace();
            return defaultValue;
        }
    }

    public static String getCountryCode() {
        Locale locale = Locale.getDefault();
        return locale.getCountry();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getHarmonyVersion() {
        return getSystemProperty("hw_sc.build.platform.version", "");
    }

    public static boolean isHarmonyOs() {
        try {
            ClassLoader classLoader = Class.forName("ohos.aafwk.ability.Ability").getClassLoader();
            // Both conditions are needed: the class must load and its loader must have no parent.
            // Any lookup failure counts as not HarmonyOS.
            if (classLoader != null && classLoader.getParent() == null) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
