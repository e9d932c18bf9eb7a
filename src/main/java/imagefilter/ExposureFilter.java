/*
 * Adjusts the exposure of one image with a shader, mapping the 0..1 slider onto a signed exposure
 * uniform. processFrame renders into a context target at the filter's input size. If anything
 * throws, it returns the input texture retained instead.
 */
package imagefilter;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.mask.BaseShaderFilter;

public class ExposureFilter extends BaseShaderFilter
{
    public ExposureFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}", GlUtil.readShaderFromRaw(2131820589));
    }

    public void renderPass(int texture, float exposure) {

        useProgram();
        bindTexture("inputImageTexture", texture, 0);

        // The slider is centered on 0.5 and mapped to -0.8..0.8; e.g. 0.25 gives (-0.25 * 0.8) * 2
        // = -0.4.
        setUniform("exposure", "1f", ((exposure - 0.5f) * 0.8f) * 2);
        // The gamma uniform is always sent as 0, whatever the slider value.
        setUniform("gamma", "1f", 0.0f);

        super.draw();
    }

    public Texture processFrame(Texture texture, float intensity, RenderContext context) {
        try {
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
