/*
 * Two-pass channel blur, horizontal then vertical as added. Each setter forwards the same values
 * to both passes so they stay in agreement. The values come from the first four effect parameters.
 */
package image.effect;

import app.kernel.KernelRenderer;

public class RgbBlurFilter extends KernelRenderer {
    private ChannelBlurHorizontalFilter horizontalBlur = new ChannelBlurHorizontalFilter();
    private ChannelBlurVerticalFilter verticalBlur = new ChannelBlurVerticalFilter();

    public RgbBlurFilter() {
        addFilter(horizontalBlur);
        addFilter(verticalBlur);
    }

    public void setIntensity(float r, float g, float b) {
        horizontalBlur.setIntensity(r, g, b);
        verticalBlur.setIntensity(r, g, b);
    }

    public void setMode(float mode) {
        horizontalBlur.setMode(mode);
        verticalBlur.setMode(mode);
    }
}
