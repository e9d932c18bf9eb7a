/*
 * Turns a ratio string into one float: two parts divide, a single part is taken as the ratio
 * itself, and every other shape falls back to 1.
 */
package com.welnolix.perfectme.util;

import android.text.TextUtils;

public class RatioUtil {

    /** "w:h" (e.g. "16:9") as w / h; a missing or malformed ratio gives 1. */
    public static float parseRatio(String ratio) {
        if (TextUtils.isEmpty(ratio)) {
            return 1f;
        }
        String[] parts = ratio.split(":");
        try {
            // "16:9" gives about 1.78 and "1.5" gives 1.5; "0:9", "1:2:3" and "a:b" all reach the
            // final return 1.
            if (parts.length == 2) {
                float w = Float.parseFloat(parts[0].trim());
                float h = Float.parseFloat(parts[1].trim());
                if (w > 0 && h > 0) {
                    return w / h;
                }
            } else if (parts.length == 1) {
                float r = Float.parseFloat(parts[0].trim());
                if (r > 0) {
                    return r;
                }
            }
        } catch (NumberFormatException ignored) {
        }
        return 1f;
    }
}
