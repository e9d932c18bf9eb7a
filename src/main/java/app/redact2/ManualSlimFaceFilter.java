/*
 * Applies user-drawn face-slimming strokes to video frames. buildMask turns one stroke into a warp
 * mask by stepping a brush from its start point toward its end point in dabs, each drawn on top of
 * the previous mask. Masks are cached per segment id and face index. applyEffect walks the
 * manual-slim segments active at currentTime; for each one, applyManualSlim rebuilds a missing
 * mask by replaying that segment's stored strokes, then warps the frame with the mask around the
 * current face landmarks. setMaskAt and clearAllMasks drop cached masks on the GL thread so the
 * next frame rebuilds them. ensureComponents must have run before buildMask or applyManualSlim,
 * since they use the mesh, the filters and pipeline.
 */
package app.redact2;

import android.graphics.PointF;
import android.util.Size;

import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.info.ManualSlimFaceInfo;
import com.welnolix.video.redact.segments.RedactSegmentWrapper;

import app.gl.ShowFilter2;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.util6.GeometryUtils;
import app.util6.GeometryUtils2;
import app.util6.Logger;

import mesh.FaceTrackMaskFilter;
import mesh.FaceMesh;
import mesh.FaceWarpFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import preview.BaseDrawer;

public class ManualSlimFaceFilter extends BaseLandmarkFilter {

    private boolean enabled;

    private FaceWarpFilter warpFilter;
    private FaceTrackMaskFilter brushFilter;
    private FaceMesh landmarkMesh;
    private RenderContext pipeline;
    private ShowFilter2 blender;

    private final List segmentList = new ArrayList(5);
    /**
     * Segment id to a map of face index to accumulated mask texture; a null entry means the mask
     * must be rebuilt.
     */
    private final Map maskCache = new HashMap();
    /**
     * Scratch buffers filled by copyRegion216 for the targeted face on each frame.
     */
    private final float[] landmarkBuffer = new float[212];
    private final float[] boundsBuffer = new float[4];
    private final RedactSegmentWrapper manualSegments = RedactSegmentPool.getInstance().getManualSlimFaceSegments();

    public ManualSlimFaceFilter(BaseDrawer drawer) {
        super(drawer);
    }

    private boolean buildMask(int segmentId, int faceIndex, ManualSlimFaceInfo.ManualInfo info,
                              PointF startPoint, PointF endPoint, float radius) {
        // A stroke without stored landmarks or face rectangle leaves the cache untouched and
        // reports false.
        if (info.landmark == null || info.faceRect == null) {
            return false;
        }

        Logger.logDebug("dev 2022/9/26",
                "buildMask: " + segmentId + ", " + faceIndex + ", " + startPoint + ", " + endPoint);

        float[] landmarks = info.landmark;
        float[] faceRect = info.faceRect;
        // The face rectangle is normalized to [-1, 1]; example: -0.4 and 0.4 give 0.3 and 0.7, so
        // 432 px of face width in a 1080 px view.
        float left = 0.5f + 0.5f * faceRect[0];
        float rightVal = 0.5f + 0.5f * faceRect[2];
        float faceWidth = rightVal * viewWidth - left * viewWidth;

        float distance = GeometryUtils2.distance(startPoint, endPoint);
        if (distance <= 0.0f) {
            return false;
        }
        Size viewSize = new Size(viewWidth, viewHeight);
        // The mesh uses the landmarks stored with the stroke, at view size, not the current
        // frame's.
        landmarkMesh.setPoints(landmarks, viewSize);

        brushFilter.setMesh(landmarkMesh);
        brushFilter.setFrameBuffer(pipeline);

        Map faceMap = (Map) maskCache.get(segmentId);
        Texture previousMask = null;

        if (faceMap != null) {
            previousMask = (Texture) faceMap.get(faceIndex);
        } else {
            faceMap = new HashMap();
            maskCache.put(segmentId, faceMap);
        }

        // The brush draws onto any mask already cached for this face, so strokes accumulate.
        brushFilter.setWarpTexture(previousMask);
        PointF currentStart = startPoint;
        PointF currentEnd = endPoint;
        Texture resultMask = null;

        // Strokes longer than the face width are clamped to it
        float totalDistance;
        if (distance > faceWidth) {
            currentEnd = GeometryUtils.lerpPoint(startPoint, endPoint, faceWidth / distance);
            // totalDistance is twice the length used, so the dabs below are spaced half a radius
            // apart.
            totalDistance = faceWidth * 2.0f;
        } else {
            totalDistance = distance * 2.0f;
        }

        // Example: length 432 and radius 100 give totalDistance 864 and 8.64 steps, i.e. eight
        // dabs at 50 px spacing plus one tail dab.
        float stepCount = totalDistance / radius;
        PointF currentPoint = null;

        if (stepCount >= 1.0f) {
            int stepIndex = 1;

            while ((float) stepIndex < stepCount) {
                // Progress is measured against the clamped length, so the dabs run all the way
                // towards currentEnd.
                float progress = radius * (float) stepIndex / totalDistance;
                currentPoint = GeometryUtils.lerpPoint(startPoint, currentEnd, progress);

                Texture mask = brushFilter.warpFrom(currentStart, currentPoint, radius, viewSize);
                if (resultMask != null) {
                    resultMask.release();
                }
                resultMask = mask;
                // Each dab draws onto the previous dab's mask, and the replaced mask is released.
                brushFilter.setWarpTexture(mask);
                currentStart = currentPoint;
                stepIndex++;
            }

            // Covers the fractional remainder; the progress works out to 1, so the last dab ends
            // exactly at currentEnd.
            if (currentPoint != null && (double) stepCount > Math.floor(stepCount)) {
                PointF endPos = GeometryUtils2.lerpPoint(startPoint, currentEnd, stepCount * radius / totalDistance);
                Texture mask = brushFilter.warpFrom(currentStart, endPos, radius, viewSize);
                if (resultMask != null) {
                    resultMask.release();
                }
                resultMask = mask;
            }
        } else {
            // A stroke shorter than half a radius is drawn as a single dab.
            resultMask = brushFilter.warpFrom(startPoint, currentEnd, radius, viewSize);
        }

        // The old mask is freed only after the first dab has read it as its warp texture.
        if (previousMask != null) {
            previousMask.release();
        }
        faceMap.put(faceIndex, resultMask);
        return true;

    }

    private void ensureComponents() {
        if (warpFilter == null) {
            warpFilter = new FaceWarpFilter();
        }
        if (brushFilter == null) {
            brushFilter = new FaceTrackMaskFilter();
        }
        if (landmarkMesh == null) {
            landmarkMesh = new FaceMesh();
        }
        if (blender == null) {
            blender = new ShowFilter2();
        }
        // pipeline is re-pointed at glContext on every call, not only on first creation.
        pipeline = glContext;
    }

    private Texture applyManualSlim(int width, int height, Texture source, float[] landmarkPoints, RedactSegment segment) {
        // Every early return hands back this retained source, so the caller can always release its
        // own reference.
        Texture current = source.retain();
        if (segment == null || segment.editInfo == null) {
            return current;
        }

        ManualSlimFaceInfo info = (ManualSlimFaceInfo) segment.editInfo;
        if (!copyRegion216(landmarkPoints, info.targetIndex, landmarkBuffer, boundsBuffer)) {
            return current;
        }

        Map faceMap = (Map) maskCache.get(segment.id);
        Texture mask = null;

        if (faceMap != null) {
            mask = (Texture) faceMap.get(info.targetIndex);
        }

        // With no cached mask and no stored strokes, the frame is left unwarped.
        if (mask == null && info.getManualInfos().size() == 0) {
            return current;
        }

        if (mask == null) {
            List<ManualSlimFaceInfo.ManualInfo> manualInfos = info.getManualInfos();
            for (int i = 0; i < manualInfos.size(); i++) {
                ManualSlimFaceInfo.ManualInfo manualInfo = manualInfos.get(i);
                if (manualInfo.landmark != null && manualInfo.faceRect != null) {
                    // Stored points are normalized, and the radius is relative to frame width:
                    // 0.05 at width 720 gives 36 px.
                    PointF startPoint = new PointF(manualInfo.fromPoint.x * width, manualInfo.fromPoint.y * height);
                    PointF endPoint = new PointF(manualInfo.toPoint.x * width, manualInfo.toPoint.y * height);
                    float radius = (float) width * manualInfo.radius;

                    // Strokes are replayed in stored order; each buildMask builds on the mask left
                    // by the previous one in maskCache.
                    if (buildMask(segment.id, info.targetIndex, manualInfo, startPoint, endPoint, radius)) {
                        faceMap = (Map) maskCache.get(segment.id);
                        mask = (Texture) faceMap.get(info.targetIndex);
                    }
                }
            }
        }

        if (mask == null) {
            return current;
        }

        // The warp follows the current frame's landmarks for the targeted face, at frame size.
        landmarkMesh.setPoints(landmarkBuffer, new Size(width, height));
        warpFilter.setMesh(landmarkMesh);
        warpFilter.setFrameBuffer(pipeline);

        // blendCopy releases source, which balances the retain held in current; current itself is
        // not returned on this path.
        Texture temp = blendCopy(source);
        Texture result = warpFilter.warp(temp, mask, width, height);
        temp.release();

        // The warped texture is copied into a new compact texture and released; the caller owns
        // the copy.
        return blendCopy(result);
    }

    // Copies the texture into a new one and releases the original
    private Texture blendCopy(Texture texture) {
        Texture output = pipeline.obtainCompact(texture.getWidth(), texture.getHeight());
        pipeline.bindTarget(output);
        // Draws the whole texture with CUBE_MATRIX_B into an output of the same size.
        blender.draw(texture.getId(), GlUtil.CUBE_MATRIX_B, null);
        pipeline.unbind();
        texture.release();
        return output;
    }

    public void setMaskAt(int segmentId, int faceIndex) {
        // Queued on the GL thread because it releases GL textures.
        renderHost.runOnGlThread(() -> {
            Map faceMap = (Map) maskCache.get(segmentId);
            if (faceMap == null) {
                return;
            }

            Texture cachedMask = (Texture) faceMap.get(faceIndex);
            if (cachedMask != null) {
                cachedMask.release();
            }
            // Rather than removing the key, a null is stored, which makes applyManualSlim rebuild
            // this face's mask from its strokes.
            faceMap.put(faceIndex, null);
        });
    }

    public void clearAllMasks(int segmentId) {
        renderHost.runOnGlThread(() -> {
            Map faceMap = (Map) maskCache.get(segmentId);
            if (faceMap == null) {
                return;
            }

            Iterator<Texture> iter = faceMap.values().iterator();
            while (iter.hasNext()) {
                Texture cachedMask = iter.next();
                if (cachedMask != null) {
                    cachedMask.release();
                }
            }
            // Every mask of the segment is released, but the emptied map stays in maskCache.
            faceMap.clear();
        });
    }

    public void setEnabled(boolean enabled) {
        runSync(() -> {
            // Components are created even when disabling, so later mask calls find them in place.
            ensureComponents();
            this.enabled = enabled;
        });
    }

    public void addManualMask(int segmentId, int faceIndex, ManualSlimFaceInfo.ManualInfo info, PointF startPoint, PointF endPoint, float radius) {
        runSync(() -> {
            // Adds one stroke to the cached mask for this face; the boolean result is discarded.
            buildMask(segmentId, faceIndex, info, startPoint, endPoint, radius);
        });
    }

    @Override
    public void release() {
        super.release();
        if (blender != null) {
            blender.release();
            blender = null;
        }
        if (brushFilter != null) {
            brushFilter.release();
            brushFilter = null;
        }
        if (warpFilter != null) {
            warpFilter.release();
            warpFilter = null;
        }
    }

    @Override
    public Texture applyEffect(Texture source, int width, int height) {
        // Guards against a frame arriving before setEnabled has created the components.
        if (pipeline == null) {
            ensureComponents();
        }

        Texture current = source.retain();
        if (!enabled) {
            return current;
        }
        float[] landmarkPoints = getLandmarkPoints(currentTime);
        // No warp when landmarks are missing or the first value is below 1.
        if (landmarkPoints == null || landmarkPoints[0] < 1.0f) {
            return current;
        }
        manualSegments.getSegments(segmentList, currentTime);
        Iterator<RedactSegment> iter = segmentList.iterator();
        while (iter.hasNext()) {
            RedactSegment segment = (RedactSegment) iter.next();
            // Segments are chained: each one warps the previous segment's output, which is then
            // released.
            Texture output = applyManualSlim(width, height, current, landmarkPoints, segment);
            current.release();
            current = output;
        }
        return current;
    }
}
