/*
 * Softens a face region and merges it back through a fixed mask image. The constructor uploads the
 * mask asset as a GL texture. applyMask runs the image processor on the region, draws the mask
 * through the EyeTransform into its own texture, and blends the source, processed and mask
 * textures with the given alpha. setRenderContext and setOutput must be called before applyMask,
 * and the caller owns the returned texture.
 */
package app.beauty3;

import android.graphics.Bitmap;
import android.graphics.RectF;

import app.face2.ImageProcessor;
import app.gl.base.EyeTransform;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.mask.ProtectFilter;

import com.prilaren.utils.EncryptShaderUtil;

public class FaceMaskFilter2 {

    private EyeTransform output;
    private final ProtectFilter blendFilter;
    private RenderContext renderContext;
    private final ImageProcessor maskFilter;
    private int maskTexture;

    /**
     * This uploads a GL texture, so a GL context must be current on this thread. If the asset
     * cannot be read, maskTexture keeps its default of 0.
     */
    public FaceMaskFilter2() {
        ImageProcessor processor = new ImageProcessor();
        this.maskFilter = processor;
        ProtectFilter blend = new ProtectFilter(true);
        this.blendFilter = blend;
        Bitmap mask = EncryptShaderUtil.instance.getImageFromAsset("video_shader/texture/face_mask_6.png");
        if (mask != null) {
            this.maskTexture = GlUtil.loadBitmapTexture(mask);
            mask.recycle();
        }
    }

    public void release() {
        this.maskFilter.release();
        this.blendFilter.release();
        app.gl6.GlUtil.deleteTexture(this.maskTexture);
        this.maskTexture = -1;
    }

    public Texture applyMask(Texture source, int width, int height, RectF region, float alpha) {
        // The render context is handed to the processor on every call, so a context swapped in
        // through setRenderContext is picked up on the next frame.
        this.maskFilter.setGlHelper(this.renderContext);
        this.maskFilter.setBlurAmount(6.0f);
        this.maskFilter.setRatioScale(0.3f);
        Texture processed = this.maskFilter.processImage(source, width, height, region);
        Texture maskOutput = this.renderContext.obtainCompact(width, height);
        this.renderContext.bindTarget(maskOutput);
        this.output.renderTexture(this.maskTexture, null);
        this.renderContext.unbind();
        Texture blended = this.renderContext.obtainCompact(width, height);
        this.renderContext.bindTarget(blended);
        this.blendFilter.drawWithParams(source.getId(), processed.getId(), maskOutput.getId(), alpha, true);
        this.renderContext.unbind();
        this.renderContext.recycle(processed);
        this.renderContext.recycle(maskOutput);
        return blended;
    }

    public void setOutput(EyeTransform output) {
        this.output = output;
    }

    public void setRenderContext(RenderContext renderContext) {
        this.renderContext = renderContext;
    }

    public void setMatrices(float[] vertexCoords, float[] textureCoords) {
        this.maskFilter.setTexelSizes(vertexCoords, textureCoords);
    }
}
