/*
 * Runs a blur pass whose vertex and fragment shaders both come from raw resources. It converts a
 * pixel radius into per-texel offsets and draws into the currently bound target.
 */
package imagefilter;

import app.gl6.GlUtil;
import app.mask.BaseShaderFilter;

public class DirectionalBlurFilter extends BaseShaderFilter
{
    public DirectionalBlurFilter() {
        super(GlUtil.readShaderFromRaw(2131820593), GlUtil.readShaderFromRaw(2131820592));
    }

    public int renderPass(int textureId, float radius) {
        return renderBlur(textureId, radius, this.inputWidth, this.inputHeight);
    }

    public int renderBlur(int textureId, float radius, int width, int height) {
        useProgram();
        bindTexture("inputImageTexture", textureId, 0);
        // Offsets are in texture-coordinate units; e.g. a radius of 0.5 across 1000 pixels gives
        // 0.0005.
        setUniform("texelWidthOffset", "1f", radius / ((float) width));
        setUniform("texelHeightOffset", "1f", radius / ((float) height));
        super.draw();
        // Returns the input id unchanged; the blurred pixels end up in whichever target was bound.
        return textureId;
    }
}
