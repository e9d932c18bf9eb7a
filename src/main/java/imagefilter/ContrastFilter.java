/*
 * Changes the contrast of one image with a shader, passing the slider value shifted by 0.5 as the
 * contrast uniform. processFrame draws into a context-supplied target sized to the filter's input.
 * If any step throws, it returns the input texture retained instead.
 */
package imagefilter;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.mask.BaseShaderFilter;

public class ContrastFilter extends BaseShaderFilter
{
    public ContrastFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}", GlUtil.readShaderFromRaw(2131820588));
    }

    public void renderPass(int texture, float contrast) {

        useProgram();

        bindTexture("inputImageTexture", texture, 0);

        // 0..1 becomes 0.5..1.5, so the slider's midpoint 0.5 gives a contrast of 1.0.
        setUniform("contrast", "1f", contrast + 0.5f);

        super.draw();
    }

    public Texture processFrame(Texture texture, float intensity, RenderContext context) {
        try {
            // The target size comes from inputWidth and inputHeight, not from the incoming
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
