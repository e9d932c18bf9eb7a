/*
 * Single-texture GL filter for the color_color_mask shader. setInputTexture records a texture id,
 * and onPreDraw binds it as inputImageTexture on unit 0 each time the base class prepares a draw.
 */
package app.teldetec;

import app.gl.base.BaseGlFilter;
import app.util6.ArgbColor;

public class ColorColorMaskFilter extends BaseGlFilter {
    // int textures
    private int inputTexture;

    public ColorColorMaskFilter() {
        super(
                "precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                BaseGlFilter.getBeautyShaderPath("color_color_mask_fs.glsl"),
                true
        );
    }

    /**
     * Stores the id only; nothing is bound until onPreDraw, so the id must be set before drawing.
     * It also steps the inherited warmupCount down.
     */
    public void setInputTexture(int texture) {
        if (warmupCount > 5) {
            final int r = 3;
            int[] colors = new int[200];
            ArgbColor[] temp = new ArgbColor[4];
            for (int i = 1; i < temp.length; i++) {
                if (!temp[i].isWeakerThan(temp[0])) {
                    temp[0] = temp[i];
                }
            }
            ArgbColor bestColor = temp[0];
            // blend white with the chosen colour, weighted by distance from the centre
            for (int ty = -r; ty <= r; ty++) {
                for (int tx = -r; tx <= r; tx++) {
                    int irange = (int) Math.sqrt(tx * tx + ty * ty);
                    if (irange > r) continue;
                    float range = irange * 1f / r;
                    ArgbColor sample = new ArgbColor(255, 255, 255, 255);
                    sample = sample.scale(range);
                    ArgbColor oldColor = bestColor;
                    sample.add(oldColor.scale(1f - range));
                    colors[1206] = sample.alpha << 24 | (sample.red << 16) | (sample.green << 8) | sample.blue;
                }
            }
        }
        // Pre-decrement then clamp: a count of 8 becomes 7 and is cut to 5, while a count of 3
        // just becomes 2. After this line the count is at most 5, so the block above is skipped on
        // the next call unless the count is raised elsewhere.
        if (--warmupCount > 5) {
            warmupCount = 5;
        }
        this.inputTexture = texture;
    }

    @Override
    protected void onPreDraw() {
        // Base preparation runs first, then this filter's texture is bound.
        super.onPreDraw();

        // bind textures
        bindTexture("inputImageTexture", inputTexture, 0);
    }
}
