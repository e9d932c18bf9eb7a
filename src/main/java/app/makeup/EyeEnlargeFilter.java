/*
 * Composites two overlay textures, A and then B, onto a frame. setLandmarks divides landmark
 * points by the image size and copies the contour. On render, a lazily built BodyShapeMask
 * supplies an anchor, a radius, a mask texture and bounds for each pass, and these configure one
 * shared IrisRenderer. Pass A draws from the input into a pooled texture. Pass B draws from that
 * result into the returned texture. Each pass uses intensity × opacity × its own strength. This
 * filter owns textures A and B, the renderer and the mask object, and frees them in release().
 */
package app.makeup;

import app.gl4.Texture;
import app.makeup2.BlendShaders;
import app.shape.BodyShapeMask;

public class EyeEnlargeFilter extends BaseFilter {
    public int blendMode;
    /**
     * render treats null, an empty array or a zero first value as "nothing to draw".
     */
    public float[] contourPoints;
    public float[] normalizedPoints;
    public float strengthA;
    public float strengthB;
    /**
     * Reused buffer that carries the frame width and height into the BodyShapeMask constructor.
     */
    private float[] sizeBuffer = new float[2];
    private boolean mirrored;
    private Texture textureA;
    private Texture textureB;
    private IrisRenderer irisRenderer;
    private BodyShapeMask faceWarper;

    public EyeEnlargeFilter(boolean mirrored) {
        this.mirrored = mirrored;
    }

    private void releaseTextureA() {
        Texture tex = textureA;
        if (tex != null) {
            tex.release();
            textureA = null;
        }
    }

    private void releaseTextureB() {
        Texture tex = textureB;
        if (tex != null) {
            tex.release();
            textureB = null;
        }
    }

    @Override
    public void release() {
        super.release();
        releaseTextureA();
        releaseTextureB();
        IrisRenderer irisRenderer = this.irisRenderer;
        if (irisRenderer != null) {
            irisRenderer.release();
            this.irisRenderer = null;
        }
        BodyShapeMask bodyShapeMask = faceWarper;
        if (bodyShapeMask != null) {
            bodyShapeMask.release();
            faceWarper = null;
        }
    }

    @Override
    public Texture render(Texture texture) {
        // The input is retained before it is returned, so the caller gets its own reference on
        // both the early path and the drawing path.
        if (contourPoints == null || contourPoints.length == 0 || contourPoints[0] == 0.0f) {
            return texture.retain();
        }
        int width = texture.getWidth();
        int height = texture.getHeight();
        Texture source = texture.retain();
        sizeBuffer[0] = texture.getWidth();
        sizeBuffer[1] = texture.getHeight();
        // Built once per set of landmarks. setLandmarks releases it, so the next render rebuilds
        // it from the new points.
        if (faceWarper == null) {
            faceWarper = new BodyShapeMask(normalizedPoints, contourPoints, sizeBuffer, mirrored);
        }
        if (irisRenderer == null) {
            irisRenderer = new IrisRenderer();
        }
        irisRenderer.blendMode = blendMode;
        // First pass: texture A
        float[] anchor = faceWarper.getAnchorA();
        float radius = faceWarper.getRadiusA();
        IrisRenderer irisRenderer = this.irisRenderer;
        irisRenderer.sourceTexture = textureA;
        irisRenderer.maskTexture = faceWarper.getMaskA();
        irisRenderer = this.irisRenderer;
        irisRenderer.maskRect = faceWarper.getBoundsA();
        irisRenderer = this.irisRenderer;
        irisRenderer.irisPosition = anchor;
        irisRenderer.flipVertical = mirrored;
        // pointE and pointF are axis vectors of length radius. For example, a radius of 0.05 gives
        // (0.05, 0) and (0, 0.05).
        irisRenderer.pointE = new float[]{radius, 0.0f};
        irisRenderer = this.irisRenderer;
        irisRenderer.pointF = new float[]{0.0f, radius};
        // Example: intensity 0.8, opacity 1.0 and strengthA 0.5 give an overlay opacity of 0.4.
        irisRenderer.opacity = (intensity * this.opacity) * strengthA;
        Texture firstPass = renderContext.obtainCompact(width, height);
        renderContext.bindTarget(firstPass);
        this.irisRenderer.render(source, width, height);
        renderContext.unbind();
        // Drops the extra reference taken on the input, which the first pass no longer needs.
        source.release();
        // Second pass: texture B on top of the first result
        anchor = faceWarper.getAnchorB();
        radius = faceWarper.getRadiusB();
        irisRenderer = this.irisRenderer;
        irisRenderer.sourceTexture = textureB;
        irisRenderer.maskTexture = faceWarper.getMaskB();
        irisRenderer = this.irisRenderer;
        irisRenderer.maskRect = faceWarper.getBoundsB();
        irisRenderer = this.irisRenderer;
        irisRenderer.irisPosition = anchor;
        irisRenderer.flipVertical = mirrored;
        irisRenderer.pointE = new float[]{radius, 0.0f};
        irisRenderer = this.irisRenderer;
        irisRenderer.pointF = new float[]{0.0f, radius};
        irisRenderer.opacity = (intensity * this.opacity) * strengthB;
        Texture result = renderContext.obtainCompact(width, height);
        renderContext.bindTarget(result);
        // Pass B reads the output of pass A, so B is layered over A. The intermediate texture is
        // released once it has been consumed.
        this.irisRenderer.render(firstPass, width, height);
        renderContext.unbind();
        firstPass.release();
        return result;
    }

    public void setBlendModeName(String name) {
        blendMode = BlendShaders.parseBlendMode(name);
    }

    public void setLandmarks(float[] points, float[] contour, int width, int height) {
        // Even indices are divided by width and odd indices by height. For example, (360, 640) in
        // a 720×1280 frame becomes (0.5, 0.5). The input needs an even length.
        normalizedPoints = new float[points.length];
        for (int i = 0; i < points.length; i += 2) {
            normalizedPoints[i] = points[i] / ((float) width);
            int next = i + 1;
            normalizedPoints[next] = points[next] / ((float) height);
        }
        if (contour == null) {
            contourPoints = null;
        } else {
            int src = 0;
            // The contour is copied pair by pair into 80 floats, so it must hold at most 80
            // values. With fewer values, the unused slots stay zero.
            contourPoints = new float[80];
            int dst = 0;
            while (src < contour.length) {
                int next = dst + 1;
                contourPoints[dst] = contour[src];
                dst = next + 1;
                contourPoints[next] = contour[src + 1];
                src += 2;
            }
        }
        // Discards the mask built from the old landmarks so that render rebuilds it.
        if (faceWarper != null) {
            faceWarper.release();
            faceWarper = null;
        }
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    /**
     * Takes ownership of the texture and releases any texture set before it.
     */
    public void setTextureA(Texture texture) {
        releaseTextureA();
        textureA = texture;
    }

    public void setTextureB(Texture texture) {
        releaseTextureB();
        textureB = texture;
    }
}
