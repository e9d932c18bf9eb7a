/*
 * Brightens an image through a mask. It blurs the source in two separable passes and feeds source
 * and blur to the exposure filter. It then blends that result back over the source where the mask
 * image allows, scaled by strength. setImageLoader and setRenderContext must be called before
 * apply. Intermediates go back to the render context, and the caller owns the result.
 */
package app.beauty3;

import app.gl.base.BlendRenderer;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.mask.MaskRenderer;
import app.tone.NoiseFilter;

import filter.blur.GaussianBlur;

public class LipsBrightenFilter {
    private MaskRenderer imageLoader;
    private RenderContext renderContext;
    private final BlendRenderer glowFilter;
    private final GaussianBlur blurFilter;
    private final NoiseFilter exposureFilter;

    /**
     * Runs the vertical pass first, then the horizontal one. Each step is radius divided by the
     * size in that direction, so radius 2 at 720 wide gives a horizontal step of about 0.00278 in
     * texture units.
     */
    private Texture blurPass(Texture source, int width, int height, float radius) {
        Texture intermediate = this.renderContext.obtainCompact(width, height);
        Texture output = this.renderContext.obtainCompact(width, height);

        this.renderContext.bindTarget(intermediate);
        this.blurFilter.drawBlur(source.getId(), 0.0f, radius / height);
        this.renderContext.unbind();

        this.renderContext.bindTarget(output);
        this.blurFilter.drawBlur(intermediate.getId(), radius / width, 0.0f);
        this.renderContext.unbind();

        this.renderContext.recycle(intermediate);
        return output;
    }

    public LipsBrightenFilter() {
        GaussianBlur blur = new GaussianBlur();
        this.blurFilter = blur;
        NoiseFilter exposure = new NoiseFilter();
        this.exposureFilter = exposure;
        this.glowFilter = new BlendRenderer();
        // Fixed at 1 here and never changed in this class.
        exposure.setIntensity(1.0f);
    }

    public void release() {
        this.exposureFilter.release();
        this.blurFilter.releaseProgram();
        this.glowFilter.release();
    }

    public Texture apply(Texture source, int width, int height, float strength) {
        Texture rgbf = imageLoader.createMask("enbf.png", width, height);
        Texture blurred = blurPass(source, width, height, 2.0f);

        Texture exposure = renderContext.obtainCompact(width, height);
        renderContext.bindTarget(exposure);
        exposureFilter.drawWithTextures(source.getId(), blurred.getId(), GlUtil.quadVertexBuffer, GlUtil.quadTextureBuffer);
        renderContext.unbind();
        // Recycled as soon as the exposure pass is done, since the blend needs only the source and
        // the exposure output.
        renderContext.recycle(blurred);

        Texture output = renderContext.obtainCompact(width, height);
        renderContext.bindTarget(output);
        glowFilter.blend(source.getId(), exposure.getId(), rgbf.getId(), strength, 3);
        renderContext.unbind();
        renderContext.recycle(exposure);
        renderContext.recycle(rgbf);
        return output;
    }

    public void setImageLoader(MaskRenderer loader) {
        this.imageLoader = loader;
    }

    public void setRenderContext(RenderContext context) {
        this.renderContext = context;
    }

    public void setMatrices(float[] vertexCoords, float[] textureCoords) {
        this.blurFilter.setCoords(vertexCoords, textureCoords);
    }
}
