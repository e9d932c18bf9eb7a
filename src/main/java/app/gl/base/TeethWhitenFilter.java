package app.gl.base;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.mask.MaskRenderer;
import app.tone.NoiseFilter;

import filter.blur.GaussianBlur;

/**
 * Whitens the teeth: an exposure pass over a blurred copy of the mouth quad, blended back through
 * the teeth_mask.png mask. setCoords, setMaskRenderer and setRenderContext come before process.
 */
public class TeethWhitenFilter {
    private MaskRenderer maskRenderer;
    private RenderContext renderContext;
    private final GaussianBlur blurFilter = new GaussianBlur();
    private final NoiseFilter exposureFilter = new NoiseFilter();
    private final BlendRenderer blendFilter = new BlendRenderer();

    public TeethWhitenFilter() {
        exposureFilter.setIntensity(1.0f);
    }

    /** True when the mouth is open: the inner lips (points 96-103) span more than 2% of the face height. */
    public boolean canApply(float[] faceRect, float[] points) {
        if (points == null || points.length < 208) return false;
        float top = -Float.MAX_VALUE, bottom = Float.MAX_VALUE, faceTop = -Float.MAX_VALUE, faceBottom = Float.MAX_VALUE;
        for (int i = 96; i <= 103; i++) {
            top = Math.max(top, points[i * 2 + 1]);
            bottom = Math.min(bottom, points[i * 2 + 1]);
        }
        for (int i = 0; i < 106; i++) {
            faceTop = Math.max(faceTop, points[i * 2 + 1]);
            faceBottom = Math.min(faceBottom, points[i * 2 + 1]);
        }
        return top - bottom > (faceTop - faceBottom) * 0.02f;
    }

    public void setCoords(float[] vertexCoords, float[] textureCoords) {
        blurFilter.setCoords(vertexCoords, textureCoords);
    }

    public void setMaskRenderer(MaskRenderer maskRenderer) {
        this.maskRenderer = maskRenderer;
    }

    public void setRenderContext(RenderContext renderContext) {
        this.renderContext = renderContext;
    }

    /** The view size; process takes the frame size per call, so nothing here depends on it. */
    public void setSize(int width, int height) {
    }

    public Texture process(Texture source, int width, int height, float strength) {
        Texture blurred = renderContext.obtainCompact(width, height);
        renderContext.bindTarget(blurred);
        blurFilter.drawBlur(source.getId(), 1.0f / width, 1.0f / height);
        renderContext.unbind();

        Texture white = renderContext.obtainCompact(width, height);
        renderContext.bindTarget(white);
        exposureFilter.drawWithTextures(source.getId(), blurred.getId(), GlUtil.quadVertexBuffer, GlUtil.quadTextureBuffer);
        renderContext.unbind();
        renderContext.recycle(blurred);

        Texture mask = maskRenderer.createMask("teeth_mask.png", width, height);
        Texture output = renderContext.obtainCompact(width, height);
        renderContext.bindTarget(output);
        blendFilter.blend(source.getId(), white.getId(), mask.getId(), strength, false);
        renderContext.unbind();
        renderContext.recycle(white);
        renderContext.recycle(mask);
        return output;
    }

    public void release() {
        exposureFilter.release();
        blurFilter.releaseProgram();
        blendFilter.release();
    }
}
