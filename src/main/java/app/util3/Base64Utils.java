package app.util3;

import android.util.Base64;

public abstract class Base64Utils {
    public static String encode(byte[] data) {
        // Flags are android.util.Base64 bit sets: 0 is DEFAULT, 10 is NO_WRAP|URL_SAFE, 11 adds
        // NO_PADDING.
        return data == null ? null : Base64.encodeToString(data, 0);
    }

    public static byte[] decodeUrlSafe(String data) {
        return data == null ? null : Base64.decode(data, 11);
    }

    public static String encodeUrlSafe(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, 10);
    }

    public static String encodeUrlSafeNoPadding(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, 11);
    }
}
