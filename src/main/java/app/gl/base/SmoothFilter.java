package app.gl.base;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.mask.MaskRenderer;

import filter.blur.GaussianBlur;

/**
 * Smooths the skin: the face quad is blurred (radius grows with the face scale) and blended back
 * through face_mask_3.png, the smooth-blend mask AcneFilter uses. setPoints, setMaskRenderer and
 * setRenderContext come first.
 */
public class SmoothFilter {
    private MaskRenderer maskRenderer;
    private RenderContext renderContext;
    private final GaussianBlur blurFilter = new GaussianBlur();
    private final BlendRenderer blendFilter = new BlendRenderer();

    public void setPoints(float[] vertexCoords, float[] textureCoords) {
        blurFilter.setCoords(vertexCoords, textureCoords);
    }

    public void setMaskRenderer(MaskRenderer maskRenderer) {
        this.maskRenderer = maskRenderer;
    }

    public void setRenderContext(RenderContext renderContext) {
        this.renderContext = renderContext;
    }

    public Texture process(Texture source, int width, int height, float faceScale, float strength) {
        float radius = 2.0f + 4.0f * faceScale;
        Texture blurred = blurPass(source, width, height, radius);
        Texture mask = maskRenderer.createMask("face_mask_3.png", width, height);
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
