/*
 * Shifts the color temperature of one image with a shader, mapping the slider onto a signed
 * temperature uniform. processFrame renders into a context target at the filter's input size and
 * returns the input retained on any exception.
 */
package imagefilter;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.mask.BaseShaderFilter;

public class TemperatureFilter extends BaseShaderFilter
{
    public TemperatureFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}", GlUtil.readShaderFromRaw(2131820602));
    }

    public void renderPass(int texture, float intensity, float tint) {

        useProgram();
        bindTexture("inputImageTexture", texture, 0);

        // The slider is centered on 0.5 and mapped to -0.3..0.3; e.g. 1.0 gives (0.5 * 0.3) * 2 =
        // 0.3.
        setUniform("temperature", "1f", ((intensity - 0.5f) * 0.3f) * 2);
        // The tint argument is not read; the uniform is always sent as 0.
        setUniform("tint", "1f", 0.0f);

        super.draw();
    }

    public Texture processFrame(Texture texture, float intensity, RenderContext context) {
        try {
            Texture outputTexture = context.obtainCompact(inputWidth, inputHeight);
            context.bindTarget(outputTexture);
            // A tint of 0 is passed, which renderPass does not use anyway.
            renderPass(texture.getId(), intensity, 0);
            context.unbind();
            return outputTexture;
        } catch (Exception e) {
            return texture.retain();
        }
    }
}
