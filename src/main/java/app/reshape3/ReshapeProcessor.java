/*
 * Reshapes one person in an image by chaining GPU filter stages over a texture. When its
 * intensities are zero or the person index is out of range, a stage returns its input unchanged.
 * Otherwise it draws into a new pool texture and releases its input, so one live reference passes
 * down the chain. Callers feed landmarks through setPoints and may set quality, a mask, pending
 * faces and the leg index, then call process per person; process retains the source first so the
 * stages can release what they receive. release frees every filter and the mask, and later process
 * calls create them again.
 */
package app.reshape3;

import app.gl.ShowFilter;
import app.gl.TwoInputFilter;

import app.gl.filter.ArmSlimFilter;
import app.gl.filter.BodyReshapeFilter;
import app.gl.filter.BodyShapeFilter;
import app.gl.filter.BodySlimFilter;
import app.gl.filter.BodyWarpFilter;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.face.render.FaceRenderer;
import app.teldetec.WhiteBalanceFilter;
import app.reshape.shape.MeshBuilder;
import app.reshape.shape.MeshData;
import app.util6.Assertions;
import app.util6.GeometryUtils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.welnolix.perfectme.bean.autoreshape.AutoReshapeBean;
import com.welnolix.perfectme.helper.FaceRectDetector;
import com.welnolix.perfectme.util.BitmapUtils;

import java.util.List;

import app.filter5.FaceOverlay;
import app.gl.pool.LegPoolHelper;

public class ReshapeProcessor {
    /**
     * Set on every process call; each stage takes its render target from it and binds and unbinds
     * through it.
     */
    private RenderContext texturePool;
    private BodyShapeFilter meshWarp;
    protected BodyReshapeFilter baseWarp;
    private ShowFilter warpFilter;
    private ArmSlimFilter slimArmFilter;
    private FaceOverlay headShrinkFilter;
    private BodyWarpFilter neckFilter;

    /**
     * Holds the landmarks from setPoints without their leading count. extractBodyPoints slices it
     * 34 floats per person, while several filters read it whole together with the person index.
     */
    private float[] bodyPoints;
    private float quality;
    /**
     * Count read from landmarks[0]; process returns the source untouched for any index at or above
     * it.
     */
    private int frameCount;

    private AutoReshapeBean reshapeBean;
    private int faceIndex;
    /**
     * Set by setFaceIndex; slimLongLeg runs only when it equals faceIndex.
     */
    private int faceIndexForLeg;

    private WhiteBalanceFilter whiteBalanceFilter;
    private Texture maskTexture;
    private List faceList;

    private float[] facePoints;

    // 腿
    private BodySlimFilter legFilter;
    private TwoInputFilter twoInputFilter;

    /**
     * A quality equal to this value turns whitening off, and skinWhiteLevel scales around it.
     */
    public static float DEFAULT_QUALITY = 0.5f;

    private Texture slimArms(Texture input, int width, int height) {
        // Unlike the epsilon tests in other stages, zero is checked exactly here.
        if (reshapeBean.slimArmsIntensity == 0) {
            return input;
        }

        slimArmFilter.reset();
        slimArmFilter.setSize(width, height);
        slimArmFilter.setFirstRatio(0.5f);
        slimArmFilter.setSecondRatio(0.5f);
        slimArmFilter.setFirstScale(reshapeBean.slimArmsIntensity);
        slimArmFilter.setSecondScale(reshapeBean.slimArmsIntensity);
        slimArmFilter.setThirdScale(reshapeBean.slimArmsIntensity);
        slimArmFilter.setFourthScale(reshapeBean.slimArmsIntensity);
        slimArmFilter.update(bodyPoints, faceIndex);

        Texture result = slimArmFilter.process(input.getId(), width, height, texturePool);
        input.release();
        return result;
    }

    private Texture slimBelly(Texture input, int w, int h) {
        // The belly, waist, leg, long-leg and mesh body stages act on person indices 0 to 2 only.
        if (reshapeBean.bellyIntensity == 0 || faceIndex >= 3) {
            return input;
        }

        Texture temp = texturePool.obtainCompact(w, h);
        // The target is bound before the draw so the warp lands in temp, and unbound after; each
        // drawing stage repeats this bind, draw, unbind order.
        texturePool.bindTarget(temp);
        baseWarp.reset();
        baseWarp.setSize(w, h);
        baseWarp.setBellyScale(faceIndex, reshapeBean.bellyIntensity);
        baseWarp.applyReshape(bodyPoints, faceIndex, 0);
        baseWarp.draw(input.getId());
        texturePool.unbind();
        input.release();
        return temp;
    }

    protected boolean extractBodyPoints(float[] allPoints, float[] out, int index) {
        int step = 34;
        Assertions.assertTrue(out.length >= step);
        int start = index * step;
        // Example: index 2 gives start 68 and needs at least 102 floats; with 100 available the
        // slice is refused and the caller skips its stage.
        if (start >= allPoints.length || (start + step) > allPoints.length) {
            return false;
        }
        System.arraycopy(allPoints, start, out, 0, step);
        return true;
    }

    private Texture slimLongLeg(Texture input, int width, int height) {
        // Skips when the stretch is about zero, when the index is 3 or more, or when this person
        // is not the one chosen through setFaceIndex.
        if (GeometryUtils.FloatCompare.equalsEpsilon(reshapeBean.longLegIntensity, 0) || faceIndex >= 3 || faceIndex != faceIndexForLeg) {
            return input;
        }

        Texture result = texturePool.obtainCompact(width, height);
        texturePool.bindTarget(result);
        baseWarp.reset();
        baseWarp.setSize(width, height);
        baseWarp.setLegStretch(reshapeBean.longLegIntensity);
        baseWarp.applyReshape(bodyPoints, faceIndex, faceIndexForLeg);
        baseWarp.draw(input.getId());
        texturePool.unbind();
        input.release();
        return result;
    }

    private Texture warpFace(Texture input, int width, int height) {
        Texture result = texturePool.obtainCompact(width, height);
        texturePool.bindTarget(result);
        // Copies input into a fresh pool texture through ShowFilter with a Y-flip matrix; this
        // stage has no intensity gate and always releases its input.
        warpFilter.show(input.getId(), GlUtil.flipYMatrix, GlUtil.identityMatrix);
        texturePool.unbind();
        input.release();
        return result;
    }

    private Texture slimBody(Texture input, int width, int height) {
        // The stage runs if any one of these four intensities is not about zero.
        if (GeometryUtils.FloatCompare.equalsEpsilon(reshapeBean.boobIntensity, 0)
                && GeometryUtils.FloatCompare.equalsEpsilon(reshapeBean.neckIntensity, 0)
                && GeometryUtils.FloatCompare.equalsEpsilon(reshapeBean.liftIntensity, 0)
                && GeometryUtils.FloatCompare.equalsEpsilon(reshapeBean.hipIntensity, 0)) {
            return input;
        }

        if (faceIndex >= 3) {
            return input;
        }

        meshWarp.resetParams();
        meshWarp.setSize(width, height);

        Texture temp = texturePool.obtainCompact(width, height);
        texturePool.bindTarget(temp);

        meshWarp.setBreastScale(faceIndex, reshapeBean.boobIntensity);
        meshWarp.applyHipScale(faceIndex, 3, reshapeBean.hipIntensity);
        meshWarp.setLiftScale(faceIndex, reshapeBean.liftIntensity);

        // The three scale setters run first, then the hip and breast parameters are computed from
        // the landmarks, then the draw goes into temp.
        meshWarp.computeHipParams(bodyPoints, faceIndex);
        meshWarp.computeBreastParams(bodyPoints, faceIndex);
        meshWarp.draw(input.getId(), null, null);

        texturePool.unbind();
        input.release();
        return temp;
    }

    private float skinWhiteLevel() {
        // Stretches the distance from the default by 1.5 and clamps to [0, 1]: quality 0.7 gives
        // 0.8, 0.9 gives 1.1 clamped to 1, and 0.1 gives -0.1 clamped to 0.
        float l = (quality - DEFAULT_QUALITY) * 1.5f + DEFAULT_QUALITY;
        if (l < 0) {
            l = 0;
        }
        if (l > 1) {
            l = 1;
        }
        return l;
    }

    private Texture whiten(Texture input, int w, int h) {
        // Quality equal to the default within epsilon means no whitening pass and no new texture.
        if (GeometryUtils.FloatCompare.equalsEpsilon(quality, DEFAULT_QUALITY)) {
            return input;
        }

        WhiteBalanceFilter filter = whiteBalanceFilter;
        filter.setRenderer(texturePool);
        filter.setStrength(skinWhiteLevel());

        // With a mask, skin-restricted white balance gets the mask's texture id through
        // setBlurRadius; without one, plain white balance gets -1 there.
        Texture skinMask = applyPendingFaces();
        if (skinMask != null) {
            filter.setModeAndBlur(WhiteBalanceFilter.Mode.MODE_SKIN_WB, 1);
            filter.setBlurRadius(skinMask.getId());
        } else {
            filter.setModeAndBlur(WhiteBalanceFilter.Mode.MODE_WB, 1);
            filter.setBlurRadius(-1);
        }

        Texture result = filter.process(input, w, h);
        input.release();
        return result;
    }

    private Texture shrinkHead(Texture input, int w, int h) {
        // facePoints[0] holds the face count. The negated test also skips when that count is NaN,
        // and the stage is skipped when head and neck intensities are both 0.
        if (facePoints == null
                || !(facePoints[0] >= 1)
                || (reshapeBean.shrinkHeadIntensity == 0 && reshapeBean.longNeckIntensity == 0)) {
            return input;
        }

        // Picks the face closest to this person's body landmarks. A negative result, or a face
        // slice past the end of facePoints, leaves the input as is.
        int faceIndex = FaceRectDetector.findClosestFaceIndex(facePoints, bodyPoints, this.faceIndex, w, h);
        if (faceIndex < 0 || !copyLandmarks(facePoints, faceIndex, pointSmall240, pointOut)) {
            return input;
        }

        // Converts the scratch buffer in place, so pointSmall240 holds [0,1] coordinates until the
        // next copyLandmarks.
        float[] points = normalizePoints(pointSmall240);

        MeshData smallData = MeshBuilder.createMesh(points, w, h, reshapeBean.shrinkHeadIntensity, reshapeBean.longNeckIntensity);
        // A null mesh means no warp; input is then returned without being released.
        if (smallData != null) {
            headShrinkFilter.setTexCoords(smallData.getTexCoords());
            headShrinkFilter.setVertices(smallData.getVertices());
            headShrinkFilter.setIndices(smallData.getIndices());

            Texture temp = texturePool.obtainCompact(w, h);
            texturePool.bindTarget(temp);
            headShrinkFilter.draw(input.getId(), w, h);
            texturePool.unbind();
            input.release();
            return temp;
        }
        return input;
    }

    private float[] normalizePoints(float[] points) {
        // 从[-1,1]映射到[0,1]，y轴翻转
        for (int i = 0; i < points.length; i += 2) {
            // Example: (-1, 1) maps to (0, 0), (1, -1) to (1, 1) and (0, 0) to (0.5, 0.5).
            points[i] = (points[i] + 1) / 2;
            points[i + 1] = (-points[i + 1] + 1) / 2;
        }
        return points;
    }

    private Texture slimLeg(Texture input, int width, int height) {
        if (reshapeBean.slimLegIntensity == 0 || faceIndex >= 3) {
            return input;
        }

        // Fresh buffer on each call, filled with this person's 34 floats.
        float[] tempPointForLeg = new float[34];
        if (!extractBodyPoints(bodyPoints, tempPointForLeg, faceIndex)) {
            return input;
        }

        // The leg warp draws from the texture LegPoolHelper supplies, not from input; input joins
        // only in the two-input render below.
        Texture warpedTex = LegPoolHelper.obtain(texturePool);

        if (legFilter == null) {
            legFilter = new BodySlimFilter();
        }

        // The warp's target is obtained as a copy of the pooled texture, and the pooled texture is
        // released once it has been drawn from.
        Texture texture = texturePool.obtainCopy(warpedTex);
        texturePool.bindTarget(texture);
        legFilter.reset();
        legFilter.setSize(width, height);
        legFilter.setScales(reshapeBean.slimLegIntensity);
        legFilter.setRatios(reshapeBean.slimLegShape);
        legFilter.update(tempPointForLeg);
        legFilter.draw(warpedTex.getId());
        texturePool.unbind();
        warpedTex.release();

        if (twoInputFilter == null) {
            twoInputFilter = new TwoInputFilter();
        }
        Texture result = texturePool.obtainCompact(width, height);
        texturePool.bindTarget(result);
        // Renders input and the leg-warped texture together into result, then releases both.
        twoInputFilter.render(input.getId(), texture.getId());
        texturePool.unbind();
        texture.release();
        input.release();
        return result;
    }

    private Texture slimWaist(Texture input, int width, int height) {
        if (reshapeBean.slimBodyIntensity == 0 || faceIndex >= 3) {
            return input;
        }

        baseWarp.reset();
        baseWarp.setSize(width, height);
        baseWarp.setModeAndDrawDebug(reshapeBean.slimBodyMode);
        baseWarp.setWaistCenterScale(faceIndex, reshapeBean.slimBodyIntensity);
        baseWarp.applyReshape(bodyPoints, faceIndex, 0);

        Texture result = texturePool.obtainCompact(width, height);
        texturePool.bindTarget(result);
        baseWarp.draw(input.getId());
        texturePool.unbind();
        input.release();
        return result;
    }

    private Texture slimNeckShoulder(Texture input, int width, int height) {
        // Allocated before the intensity test, so it is created even when the stage is skipped.
        float[] smallTempForBody = new float[34];

        // Returning input itself here, or when the slice is refused, still gives applyBodyWarp
        // exactly one reference to release.
        if (GeometryUtils.FloatCompare.equalsEpsilon(reshapeBean.neckIntensity, 0)
                && GeometryUtils.FloatCompare.equalsEpsilon(reshapeBean.shoulderIntensity, 0)
                && GeometryUtils.FloatCompare.equalsEpsilon(reshapeBean.broadIntensity, 0)) {
            return input;
        }

        if (!extractBodyPoints(bodyPoints, smallTempForBody, faceIndex)) {
            return input;
        }

        if (neckFilter == null) {
            neckFilter = new BodyWarpFilter();
        }
        neckFilter.resetParams();
        neckFilter.setSize(width, height);
        neckFilter.setNeckScale(reshapeBean.neckIntensity);
        // Shoulder intensity is halved first, so 0.6 becomes 0.3; neck and broad intensities pass
        // unchanged.
        neckFilter.setShoulderScale(reshapeBean.shoulderIntensity / 2);
        neckFilter.setAngleShoulderScale(reshapeBean.broadIntensity);
        neckFilter.updateFromLandmarks(smallTempForBody);

        Texture texture = texturePool.obtainCopy(input);
        texturePool.bindTarget(texture);
        // Draws from input into a target obtained as a copy of it, then releases input.
        neckFilter.render(input.getId());
        texturePool.unbind();
        input.release();
        return texture;
    }

    private Texture applyBodyWarp(Texture input, int width, int height) {
        // Neck and shoulder warping starts from the LegPoolHelper texture, not the pipeline image.
        // slimNeckShoulder consumes that texture, and its result is combined with input through
        // the two-input filter.
        Texture warped = LegPoolHelper.obtain(texturePool);
        Texture neckShoulderTex = slimNeckShoulder(warped, width, height);

        if (twoInputFilter == null) {
            twoInputFilter = new TwoInputFilter();
        }

        Texture result = texturePool.obtainCompact(width, height);
        texturePool.bindTarget(result);
        twoInputFilter.render(input.getId(), neckShoulderTex.getId());
        texturePool.unbind();
        input.release();
        neckShoulderTex.release();
        return result;
    }

    /**
     * Scratch buffers allocated by setPoints and overwritten by copyLandmarks on each head-shrink
     * pass.
     */
    private float[] pointSmall240;
    private float[] pointOut;

    // 每个人脸占216个数，跳过首位后依次为4个值和212个关键点坐标
    private boolean copyLandmarks(float[] data, int faceIndex, float[] pointSmall240, float[] pointOut) {
        int start = faceIndex * 216;
        // Face i occupies start+1 to start+216 behind the leading count, so face 1 needs
        // data.length of at least 433.
        if (faceIndex < 0 || start + 217 > data.length) {
            return false;
        }
        System.arraycopy(data, start + 1, pointOut, 0, 4);
        System.arraycopy(data, start + 5, pointSmall240, 0, 212);
        return true;
    }

    /**
     * Creates the six shared filters on first use or after release; legFilter, neckFilter and
     * twoInputFilter are created lazily in their own stages instead.
     */
    private void initFilters() {
        if (meshWarp == null) {
            meshWarp = new BodyShapeFilter();
        }
        if (baseWarp == null) {
            baseWarp = new BodyReshapeFilter();
        }
        if (warpFilter == null) {
            warpFilter = new ShowFilter();
        }

        if (slimArmFilter == null) {
            slimArmFilter = new ArmSlimFilter();
        }
        if (headShrinkFilter == null) {
            headShrinkFilter = new FaceOverlay();
        }
        if (whiteBalanceFilter == null) {
            whiteBalanceFilter = new WhiteBalanceFilter();
            whiteBalanceFilter.setModeAndBlur(WhiteBalanceFilter.Mode.MODE_SKIN_WB, 1);
            whiteBalanceFilter.setBlurMode(1);
        }
    }

    // =================== public API ===================
    public Texture process(int curFaceIndex, AutoReshapeBean bean, Texture sourceTexture, RenderContext pool) {
        // bodyPoints stays null until setPoints gets non-null landmarks. The early return still
        // retains the source, so the caller always owns and releases what comes back.
        if (bean == null || bodyPoints == null) {
            return sourceTexture.retain();
        }
        this.reshapeBean = bean;
        this.texturePool = pool;
        this.faceIndex = curFaceIndex;

        if (faceIndex >= frameCount) {
            return sourceTexture.retain();
        }

        initFilters();

        int width = sourceTexture.getWidth();
        int height = sourceTexture.getHeight();
        // Retained because the first stage that runs releases its input, and the caller's
        // sourceTexture must survive that.
        Texture tex = sourceTexture.retain();

        Texture beautyTex = whiten(tex, width, height);

        beautyTex = warpFace(beautyTex, width, height);

        beautyTex = slimWaist(beautyTex, width, height);
        beautyTex = slimLeg(beautyTex, width, height);
        beautyTex = slimBelly(beautyTex, width, height);

        beautyTex = slimLongLeg(beautyTex, width, height);

        beautyTex = slimArms(beautyTex, width, height);
        beautyTex = shrinkHead(beautyTex, width, height);

        // applyBodyWarp has no gate of its own and always draws a new texture, before the second
        // copy pass and the mesh body stage.
        beautyTex = applyBodyWarp(beautyTex, width, height);

        // BodyShapeFilter
        beautyTex = warpFace(beautyTex, width, height);
        beautyTex = slimBody(beautyTex, width, height);
        return beautyTex;
    }

    /**
     * Filters are nulled so initFilters and the lazy checks rebuild them on the next process; the
     * pool reference and landmark arrays are kept.
     */
    public void release() {
        if (baseWarp != null) {
            baseWarp.release();
            baseWarp = null;
        }
        if (meshWarp != null) {
            meshWarp.release();
            meshWarp = null;
        }
        if (warpFilter != null) {
            warpFilter.release();
            warpFilter = null;
        }
        if (slimArmFilter != null) {
            slimArmFilter.release();
            slimArmFilter = null;
        }
        if (headShrinkFilter != null) {
            headShrinkFilter.release();
            headShrinkFilter = null;
        }
        if (whiteBalanceFilter != null) {
            whiteBalanceFilter.release();
            whiteBalanceFilter = null;
        }
        if (twoInputFilter != null) {
            twoInputFilter.release();
            twoInputFilter = null;
        }
        if (legFilter != null) {
            legFilter.release();
            legFilter = null;
        }
        if (neckFilter != null) {
            neckFilter.release();
            neckFilter = null;
        }
        releaseMask();
    }

    private Texture applyPendingFaces() {
        // Pending faces are rendered onto the mask at most once per setPendingFaces call. The
        // rendered texture replaces the mask, the old mask is released and the list is cleared, so
        // later calls return the rendered texture directly. Without a mask the list stays pending.
        if (maskTexture == null) {
            return null;
        }
        if (faceList != null) {
            FaceRenderer faceRenderer = new FaceRenderer(texturePool);
            Texture source = faceRenderer.renderFaceList(maskTexture, faceList);
            faceRenderer.release();

            faceList = null;
            maskTexture.release();
            maskTexture = source;
        }
        return maskTexture;
    }

    // ==================  set value  ===============================
    public void setQuality(float value) {
        quality = value;
    }

    /**
     * Sets only the leg-selection index; the working faceIndex comes from process.
     */
    public void setFaceIndex(int index) {
        faceIndexForLeg = index;
    }

    public void resetQuality() {
        quality = DEFAULT_QUALITY;
    }

    public void setPendingFaces(List faces) {
        // Consumed by the next whitening pass that finds a mask loaded.
        faceList = faces;
    }

    public void setPoints(float[] landmarks, float[] faceLandmarks) {
        if (landmarks != null) {
            // The buffer is reused when the size matches. Landmarks of length 69 need a 68-float
            // buffer, and a new one is allocated otherwise.
            if (bodyPoints == null || bodyPoints.length != landmarks.length - 1) {
                bodyPoints = new float[landmarks.length - 1];
            }
            System.arraycopy(landmarks, 1, bodyPoints, 0, bodyPoints.length);
            // Face landmarks are kept by reference, not copied, so later changes the caller makes
            // to that array are seen by shrinkHead.
            facePoints = faceLandmarks;

            // The leading float is truncated to the person count that process checks against.
            frameCount = (int) landmarks[0];
            if (pointSmall240 == null) {
                pointSmall240 = new float[212];
            }
            if (pointOut == null) {
                pointOut = new float[4];
            }
        }
    }

    public void loadMask(String path) {
        // Loads only while no mask is held; a call with another path is ignored until releaseMask.
        if (maskTexture == null && !TextUtils.isEmpty(path)) {
            Bitmap bitmap = BitmapUtils.decodeFile(path);
            if (bitmap != null) {
                maskTexture = new Texture(bitmap);
                // The bitmap is recycled once its pixels have been uploaded into the Texture.
                bitmap.recycle();
            }
        }
    }

    public void releaseMask() {
        if (maskTexture != null) {
            maskTexture.release();
            maskTexture = null;
        }
    }
}
