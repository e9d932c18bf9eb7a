/*
 * Blends an image with a small blurred copy of itself under an intensity uniform. On first use, a
 * BilateralFilter pass renders the source into an offscreen FrameBuffer at one fifth of the input
 * size. The resulting texture id is cached in textureId and reused by later passes until
 * setBlurTexture rebuilds it. processFrame then draws the blend into a target texture taken from
 * the context.
 */
package imagefilter;

import android.opengl.GLES20;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.FrameBuffer;
import app.gl6.GlUtil;
import app.mask.BaseShaderFilter;

public class BloomFilter extends BaseShaderFilter
{
    private BilateralFilter bilateralFilter;
    /**
     * -1 means no blur texture has been built yet; renderPass and processFrame both build it
     * lazily on first use.
     */
    private int textureId = -1;

    public BloomFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}", GlUtil.readShaderFromRaw(2131820600));
    }

    /**
     * Binds the shared frame buffer at a fifth of the input size, so 1000x800 becomes 200x160, and
     * draws the bilateral pass into it. It leaves the viewport at that reduced size.
     */
    private int createBlurTexture(int texture) {
        if (resource == null){
            resource = new FrameBuffer();
        }
        bilateralFilter = new BilateralFilter();
        int width = inputWidth / 5;
        int height = inputHeight / 5;
        resource.bind(width, height);
        GLES20.glViewport(0, 0, width, height);
        bilateralFilter.renderPass(texture);
        resource.unbind();

        return resource.getTextureId();
    }

    @Override
    public void release() {
        super.release();
        if (bilateralFilter != null) {
            bilateralFilter.release();
        }
        if (resource != null)
        {
            resource.release();
            GlUtil.deleteTexture(textureId);

        }
    }
    public void renderPass(int texture, float bloom) {

        if (textureId == -1) {
            textureId = createBlurTexture(texture);
        }

        useProgram();
        bindTexture("inputImageTexture", texture, 0);
        bindTexture("inputImageTexture2", textureId, 1);

        // The slider is centered on 0.5 and mapped to -0.6..0.6; e.g. 1.0 gives (0.5 * 1.5) * 2 *
        // 0.4 = 0.6.
        setUniform("intensity", "1f", ((bloom - 0.5f) * 1.5f) * 2 * 0.4f);
        super.draw();
    }

    public Texture processFrame(Texture texture, float intensity, RenderContext context) {
        try {
            if (textureId == -1) {
                textureId = createBlurTexture(texture.getId());
                // Restores the full-size viewport after the reduced-size blur pass, so the blend
                // covers the whole output target.
                GLES20.glViewport(0, 0, this.inputWidth, this.inputHeight);
            }
            Texture outputTexture = context.obtainCompact(this.inputWidth, this.inputHeight);
            context.bindTarget(outputTexture);
            renderPass(texture.getId(), intensity);
            context.unbind();
            return outputTexture;
        } catch (Exception e) {
            return texture.retain();
        }
    }

    /**
     * Rebuilds the blur from the given texture every time it is called, replacing any cached id.
     */
    public void setBlurTexture(int blurTextureId)
    {
        textureId = createBlurTexture(blurTextureId);
    }
}
