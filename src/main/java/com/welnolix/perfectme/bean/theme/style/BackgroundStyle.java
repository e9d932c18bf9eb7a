/*
 * Background style from theme JSON: a ThemeItemSize, a src string and a color string.
 */
package com.welnolix.perfectme.bean.theme.style;

import com.welnolix.perfectme.bean.theme.ThemeItemSize;

public class BackgroundStyle {
    public ThemeItemSize size;
    public String src;
    public String color;
}
