/*
 * Replay icon style: a margins array, an int pos, a ThemeItemSize and a src string.
 */
package com.welnolix.perfectme.bean.theme.style;

import com.welnolix.perfectme.bean.theme.ThemeItemSize;

public class ReplayStyle {
    public float[] margins;
    public int pos;
    public ThemeItemSize size;

    public String src;
}
