/*
 * Runs a FilterPipeline over an input and mixes its output back with the original in three ways.
 * It can mix through a cached mask image, through a caller-supplied texture id, or by merging a
 * mask image with two preset inputs before the pipeline combines them. setRenderContext must come
 * before any render call because it also gives the pipeline its target. setFirstInput and
 * setSecondInput must come before applyDualLayer. Every method returns a texture from the render
 * context that the caller owns.
 */
package app.beauty3;

import app.filter.FilterPipeline;
import app.gl.base.BlendRenderer;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.mask.MaskRenderer;
import app.util2.DeviceTier;

import mask.BeautyMaskMergeFilter;

public class MatteFilter {

    private FilterPipeline compositor;
    private BlendRenderer maskFilter;
    private BeautyMaskMergeFilter colorFilter;
    private MaskRenderer imageLoader;
    private RenderContext renderContext;
    private int textureIdA;
    private int textureIdB;
    private Texture firstInput;
    private Texture secondInput;

    private boolean invertFlag;

    public MatteFilter() {
        compositor = new FilterPipeline();
        maskFilter = new BlendRenderer();
        colorFilter = new BeautyMaskMergeFilter();
        // Set once at construction: true on devices that DeviceTier does not report as premium.
        // applyAlphaBlend later passes it to the pipeline as its high-quality flag.
        invertFlag = !DeviceTier.isPremium();
        textureIdA = -1;
        textureIdB = -1;
    }

    public Texture applyMaskedBlend(Texture input, int width, int height, float alpha, float blurAmount) {
        // Quality is forced off here regardless of device tier, while applyAlphaBlend sets it from
        // invertFlag. The flag stays on the pipeline until the next call sets it.
        compositor.setHighQuality(false);
        Texture renderResult = compositor.renderLowQuality(input, width, height, alpha, blurAmount);
        Texture maskTexture = imageLoader.createMaskCached("setf.png", width, height);
        Texture output = renderContext.obtainCompact(width, height);
        renderContext.bindTarget(output);
        maskFilter.blend(input.getId(), renderResult.getId(), maskTexture.getId(), 1.0f, 1);
        renderContext.unbind();
        renderContext.recycle(maskTexture);
        renderContext.recycle(renderResult);
        return output;
    }

    public Texture applyAlphaBlend(Texture input, int low, int width, int height, float alpha, float blurAmount) {
        compositor.setHighQuality(invertFlag);
        Texture renderResult = compositor.renderLowQuality(input, width, height, alpha, blurAmount);
        Texture output = renderContext.obtainCompact(width, height);
        renderContext.bindTarget(output);
        // The low argument is used directly as the mask texture id, so it must name a texture that
        // stays valid until this draw finishes.
        maskFilter.blend(input.getId(), renderResult.getId(), low, 1.0f, false);
        renderContext.unbind();
        renderContext.recycle(renderResult);
        return output;
    }

    public Texture applyDualLayer(Texture input, int width,int  height, float alpha1, float alpha2, float lowAlpha1, float lowAlpha2) {
        Texture mask$encrypted = imageLoader.createMask("setf.png", width, height);

        Texture average = renderContext.obtainCompact(width, height);
        renderContext.bindTarget(average);


        // The same mask is merged with firstInput into average, then with secondInput into blend1.
        // Both are released after the pipeline has combined them with the input.
        colorFilter.renderMerge(mask$encrypted.getId(), firstInput.getId(), alpha1, lowAlpha1, false, 1, 0);
        renderContext.unbind();

        Texture blend1 = renderContext.obtainCompact(width, height);
        renderContext.bindTarget(blend1);
        colorFilter.renderMerge(mask$encrypted.getId(), secondInput.getId(), alpha2, lowAlpha2, false, 1, 0);
        renderContext.unbind();
        mask$encrypted.release();
        Texture blend2 = compositor.renderLowQualityMasked(input, width, height, average, blend1);
        average.release();
        blend1.release();
        return blend2;
    }

    public void release() {
        if (this.maskFilter != null) {
            this.maskFilter.release();
            this.maskFilter = null;
        }
        if (this.colorFilter != null) {
            this.colorFilter.release();
            this.colorFilter = null;
        }
        if (this.compositor != null) {
            this.compositor.releaseFilters();
            this.compositor = null;
        }
        if (this.textureIdA != -1) {
            GlUtil.deleteTexture(this.textureIdA);
            this.textureIdA = -1;
        }
        if (this.textureIdB != -1) {
            GlUtil.deleteTexture(this.textureIdB);
            this.textureIdB = -1;
        }
    }

    public void resetCache() {
        compositor.destroyFilters();
    }

    public void setImageLoader(MaskRenderer imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setRenderContext(RenderContext renderContext) {
        this.renderContext = renderContext;
        // Forwarded to the pipeline so both render into the same context.
        compositor.setRenderTarget(renderContext);
    }

    public void setSecondInput(Texture secondInput) {
        this.secondInput = secondInput;
    }

    public void setFirstInput(Texture firstInput) {
        this.firstInput = firstInput;
    }

    public void setMatrices(float[] vertexCoords, float[] textureCoords) {
        compositor.updateVertices(vertexCoords, textureCoords);
    }
}
