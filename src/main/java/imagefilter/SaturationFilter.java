/*
 * Changes the saturation of one image with a shader, doubling the slider value into the saturation
 * uniform. processFrame renders into a context target at the filter's input size and returns the
 * input retained if anything throws.
 */
package imagefilter;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.mask.BaseShaderFilter;

public class SaturationFilter extends BaseShaderFilter {
    public SaturationFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}", GlUtil.readShaderFromRaw(2131820595));
    }

    public void renderPass(int textureId, float saturation) {
        useProgram();
        bindTexture("inputImageTexture", textureId, 0);

        // 0..1 becomes 0..2, so the midpoint 0.5 leaves saturation at 1.0.
        setUniform("saturation", "1f", saturation * 2f);
        super.draw();
    }

    public Texture processFrame(Texture texture, float intensity, RenderContext context) {
        try {
            // The target size comes from inputWidth and inputHeight rather than from the incoming
            // texture.
            Texture outputTexture = context.obtainCompact(this.inputWidth, this.inputHeight);
            context.bindTarget(outputTexture);
            renderPass(texture.getId(), intensity);
            context.unbind();
            return outputTexture;
        } catch (Exception e) {
            return texture.retain();
        }
    }
}
