package B8;

import java.lang.reflect.Method;

/**
 * Reads Android system properties (android.os.SystemProperties, reached by reflection).
 */
public abstract class SystemProps {

    /**
     * Returns def when the property is unset or can't be read.
     */
    public static String get(String key, String def) {
        try {
            Method method = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            String value = (String) method.invoke(null, key, def);
            // An empty value counts as unset, so callers get def instead of an empty string.
            return value == null || value.isEmpty() ? def : value;
        } catch (Exception e) {
            return def;
        }
    }
}
