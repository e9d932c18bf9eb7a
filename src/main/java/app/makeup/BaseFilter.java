package app.makeup;

import android.graphics.PointF;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.util6.GeometryUtils;

/**
 * Base for makeup passes. Float fields start at 0, so apply returns its input until opacity and
 * intensity are both set.
 */
public abstract class BaseFilter {
    protected final String shaderDir = "shader/makeup/";
    public float opacity;
    public float intensity;
    public float featureScale = 1f;
    public Runnable beforeDrawAction = null;
    public Runnable afterDrawAction = null;
    public Runnable updater = null;
    public RenderContext renderContext;

    /**
     * 统一三角形的绕序：方向不为 -1 的三角形交换第一个和第三个索引。
     */
    public static void prepareBuffers(FloatBuffer pointPairs, IntBuffer oriIndexes) {
        // Reads indices as triples from the backing array, so the buffer must be array-backed and
        // its length a multiple of three. Swaps are made in that array in place.
        oriIndexes.position(0);
        int[] indices = oriIndexes.array();
        oriIndexes.position(0);
        for (int i = 0; i < indices.length; i += 3) {
            PointF p0 = getPoint(pointPairs, indices[i]);
            PointF p1 = getPoint(pointPairs, indices[i + 1]);
            PointF p2 = getPoint(pointPairs, indices[i + 2]);
            if (GeometryUtils.orientation(p0, p1, p2) != -1) {
                int tmp = indices[i + 2];
                indices[i + 2] = indices[i];
                indices[i] = tmp;
            }
        }
    }

    private static PointF getPoint(FloatBuffer pointPairs, int pi) {
        // Points are interleaved x,y. Absolute gets ignore the buffer's position.
        return new PointF(pointPairs.get(pi * 2), pointPairs.get(pi * 2 + 1));
    }

    public void runBeforeDraw() {
        if (beforeDrawAction != null) {
            beforeDrawAction.run();
        }
    }

    public void release() {
        if (afterDrawAction != null) {
            afterDrawAction.run();
        }
    }

    public Texture apply(Texture in, RenderContext target  ) {
        final float testScale = intensity * opacity * featureScale;
        // A product near zero skips the effect: renderContext is left unchanged and updater does
        // not run. For example, intensity 0.8, opacity 1 and featureScale 0 return the input.
        if (GeometryUtils.nearlyEqual(testScale, 0f)) {
            return in.retain();
        }
        this.renderContext = target;
        refresh();
        return render(in);
    }

    public void refresh() {
        if (updater != null) {
            updater.run();
        }
    }

    public abstract Texture render(Texture in);

    public void setIntensity(float intensity) {
        opacity = intensity;
    }
}
