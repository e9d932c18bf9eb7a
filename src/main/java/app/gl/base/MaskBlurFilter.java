package app.gl.base;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.mask.MaskRenderer;

import filter.blur.GaussianBlur;

/**
 * Shared body of the face-region filters (SmoothFilter, EyebagFilter, NasolabialFilter): the region
 * quad is blurred in two passes and blended back over the source through a mask image.
 * The coords, setMaskRenderer and setRenderContext come first.
 */
abstract class MaskBlurFilter {
    private MaskRenderer maskRenderer;
    private RenderContext renderContext;
    final GaussianBlur blurFilter = new GaussianBlur();
    private final BlendRenderer blendFilter = new BlendRenderer();

    public void setMaskRenderer(MaskRenderer maskRenderer) {
        this.maskRenderer = maskRenderer;
    }

    public void setRenderContext(RenderContext renderContext) {
        this.renderContext = renderContext;
    }

    /** The view size; process takes the frame size per call, so nothing here depends on it. */
    public void setSize(int width, int height) {
    }

    Texture blurAndBlend(Texture source, int width, int height, float strength, float radius, String maskName) {
        Texture mask = maskRenderer.createMask(maskName, width, height);
        Texture output = blurAndBlend(source, width, height, strength, radius, mask);
        renderContext.recycle(mask);
        return output;
    }

    /** Same, through a mask texture the caller owns. */
    Texture blurAndBlend(Texture source, int width, int height, float strength, float radius, Texture mask) {
        Texture blurred = blurPass(source, width, height, radius);
        Texture output = renderContext.obtainCompact(width, height);
        renderContext.bindTarget(output);
        blendFilter.blend(source.getId(), blurred.getId(), mask.getId(), strength, false);
        renderContext.unbind();
        renderContext.recycle(blurred);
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
