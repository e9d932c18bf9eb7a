/*
 * Width and height pair read from theme JSON. When convertToLocal converts it, values of zero or
 * less pass through unchanged and positive values are scaled from dp to pixels.
 */
package com.welnolix.perfectme.bean.theme;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class ThemeItemSize {
    /**
     * Both sides default to -2 when the JSON omits them or the no-argument constructor is used.
     */
    public float w = -2;
    public float h = -2;

    /**
     * Returns a new instance and leaves this one unchanged; for w=-2 and h=40 the result is w=-2
     * and h=DensityUtil.dpToPx(40).
     */
    @JsonIgnore
    public ThemeItemSize convertToLocal() {
        ThemeItemSize localRealSize = new ThemeItemSize();
        localRealSize.w = ThemeConfig.getRealSizeInPx(w);
        localRealSize.h = ThemeConfig.getRealSizeInPx(h);
        return localRealSize;
    }


    public ThemeItemSize() {

    }

    public ThemeItemSize(float w, float h) {
        this.w = w;
        this.h = h;
    }
}
