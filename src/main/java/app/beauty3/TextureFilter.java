/*
 * Lays a skin texture image over the source at a given intensity. It then blends that overlay back
 * onto the source through a face mask image at full strength. The IntensityFilter used here is the
 * imported gpu.filter type, which shadows the one in this package.
 */
package app.beauty3;

import app.gl.base.BaseGlFilter;
import app.gl.base.BlendRenderer;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.mask.MaskRenderer;

import gpu.filter.IntensityFilter;

public class TextureFilter {
    private RenderContext renderContext;
    private final IntensityFilter smoothFilter;
    private BlendRenderer blurFilter;
    private MaskRenderer imageLoader;

    public TextureFilter() {
        IntensityFilter filter = new IntensityFilter();
        this.smoothFilter = filter;
        // Starts at 0; applySkinSmooth sets the real intensity before each draw.
        filter.setIntensity(0.0f);
        this.blurFilter = new BlendRenderer();
    }

    public void release() {
        this.smoothFilter.releaseProgram();
        BlendRenderer blur = this.blurFilter;
        if (blur != null) {
            blur.release();
            this.blurFilter = null;
        }
    }

    /**
     * base and detail serve as the width and height for both mask images and every render target.
     * Both intermediate textures are recycled before returning, and the caller owns the output.
     */
    public Texture applySkinSmooth(Texture source, int base, int detail, float smooth) {
        Texture skinTexture = this.imageLoader.createMask("skin_texture2.png", base, detail);
        Texture skinTarget = this.renderContext.obtainCompact(base, detail);
        this.renderContext.bindTarget(skinTarget);
        this.smoothFilter.setIntensity(smooth);
        this.smoothFilter.drawWithTextures(source.getId(), skinTexture.getId());
        this.renderContext.unbind();
        this.renderContext.recycle(skinTexture);
        Texture maskTexture = this.imageLoader.createMask("face_mask_7.png", base, detail);
        Texture output = this.renderContext.obtainCompact(base, detail);
        this.renderContext.bindTarget(output);
        BlendRenderer blur = this.blurFilter;
        blur.blend(source.getId(), skinTarget.getId(), maskTexture.getId(), 1.0f, false);
        this.renderContext.unbind();
        this.renderContext.recycle(skinTarget);
        this.renderContext.recycle(maskTexture);
        return output;
    }

    public void setImageLoader(MaskRenderer imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setRenderContext(RenderContext renderContext) {
        this.renderContext = renderContext;
    }

    public void setMatrices(float[] vertexCoords, float[] textureCoords) {
        this.smoothFilter.setCoords(vertexCoords, textureCoords);
    }
}
