/*
 * Holds one theme read from JSON: ids, a list of ThemeGroup entries and the style objects for
 * banner, background, replay icon, items, title and try button. It also has two static helpers
 * that turn raw size and color values from the config into pixels and color ints.
 */
package com.welnolix.perfectme.bean.theme;

import android.graphics.Color;

import com.welnolix.perfectme.bean.theme.style.BackgroundStyle;
import com.welnolix.perfectme.bean.theme.style.BannerStyle;
import com.welnolix.perfectme.bean.theme.style.ItemStyle;
import com.welnolix.perfectme.bean.theme.style.ReplayStyle;
import com.welnolix.perfectme.bean.theme.style.TitleStyle;
import com.welnolix.perfectme.bean.theme.style.TryStyle;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import app.util7.DensityUtil;

public class ThemeConfig {
    public String id;
    public String condition;
    public String dir;

    public List<ThemeGroup> themeGroups;

    public BannerStyle banner;
    public BackgroundStyle background;
    public ReplayStyle replayIcon;
    public ItemStyle itemStyle;
    public TitleStyle title;
    public TryStyle tryBtn;

    /**
     * Zero and negative sizes pass through unchanged, so -2 stays -2 and -0.5 truncates to 0.
     * Positive sizes are treated as dp, so 48 becomes DensityUtil.dpToPx(48).
     */
    @JsonIgnore
    public static int getRealSizeInPx(float size) {
        if (size <= 0)
            return (int) size;
        else
            return DensityUtil.dpToPx(size);
    }

    @JsonIgnore
    public static int getUsedColor(String color) {
        // Any parsing exception, such as an unknown color name or a null string, gives
        // Color.TRANSPARENT instead of escaping to the caller; "#FF0000" parses to opaque red.
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return Color.TRANSPARENT;
        }
    }
}
