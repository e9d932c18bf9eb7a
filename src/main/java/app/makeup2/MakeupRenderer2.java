/*
 * Builds and updates a set of per-part makeup filters for one detected face at a time. It turns a
 * flat landmark array into vertex buffers and keeps one cache of filters for each makeup part.
 * applyMakeupModel maps each of 16 part types to a loader. Each loader reads that part directory's
 * config.json, creates filters for the item modes it accepts, and attaches an updater that pulls
 * geometry and masks from region buffers built on first use. applyFaceLandmarks must run for each
 * new landmark set: it clears the buffers and mask, rebuilds the points and per-side weights, then
 * refreshes every cached filter. release frees filters, textures and the face warper.
 */
package app.makeup2;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.blur.FaceDetector2;
import app.landmark.LandmarkUtils;
import app.makeup.BaseFilter;
import app.makeup.EyeEffect;
import app.makeup.EyeEnlargeFilter;
import app.makeup.EyebrowEffect;
import app.makeup.FaceBlendFilter;
import app.makeup.LipMakeupFilter;
import app.makeup.OverlayBlendFilter;
import app.util6.Assertions;
import app.util6.BufferUtil;
import app.util6.GeometryUtils;
import app.util6.GeometryUtils2;
import app.util6.FileUtils;

import android.graphics.PointF;
import android.text.TextUtils;

import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.makeup.MakeupEffectGroup;
import com.welnolix.perfectme.bean.makeup.MakeupEffectItem;
import com.welnolix.perfectme.bean.makeup.MakeupModel;
import com.welnolix.perfectme.bean.makeup.MakeupPartBean;
import com.welnolix.video.manager.MakeupResourceManager;
import com.welnolix.video.view.operate.utils.MathUtils;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All geometry comes from the last applyFaceLandmarks call. The effect caches, texture cache and
 * parsed configs outlive it and persist until resetEffects or release, so loaded makeup can be
 * carried from one face or frame to the next.
 */
public class MakeupRenderer2 {
    /**
     * Flat x,y pairs as passed to applyFaceLandmarks. convertLandmarksToPoints reads them two at a
     * time into facePoints, while FaceMask and the meitong filters work from the raw array.
     */
    private float[] landmarks;
    /**
     * Handed unchanged to each EyeEnlargeFilter on every refresh. resetState sets it to null.
     */
    private float[] irisPoints;
    /**
     * Allocated once with 280 slots and refilled for each landmark set. Every buffer builder
     * indexes into it directly, reaching up to index 239, so the landmark array must supply at
     * least 240 pairs.
     */
    private PointF[] facePoints;
    /**
     * Detection frame size in pixels. It places the corner points, is passed to every buffer
     * conversion, and divides the lip mask rect. Both are zero after resetState.
     */
    private int width, height;
    /**
     * Per-side weights in 0..1 set by applyFaceLandmarks. The side with the larger signed distance
     * gets exactly 1, and they scale eye, brow and meitong strengths.
     */
    private float leftIntensity, rightIntensity;
    /**
     * Key into faceLargeFlags, so the mouth threshold keeps separate state for each face index
     * across frames.
     */
    private int faceIndex;

    // buffers
    private FloatBuffer lipBuffer;
    /**
     * Like lipBuffer, each region buffer is built on first use by its getter and dropped by
     * clearBuffers. All filters refreshed for one landmark set therefore share one buffer per
     * region.
     */
    private FloatBuffer cheekBuffer;
    private FloatBuffer dimpleBuffer;
    private FloatBuffer leftEyeBuffer;
    private FloatBuffer rightEyeBuffer;
    private FloatBuffer leftEyeWarpBuffer;
    private FloatBuffer rightEyeWarpBuffer;

    // effect caches
    private final EffectCache lipsCache = new EffectCache();
    /**
     * One cache per part type 1..16, each holding the part directory last loaded and the filters
     * built from it. getEffectCaches lists all sixteen.
     */
    private final EffectCache lipsOverlayCache = new EffectCache();
    private final EffectCache eyeshadowCache = new EffectCache();
    private final EffectCache eyelinerCache = new EffectCache();
    private final EffectCache eyelashCache = new EffectCache();
    private final EffectCache eyelidCache = new EffectCache();
    private final EffectCache eyemazingCache = new EffectCache();
    private final EffectCache highlightCache = new EffectCache();
    private final EffectCache shadingCache = new EffectCache();
    private final EffectCache blushCache = new EffectCache();
    private final EffectCache moleCache = new EffectCache();
    private final EffectCache moleAltCache = new EffectCache();
    private final EffectCache eyebrowCache = new EffectCache();
    private final EffectCache meitongCache = new EffectCache();
    private final EffectCache lookupCache = new EffectCache();
    private final EffectCache dimpleCache = new EffectCache();

    /**
     * Last isFaceLarge result for each face index. resetState does not clear this map, so the
     * threshold choice carries over between frames of the same face.
     */
    private final Map faceLargeFlags = new HashMap<>();
    /**
     * Textures keyed by the directory string joined directly to the image name. Only release
     * clears them.
     */
    private final BitmapCache textureCache = new BitmapCache();
    /**
     * Parsed config.json item lists keyed by part directory. Entries are added after a successful
     * parse and are not removed by any method here, including release.
     */
    private final HashMap effectGroupCache = new HashMap<>();

    /**
     * Created on the first applyFaceLandmarks, with textureSource as its FBO pool. Its result
     * texture and face rect serve as the mask for every whole-face blend filter.
     */
    private MakeupRenderer faceWarper;
    /**
     * Memo of isFaceLarge for the current landmark set. Null means the check has not run yet;
     * resetState sets it back to null.
     */
    private Boolean faceLargeFlag;
    /**
     * Set at the end of applyFaceLandmarks and cleared by resetState. updateEffect checks it
     * before refreshing a filter that has just been built.
     */
    private boolean ready;
    private boolean previewMode = false;
    /**
     * Fixed at construction. It is passed to every screen-space buffer conversion and to the mask,
     * warper and eye-enlarge objects.
     */
    private boolean flipped;
    private boolean needsRefresh;
    /**
     * Supplies the fixed texture coordinates and triangle indices that each filter type draws
     * with.
     */
    private FaceMakeupMesh config;
    /**
     * Built anew for every landmark set and released by resetState. The two lip filters take their
     * mask texture and rect from it.
     */
    private FaceMask meshWarper;
    /**
     * Read only when faceWarper is first created. It must therefore be set before the first
     * applyFaceLandmarks to have any effect.
     */
    private RenderContext textureSource;

    /**
     * Defaults to an unflipped renderer.
     */
    public MakeupRenderer2() {
        this(false);
    }

    /**
     * Builds the left-eye region from landmarks 132 to 153 (22 points). addEyeContourPoints then
     * adds 79 more, and the four frame corners follow, for 105 points in all. The buffer is cached
     * until clearBuffers. addEyeContourPoints relies on these 22 points being the only ones in the
     * list when it runs.
     */
    private FloatBuffer leftEyeBuffer() {
        if (leftEyeBuffer == null) {
            List points = new ArrayList<>();
            for (int index = 132; index <= 153; index++) {
                points.add(facePoints[index]);
            }
            addEyeContourPoints(points, 0);
            addCornerPoints(points);
            leftEyeBuffer = BufferUtil.toFloatBuffer(points, width, height, flipped);
        }
        return leftEyeBuffer;
    }

    /**
     * Shows the pattern every part loader follows. A call with the cached path returns the cached
     * filters untouched. Any other path first releases the old filters. An empty or null path
     * leaves the cache empty and returns a fresh empty list that is not the cache's own. Items
     * here need both image and image2; any other item is passed over without an assertion.
     */
    private List loadMeitongEffects(String path) {
        if (meitongCache.path.equals(path)) {
            return meitongCache.effects;
        }
        meitongCache.reset();
        meitongCache.path = path;
        if (TextUtils.isEmpty(path)) {
            return new ArrayList<>();
        }
        List effects = new ArrayList<>();
        // The raw list from loadEffectGroup is shared through effectGroupCache, so loaders iterate
        // it without changing it.
        for (MakeupEffectItem item : (List<MakeupEffectItem>) loadEffectGroup(path)) {
            if (item.image != null && item.image2 != null) {
                if ("meitong".equals(item.mode)) {
                    EyeEnlargeFilter effect = new EyeEnlargeFilter(flipped);
                    effect.setTextureA(loadTexture(path, item.image));
                    effect.setTextureB(loadTexture(path, item.image2));
                    effect.intensity = item.intensity;
                    effect.setBlendModeName(item.blend);
                    effects.add(effect);
                    // Rerun on each refresh, so the normalized landmarks, iris points and per-side
                    // strengths follow the latest face. With leftIntensity 1, strengthA is 0.25;
                    // with 0.5 it is 0.15.
                    effect.updater = () -> {
                        float[] normalizedLandmarks = getNormalizedLandmarks();
                        effect.setLandmarks(normalizedLandmarks, getIrisPoints(), width, height);
                        effect.strengthA = GeometryUtils2.lerp(0.05F, 0.25F, leftIntensity);
                        effect.strengthB = GeometryUtils2.lerp(0.05F, 0.25F, rightIntensity);
                    };
                    updateEffect(effect);
                    continue;
                }
                // Reached for any mode other than meitong; no filter is built for that item.
                Assertions.assertTrueMsg(false, "未定义类型 " + item.mode);
            }
        }
        // Callers receive the cache's own list, so the next call with the same path returns these
        // same filter objects.
        meitongCache.effects.addAll(effects);
        return meitongCache.effects;
    }

    /**
     * Builds the lip region in four parts: the 32 points 176–207, a 32-point second ring, 32
     * points offset from the first ring, and the four frame corners, for 100 points in all. Only
     * the second ring depends on isFaceLarge, so the point count and layout are the same in both
     * branches.
     */
    private FloatBuffer mouthBuffer() {
        int innerIndex = 208;
        if (lipBuffer == null) {
            List points = new ArrayList<>();
            for (int index = 176; index <= 207; index++) {
                points.add(facePoints[index]);
            }
            // When isFaceLarge is true, the 32 points 208–239 are used as they are.
            if (isFaceLarge()) {
                for (; innerIndex <= 239; innerIndex++) {
                    points.add(facePoints[innerIndex]);
                }
            } else {
                // Pairs 208 with itself and 224 with itself, so the first and last midpoints are
                // exactly those landmarks. The 15 pairs in between match 209–223 against 239–225.
                int[] upperIndices = {208, 209, 210, 211, 212, 213, 214, 215, 216, 217, 218, 219, 220, 221, 222, 223, 224};
                int[] lowerIndices = {208, 239, 238, 237, 236, 235, 234, 233, 232, 231, 230, 229, 228, 227, 226, 225, 224};
                PointF[] midPoints = new PointF[17];
                for (int index = 0; index < 17; index++) {
                    int upper = upperIndices[index];
                    int lower = lowerIndices[index];
                    PointF[] points2 = facePoints;
                    midPoints[index] = GeometryUtils2.lerpPoint(points2[upper], points2[lower], 0.5F);
                }
                // A forward pass over the 17 midpoints, then a pass back over indices 15 to 1,
                // gives 32 points. The second ring then runs out and back along one midline, with
                // both halves lying on top of each other.
                points.addAll(Arrays.asList(midPoints));
                for (int index = 15; index >= 1; index--) {
                    points.add(midPoints[index]);
                }
            }
            PointF[] allPoints = facePoints;
            // Offsets only the first 32 points, by 15% of the distance between landmarks 43 and
            // 49. At 200 px apart that is 30 px.
            points.addAll(buildOffsetContour(points, MathUtils.distance(allPoints[43], allPoints[49]) * 0.15F));
            addCornerPoints(points);
            lipBuffer = BufferUtil.toFloatBuffer(points, width, height, flipped);
        }
        return lipBuffer;
    }

    /**
     * An item without an image raises an assertion rather than being skipped quietly. Each mole
     * filter draws over the whole-face mesh with the same cheek buffer and face-warper mask as
     * blush, highlight and shading.
     */
    private List loadMoleEffects(String path) {
        if (moleCache.path.equals(path)) {
            return moleCache.effects;
        }
        moleCache.reset();
        moleCache.path = path;
        if (TextUtils.isEmpty(path)) {
            return new ArrayList<>();
        }
        List effects = new ArrayList<>();
        for (MakeupEffectItem item : (List<MakeupEffectItem>) loadEffectGroup(path)) {
            if (item.image == null) {
                Assertions.assertTrue(false);
                continue;
            }
            if ("mole".equals(item.mode)) {
                FaceBlendFilter effect = new FaceBlendFilter();
                effect.texCoords = config.getFaceTexCoords();
                effect.indices = config.getFullFaceIndices();
                effect.setOverlay(loadTexture(path, item.image));
                effect.setBlendModeName(item.blend);
                effect.intensity = item.intensity;
                effects.add(effect);
                // Geometry and mask are fetched at refresh time. A filter built before any
                // landmarks exist gets them when applyFaceLandmarks calls refreshEffects.
                effect.updater = () -> {
                    effect.vertexCoords = cheekBuffer();
                    effect.setMask(faceWarper.getResult(), faceWarper.getFaceRect());
                };
                updateEffect(effect);
                continue;
            }
            Assertions.assertTrueMsg(false, "未定义类型 " + item.mode);
        }
        moleCache.effects.addAll(effects);
        return moleCache.effects;
    }

    /**
     * Builds the same 105-point right-eye region as rightEyeBuffer, then turns some of the ring
     * points about the line through contour points 0 and 11. The turn angle depends on how far
     * contour point 5 lies from the line through contour points 16 and 17, relative to eye width.
     */
    private FloatBuffer rightEyeWarpBuffer() {
        if (rightEyeWarpBuffer == null) {
            List points = new ArrayList<>();
            int[] contourIndices = {165, 164, 163, 162, 161, 160, 159, 158, 157, 156, 155, 154, 175, 174, 173, 172, 171, 170, 169,
                    168, 167, 166};
            for (int index = 0; index <= 21; index++) {
                points.add(facePoints[contourIndices[index]]);
            }
            addEyeContourPoints(points, 1);
            addCornerPoints(points);
            PointF inner = (PointF) points.get(0);
            PointF outer = (PointF) points.get(11);
            float[] pivot = GeometryUtils.vec3(outer.x, outer.y, 0.0F);
            float[] start = GeometryUtils.vec3(inner.x, inner.y, 0.0F);
            float eyeWidth = MathUtils.distance(inner, outer);
            // Maps that distance-to-width ratio onto 0..2.7925267 rad, with smaller ratios giving
            // larger angles. A ratio of 0.35 gives 0, a ratio of 0 gives the full angle, and 0.175
            // gives about 1.396.
            float angle = GeometryUtils2.lerp(0.0F, 2.7925267F,
                    GeometryUtils2.inverseLerp(0.35F, 0.0F,
                    GeometryUtils2.distanceToLine((PointF) points.get(5), (PointF) points.get(16), (PointF) points.get(17)) / eyeWidth));
            // The axis runs from the pivot along the line through contour points 0 and 11 and has
            // a z part of 0. The matrix below therefore turns points about a line lying in the
            // image plane.
            float[] axis = GeometryUtils.normalize3(GeometryUtils.subtract3(start, pivot));
            float axisX = axis[0];
            float axisY = axis[1];
            double ax = axisX;
            double xSquared = Math.pow(ax, 2.0);
            double xRest = 1.0 - Math.pow(ax, 2.0);
            double theta = angle;
            double xDiagonal = xRest * Math.cos(theta);
            double xy = axisX * axisY;
            double oneMinusCos = 1.0 - Math.cos(theta);
            float m02 = (float) (-axisY * Math.sin(theta));
            float m10 = (float) (xy * (1.0 - Math.cos(theta)));
            double ay = axisY;
            // rotation about the eye axis
            float[] rotation = {(float) (xSquared + xDiagonal), (float) (xy * oneMinusCos), m02, m10,
                    (float) (Math.pow(ay, 2.0) + (1.0 - Math.pow(ay, 2.0)) * Math.cos(theta)), (float) (Math.sin(theta) * ax),
                    (float) (ay * Math.sin(theta)), (float) (-axisX * Math.sin(theta)), (float) Math.cos(theta)};
            // Only ring points move. Indices 26–55 are the rings of contour points 1 to 10 (three
            // each, at 23 + 3i), and 89–94 are the rings of the two edge midpoints next to them.
            // The contour, centroid, the other rings and the corners stay put.
            int[] rotatedIndices = {89, 90, 91, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46,
                    47, 48, 49, 50, 51, 52, 53, 54, 55, 92, 93, 94};
            for (int index = 0; index < 36; index++) {
                int pointIndex = rotatedIndices[index];
                PointF point = (PointF) points.get(pointIndex);
                // The nine values are the rotation by angle about the unit axis (ax, ay, 0), and
                // their upper 2×2 block is symmetric. Dropping z after the turn keeps each point's
                // component along the axis and scales its component across the axis by cos(angle).
                // At angle 0 nothing moves. Near 1.57 the rings collapse onto the axis. Beyond
                // that they land mirrored on the other side.
                float[] rotated = GeometryUtils.add3(GeometryUtils.multiply3(GeometryUtils.subtract3(GeometryUtils.vec3(point.x, point.y, 0.0F), pivot), rotation), pivot);
                ((PointF) points.get(pointIndex)).x = rotated[0];
                ((PointF) points.get(pointIndex)).y = rotated[1];
            }
            rightEyeWarpBuffer = BufferUtil.toFloatBuffer(points, width, height, flipped);
        }
        return rightEyeWarpBuffer;
    }

    /**
     * Accepts only mode saihong and silently skips items without an image. The filter uses the
     * same whole-face mesh and mask as highlight and shading.
     */
    private List loadBlushEffects(String path) {
        if (blushCache.path.equals(path)) {
            return blushCache.effects;
        }
        blushCache.reset();
        blushCache.path = path;
        if (TextUtils.isEmpty(path)) {
            return new ArrayList<>();
        }
        List effects = new ArrayList<>();
        for (MakeupEffectItem item : (List<MakeupEffectItem>) loadEffectGroup(path)) {
            if (item.image == null) {
                continue;
            }
            if ("saihong".equals(item.mode)) {
                FaceBlendFilter effect = new FaceBlendFilter();
                effect.texCoords = config.getFaceTexCoords();
                effect.indices = config.getFullFaceIndices();
                effect.setOverlay(loadTexture(path, item.image));
                effect.setBlendModeName(item.blend);
                effect.intensity = item.intensity;
                effects.add(effect);
                effect.updater = () -> {
                    effect.vertexCoords = cheekBuffer();
                    effect.setMask(faceWarper.getResult(), faceWarper.getFaceRect());
                };
                updateEffect(effect);
                continue;
            }
            Assertions.assertTrueMsg(false, "未定义类型 " + item.mode);
        }
        blushCache.effects.addAll(effects);
        return blushCache.effects;
    }

    /**
     * Contour order runs 165 down to 154, then 175 down to 166. As with the left eye's 132–153,
     * list positions 0 and 11 are the two points addEyeContourPoints handles separately. No fold
     * is applied here.
     */
    private FloatBuffer rightEyeBuffer() {
        if (rightEyeBuffer == null) {
            List points = new ArrayList<>();
            int[] contourIndices = {165, 164, 163, 162, 161, 160, 159, 158, 157, 156, 155, 154, 175, 174, 173, 172, 171, 170, 169,
                    168, 167, 166};
            for (int index = 0; index <= 21; index++) {
                points.add(facePoints[contourIndices[index]]);
            }
            addEyeContourPoints(points, 1);
            addCornerPoints(points);
            rightEyeBuffer = BufferUtil.toFloatBuffer(points, width, height, flipped);
        }
        return rightEyeBuffer;
    }

    /**
     * Accepts only mode shading and shares cheekBuffer with the blush, highlight and mole filters.
     */
    private List loadShadingEffects(String path) {
        if (shadingCache.path.equals(path)) {
            return shadingCache.effects;
        }
        shadingCache.reset();
        shadingCache.path = path;
        if (TextUtils.isEmpty(path)) {
            return new ArrayList<>();
        }
        List effects = new ArrayList<>();
        for (MakeupEffectItem item : (List<MakeupEffectItem>) loadEffectGroup(path)) {
            if (item.image == null) {
                continue;
            }
            if ("shading".equals(item.mode)) {
                FaceBlendFilter effect = new FaceBlendFilter();
                effect.texCoords = config.getFaceTexCoords();
                effect.indices = config.getFullFaceIndices();
                effect.setOverlay(loadTexture(path, item.image));
                effect.setBlendModeName(item.blend);
                effect.intensity = item.intensity;
                effects.add(effect);
                effect.updater = () -> {
                    effect.vertexCoords = cheekBuffer();
                    effect.setMask(faceWarper.getResult(), faceWarper.getFaceRect());
                };
                updateEffect(effect);
                continue;
            }
            Assertions.assertTrueMsg(false, "未定义类型 " + item.mode);
        }
        shadingCache.effects.addAll(effects);
        return shadingCache.effects;
    }

    /**
     * Drops every region buffer so the next refresh rebuilds it from the new facePoints.
     * resetState calls this for each landmark set.
     */
    private void clearBuffers() {
        lipBuffer = null;
        cheekBuffer = null;
        dimpleBuffer = null;
        leftEyeBuffer = null;
        rightEyeBuffer = null;
        leftEyeWarpBuffer = null;
        rightEyeWarpBuffer = null;
    }

    /**
     * Pulls points 4–16 of outline toward the template shape in browPoints. The template's 13
     * points are mapped by the affine transform that takes its triangle at indices 4, 11 and 10
     * onto a triangle built on outline. Each of outline's points 4–16 then moves the fraction
     * amount toward its mapped twin: 0 leaves it, 1 replaces it, 0.45 moves it 45% of the way.
     */
    private List blendContour(List outline, List browPoints, float amount) {
        int targetIndex = 0;
        List sourcePoints = new ArrayList<>();
        int index = 4;
        for (int pointIndex = 4; pointIndex <= 16; pointIndex++) {
            sourcePoints.add((PointF) browPoints.get(pointIndex));
        }
        PointF sourceA = (PointF) browPoints.get(4);
        PointF sourceB = (PointF) browPoints.get(11);
        PointF sourceC = (PointF) browPoints.get(10);
        PointF[] sourceTriangle = {sourceA, sourceB, sourceC};
        PointF targetA = (PointF) outline.get(4);
        PointF targetB = (PointF) outline.get(11);
        PointF targetC = (PointF) outline.get(10);
        float sourceAngle = GeometryUtils2.signedAngleBetween(GeometryUtils2.subtract(sourceA, sourceB), GeometryUtils2.subtract(sourceC, sourceB));
        float distance = MathUtils.distance(targetB, targetC);
        // The third target corner sits at outline's 11-to-10 distance from outline point 11. Its
        // direction is the direction from 11 toward 4, turned by the template's signed angle at
        // 11, so the template's angle is kept while outline's length is kept.
        List transformed = AffinePoints.transformPoints(sourcePoints, sourceTriangle, new PointF[]{targetA, targetB,
                GeometryUtils2.polarOffset(targetB, GeometryUtils2.directionAngle(targetB, targetA) + sourceAngle, distance)});
        // Works on a copy, so the unblended outline stays available for the second buffer in
        // buildWarpedBuffers.
        List result = new ArrayList<>(outline);
        while (index <= 16) {
            result.set(index, GeometryUtils2.lerpPoint((PointF) outline.get(index), (PointF) transformed.get(targetIndex), amount));
            index++;
            targetIndex++;
        }
        return result;
    }

    /**
     * Loading the empty path releases that part's filters and resets its cache, unless the cache
     * already holds the empty path.
     */
    private void clearPart(int type) {
        loadPart(type, "");
    }

    /**
     * Builds the 34-point region used by the eyebrow filters. It holds four frame corners first,
     * then 13 landmarks (106–118 for side 0, or 125–119 followed by 131–126 for side 1), then 17
     * points that widen the band.
     */
    private List buildEyeOutline(int side) {
        List points = new ArrayList<>();
        addCornerPoints(points);
        int[] indices;
        if (side == 0) {
            indices = new int[]{106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118};
        } else {
            indices = new int[]{125, 124, 123, 122, 121, 120, 119, 131, 130, 129, 128, 127, 126};
        }
        List browPoints = new ArrayList<>();
        int length = indices.length;
        for (int index = 0; index < length; index++) {
            int pointIndex = indices[index];
            browPoints.add(facePoints[pointIndex]);
        }
        points.addAll(browPoints);
        // Each pair (1,12), (2,11) … (6,7) is pushed apart by reflection. lerp at -1 mirrors the
        // partner through the first point, and lerp at 2 mirrors the first point through the
        // partner. With p1 at (10,0) and p12 at (10,10), the new points are (10,-10) and (10,20),
        // spanning three times the pair's gap.
        PointF outer1 = GeometryUtils2.lerpPoint((PointF) browPoints.get(1), (PointF) browPoints.get(12), -1.0F);
        PointF inner1 = GeometryUtils2.lerpPoint((PointF) browPoints.get(1), (PointF) browPoints.get(12), 2.0F);
        PointF outer2 = GeometryUtils2.lerpPoint((PointF) browPoints.get(2), (PointF) browPoints.get(11), -1.0F);
        PointF inner2 = GeometryUtils2.lerpPoint((PointF) browPoints.get(2), (PointF) browPoints.get(11), 2.0F);
        PointF outer3 = GeometryUtils2.lerpPoint((PointF) browPoints.get(3), (PointF) browPoints.get(10), -1.0F);
        PointF inner3 = GeometryUtils2.lerpPoint((PointF) browPoints.get(3), (PointF) browPoints.get(10), 2.0F);
        PointF outer4 = GeometryUtils2.lerpPoint((PointF) browPoints.get(4), (PointF) browPoints.get(9), -1.0F);
        PointF inner4 = GeometryUtils2.lerpPoint((PointF) browPoints.get(4), (PointF) browPoints.get(9), 2.0F);
        PointF outer5 = GeometryUtils2.lerpPoint((PointF) browPoints.get(5), (PointF) browPoints.get(8), -1.0F);
        PointF inner5 = GeometryUtils2.lerpPoint((PointF) browPoints.get(5), (PointF) browPoints.get(8), 2.0F);
        PointF outer6 = GeometryUtils2.lerpPoint((PointF) browPoints.get(6), (PointF) browPoints.get(7), -1.0F);
        PointF inner6 = GeometryUtils2.lerpPoint((PointF) browPoints.get(6), (PointF) browPoints.get(7), 2.0F);
        // The tip points extend one step beyond 6 and 7, continuing away from 5 and 8.
        PointF tipUpper = GeometryUtils2.lerpPoint((PointF) browPoints.get(5), (PointF) browPoints.get(6), 2.0F);
        PointF tipLower = GeometryUtils2.lerpPoint((PointF) browPoints.get(8), (PointF) browPoints.get(7), 2.0F);
        // Both start points are shifted by the offset from their own landmark to landmark 0, so
        // the band's start end follows point 0.
        PointF startOuter = GeometryUtils2.add(outer1, GeometryUtils2.subtract((PointF) browPoints.get(0), (PointF) browPoints.get(1)));
        PointF startInner = GeometryUtils2.add(inner1, GeometryUtils2.subtract((PointF) browPoints.get(0), (PointF) browPoints.get(12)));
        PointF startCap;
        // Half the vector between the two start points is turned by perpendicular to place the cap
        // beyond point 0. For side 1 the subtraction order is swapped, which reverses the cap's
        // direction relative to side 0.
        if (side == 0) {
            startCap = GeometryUtils2.add((PointF) browPoints.get(0), GeometryUtils2.perpendicular(GeometryUtils2.scale(GeometryUtils2.subtract(startOuter, startInner), 0.5F)));
        } else {
            startCap = GeometryUtils2.add((PointF) browPoints.get(0), GeometryUtils2.perpendicular(GeometryUtils2.scale(GeometryUtils2.subtract(startInner, startOuter), 0.5F)));
        }
        // These 17 points land at indices 17–33 in exactly this sequence, after the 4 corners and
        // the 13 landmarks.
        points.addAll(Arrays.asList(new PointF[]{startOuter, outer1, outer2, outer3, outer4, outer5, outer6, tipUpper, tipLower, inner6, inner5, inner4, inner3, inner2, inner1, startInner, startCap}));
        return points;
    }

    /**
     * Whole-face points for the blush, highlight, shading and mole filters, produced by
     * FaceMakeupMesh from the current facePoints and frame size.
     */
    private List buildCheekPoints() {
        return FaceMakeupMesh.buildRawLandmarks(facePoints, width, height);
    }

    /**
     * The same landmarks run through the normalized builder; only the dimple filter uses them.
     */
    private List buildDimplePoints() {
        return FaceMakeupMesh.buildNormalizedLandmarks(facePoints, width, height);
    }

    private float[] getIrisPoints() {
        return irisPoints;
    }

    private float[] getLandmarks() {
        return landmarks;
    }

    /**
     * Recomputed on every call, so each meitong refresh normalizes the current landmarks.
     */
    private float[] getNormalizedLandmarks() {
        return FaceDetector2.normalizeLandmarks(landmarks);
    }

    /**
     * Adds 1 to both sum and count for each of the 8 listed indices, so the result is 8/8 = 1.0.
     * The eye featureScale factor is therefore inverseLerp(0.5, 0.75, 1.0).
     */
    private float getLeftEyeScale() {
        int[] indices = {52, 53, 54, 55, 56, 57, 72, 73};
        float sum = 0.0F;
        float count = 0.0F;
        for (int index = 0; index < 8; index++) {
            int pointIndex = indices[index];
            sum += 1.0F;
            count = (float) (count + 1.0);
        }
        return sum / count;
    }

    /**
     * Same counting over 9 indices, giving 9/9 = 1.0 for the left brow factor.
     */
    private float getLeftBrowScale() {
        int[] indices = {33, 34, 35, 36, 37, 67, 66, 65, 64};
        float sum = 0.0F;
        float count = 0.0F;
        for (int index = 0; index < 9; index++) {
            int pointIndex = indices[index];
            sum += 1.0F;
            count = (float) (count + 1.0);
        }
        return sum / count;
    }

    /**
     * Needs at least 32 points, reads only the first 32 and treats them as a closed loop. Index 0
     * takes 31 and 1 as neighbours; index 31 takes 30 and 0. Each result is the point moved by
     * offset along the half-angle vector of its two edges to its neighbours.
     */
    private List buildOffsetContour(List points, float offset) {
        List result = new ArrayList<>();
        int nextIndex;
        for (int index = 0; index < 32; index = nextIndex) {
            int previous = (index + 31) % 32;
            nextIndex = index + 1;
            int next = nextIndex % 32;
            PointF current = (PointF) points.get(index);
            PointF previousPoint = (PointF) points.get(previous);
            PointF nextPoint = (PointF) points.get(next);
            result.add(GeometryUtils2.add(current, GeometryUtils2.scale(GeometryUtils2.halfAngleVector(GeometryUtils2.subtract(previousPoint, current), GeometryUtils2.subtract(nextPoint, current)), offset)));
        }
        return result;
    }

    /**
     * Counts indices 84 through 103, adding 1 to both totals 20 times, so it returns 20/20 = 1.0.
     * The lip featureScale is then inverseLerp(0.35, 0.65, 1.0).
     */
    private float getMouthScale() {
        float sum = 0.0F;
        float count = 0.0F;
        for (int index = 84; index <= 103; index++) {
            sum += 1.0F;
            count = (float) (count + 1.0);
        }
        return sum / count;
    }

    /**
     * Same counting over 8 indices for the right eye, giving 1.0.
     */
    private float getRightEyeScale() {
        int[] indices = {58, 59, 60, 61, 62, 63, 75, 76};
        float sum = 0.0F;
        float count = 0.0F;
        for (int index = 0; index < 8; index++) {
            int pointIndex = indices[index];
            sum += 1.0F;
            count = (float) (count + 1.0);
        }
        return sum / count;
    }

    /**
     * Same counting over 9 indices for the right brow, giving 1.0.
     */
    private float getRightBrowScale() {
        int[] indices = {38, 39, 40, 41, 42, 71, 70, 69, 68};
        float sum = 0.0F;
        float count = 0.0F;
        for (int index = 0; index < 9; index++) {
            int pointIndex = indices[index];
            sum += 1.0F;
            count = (float) (count + 1.0);
        }
        return sum / count;
    }

    /**
     * Both eyes share one ring routine. The side flag only swaps the order of the two edge vectors
     * given to halfAngleVector.
     */
    private PointF computeBisector(PointF origin, PointF first, PointF second, int side) {
        if (side == 0) {
            return GeometryUtils2.halfAngleVector(GeometryUtils2.subtract(first, origin), GeometryUtils2.subtract(second, origin));
        }
        return GeometryUtils2.halfAngleVector(GeometryUtils2.subtract(second, origin), GeometryUtils2.subtract(first, origin));
    }

    /**
     * Compares the mean gap over 15 point pairs (209–223 against 239–225) with a reference length.
     * The reference is the larger of the distance from 232 to 200 and 0.8 times the distance from
     * 182 to 186. With a mean gap of 6 and a reference of 40 the ratio is 0.15. A new face or one
     * last seen true comes out true. A face last seen false stays false, since it needs more than
     * 0.22. The result is memoized until resetState.
     */
    private boolean isFaceLarge() {
        if (faceLargeFlag == null) {
            int[] upperIndices = {209, 210, 211, 212, 213, 214, 215, 216, 217, 218, 219, 220, 221, 222, 223};
            int[] lowerIndices = {239, 238, 237, 236, 235, 234, 233, 232, 231, 230, 229, 228, 227, 226, 225};
            float gapSum = 0.0F;
            for (int index = 0; index < 15; index++) {
                int upper = upperIndices[index];
                int lower = lowerIndices[index];
                PointF[] points = facePoints;
                gapSum += MathUtils.distance(points[upper], points[lower]);
            }
            PointF[] points = facePoints;
            float distance = MathUtils.distance(points[232], points[200]);
            PointF[] points2 = facePoints;
            float reference = Math.max(distance, MathUtils.distance(points2[182], points2[186]) * 0.8F);
            Boolean previous = (Boolean) faceLargeFlags.get(faceIndex);
            // unless the face was previously flagged false, the lower threshold applies
            float threshold = previous == null || previous ? 0.1F : 0.22F;
            faceLargeFlag = gapSum / 15 / reference > threshold;
            faceLargeFlags.put(faceIndex, faceLargeFlag);
        }
        return faceLargeFlag;
    }

    /**
     * Reads path/config.json with fastjson and caches the item list by path. A file that cannot be
     * read or parsed, a null group or a null effects list all give a new empty list. Nothing is
     * cached in those cases, so the file is read again on the next call.
     */
    private List loadEffectGroup(String path) {
        try {
            List cached = (List) effectGroupCache.get(path);
            if (cached != null) {
                return cached;
            }
            MakeupEffectGroup group = JSON.parseObject(FileUtils.readFileText(new File(path, "config.json").getPath()),
                    MakeupEffectGroup.class);
            if (group != null) {
                List<MakeupEffectItem> effects = group.effects;
                if (effects != null) {
                    effectGroupCache.put(path, effects);
                    return group.effects;
                }
            }
        } catch (Exception e) {
            // an unreadable config yields no effects
        }
        return new ArrayList<>();
    }

    /**
     * Refreshes every cached filter, in getEffectCaches order, against the landmark state just
     * applied.
     */
    private void refreshEffects() {
        for (BaseFilter effect : (List<BaseFilter>) getAllEffects()) {
            effect.refresh();
        }
    }

    /**
     * The key is dir + name with no separator added. Two items naming the same file under the same
     * directory string therefore share one texture.
     */
    private Texture loadTexture(String dir, String name) {
        return textureCache.getBitmap(dir + name);
    }

    /**
     * Maps part type numbers 1–16 to their loaders. Any other number returns a new empty list
     * without touching a cache.
     */
    private List loadPart(int type, String path) {
        switch (type) {
            case 1:
                return loadLipsEffects(path);
            case 2:
                return loadEyeshadowEffects(path);
            case 3:
                return loadEyelinerEffects(path);
            case 4:
                return loadEyelashEffects(path);
            case 5:
                return loadHighlightEffects(path);
            case 6:
                return loadShadingEffects(path);
            case 7:
                return loadBlushEffects(path);
            case 8:
                return loadEyebrowEffects(path);
            case 9:
                return loadMeitongEffects(path);
            case 10:
                return loadLookupEffects(path);
            case 11:
                return loadEyelidEffects(path);
            case 12:
                return loadEyemazingEffects(path);
            case 13:
                return loadMoleEffects(path);
            case 14:
                return loadMoleEffectsAlt(path);
            case 15:
                return loadDimpleEffects(path);
            case 16:
                return loadLipsOverlayEffects(path);
            default:
                return new ArrayList<>();
        }
    }

    /**
     * Releases every filter in all sixteen caches and empties their paths. The next load of any
     * part then rebuilds its filters, even for an unchanged directory.
     */
    private void clearEffectCaches() {
        for (EffectCache cache : (List<EffectCache>) getEffectCaches()) {
            cache.reset();
        }
        needsRefresh = false;
    }

    /**
     * A filter built before the first applyFaceLandmarks, or after resetState, is not refreshed
     * here. The buffers and warpers its updater reads are not built until landmarks are applied,
     * and refreshEffects covers it then.
     */
    private void updateEffect(BaseFilter effect) {
        if (ready) {
            effect.refresh();
        }
    }

    /**
     * Differs from the other whole-face loaders in three ways: it uses the face-mask texture
     * coordinates, the fine face indices and the normalized dimple buffer. An item without an
     * image raises an assertion.
     */
    private List loadDimpleEffects(String path) {
        if (dimpleCache.path.equals(path)) {
            return dimpleCache.effects;
        }
        dimpleCache.reset();
        dimpleCache.path = path;
        if (TextUtils.isEmpty(path)) {
            return new ArrayList<>();
        }
        List effects = new ArrayList<>();
        for (MakeupEffectItem item : (List<MakeupEffectItem>) loadEffectGroup(path)) {
            if (item.image == null) {
                Assertions.assertTrue(false);
                continue;
            }
            if ("dimple".equals(item.mode)) {
                FaceBlendFilter effect = new FaceBlendFilter();
                effect.texCoords = config.getFaceMaskTexCoords();
                effect.indices = config.getFineFaceIndices();
                effect.setOverlay(loadTexture(path, item.image));
                effect.setBlendModeName(item.blend);
                effect.intensity = item.intensity;
                effects.add(effect);
                effect.updater = () -> {
                    effect.vertexCoords = getDimpleBuffer();
                    effect.setMask(faceWarper.getResult(), faceWarper.getFaceRect());
                };
                updateEffect(effect);
                continue;
            }
            Assertions.assertTrueMsg(false, "未定义类型 " + item.mode);
        }
        dimpleCache.effects.addAll(effects);
        return dimpleCache.effects;
    }

    /**
     * Needs both an image and a tex entry for each item. The tex file, read through
     * FaceMakeupMesh.buildFacePoints, supplies the template points. Their pixel positions in the
     * image become the texture coordinates, and the updater also warps toward them.
     */
    private List loadEyebrowEffects(String path) {
        if (eyebrowCache.path.equals(path)) {
            return eyebrowCache.effects;
        }
        eyebrowCache.reset();
        eyebrowCache.path = path;
        if (TextUtils.isEmpty(path)) {
            return new ArrayList<>();
        }
        List effects = new ArrayList<>();
        for (MakeupEffectItem item : (List<MakeupEffectItem>) loadEffectGroup(path)) {
            if (item.image != null && item.tex != null) {
                int isLeft = "eyebrow_left".equals(item.mode) ? 1 : 0;
                boolean isRight = "eyebrow_right".equals(item.mode);
                if (isLeft == 0 && !isRight) {
                    Assertions.assertTrueMsg(false, "未定义类型 " + item.mode);
                    continue;
                }
                // 0 for the left brow, 1 for the right
                int side = isLeft ^ 1;
                Texture texture = loadTexture(path, item.image);
                int textureWidth = texture.getWidth();
                int textureHeight = texture.getHeight();
                List browPoints = FaceMakeupMesh.buildFacePoints(new File(path, item.tex).getPath(), side);
                EyebrowEffect effect = new EyebrowEffect();
                // Normalized by this image's own size, not the frame size, and without the flip
                // flag.
                effect.texCoords = BufferUtil.toFloatBuffer(browPoints, textureWidth, textureHeight);
                effect.indices = config.getOutlineIndices();
                effect.setOverlay(texture);
                effect.setBlendModeName(item.blend);
                effect.intensity = item.intensity;
                effects.add(effect);
                effect.updater = () -> {
                    float browScale = side == 0 ? getLeftBrowScale() : getRightBrowScale();
                    float sideIntensity;
                    if (side == 0) {
                        sideIntensity = leftIntensity;
                    } else {
                        sideIntensity = rightIntensity;
                    }
                    // The warp amount is lerp(0.05, 0.45, side intensity) times the item's
                    // warpIntensity times the filter's opacity, all read on every refresh. With
                    // intensity 1, warpIntensity 1 and opacity 0.5 the amount is 0.225, so the
                    // outline points move 22.5% toward the template.
                    FloatBuffer[] buffers = buildWarpedBuffers(browPoints, side, GeometryUtils2.lerp(0.05F, 0.45F, sideIntensity) * (item.warpIntensity * effect.opacity));
                    // The blended outline becomes the drawn geometry, while the unblended outline
                    // goes to the second coordinate buffer.
                    effect.vertexCoords = buffers[0];
                    effect.texCoord2Buffer = buffers[1];
                    effect.featureScale = GeometryUtils2.lerp(0.05F, 0.25F, sideIntensity) * GeometryUtils2.inverseLerp(0.35F, 0.65F, browScale);
                };
                updateEffect(effect);
            }
        }
        eyebrowCache.effects.addAll(effects);
        return eyebrowCache.effects;
    }

    /**
     * Each side has its own branch, using that side's texture coordinates and the shared eye
     * indices. Eyelash filters draw on the folded warp buffers, while eyelid, eyeliner, eyemazing
     * and eyeshadow draw on the plain eye buffers.
     */
    private List loadEyelashEffects(String path) {
        if (eyelashCache.path.equals(path)) {
            return eyelashCache.effects;
        }
        eyelashCache.reset();
        eyelashCache.path = path;
        if (TextUtils.isEmpty(path)) {
            return new ArrayList<>();
        }
        List effects = new ArrayList<>();
        for (MakeupEffectItem item : (List<MakeupEffectItem>) loadEffectGroup(path)) {
            if (item.image == null) {
                continue;
            }
            if ("eyelash_left".equals(item.mode)) {
                EyeEffect effect = new EyeEffect();
                effect.texCoords = config.getLeftEyeshadowTexCoords();
                effect.indices = config.getEyeIndices();
                effect.setOverlay(loadTexture(path, item.image));
                effect.setBlendModeName(item.blend);
                effect.intensity = item.intensity;
                effects.add(effect);
                effect.updater = () -> {
                    effect.vertexCoords = getLeftEyeWarpBuffer();
                    // The first factor grows with the side weight: intensity 1 gives 0.25 and 0.5
                    // gives 0.15, before the eye-scale factor is applied.
                    effect.featureScale = GeometryUtils2.lerp(0.05F, 0.25F, leftIntensity) * GeometryUtils2.inverseLerp(0.5F, 0.75F, getLeftEyeScale());
                };
                updateEffect(effect);
                continue;
            }
            if ("eyelash_right".equals(item.mode)) {
                EyeEffect effect = new EyeEffect();
                effect.texCoords = config.getRightEyeshadowTexCoords();
                effect.indices = config.getEyeIndices();
                effect.setOverlay(loadTexture(path, item.image));
                effect.setBlendModeName(item.blend);
                effect.intensity = item.intensity;
                effects.add(effect);
                effect.updater = () -> {
                    effect.vertexCoords = rightEyeWarpBuffer();
                    effect.featureScale = GeometryUtils2.lerp(0.05F, 0.25F, rightIntensity) * GeometryUtils2.inverseLerp(0.5F, 0.75F, getRightEyeScale());
                };
                updateEffect(effect);
                continue;
            }
            Assertions.assertTrueMsg(false, "未定义类型 " + item.mode);
        }
        eyelashCache.effects.addAll(effects);
        return eyelashCache.effects;
    }

    /**
     * Same shape as the eyeliner and eyeshadow loaders, except that an item without an image
     * raises an assertion instead of being skipped quietly.
     */
    private List loadEyelidEffects(String path) {
        if (eyelidCache.path.equals(path)) {
            return eyelidCache.effects;
        }
        eyelidCache.reset();
        eyelidCache.path = path;
        if (TextUtils.isEmpty(path)) {
            return new ArrayList<>();
        }
        List effects = new ArrayList<>();
        for (MakeupEffectItem item : (List<MakeupEffectItem>) loadEffectGroup(path)) {
            if (item.image == null) {
                Assertions.assertTrue(false);
                continue;
            }
            if ("eyelid_left".equals(item.mode)) {
                EyeEffect effect = new EyeEffect();
                effect.texCoords = config.getLeftEyeshadowTexCoords();
                effect.indices = config.getEyeIndices();
                effect.setOverlay(loadTexture(path, item.image));
                effect.setBlendModeName(item.blend);
                effect.intensity = item.intensity;
                effects.add(effect);
                effect.updater = () -> {
                    effect.vertexCoords = leftEyeBuffer();
                    effect.featureScale = GeometryUtils2.lerp(0.05F, 0.25F, leftIntensity) * GeometryUtils2.inverseLerp(0.5F, 0.75F, getLeftEyeScale());
                };
                updateEffect(effect);
                continue;
            }
            if ("eyelid_right".equals(item.mode)) {
                EyeEffect effect = new EyeEffect();
                effect.texCoords = config.getRightEyeshadowTexCoords();
                effect.indices = config.getEyeIndices();
                effect.setOverlay(loadTexture(path, item.image));
                effect.setBlendModeName(item.blend);
                effect.intensity = item.intensity;
                effects.add(effect);
                effect.updater = () -> {
                    effect.vertexCoords = rightEyeBuffer();
                    effect.featureScale = GeometryUtils2.lerp(0.05F, 0.25F, rightIntensity) * GeometryUtils2.inverseLerp(0.5F, 0.75F, getRightEyeScale());
                };
                updateEffect(effect);
                continue;
            }
            Assertions.assertTrueMsg(false, "未定义类型 " + item.mode);
        }
        eyelidCache.effects.addAll(effects);
        return eyelidCache.effects;
    }

    /**
     * Items without an image are skipped with no assertion. Each recognised side yields one
     * EyeEffect on the plain eye buffer.
     */
    private List loadEyelinerEffects(String path) {
        if (eyelinerCache.path.equals(path)) {
            return eyelinerCache.effects;
        }
        eyelinerCache.reset();
        eyelinerCache.path = path;
        if (TextUtils.isEmpty(path)) {
            return new ArrayList<>();
        }
        List effects = new ArrayList<>();
        for (MakeupEffectItem item : (List<MakeupEffectItem>) loadEffectGroup(path)) {
            if (item.image == null) {
                continue;
            }
            if ("eyeliner_left".equals(item.mode)) {
                EyeEffect effect = new EyeEffect();
                effect.texCoords = config.getLeftEyeshadowTexCoords();
                effect.indices = config.getEyeIndices();
                effect.setOverlay(loadTexture(path, item.image));
                effect.setBlendModeName(item.blend);
                effect.intensity = item.intensity;
                effects.add(effect);
                effect.updater = () -> {
                    effect.vertexCoords = leftEyeBuffer();
                    effect.featureScale = GeometryUtils2.lerp(0.05F, 0.25F, leftIntensity) * GeometryUtils2.inverseLerp(0.5F, 0.75F, getLeftEyeScale());
                };
                updateEffect(effect);
                continue;
            }
            if ("eyeliner_right".equals(item.mode)) {
                EyeEffect effect = new EyeEffect();
                effect.texCoords = config.getRightEyeshadowTexCoords();
                effect.indices = config.getEyeIndices();
                effect.setOverlay(loadTexture(path, item.image));
                effect.setBlendModeName(item.blend);
                effect.intensity = item.intensity;
                effects.add(effect);
                effect.updater = () -> {
                    effect.vertexCoords = rightEyeBuffer();
                    effect.featureScale = GeometryUtils2.lerp(0.05F, 0.25F, rightIntensity) * GeometryUtils2.inverseLerp(0.5F, 0.75F, getRightEyeScale());
                };
                updateEffect(effect);
                continue;
            }
            Assertions.assertTrueMsg(false, "未定义类型 " + item.mode);
        }
        eyelinerCache.effects.addAll(effects);
        return eyelinerCache.effects;
    }

    /**
     * An item without an image raises an assertion. Both sides draw on the plain eye buffers with
     * the eyeshadow texture coordinates.
     */
    private List loadEyemazingEffects(String path) {
        if (eyemazingCache.path.equals(path)) {
            return eyemazingCache.effects;
        }
        eyemazingCache.reset();
        eyemazingCache.path = path;
        if (TextUtils.isEmpty(path)) {
            return new ArrayList<>();
        }
        List effects = new ArrayList<>();
        for (MakeupEffectItem item : (List<MakeupEffectItem>) loadEffectGroup(path)) {
            if (item.image == null) {
                Assertions.assertTrue(false);
                continue;
            }
            if ("eyemazing_left".equals(item.mode)) {
                EyeEffect effect = new EyeEffect();
                effect.texCoords = config.getLeftEyeshadowTexCoords();
                effect.indices = config.getEyeIndices();
                effect.setOverlay(loadTexture(path, item.image));
                effect.setBlendModeName(item.blend);
                effect.intensity = item.intensity;
                effects.add(effect);
                effect.updater = () -> {
                    effect.vertexCoords = leftEyeBuffer();
                    effect.featureScale = GeometryUtils2.lerp(0.05F, 0.25F, leftIntensity) * GeometryUtils2.inverseLerp(0.5F, 0.75F, getLeftEyeScale());
                };
                updateEffect(effect);
                continue;
            }
            if ("eyemazing_right".equals(item.mode)) {
                EyeEffect effect = new EyeEffect();
                effect.texCoords = config.getRightEyeshadowTexCoords();
                effect.indices = config.getEyeIndices();
                effect.setOverlay(loadTexture(path, item.image));
                effect.setBlendModeName(item.blend);
                effect.intensity = item.intensity;
                effects.add(effect);
                effect.updater = () -> {
                    effect.vertexCoords = rightEyeBuffer();
                    effect.featureScale = GeometryUtils2.lerp(0.05F, 0.25F, rightIntensity) * GeometryUtils2.inverseLerp(0.5F, 0.75F, getRightEyeScale());
                };
                updateEffect(effect);
                continue;
            }
            Assertions.assertTrueMsg(false, "未定义类型 " + item.mode);
        }
        eyemazingCache.effects.addAll(effects);
        return eyemazingCache.effects;
    }

    /**
     * Modes eyeshadow_left and eyeshadow_right each give one filter. Any other mode reaches a
     * failed assertion and builds nothing.
     */
    private List loadEyeshadowEffects(String path) {
        if (eyeshadowCache.path.equals(path)) {
            return eyeshadowCache.effects;
        }
        eyeshadowCache.reset();
        eyeshadowCache.path = path;
        if (TextUtils.isEmpty(path)) {
            return new ArrayList<>();
        }
        List effects = new ArrayList<>();
        for (MakeupEffectItem item : (List<MakeupEffectItem>) loadEffectGroup(path)) {
            if (item.image == null) {
                continue;
            }
            if ("eyeshadow_left".equals(item.mode)) {
                EyeEffect effect = new EyeEffect();
                effect.texCoords = config.getLeftEyeshadowTexCoords();
                effect.indices = config.getEyeIndices();
                effect.setOverlay(loadTexture(path, item.image));
                effect.setBlendModeName(item.blend);
                effect.intensity = item.intensity;
                effects.add(effect);
                effect.updater = () -> {
                    effect.vertexCoords = leftEyeBuffer();
                    effect.featureScale = GeometryUtils2.lerp(0.05F, 0.25F, leftIntensity) * GeometryUtils2.inverseLerp(0.5F, 0.75F, getLeftEyeScale());
                };
                updateEffect(effect);
                continue;
            }
            if ("eyeshadow_right".equals(item.mode)) {
                EyeEffect effect = new EyeEffect();
                effect.texCoords = config.getRightEyeshadowTexCoords();
                effect.indices = config.getEyeIndices();
                effect.setOverlay(loadTexture(path, item.image));
                effect.setBlendModeName(item.blend);
                effect.intensity = item.intensity;
                effects.add(effect);
                effect.updater = () -> {
                    effect.vertexCoords = rightEyeBuffer();
                    effect.featureScale = GeometryUtils2.lerp(0.05F, 0.25F, rightIntensity) * GeometryUtils2.inverseLerp(0.5F, 0.75F, getRightEyeScale());
                };
                updateEffect(effect);
                continue;
            }
            Assertions.assertTrueMsg(false, "未定义类型 " + item.mode);
        }
        eyeshadowCache.effects.addAll(effects);
        return eyeshadowCache.effects;
    }

    /**
     * Same as loadMoleEffects but with its own cache, so part types 13 and 14 can hold different
     * directories at the same time.
     */
    private List loadMoleEffectsAlt(String path) {
        if (moleAltCache.path.equals(path)) {
            return moleAltCache.effects;
        }
        moleAltCache.reset();
        moleAltCache.path = path;
        if (TextUtils.isEmpty(path)) {
            return new ArrayList<>();
        }
        List effects = new ArrayList<>();
        for (MakeupEffectItem item : (List<MakeupEffectItem>) loadEffectGroup(path)) {
            if (item.image == null) {
                Assertions.assertTrue(false);
                continue;
            }
            if ("mole".equals(item.mode)) {
                FaceBlendFilter effect = new FaceBlendFilter();
                effect.texCoords = config.getFaceTexCoords();
                effect.indices = config.getFullFaceIndices();
                effect.setOverlay(loadTexture(path, item.image));
                effect.setBlendModeName(item.blend);
                effect.intensity = item.intensity;
                effects.add(effect);
                effect.updater = () -> {
                    effect.vertexCoords = cheekBuffer();
                    effect.setMask(faceWarper.getResult(), faceWarper.getFaceRect());
                };
                updateEffect(effect);
                continue;
            }
            Assertions.assertTrueMsg(false, "未定义类型 " + item.mode);
        }
        moleAltCache.effects.addAll(effects);
        return moleAltCache.effects;
    }

    /**
     * Appends the frame corners in pixel units, in the order (0,0), (width,0), (0,height),
     * (width,height). It reads width and height, so it must run after applyFaceLandmarks has
     * stored them.
     */
    private void addCornerPoints(List points) {
        points.add(new PointF(0.0F, 0.0F));
        points.add(new PointF(width, 0.0F));
        points.add(new PointF(0.0F, height));
        points.add(new PointF(width, height));
    }

    /**
     * Accepts only mode highlight and silently skips items without an image.
     */
    private List loadHighlightEffects(String path) {
        if (highlightCache.path.equals(path)) {
            return highlightCache.effects;
        }
        highlightCache.reset();
        highlightCache.path = path;
        if (TextUtils.isEmpty(path)) {
            return new ArrayList<>();
        }
        List effects = new ArrayList<>();
        for (MakeupEffectItem item : (List<MakeupEffectItem>) loadEffectGroup(path)) {
            if (item.image == null) {
                continue;
            }
            if ("highlight".equals(item.mode)) {
                FaceBlendFilter effect = new FaceBlendFilter();
                effect.texCoords = config.getFaceTexCoords();
                effect.indices = config.getFullFaceIndices();
                effect.setOverlay(loadTexture(path, item.image));
                effect.setBlendModeName(item.blend);
                effect.intensity = item.intensity;
                effects.add(effect);
                effect.updater = () -> {
                    effect.vertexCoords = cheekBuffer();
                    effect.setMask(faceWarper.getResult(), faceWarper.getFaceRect());
                };
                updateEffect(effect);
                continue;
            }
            Assertions.assertTrueMsg(false, "未定义类型 " + item.mode);
        }
        highlightCache.effects.addAll(effects);
        return highlightCache.effects;
    }

    /**
     * Expects exactly 22 contour points and appends 79 more. The centroid goes at 22. Each contour
     * point i gets three points at 23 + 3i, 24 + 3i and 25 + 3i. The midpoints of edges 0–1,
     * 10–11, 11–12 and 21–0 each get three points, starting at 89, 92, 95 and 98. Ring spacing is
     * 17% of the distance between contour points 0 and 11.
     */
    private void addEyeContourPoints(List points, int side) {
        PointF center = new PointF(0.0F, 0.0F);
        for (int index = 0; index < points.size(); index++) {
            PointF point = (PointF) points.get(index);
            center.x += point.x;
            center.y += point.y;
        }
        // Divides by the current size, which is 22 only because callers have added nothing else
        // before this call.
        center.x /= (float) points.size();
        center.y /= (float) points.size();
        points.add(center);
        float step = MathUtils.distance((PointF) points.get(0), (PointF) points.get(11)) * 0.17F;
        int nextIndex;
        for (int index = 0; index <= 21; index = nextIndex) {
            int previous = (index + 21) % 22;
            nextIndex = index + 1;
            int next = nextIndex % 22;
            PointF previousPoint = (PointF) points.get(previous);
            PointF current = (PointF) points.get(index);
            PointF nextPoint = (PointF) points.get(next);
            PointF direction;
            // Points 0 and 11 use edge vectors pointing into the point and the shortest
            // half-angle. All other points use computeBisector on edges pointing out.
            if (index != 0 && index != 11) {
                direction = computeBisector(current, previousPoint, nextPoint, side);
            } else {
                direction = GeometryUtils2.shortestHalfAngleVector(GeometryUtils2.subtract(current, previousPoint), GeometryUtils2.subtract(current, nextPoint));
            }
            // rings widen towards the eye corners
            float ringStep = (GeometryUtils2.inverseLerp(0.0F, 11.0F, Math.abs(index - 11)) * 0.5F + 1.0F) * step;
            // Worked values: index 0 gives 1.5·step, index 11 gives 1.0·step, and index 21 about
            // 1.45·step. With points 0 and 11 100 px apart, step is 17, so index 0's three points
            // sit 25.5, 51 and 76.5 px out.
            points.add(GeometryUtils2.add(current, GeometryUtils2.scale(direction, ringStep)));
            points.add(GeometryUtils2.add(current, GeometryUtils2.scale(direction, 2.0F * ringStep)));
            points.add(GeometryUtils2.add(current, GeometryUtils2.scale(direction, ringStep * 3.0F)));
        }
        PointF mid1 = GeometryUtils2.lerpPoint((PointF) points.get(0), (PointF) points.get(1), 0.5F);
        // Each edge midpoint's direction comes from the first ring points of its two neighbours,
        // here 23 and 26 for contour points 0 and 1. Its scale position of 10.5 gives about
        // 1.48·step.
        PointF direction1 = computeBisector(mid1, (PointF) points.get(23), (PointF) points.get(26), side);
        float ringStep1 = (GeometryUtils2.inverseLerp(0.0F, 11.0F, Math.abs(-10.5F)) * 0.5F + 1.0F) * step;
        points.add(GeometryUtils2.add(mid1, GeometryUtils2.scale(direction1, ringStep1)));
        points.add(GeometryUtils2.add(mid1, GeometryUtils2.scale(direction1, ringStep1 * 2.0F)));
        points.add(GeometryUtils2.add(mid1, GeometryUtils2.scale(direction1, ringStep1 * 3.0F)));
        PointF mid2 = GeometryUtils2.lerpPoint((PointF) points.get(10), (PointF) points.get(11), 0.5F);
        // 53 and 56 are the first ring points of contour points 10 and 11. A position of 0.5 on
        // the scale gives about 1.02·step.
        PointF direction2 = computeBisector(mid2, (PointF) points.get(53), (PointF) points.get(56), side);
        float ringStep2 = (GeometryUtils2.inverseLerp(0.0F, 11.0F, Math.abs(-0.5F)) * 0.5F + 1.0F) * step;
        points.add(GeometryUtils2.add(mid2, GeometryUtils2.scale(direction2, ringStep2)));
        points.add(GeometryUtils2.add(mid2, GeometryUtils2.scale(direction2, ringStep2 * 2.0F)));
        points.add(GeometryUtils2.add(mid2, GeometryUtils2.scale(direction2, ringStep2 * 3.0F)));
        PointF mid3 = GeometryUtils2.lerpPoint((PointF) points.get(11), (PointF) points.get(12), 0.5F);
        float ringStep3 = (GeometryUtils2.inverseLerp(0.0F, 11.0F, Math.abs(0.5F)) * 0.5F + 1.0F) * step;
        PointF direction3 = computeBisector(mid3, (PointF) points.get(56), (PointF) points.get(59), side);
        points.add(GeometryUtils2.add(mid3, GeometryUtils2.scale(direction3, ringStep3)));
        points.add(GeometryUtils2.add(mid3, GeometryUtils2.scale(direction3, ringStep3 * 2.0F)));
        points.add(GeometryUtils2.add(mid3, GeometryUtils2.scale(direction3, ringStep3 * 3.0F)));
        PointF mid4 = GeometryUtils2.lerpPoint((PointF) points.get(21), (PointF) points.get(0), 0.5F);
        // 86 is the first ring point of contour point 21, so this midpoint closes the ring back to
        // 23.
        PointF direction4 = computeBisector(mid4, (PointF) points.get(86), (PointF) points.get(23), side);
        float ringStep4 = step * (GeometryUtils2.inverseLerp(0.0F, 11.0F, Math.abs(10.5F)) * 0.5F + 1.0F);
        points.add(GeometryUtils2.add(mid4, GeometryUtils2.scale(direction4, ringStep4)));
        points.add(GeometryUtils2.add(mid4, GeometryUtils2.scale(direction4, ringStep4 * 2.0F)));
        points.add(GeometryUtils2.add(mid4, GeometryUtils2.scale(direction4, ringStep4 * 3.0F)));
    }

    /**
     * Reads landmarks as x,y pairs into new PointF objects. The array holds 280 points, so up to
     * 560 floats fit.
     */
    private void convertLandmarksToPoints() {
        if (facePoints == null) {
            facePoints = new PointF[280];
        }
        float[] coords = getLandmarks();
        int coordIndex = 0;
        int pointIndex = 0;
        while (coordIndex < coords.length) {
            facePoints[pointIndex] = new PointF(coords[coordIndex], coords[coordIndex + 1]);
            coordIndex += 2;
            pointIndex++;
        }
    }

    /**
     * Returns two buffers over the same 34-point outline. Slot 0 has the brow points blended
     * toward the template by amount, or the plain outline when amount is not positive. Slot 1
     * always holds the plain outline.
     */
    private FloatBuffer[] buildWarpedBuffers(List browPoints, int side, float amount) {
        List outline = buildEyeOutline(side);
        FloatBuffer baseBuffer = BufferUtil.toFloatBuffer(outline, width, height, flipped);
        return new FloatBuffer[]{BufferUtil.toFloatBuffer(amount > 0.0F ? blendContour(outline, browPoints, amount) : outline, width, height, flipped), baseBuffer};
    }

    /**
     * Only lips items are built here. lips_overlay items in the same config are left to part 16,
     * and a lips item without image2 is skipped. The overlay texture comes from image2.
     */
    private List loadLipsEffects(String path) {
        if (lipsCache.path.equals(path)) {
            return lipsCache.effects;
        }
        lipsCache.reset();
        lipsCache.path = path;
        if (TextUtils.isEmpty(path)) {
            return new ArrayList<>();
        }
        List effects = new ArrayList<>();
        for (MakeupEffectItem item : (List<MakeupEffectItem>) loadEffectGroup(path)) {
            if ("lips".equals(item.mode)) {
                if (item.image2 == null) {
                    continue;
                }
                LipMakeupFilter effect = new LipMakeupFilter();
                effect.texCoords = config.getLipTexCoords();
                effect.indices = config.getLipIndices();
                effect.setOverlay(loadTexture(path, item.image2));
                effect.setBlendModeName(item.blend);
                effect.intensity = item.intensity;
                effects.add(effect);
                effect.updater = () -> {
                    effect.vertexCoords = mouthBuffer();
                    effect.featureScale = GeometryUtils2.inverseLerp(0.35F, 0.65F, getMouthScale());
                    // The mask is chosen again on each refresh. When isFaceLarge is true, the
                    // filter gets the FaceMask texture and a rect divided by the frame size; for
                    // example (100, 200, 300, 150) at 720×1280 becomes about (0.139, 0.156, 0.417,
                    // 0.117). Otherwise the mask is cleared.
                    if (isFaceLarge()) {
                        // mask rectangle normalized to the detection size
                        float[] rect = meshWarper.getNormalizedRect();
                        float left = rect[0];
                        float maskWidth = width;
                        rect[0] = left / maskWidth;
                        float top = rect[1];
                        float maskHeight = height;
                        rect[1] = top / maskHeight;
                        rect[2] /= maskWidth;
                        rect[3] /= maskHeight;
                        effect.setMask(meshWarper.maskTexture(), rect);
                        return;
                    }
                    effect.setMask(null, null);
                };
                updateEffect(effect);
                continue;
            }
            if ("lips_overlay".equals(item.mode)) {
                continue;
            }
            Assertions.assertTrueMsg(false, "未定义类型 " + item.mode);
        }
        lipsCache.effects.addAll(effects);
        return lipsCache.effects;
    }

    /**
     * Built on first use for each landmark set and shared by every whole-face filter except
     * dimple.
     */
    private FloatBuffer cheekBuffer() {
        if (cheekBuffer == null) {
            cheekBuffer = BufferUtil.toFloatBuffer(buildCheekPoints(), width, height, flipped);
        }
        return cheekBuffer;
    }

    /**
     * Mirror of loadLipsEffects for lips_overlay items, which take their texture from image rather
     * than image2. Plain lips items are left to part 1.
     */
    private List loadLipsOverlayEffects(String path) {
        if (lipsOverlayCache.path.equals(path)) {
            return lipsOverlayCache.effects;
        }
        lipsOverlayCache.reset();
        lipsOverlayCache.path = path;
        if (TextUtils.isEmpty(path)) {
            return new ArrayList<>();
        }
        List effects = new ArrayList<>();
        for (MakeupEffectItem item : (List<MakeupEffectItem>) loadEffectGroup(path)) {
            if ("lips_overlay".equals(item.mode)) {
                LipMakeupFilter effect = new LipMakeupFilter();
                effect.texCoords = config.getLipTexCoords();
                effect.indices = config.getLipIndices();
                effect.setOverlay(loadTexture(path, item.image));
                effect.setBlendModeName(item.blend);
                effect.intensity = item.intensity;
                effects.add(effect);
                effect.updater = () -> {
                    effect.vertexCoords = mouthBuffer();
                    effect.featureScale = GeometryUtils2.inverseLerp(0.35F, 0.65F, getMouthScale());
                    // Same mask choice as the lips filter, so both lip layers switch mask together
                    // for a given face.
                    if (isFaceLarge()) {
                        // mask rectangle normalized to the detection size
                        float[] rect = meshWarper.getNormalizedRect();
                        float left = rect[0];
                        float maskWidth = width;
                        rect[0] = left / maskWidth;
                        float top = rect[1];
                        float maskHeight = height;
                        rect[1] = top / maskHeight;
                        rect[2] /= maskWidth;
                        rect[3] /= maskHeight;
                        effect.setMask(meshWarper.maskTexture(), rect);
                        return;
                    }
                    effect.setMask(null, null);
                };
                updateEffect(effect);
                continue;
            }
            if ("lips".equals(item.mode)) {
                continue;
            }
            Assertions.assertTrueMsg(false, "未定义类型 " + item.mode);
        }
        if (!effects.isEmpty()) {
            lipsOverlayCache.effects.addAll(effects);
        }
        return lipsOverlayCache.effects;
    }

    /**
     * Built on first use for each landmark set; only the dimple filter reads it.
     */
    private FloatBuffer getDimpleBuffer() {
        if (dimpleBuffer == null) {
            dimpleBuffer = BufferUtil.toFloatBuffer(buildDimplePoints(), width, height, flipped);
        }
        return dimpleBuffer;
    }

    /**
     * Lookup filters take no landmark geometry, so no updater is attached. hasLookupEffect reports
     * whether this cache holds any. applyMakeupModel gives these filters the model's
     * filterIntensity instead of the per-part intensity.
     */
    private List loadLookupEffects(String path) {
        if (lookupCache.path.equals(path)) {
            return lookupCache.effects;
        }
        lookupCache.reset();
        lookupCache.path = path;
        if (TextUtils.isEmpty(path)) {
            return new ArrayList<>();
        }
        List effects = new ArrayList<>();
        for (MakeupEffectItem item : (List<MakeupEffectItem>) loadEffectGroup(path)) {
            if (item.image == null) {
                continue;
            }
            if ("lookup".equals(item.mode)) {
                OverlayBlendFilter effect = new OverlayBlendFilter();
                effect.setOverlayTexture(loadTexture(path, item.image));
                effect.intensity = item.intensity;
                effects.add(effect);
                updateEffect(effect);
                continue;
            }
            Assertions.assertTrueMsg(false, "未定义类型 " + item.mode);
        }
        lookupCache.effects.addAll(effects);
        return lookupCache.effects;
    }

    /**
     * Same fold as rightEyeWarpBuffer, but pivoting on contour point 0 and pointing toward 11. The
     * axis lies on the same line either way, and the fold only keeps the along-axis component and
     * scales the across-axis one, so the choice of end does not change the result.
     */
    private FloatBuffer getLeftEyeWarpBuffer() {
        if (leftEyeWarpBuffer == null) {
            List points = new ArrayList<>();
            for (int index = 132; index <= 153; index++) {
                points.add(facePoints[index]);
            }
            addEyeContourPoints(points, 0);
            addCornerPoints(points);
            PointF inner = (PointF) points.get(0);
            PointF outer = (PointF) points.get(11);
            float[] pivot = GeometryUtils.vec3(inner.x, inner.y, 0.0F);
            float[] end = GeometryUtils.vec3(outer.x, outer.y, 0.0F);
            float eyeWidth = MathUtils.distance(inner, outer);
            float angle = GeometryUtils2.lerp(0.0F, 2.7925267F,
                    GeometryUtils2.inverseLerp(0.35F, 0.0F,
                    GeometryUtils2.distanceToLine((PointF) points.get(5), (PointF) points.get(16), (PointF) points.get(17)) / eyeWidth));
            float[] axis = GeometryUtils.normalize3(GeometryUtils.subtract3(end, pivot));
            float axisX = axis[0];
            float axisY = axis[1];
            double ax = axisX;
            double xSquared = Math.pow(ax, 2.0);
            double xRest = 1.0 - Math.pow(ax, 2.0);
            double theta = angle;
            double xDiagonal = xRest * Math.cos(theta);
            double xy = axisX * axisY;
            double oneMinusCos = 1.0 - Math.cos(theta);
            float m02 = (float) (-axisY * Math.sin(theta));
            float m10 = (float) (xy * (1.0 - Math.cos(theta)));
            double ay = axisY;
            // rotation about the eye axis
            float[] rotation = {(float) (xSquared + xDiagonal), (float) (xy * oneMinusCos), m02, m10,
                    (float) (Math.pow(ay, 2.0) + (1.0 - Math.pow(ay, 2.0)) * Math.cos(theta)), (float) (Math.sin(theta) * ax),
                    (float) (ay * Math.sin(theta)), (float) (-axisX * Math.sin(theta)), (float) Math.cos(theta)};
            int[] rotatedIndices = {89, 90, 91, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46,
                    47, 48, 49, 50, 51, 52, 53, 54, 55, 92, 93, 94};
            for (int index = 0; index < 36; index++) {
                int pointIndex = rotatedIndices[index];
                PointF point = (PointF) points.get(pointIndex);
                float[] rotated = GeometryUtils.add3(GeometryUtils.multiply3(GeometryUtils.subtract3(GeometryUtils.vec3(point.x, point.y, 0.0F), pivot), rotation), pivot);
                ((PointF) points.get(pointIndex)).x = rotated[0];
                ((PointF) points.get(pointIndex)).y = rotated[1];
            }
            leftEyeWarpBuffer = BufferUtil.toFloatBuffer(points, width, height, flipped);
        }
        return leftEyeWarpBuffer;
    }

    /**
     * Clears every per-landmark value and buffer, releases the FaceMask, and resets the face
     * warper without discarding it. Effect caches, textures and faceLargeFlags survive, so the
     * next landmark set can reuse the loaded makeup.
     */
    public void resetState() {
        width = 0;
        height = 0;
        landmarks = null;
        irisPoints = null;
        clearBuffers();
        faceLargeFlag = null;
        ready = false;
        FaceMask mask = meshWarper;
        if (mask != null) {
            mask.release();
            meshWarper = null;
        }
        MakeupRenderer warper = faceWarper;
        if (warper != null) {
            warper.reset();
        }
    }

    /**
     * The order here is the order in which getAllEffects, refreshEffects and clearEffectCaches
     * visit filters. Whole-face parts come first, then lips, the eye parts and brows, and lookup
     * last.
     */
    public List getEffectCaches() {
        return Arrays.asList(new EffectCache[]{shadingCache, moleCache, moleAltCache, highlightCache, blushCache, dimpleCache, lipsCache, lipsOverlayCache, meitongCache, eyelidCache, eyemazingCache, eyeshadowCache, eyelinerCache, eyelashCache, eyebrowCache, lookupCache});
    }

    /**
     * Returns a new list on each call; the filters inside are the cached instances.
     */
    public List getAllEffects() {
        List effects = new ArrayList<>();
        for (EffectCache cache : (List<EffectCache>) getEffectCaches()) {
            effects.addAll(cache.effects);
        }
        return effects;
    }

    public MakeupRenderer getFaceWarper() {
        return faceWarper;
    }

    /**
     * True once a lookup part has loaded at least one filter; an empty or cleared part 10 makes it
     * false.
     */
    public boolean hasLookupEffect() {
        return !lookupCache.effects.isEmpty();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Tears everything down in order: landmark state and mask first, then every filter, then
     * textures, then the face warper. A later applyFaceLandmarks creates a new warper.
     */
    public void release() {
        resetState();
        clearEffectCaches();
        textureCache.clear();
        MakeupRenderer warper = faceWarper;
        if (warper != null) {
            warper.release();
            faceWarper = null;
        }
    }

    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    public void setTextureSource(RenderContext textureSource) {
        this.textureSource = textureSource;
    }

    /**
     * Releases all loaded filters and forgets their paths while keeping landmarks, textures and
     * the warper. The next applyMakeupModel then reloads every part.
     */
    public void resetEffects() {
        clearEffectCaches();
        needsRefresh = false;
    }

    public void applyFaceInfo(FaceInfoBean bean) {
        // Takes the landmarks, iris points, detection size and face index from the bean.
        applyFaceLandmarks(bean.getLandmark(), bean.getIrisPoints(), bean.getDetectW(), bean.getDetectH(), bean.getFaceIndex());
    }

    /**
     * resetState must run before the new values are stored, because it zeroes width and height and
     * clears the landmark arrays. Everything later relies on the new facePoints, so the point
     * conversion comes before the per-side weights, the mask and the warper.
     */
    public void applyFaceLandmarks(float[] landmarks, float[] irisPoints, int width, int height, int faceIndex) {
        resetState();
        this.width = width;
        this.height = height;
        this.faceIndex = faceIndex;
        this.landmarks = landmarks;
        this.irisPoints = irisPoints;
        convertLandmarksToPoints();
        PointF[] points = facePoints;
        // Each side's weight starts from the signed distance of point 43 to a line: through points
        // 0 and 2 for the left side, through 30 and 32 for the right.
        float leftDistance = GeometryUtils2.signedDistanceToLine(points[43], points[0], points[2]);
        PointF[] points2 = facePoints;
        float rightDistance = GeometryUtils2.signedDistanceToLine(points2[43], points2[30], points2[32]);
        float max = Math.max(leftDistance, rightDistance);
        // Dividing by the larger distance pins that side at 1. Distances of 30 and 20 give weights
        // of 1.0 and about 0.667.
        leftIntensity = GeometryUtils2.clamp(leftDistance / max, 0.0F, 1.0F);
        rightIntensity = GeometryUtils2.clamp(rightDistance / max, 0.0F, 1.0F);
        // A new FaceMask for each landmark set; resetState released the previous one above.
        meshWarper = new FaceMask(getLandmarks(), this.width, this.height, flipped);
        // The warper is created only once and takes textureSource as its pool at that moment.
        if (faceWarper == null) {
            (faceWarper = new MakeupRenderer(flipped)).setFboPool(textureSource);
        }
        faceWarper.setLandmarks(facePoints, this.width, this.height);
        // Works before ready is set because refreshEffects calls refresh directly rather than
        // going through updateEffect.
        refreshEffects();
        ready = true;
    }

    /**
     * A null model clears all 16 parts. Otherwise each part loads from the directory
     * MakeupResourceManager resolves for its bean. If a load throws, the error is reported, that
     * part is cleared and the remaining parts still load. Unchanged directories return the cached
     * filters, so a repeated call mostly just sets intensities again.
     */
    public void applyMakeupModel(MakeupModel model) {
        int[] partTypes = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        for (int index = 0; index < 16; index++) {
            int type = partTypes[index];
            if (model == null) {
                clearPart(type);
            } else {
                MakeupPartBean partBean = model.getRenderPartBeanByType(type);
                List effects;
                try {
                    effects = loadPart(type, MakeupResourceManager.getFileDirPath(partBean));
                } catch (Throwable e) {
                    Assertions.reportThrowable(e);
                    clearPart(type);
                    continue;
                }
                for (BaseFilter effect : (List<BaseFilter>) effects) {
                    // Lookup filters follow the model's filterIntensity; every other filter takes
                    // the intensity the model gives for its part type.
                    if (effect instanceof OverlayBlendFilter) {
                        effect.setIntensity(model.filterIntensity);
                        continue;
                    }
                    effect.setIntensity(model.getRenderIntensityByType(type));
                }
            }
        }
    }

    /**
     * Creates the shared mesh configuration. No landmarks or effects exist until
     * applyFaceLandmarks and applyMakeupModel are called.
     */
    public MakeupRenderer2(boolean flipped) {
        this.flipped = flipped;
        config = new FaceMakeupMesh();
    }

    /**
     * Pairs a part directory with the filters built from it. path starts empty, so loading an
     * empty path into a fresh cache returns its empty list without a reset.
     */
    private static class EffectCache {
        String path = "";
        List effects = new ArrayList<>();

        /**
         * Releases each filter before clearing the list, then forgets the path so that any later
         * load rebuilds the filters.
         */
        void reset() {
            for (BaseFilter effect : (List<BaseFilter>) effects) {
                effect.release();
            }
            path = "";
            effects.clear();
        }
    }
}
