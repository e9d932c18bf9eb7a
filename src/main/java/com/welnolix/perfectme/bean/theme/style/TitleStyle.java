/*
 * Title style from theme JSON. When those fields are absent, iconSize defaults to a -2 by -2
 * ThemeItemSize and numberInIcon defaults to true.
 */
package com.welnolix.perfectme.bean.theme.style;

import com.welnolix.perfectme.bean.theme.ThemeItemSize;

public class TitleStyle {
    public int textSize;
    public String color;
    public String icon;
    public ThemeItemSize iconSize = new ThemeItemSize();

    public int iconStartMargin;
    public String numberColor;
    public int numberTextSize;
    public boolean numberInIcon = true;
}
