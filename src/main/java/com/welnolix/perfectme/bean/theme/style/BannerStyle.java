/*
 * Banner style whose size defaults to width -1 and height -2 when the JSON omits it.
 */
package com.welnolix.perfectme.bean.theme.style;

import com.welnolix.perfectme.bean.theme.ThemeItemSize;

public class BannerStyle {
    public ThemeItemSize size = new ThemeItemSize(-1, -2);
    public String src;
}
