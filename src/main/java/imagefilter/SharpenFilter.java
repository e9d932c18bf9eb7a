/*
 * Sharpens an image by combining it with a blurred copy under a sharpness uniform. On first use, a
 * GaussianBlurFilter renders the blurred copy into an offscreen FrameBuffer at two thirds of the
 * input size. Its texture id is cached in textureId for later passes until setBlurTexture rebuilds
 * it. processFrame draws the result into a context target and returns the input retained on
 * exception.
 */
package imagefilter;

import android.opengl.GLES20;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.FrameBuffer;
import app.gl6.GlUtil;
import app.mask.BaseShaderFilter;

public class SharpenFilter extends BaseShaderFilter
{
    private GaussianBlurFilter blurFilter;
    /**
     * -1 marks that no blur texture has been built yet.
     */
    private int textureId = -1;

    public SharpenFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}", GlUtil.readShaderFromRaw(2131820598));
    }

    @Override
    public void release() {
        super.release();
        if (blurFilter != null) {
            blurFilter.release();
        }
        GlUtil.deleteTexture(textureId);
        if (resource != null)
        {
            resource.release();
        }
    }

    public void renderPass(int texture, float sharpen) {

        if (textureId == -1) {
            textureId = createBlurTexture(texture);
            // Restores the full-size viewport after the reduced-size blur pass.
            GLES20.glViewport(0, 0, inputWidth, inputHeight);
        }
        useProgram();
        bindTexture("inputImageTexture", texture, 0);
        bindTexture("inputImageTexture2", textureId, 1);

        // The slider is centered on 0.5 and mapped to -3..3; e.g. 0.75 gives (0.25 * 3) * 2 = 1.5.
        setUniform("sharpness", "1f", ((sharpen - 0.5f) * 3) * 2);
        super.draw();
    }

    /**
     * Divides the input size by 1.5 and truncates, so 1000x750 becomes 666x500. If any step
     * throws, the exception is swallowed and the source id is returned, which then becomes the
     * cached blur texture.
     */
    public int createBlurTexture(int texture)
    {
        try {
            if (resource == null)
            {
                resource = new FrameBuffer();
            }
            blurFilter = new GaussianBlurFilter();
            int width = (int) (inputWidth / 1.5);
            int height = (int) (inputHeight / 1.5);
            resource.bind(width, height);
            GLES20.glViewport(0, 0, width, height);
            blurFilter.renderPass(texture, 0.3f, width, height);
            resource.unbind();
            texture = resource.getTextureId();

        } catch (Exception e) {

        }
        return texture;
    }

    public Texture processFrame(Texture texture, float intensity, RenderContext context) {
        try {
            if (textureId == -1) {
                textureId = createBlurTexture(texture.getId());
                // Resets the viewport to the full input size before drawing into the output
                // target.
                GLES20.glViewport(0, 0, inputWidth, inputHeight);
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
