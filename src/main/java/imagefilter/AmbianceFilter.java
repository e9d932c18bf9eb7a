/*
 * Adjusts "ambiance" on one image with a fragment shader loaded from a raw resource, turning a
 * 0..1 slider value into a signed uniform. processFrame takes a target texture from the context at
 * the filter's input size, binds it, draws, and unbinds it. If any step throws, it returns the
 * input texture with retain() called on it instead.
 */
package imagefilter;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.mask.BaseShaderFilter;

public class AmbianceFilter extends BaseShaderFilter
{
    public AmbianceFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}", GlUtil.readShaderFromRaw(2131820586));
    }

    public void renderPass(int textureId, float ambiance) {
        useProgram();
        bindTexture("inputImageTexture", textureId, 0);
        // The slider is centered on 0.5 and mapped to -0.2..0.2; e.g. 0.75 gives (0.25 * 0.2) * 2
        // = 0.1, and 0.5 gives 0.
        setUniform("ambiance", "1f", ((ambiance - 0.5f) * 0.2f) * 2);
        super.draw();
    }

    public Texture processFrame(Texture texture, float intensity, RenderContext context) {
        try {
            // The output size comes from the base class's inputWidth and inputHeight, not from the
            // incoming texture's own size.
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
