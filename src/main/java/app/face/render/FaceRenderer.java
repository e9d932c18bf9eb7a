/*
 * Retouches the skin of faces in a frame, using OpenGL textures drawn from a shared RenderContext
 * pool. Each face's landmarks come from a FaceSource, which is backed either by a list of
 * FaceInfoBean objects or by cached FaceFrame data looked up by timestamp. LipMaskGenerator or
 * MaskRenderer builds a feature mask per face, which is blurred, shaded and composited onto a
 * black target. That mask is merged into the frame through the VSS merge filter when a face image
 * and its rectangle exist, and otherwise through the lip-fill filter. Textures are reference
 * counted, and helpers differ in whether they release their input. renderAndSave writes its result
 * as a JPEG at the path that loadSkinFixedFrame reads back.
 */
package app.face.render;

import app.timing.BeautyConfig2;
import app.timing.FrameTimer;
import app.teldetec.BlurPipeline;
import app.discover.CacheManager;
import app.gl6.GlUtil;
import facedata.FaceBox;
import facedata.FaceFrame;
import facedata.FaceRegions;
import app.face.filter.MouthMaskSubFilter;
import app.face.filter.FaceFixNormalBlendFilter;
import app.face.filter.TexturePool;
import app.face.filter.FaceVssFixMaskMergeFilter;
import app.face.filter.LipFillMaskFilter;
import app.blur.EyeGeometry;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.mask.MaskRenderer;
import app.gl.ShowFilter2;
import discover.DiscoverCache;
import app.util6.FileUtils;
import app.util6.LandmarkGeometry;
import app.util6.ToastUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.util.Pair;

import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.perfectme.util.BitmapUtils;
import com.welnolix.video.view.operate.utils.MathUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.opencv.BuildConfig;
import org.opencv.android.OpenCVLoader;

/**
 * 人脸美肤渲染器：按人脸关键点生成五官遮罩，处理后与原图混合。
 */
public class FaceRenderer {

    /** 渲染用的帧缓冲池 */
    private final RenderContext bodyPool;

    // 滤镜
    private LipFillMaskFilter warpFilter;
    private BlurPipeline blurFilter;
    private ShowFilter2 beautyFilter;
    private MouthMaskSubFilter blendFilter;
    private FaceFixNormalBlendFilter glassFilter;
    private TexturePool colorPool;
    /**
     * colorPool, vssFilter and maskCache are created on first use. The filters assigned in the
     * constructor exist from construction, and of those only beautyFilter is null-checked again
     * before use.
     */
    private FaceVssFixMaskMergeFilter vssFilter;

    private MaskRenderer maskCache;
    /**
     * Reused by toPointArray on every call, so each returned array is overwritten by the next
     * call.
     */
    private PointF[] pointsBuffer;

    /**
     * The pool is only borrowed: release() frees the filters but never the pool, so its owner must
     * release it separately.
     */
    public FaceRenderer(RenderContext pool) {
        this.bodyPool = pool;
        warpFilter = new LipFillMaskFilter();
        blurFilter = new BlurPipeline();
        beautyFilter = new ShowFilter2();
        blendFilter = new MouthMaskSubFilter();
        glassFilter = new FaceFixNormalBlendFilter();
    }

    // ==================== 美肤流水线 ====================

    /** 逐个生成五官遮罩，处理后叠加到 base 上 */
    private Texture applyFaceFixLayers(Texture base, LipMaskGenerator gen, float[] landmarks, int faceIndex) {
        // Each makeMask call releases both the previous base and the layer's bitmap, so base
        // always holds exactly one live texture. The layer order (left brow, right brow, lip,
        // nose, outer lip) decides which layer is drawn over which.
        LipMaskGenerator.MaskResult leftBrow = gen.makeLeftBrowTexture();
        // softenBg with two arguments releases the unblurred bitmap, so only the blurred copy
        // stays referenced.
        leftBrow.bitmap = softenBg(leftBrow.bitmap, BeautyConfig2.smoothRadius);
        base = makeMask(base, leftBrow);

        LipMaskGenerator.MaskResult rightBrow = gen.makeRightBrowTexture();
        rightBrow.bitmap = softenBg(rightBrow.bitmap, BeautyConfig2.smoothRadius);
        base = makeMask(base, rightBrow);

        LipMaskGenerator.MaskResult lip = gen.makeRightLipTexture();
        lip.bitmap = softenBg(lip.bitmap, BeautyConfig2.smoothRadius);
        // Only when the mouth is judged open is the blurred lip mixed with the generator's blurred
        // mask. The intermediate textures are released before the blend result replaces
        // lip.bitmap.
        if (isMouthOpen(toPointArray(landmarks), faceIndex)) {
            Texture blurred = gen.makeBlurredMask();
            Texture t = blend(lip.bitmap, blurred);
            lip.bitmap.release();
            blurred.release();
            lip.bitmap = t;
        }
        base = makeMask(base, lip);

        LipMaskGenerator.MaskResult bridge = gen.makeNoseTexture();
        // shadows does not release its input, so the raw nose bitmap is released here before it is
        // replaced.
        Texture bridgeShadow = shadows(bridge.bitmap);
        bridge.bitmap.release();
        bridge.bitmap = bridgeShadow;
        base = makeMask(base, bridge);

        LipMaskGenerator.MaskResult outer = gen.makeOuterLipTexture();
        Texture outerShadow = shadows(outer.bitmap);
        outer.bitmap.release();
        outer.bitmap = outerShadow;
        base = makeMask(base, outer);

        return base;
    }

    /**
     * 有 VSS 贴图和区域时用 vssFilter 合成；否则返回 mask 的一份引用。
     */
    private Texture eyeSkin(Texture src, Texture mask, Texture vssTex, RectF vssRect) {
        // Both the face image and its rectangle are needed for the VSS path. The merge output
        // takes the mask's size, and none of the inputs are released here.
        if (vssTex != null && vssRect != null) {
            if (vssFilter == null) vssFilter = new FaceVssFixMaskMergeFilter();
            Texture out = bodyPool.obtainCompact(mask.getWidth(), mask.getHeight());
            bodyPool.bindTarget(out);
            vssFilter.render(
                    src.getId(),
                    mask.getId(),
                    vssTex.getId(),
                    vssRect,
                    BeautyConfig2.whitenStrength,
                    BeautyConfig2.smoothStrength
            );
            bodyPool.unbind();
            return out;
        }
        // The fallback still returns a reference the caller owns, which lets callers release the
        // result and the mask in the same way on both paths.
        return mask.retain();
    }

    /** 模糊并释放 src */
    private Texture softenBg(Texture src, float sigma) {
        return softenBg(src, sigma, true);
    }

    /** 模糊；releaseSrc 为 true 时释放 src */
    private Texture softenBg(Texture src, float sigma, boolean releaseSrc) {
        // The scale and pool are set again on every call because the shared blurFilter is reused
        // with different radii, for example maxZoom and 1 in shadows.
        blurFilter.setScale(sigma);
        blurFilter.setFramebufferPool(bodyPool);
        Texture out = blurFilter.blur(src, src.getWidth(), src.getHeight());
        if (releaseSrc) src.release();
        return out;
    }

    /**
     * 按缓存的人脸关键点对一帧做美肤，返回新纹理（调用方负责 release）。
     */
    private Texture renderFaceFrame(Texture frame, int w, int h, long timeUs) {
        // Must run first: it stores timeUs, which faceSource.getFaceMask reads when it is called
        // later in the loop.
        prepareFaceSource(w, h, timeUs);
        // best starts as an extra reference to the input frame and is replaced after each face, so
        // the input's own reference is never released here.
        Texture best = frame.retain();

        FrameTimer.markFrame(true);
        float[] land = getLandmarks(timeUs);
        float[] points = new float[212];
        float[] rect = new float[4];
        // land[0] holds the face count. With no data, or a count below 1, the retained input is
        // returned unchanged.
        if (land == null || land[0] < 1f) return best;

        int faceCount = (int) land[0];
        for (int i = 0; i < faceCount; i++) {
            // extractFace fills points with 212 floats (106 x,y pairs) and rect with 4 floats for
            // face i. A face is skipped when it returns false.
            if (!LandmarkGeometry.extractFace(land, i, points, rect)) continue;
            EyeGeometry.EyePoints ep = EyeGeometry.create(points, rect, w, h);
            if (maskCache == null) maskCache = new MaskRenderer(bodyPool);
            maskCache.setMaskBean(ep);
            // maskCache is shared across faces, so setMaskBean must precede createMask for each
            // face.
            Texture glass = maskCache.createMask("face_fix_mask.jpg", w, h);

            Pair<Texture, RectF> extracted = faceSource.getFaceMask(i);
            RectF skinRect = extracted != null ? extracted.second : null;
            Texture skinTex = extracted != null ? extracted.first : null;
            // Every texture that fed into updated is released here, leaving only the new best
            // alive.
            if (skinTex != null) {
                Texture updated = eyeSkin(best, glass, skinTex, skinRect);
                best.release();
                glass.release();
                skinTex.release();
                best = updated;
            } else {
                Texture updated = applyWarpMask(best, glass, BeautyConfig2.smoothStrength);
                glass.release();
                best.release();
                best = updated;
            }
        }
        return best;
    }

    /** 用 ShowFilter2 把纹理绘制到新纹理上 */
    private Texture applyBeauty(Texture frame, boolean releaseSrc) {
        // Draws with the identity matrix into a new target of the same size, which acts as a copy
        // pass through ShowFilter2.
        Texture frame_ = bodyPool.obtainCompact(frame.getWidth(), frame.getHeight());
        bodyPool.bindTarget(frame_);
        if (beautyFilter == null) beautyFilter = new ShowFilter2();
        beautyFilter.resetBuffers();
        beautyFilter.draw(frame.getId(), GlUtil.IDENTITY_MATRIX, null);
        bodyPool.unbind();
        if (releaseSrc) frame.release();
        return frame_;
    }

    /** 调色滤镜，不释放输入 */
    private Texture applyTone(Texture frame, float intensity) {
        Texture out = bodyPool.obtainCompact(frame.getWidth(), frame.getHeight());
        bodyPool.bindTarget(out);
        if (colorPool == null) colorPool = new TexturePool();
        colorPool.render(frame.getId(), intensity);
        bodyPool.unbind();
        return out;
    }

    /**
     * Picks the closer of the floor and ceiling entries, and a tie goes to the ceiling. Example:
     * keys 1,000,000 and 1,400,000 with timeUs 1,150,000 give distances 150,000 and 250,000, so
     * the floor entry is chosen.
     */
    private Object findNearestValue(TreeMap<Long, ?> tree, long timeUs) {
        Map.Entry<Long, ?> lower = tree.floorEntry(timeUs);
        Map.Entry<Long, ?> higher = tree.ceilingEntry(timeUs);
        Map.Entry<Long, ?> best = null;
        if (lower == null && higher == null) best = null;
        else if (lower == null) best = higher;
        else if (higher == null) best = lower;
        else if ((float) Math.abs(timeUs - lower.getKey().longValue())
                < (float) Math.abs(timeUs - higher.getKey().longValue())) {
            best = lower;
        } else {
            best = higher;
        }
        if (best == null || best.getKey() == null) return null;
        // A match is accepted only within 0.5 s (500,000 µs). With a single key at 1,000,000 and
        // timeUs 2,000,000, the distance is 1,000,000, so the result is null.
        if (Math.abs(best.getKey() - timeUs) < 500000L) return best.getValue();
        return null;
    }

    private FaceFrame getFaceInfo(long timeUs) {
        FaceFrame frame = CacheManager.getInstance().getFrameAt(timeUs);
        // Tries the cache's entry for this time first, then falls back to the nearest snapshot
        // entry within 0.5 s.
        return frame != null ? frame : loadFaceInfoFromDb(timeUs);
    }

    private FaceSource faceSource;
    /**
     * Read by the anonymous FaceSource at call time, so updating it retargets the single source
     * without rebuilding it.
     */
    private long timestamp;

    private void prepareFaceSource(int w, int h, long timeUs) {
        timestamp = timeUs;
        // The source is built once. Later calls only change timestamp, while w and h stay captured
        // from the call that created it.
        if (faceSource == null) {
            faceSource = new FaceSource() {
                FaceFrame frame_;
                @Override public int getFaceCount() {
                    // Caches the looked-up frame in frame_, which getFaceLandmarks then reads.
                    // getFaceCount therefore has to be called before any landmark request.
                    frame_ = getFaceInfo(timestamp);
                    return frame_ != null ? frame_.faceCount : 0;
                }
                @Override public float[] getFaceLandmarks(int idx) {
                    float[] arr = frame_.getFaceAt(idx).getProcessedLandmarks();
                    for (int i = 0; i < arr.length; i += 2) {
                        // Maps normalized coordinates in -1..1 to pixels and flips y. Example: x=0
                        // with w=720 gives 360, and y=0.5 with h=1280 gives (−0.5+1)/2·1280 = 320.
                        arr[i] = (arr[i] + 1f) / 2f * w;
                        arr[i + 1] = (-arr[i + 1] + 1f) / 2f * h;
                    }
                    return arr;
                }
                @Override public Pair<Texture, RectF> getFaceMask(int idx) {
                    Texture tex = null;
                    RectF rect = null;
                    FaceRegions mask = CacheManager.getInstance().getStickerAt(timestamp);
                    if (mask != null && idx < mask.count) {
                        tex = loadFaceBitmap(mask, idx);
                        rect = mask.regions[idx].getBounds();
                        // Flips the rectangle vertically in normalized space. Example: top 0.1 and
                        // bottom 0.4 become top 0.6 and bottom 0.9.
                        rect.set(rect.left, 1f - rect.bottom, rect.right, 1f - rect.top);
                    }
                    // A Pair is always returned, even when both parts are null, so callers must
                    // test the texture rather than the pair.
                    return Pair.create(tex, rect);
                }
                @Override public float[] getFacePoints(int idx) {
                    // Returns the frame size, which renderWithSource uses as the LipMaskGenerator
                    // dimensions.
                    return new float[]{w, h};
                }
            };
        }
    }

    // ==================== FaceSource 接口 ====================

    public interface FaceSource {
        /**
         * renderWithSource calls getFaceCount once, then for each index calls getFaceLandmarks,
         * getFacePoints ({width, height}) and getFaceMask. getFaceMask may return null or a pair
         * with a null texture.
         */
        int getFaceCount();
        float[] getFaceLandmarks(int idx);
        Pair<Texture, RectF> getFaceMask(int idx);
        float[] getFacePoints(int idx);
    }

    /** 把 [x0, y0, x1, y1, ...] 转成点数组（复用同一个缓冲） */
    private PointF[] toPointArray(float[] coords) {
        if (pointsBuffer == null) {
            pointsBuffer = new PointF[280];
        }
        for (int i = 0, p = 0; i < coords.length; i += 2, p++) {
            // One PointF is built per x,y pair. A 560-float landmark array fills the full 280-slot
            // buffer.
            pointsBuffer[p] = new PointF(coords[i], coords[i + 1]);
        }
        return pointsBuffer;
    }

    // 每张脸上一次的判断结果，用于阈值滞回
    private final java.util.Map<Integer, Boolean> mouthOpenState = new java.util.HashMap<>();

    /**
     * The index arrays pair 15 upper-lip points with 15 lower-lip points, so the input needs at
     * least 240 points.
     */
    private boolean isMouthOpen(PointF[] pts, int index) {
        final int[] upperLip = {209, 210, 211, 212, 213, 214, 215, 216, 217,
                218, 219, 220, 221, 222, 223};
        final int[] lowerLip = {239, 238, 237, 236, 235, 234, 233, 232, 231,
                230, 229, 228, 227, 226, 225};
        float distSum = 0f;
        for (int i = 0; i < 15; i++) {
            distSum += MathUtils.distance(pts[upperLip[i]], pts[lowerLip[i]]);
        }
        // The mean lip gap is normalized by the larger of two reference distances, so the ratio
        // does not depend on face size in the image.
        float xpDist = Math.max(MathUtils.distance(pts[232], pts[200]),
                MathUtils.distance(pts[182], pts[186]) * 0.8f);
        float ratio = distSum / 15 / xpDist;
        Boolean lastOpen = mouthOpenState.get(index);
        // Hysteresis: an unseen or already-open mouth stays open while the ratio exceeds 0.1, but
        // a closed one needs more than 0.22 to open. A ratio of 0.15 therefore keeps whichever
        // state the face had.
        float th = (lastOpen == null || lastOpen) ? 0.1f : 0.22f;
        boolean open = ratio > th;
        mouthOpenState.put(index, open);
        return open;
    }

    private Texture loadFaceBitmap(FaceRegions mask, int idx) {
        if (mask == null || idx >= mask.count) return null;
        // The region's label is used as a file path. The decoded pixels are uploaded and the
        // Bitmap is recycled right away.
        Bitmap bitmap = BitmapFactory.decodeFile(mask.regions[idx].label);
        if (BitmapUtil.isValid(bitmap)) {
            Texture tex = new Texture(bitmap);
            BitmapUtil.recycle(bitmap);
            return tex;
        }
        return null;
    }

    // --- 以下 helper 都在 bodyPool 上渲染 ---

    private Texture applyWarpMask(Texture frame, Texture bitmap, float sigma) {
        // The output takes the mask's size, and neither input is released, so callers release
        // frame and mask themselves.
        Texture out = bodyPool.obtainCompact(bitmap.getWidth(), bitmap.getHeight());
        bodyPool.bindTarget(out);
        warpFilter.render(frame.getId(), bitmap.getId(), sigma, BeautyConfig2.whitenStrength);
        bodyPool.unbind();
        return out;
    }

    /**
     * Unlike most helpers, this consumes both the base frame and the mask bitmap. The mask is
     * placed using its normalized rectangle.
     */
    private Texture makeMask(Texture frame, LipMaskGenerator.MaskResult mask) {
        Texture md = mask.getBitmap();
        Texture out = bodyPool.obtainCompact(frame.getWidth(), frame.getHeight());
        bodyPool.bindTarget(out);
        glassFilter.render(frame.getId(), md.getId(), mask.getNormRect());
        bodyPool.unbind();
        frame.release();
        md.release();
        return out;
    }

    /** 两次模糊（其一再调色）后混合，不释放输入 */
    private Texture shadows(Texture bitmap) {
        // The same unreleased input is blurred twice: a wide pass at maxZoom that is then
        // tone-adjusted, and a light pass at radius 1. The two results are blended.
        Texture step1 = softenBg(bitmap, BeautyConfig2.maxZoom, false);
        Texture step2 = applyTone(step1, BeautyConfig2.blurStrength);
        step1.release();

        Texture step3 = softenBg(bitmap, 1f, false);
        Texture out = blend(step2, step3);
        step3.release();
        step2.release();
        return out;
    }

    private Texture blend(Texture a, Texture b) {
        // The output takes a's size, with a fixed blend weight of 1.
        Texture out = bodyPool.obtainCompact(a.getWidth(), a.getHeight());
        bodyPool.bindTarget(out);
        blendFilter.render(a.getId(), b.getId(), 1f);
        bodyPool.unbind();
        return out;
    }

    /** 读取已保存的美肤结果，没有则返回 null */
    public Texture loadSkinFixedFrame(long timeUs) {
        // Reads the path that renderAndSave writes, so a hit returns the stored result for that
        // timestamp.
        File file = new File(DiscoverCache.skinFixedPath(timeUs));
        if (file.exists()) {
            Bitmap bitmap = BitmapUtils.decodeFile(file.getAbsolutePath());
            if (bitmap != null) {
                Texture tex = new Texture(bitmap);
                bitmap.recycle();
                return tex;
            }
        }
        return null;
    }

    // ==================== 按 FaceSource 渲染 ====================

    public Texture renderWithSource(Texture src, FaceSource fd) {
        // The loop replaces best once per face, releasing the previous one, so the caller owns
        // exactly the final texture.
        Texture best = src.retain();
        int w = src.getWidth(), h = src.getHeight();

        FrameTimer.markFrame(true);
        int faceCount = fd.getFaceCount();
        for (int i = 0; i < faceCount; i++) {
            float[] landmarks = fd.getFaceLandmarks(i);
            // Loads the OpenCV native library before each LipMaskGenerator is built.
            OpenCVLoader.initDebug();
            float[] extra = fd.getFacePoints(i);
            LipMaskGenerator gen = new LipMaskGenerator(landmarks,
                    (int) extra[0], (int) extra[1], true);
            Texture frame = bodyPool.obtainCompact(w, h);
            bodyPool.bindTarget(frame);
            // Each face's layers are composited onto a fresh opaque-black w×h target.
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            bodyPool.unbind();
            frame = applyFaceFixLayers(frame, gen, landmarks, i);

            Pair<Texture, RectF> skin = fd.getFaceMask(i);
            RectF maskRect = skin != null ? skin.second : null;
            Texture mask = skin != null ? skin.first : null;
            if (mask != null) {
                Texture updated = eyeSkin(best, frame, mask, maskRect);
                best.release();
                frame.release();
                mask.release();
                best = updated;
            } else {
                Texture updated = applyWarpMask(best, frame, BeautyConfig2.smoothStrength);
                frame.release();
                best.release();
                best = updated;
            }
        }
        return best;
    }

    public Texture renderFaceList(Texture src, final List<FaceInfoBean> faces) {
        FaceSource fd = new FaceSource() {
            @Override public int getFaceCount() { return faces == null ? 0 : faces.size(); }
            @Override public float[] getFaceLandmarks(int idx) {
                // Cloned so that drawing code cannot change the array held by the bean.
                return faces.get(idx).getLandmark().clone();
            }
            @Override public Pair<Texture, RectF> getFaceMask(int idx) {
                FaceBox proto = faces.get(idx).getVSSInfo();
                if (proto != null) {
                    RectF rect = proto.getBounds();
                    rect.set(rect.left, 1f - rect.bottom, rect.right, 1f - rect.top);
                    Bitmap bitmap = BitmapFactory.decodeFile(proto.label);
                    // Returning null when decoding fails sends renderWithSource down the lip-fill
                    // path for that face.
                    if (bitmap == null) return null;
                    Texture tex = new Texture(bitmap);
                    // Passing true releases the raw upload, leaving only the copied texture in the
                    // pair.
                    tex = applyBeauty(tex, true);
                    bitmap.recycle();
                    return Pair.create(tex, rect);
                }
                return null;
            }
            @Override public float[] getFacePoints(int idx) {
                FaceInfoBean b = faces.get(idx);
                return new float[]{b.getDetectW(), b.getDetectH()};
            }
        };
        // The retain and release around the first beauty pass leave src's reference count as it
        // was.
        Texture copy = src.retain();
        Texture beauty = applyBeauty(copy, false);
        copy.release();
        Texture rendered = renderWithSource(beauty, fd);
        beauty.release();
        // The final pass releases rendered, so only result survives for the caller.
        Texture result = applyBeauty(rendered, true);
        return result;
    }

    /** 渲染并把结果保存到磁盘 */
    public Texture renderAndSave(Texture frame, int w, int h, long timeUs) {
        Texture result;
        // A debug build with debugEnabled off takes the FaceSource path; every other case uses the
        // cached landmark path.
        if (BuildConfig.DEBUG && !BeautyConfig2.debugEnabled) {
            result = renderDirect(frame, w, h, timeUs);
        } else {
            result = renderFaceFrame(frame, w, h, timeUs);
        }
        // Saving is skipped when the same object as the input comes back. Read and save exceptions
        // are swallowed, so the texture is still returned.
        if (result != frame) {
            try {
                String path = DiscoverCache.skinFixedPath(timeUs);
                FileUtils.saveJpegFile(
                        GlUtil.readTextureBitmap(result.getId(), 0, 0, result.getWidth(), result.getHeight()),
                        path);
            } catch (Exception ignored) {}
        }
        return result;
    }

    public Texture renderDirect(Texture frame, int w, int h, long timeUs) {
        prepareFaceSource(w, h, timeUs);
        return renderWithSource(frame, faceSource);
    }

    protected FaceFrame loadFaceInfoFromDb(long timeUs) {
        try {
            // The snapshot is cast to a TreeMap for the nearest-time lookup. Any failure,
            // including the cast, returns null and in debug builds passes the message to
            // ToastUtil.dismiss.
            return (FaceFrame) findNearestValue((TreeMap) CacheManager.getInstance().getFrameData().snapshot(), timeUs);
        } catch (Exception e) {
            e.printStackTrace();
            if (BuildConfig.DEBUG) ToastUtil.dismiss(e + e.getMessage());
            return null;
        }
    }

    protected float[] getLandmarks(long timeUs) {
        FaceFrame face = getFaceInfo(timeUs);
        if (face == null) return null;
        float[] full = face.toFloatArray();
        // When faceCount exceeds 649, only the first 649 floats are returned.
        if (face.faceCount > 649) {
            float[] trimmed = new float[649];
            System.arraycopy(full, 0, trimmed, 0, 649);
            return trimmed;
        }
        return full;
    }

    public void release() {
        // Each filter is released and then nulled. maskCache is released but keeps its reference.
        if (blurFilter != null) { blurFilter.release(); blurFilter = null; }
        if (beautyFilter != null) { beautyFilter.release(); beautyFilter = null; }
        if (warpFilter != null) { warpFilter.release(); warpFilter = null; }
        if (blendFilter != null) { blendFilter.release(); blendFilter = null; }
        if (glassFilter != null) { glassFilter.release(); glassFilter = null; }
        if (colorPool != null) { colorPool.release(); colorPool = null; }
        if (vssFilter != null) { vssFilter.release(); vssFilter = null; }
        if (maskCache != null) maskCache.release();
    }
}
