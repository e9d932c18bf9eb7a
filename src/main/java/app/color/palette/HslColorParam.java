/*
 * Converts three lists of color strings (primary, secondary, tertiary) into ARGB ints once, at
 * construction, with Color.parseColor. The getters return those stored arrays themselves, so a
 * caller's writes change this object.
 */
package app.color.palette;

import android.graphics.Color;

/**
 * 某个调色板单个色相的参数
 */
public class HslColorParam
{
    private int[] primaryColors;
    private int[] tertiaryColors;
    private int[] secondaryColors;

    /**
     * A string that parseColor can't read throws IllegalArgumentException. The three arrays may
     * differ in length.
     */
    public HslColorParam(String[] primaryColors, String[] secondaryColors, String[] tertiaryColors)
    {
        this.primaryColors = new int[primaryColors.length];
        for (int i=0; i<primaryColors.length; ++i) {
            this.primaryColors[i] = Color.parseColor(primaryColors[i]);
        }
        this.secondaryColors = new int[secondaryColors.length];
        for (int i=0; i<secondaryColors.length; ++i) {
            this.secondaryColors[i] = Color.parseColor(secondaryColors[i]);
        }
        this.tertiaryColors = new int[tertiaryColors.length];
        for (int i=0; i<tertiaryColors.length; ++i) {
            this.tertiaryColors[i] = Color.parseColor(tertiaryColors[i]);
        }
    }


    public int[] getPrimaryColors() {
        return primaryColors;
    }

    public int[] getTertiaryColors() {
        return tertiaryColors;
    }

    public int[] getSecondaryColors() {
        return secondaryColors;
    }

}
