/*
 * Keeps a keyed cache of brush-painted face masks and adds one stroke per render call. Each call
 * takes the cached mask for the key and has FaceTrackMaskFilter draw the new segment on top of it.
 * The result is then stored back in MaskFrameCache. setFrameBufferPool and setSize or resize must
 * be called before render.
 */
package mask;

import android.graphics.PointF;
import android.util.Size;

import mesh.FaceMesh;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.util6.GeometryUtils;

public class FaceTrackMaskRenderer {

    private final MaskFrameCache frameCache = new MaskFrameCache();

    private final FaceTrackMaskFilter faceMaskFilter = new FaceTrackMaskFilter();

    private final FaceMesh faceData = new FaceMesh();

    private RenderContext frameBufferPool;

    private int width;
    private int height;

    private void clearCache() {
        frameCache.clearAll();
    }

    public void render(int tIndex, int nodeIdentifyId, int identifyId, float[] points, PointF lastPoint, PointF normalizedTouchPoint, float diameter, boolean isTranslate) {
        // Nothing is drawn without landmarks, with identifyId -1, or without a pool. A zero-length
        // move, such as a tap where both points match, is also skipped.
        if (points == null || identifyId == -1 || frameBufferPool == null) {
            return;
        }

        float moveDistance = GeometryUtils.distance(lastPoint, normalizedTouchPoint);
        if (moveDistance <= 0) {
            return;
        }

        Size srcSize = new Size(width, height);

        faceData.setPoints(points, srcSize);

        faceMaskFilter.setFaceData(faceData);
        faceMaskFilter.setFrameBufferPool(frameBufferPool);

        Texture sourceTexture = frameCache.getFrame(tIndex, nodeIdentifyId, identifyId);
        faceMaskFilter.setMaskTexture(sourceTexture);

        Texture targetTexture = faceMaskFilter.renderMask(lastPoint, normalizedTouchPoint, diameter, srcSize, isTranslate);

        // getFrame retained the source, so that reference is dropped once the new mask has been
        // drawn.
        if (sourceTexture != null) {
            sourceTexture.release();
        }

        frameCache.putFrame(tIndex, nodeIdentifyId, identifyId, targetTexture);
        // putFrame takes its own reference, so the local one is released, leaving the cache as the
        // only holder.
        targetTexture.release();
    }

    /**
     * -1 for any argument acts as a wildcard, as MaskFrameCache.evict defines.
     */
    public void releaseCache(int faceIndex, int maskIndex, int combineTextureId) {
        frameCache.evict(faceIndex, maskIndex, combineTextureId);
    }

    /**
     * Returns a retained texture, or null if none is cached; the caller must release it.
     */
    public Texture getCachedFrame(int tIndex, int nodeIdentifyId, int identifyId) {
        return frameCache.getFrame(tIndex, nodeIdentifyId, identifyId);
    }

    public void resize(int width, int height) {
        // Changing the size drops every cached mask.
        if (width != this.width || height != this.height) {
            clearCache();
        }
        setSize(width, height);
    }

    public void setFrameBufferPool(RenderContext frameBufferPool) {
        this.frameBufferPool = frameBufferPool;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
