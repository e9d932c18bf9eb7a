/*
 * Thin wrappers over android.util.Base64 that return null for null input. The URL-safe variants
 * use - and _ in place of + and / and insert no line breaks; among the encoders, only
 * encodeUrlSafeNoPadding drops the trailing = padding.
 */
package app.util3;

import android.util.Base64;

public abstract class Base64Utils {
    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.DEFAULT);
    }

    public static byte[] decodeUrlSafe(String data) {
        return data == null ? null : Base64.decode(data, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
    }

    public static String encodeUrlSafe(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP | Base64.URL_SAFE);
    }

    public static String encodeUrlSafeNoPadding(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
    }
}
