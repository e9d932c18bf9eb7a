/*
 * Item style from theme JSON: a bgColor string, phSize and phSrc, and an itemSize.
 */
package com.welnolix.perfectme.bean.theme.style;

import com.welnolix.perfectme.bean.theme.ThemeItemSize;

public class ItemStyle {
    public ThemeItemSize phSize;

    public String bgColor;
    public String phSrc;
    public ThemeItemSize itemSize;
}
