package app.gl.base;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.mask.MaskRenderer;

import filter.blur.GaussianBlur;

/**
 * Softens the nasolabial folds: the quad from the nose wings to the mouth corners is blurred
 * (radius grows with the face size given by setRegionSize) and blended back through the
 * nasolabial_mask.png mask. setCoords, setMaskRenderer and setRenderContext come first.
 */
public class NasolabialFilter {
    private MaskRenderer maskRenderer;
    private RenderContext renderContext;
    private final GaussianBlur blurFilter = new GaussianBlur();
    private final BlendRenderer blendFilter = new BlendRenderer();
    private float regionWidth;
    private float regionHeight;

    public void setCoords(float[] vertexCoords, float[] textureCoords) {
        blurFilter.setCoords(vertexCoords, textureCoords);
    }

    public void setMaskRenderer(MaskRenderer maskRenderer) {
        this.maskRenderer = maskRenderer;
    }

    public void setRenderContext(RenderContext renderContext) {
        this.renderContext = renderContext;
    }

    /** The face box size in clip units (0..2). */
    public void setRegionSize(float regionWidth, float regionHeight) {
        this.regionWidth = regionWidth;
        this.regionHeight = regionHeight;
    }

    public Texture process(Texture source, int width, int height, float strength) {
        float radius = 2.0f + 4.0f * Math.max(regionWidth, regionHeight);
        Texture blurred = blurPass(source, width, height, radius);
        Texture mask = maskRenderer.createMask("nasolabial_mask.png", width, height);
        Texture output = renderContext.obtainCompact(width, height);
        renderContext.bindTarget(output);
        blendFilter.blend(source.getId(), blurred.getId(), mask.getId(), strength, false);
        renderContext.unbind();
        renderContext.recycle(blurred);
        renderContext.recycle(mask);
        return output;
    }

    private Texture blurPass(Texture source, int width, int height, float radius) {
        Texture intermediate = renderContext.obtainCompact(width, height);
        Texture output = renderContext.obtainCompact(width, height);
        renderContext.bindTarget(intermediate);
        blurFilter.drawBlur(source.getId(), 0.0f, radius / height);
        renderContext.unbind();
        renderContext.bindTarget(output);
        blurFilter.drawBlur(intermediate.getId(), radius / width, 0.0f);
        renderContext.unbind();
        renderContext.recycle(intermediate);
        return output;
    }

    public void release() {
        blurFilter.releaseProgram();
        blendFilter.release();
    }
}
