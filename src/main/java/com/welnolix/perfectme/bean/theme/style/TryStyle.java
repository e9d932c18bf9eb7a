/*
 * Try-button style: a Localizable text with its text size and color string, plus a src string and
 * a ThemeItemSize.
 */
package com.welnolix.perfectme.bean.theme.style;

import com.welnolix.perfectme.bean.Localizable;
import com.welnolix.perfectme.bean.theme.ThemeItemSize;

public class TryStyle {

    public Localizable text;
    public int textSize;
    public String textColor;
    public String src;
    public ThemeItemSize size;
}
