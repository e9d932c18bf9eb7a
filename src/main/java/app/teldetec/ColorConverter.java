package app.teldetec;

/**
 * Colour-space helpers with static methods only; the class is abstract so it is never
 * instantiated.
 */
public abstract class ColorConverter {
    /**
     * 将RGB颜色值转换为HSL颜色值
     *
     * @param color int color
     */
    public static float[] rgbToHsl(int color) {
        // Returns {h, s, l}, each in 0..1; only the low 24 bits of color are read, so alpha is
        // ignored.
        float hsl[] = new float[3];
        float r = ((color >> 16) & 0xff) / 255f;
        float g = ((color >> 8) & 0xff) / 255f;
        float b = (color & 0xff) / 255f;
        //求出rgb最大值
        float max = Math.max(r, Math.max(g, b));
        //求出rgb最小值
        float min = Math.min(r, Math.min(g, b));
        //计算L
        hsl[2] = (max + min) / 2;
        float d;//最大值与最小值的差值，用于计算S
        if (max == min) {
            //若max==min，说明r==g==b,即灰度
            hsl[1] = 0; //饱和度为0
            hsl[0] = 0; //H可以为任何值
        } else {
            // Here max differs from min, so d is positive and the d == 0 guards below never fire.
            d = max - min;
            //若l<0.5 则S = d / (max + min)
            //若l>=0.5 则S = d / (2.0 - max - min)
            hsl[1] = hsl[2] < 0.5 ? d / (max + min) : d / (2f - max - min);
            if (max == r) {
                //若max==r，则H在 洋红色与黄色之间
                hsl[0] = (g - b) / (d == 0 ? 1 : d);
            } else if (max == g) {
                //若max==g，则H在 蓝绿色与黄色之间
                hsl[0] = 2f + (b - r) / (d == 0 ? 1 : d);
            } else {
                //若max==b，则H在 洋红色与蓝绿色之间
                hsl[0] = 4f + (r - g) / (d == 0 ? 1 : d);
            }
            // Hue is computed in sixths; for example pure blue gives 4/6 ≈ 0.667.
            hsl[0] = hsl[0] / 6;
            // Red with b > g yields a negative sixth; wrapping by +1 keeps hue in 0..1.
            if (hsl[0] < 0) hsl[0] = hsl[0] + 1;
        }
        return hsl;
    }
}
