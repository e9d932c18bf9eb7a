/*
 * Applies body edits to each video frame as a chain of GPU texture passes, driven by the
 * per-segment edit infos that RedactSegmentPool returns for currentTime. applyEffect reads the
 * landmark points for the frame and passes the texture through applySlim, applyLegs, applyBelly,
 * blendBodyShape (neck and hip lift written into one offset map), applyHipButt and applyArms, then
 * runs applyBreast between two vertical flips. Each stage owns the texture it receives: when it
 * renders a new one it releases the old one, so only the latest texture is ever live. Boolean
 * flags decide which stages run; onAttach refreshes them from the segment lists, and the set and
 * queue methods change them. Several stages use filters without a null check, because the setters
 * create those filters before raising a flag, so a flag should only be turned on through its
 * setter.
 */
package app.redact2;

import app.mask.ShrinkGlFilter;

import app.gl.filter.ArmSlimFilter;
import app.gl.filter.WaistFilter;
import app.gl.filter.BodyReshapeFilter;
import app.gl.filter.BodyShapeFilter;
import app.gl.filter.BreastFilter;
import app.gl.filter.ButtFilter;
import app.gl.filter.TallerFilter;
import app.gl.filter.HipShapeFilter;
import app.gl.filter.SlimLegsFilter;
import app.gl.filter.BodySlimFilter;
import app.gl.filter.BodyWarpFilter;

import app.gl.ShowFilter2;

import app.gl4.Texture;

import app.beauty4.FaceWarpGrid;

import app.util6.GeometryUtils;

import app.gl6.GlUtil;

import app.discover.CacheManager;

import facedata.ShapeData;

import android.graphics.PointF;

import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.info.ArmsRedactInfo;
import com.welnolix.video.redact.info.BasicsRedactInfo;
import com.welnolix.video.redact.info.BellyRedactInfo;
import com.welnolix.video.redact.info.BreastRedactInfo;
import com.welnolix.video.redact.info.HipRedactInfo;
import com.welnolix.video.redact.info.LegsRedactInfo;
import com.welnolix.video.redact.info.NeckRedactInfo;
import com.welnolix.video.redact.info.SlimRedactInfo;

import preview.BaseDrawer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CalvaLinFilter extends BaseLandmarkFilter {

    /**
     * Shared by the manual slim rectangles in applySlim and the manual arm rectangles in
     * applyArms. Both call setRegion before every draw, so no region carries over from one pass to
     * the next.
     */
    protected WaistFilter blendPass;
    private BreastFilter breastFilter;
    /**
     * TallerFilter for both leg stretch passes; applyLegs creates it on first use instead of a
     * setter doing so.
     */
    private TallerFilter effectEngine;
    private ShowFilter2 showFilter;
    private BodyReshapeFilter reshapeFilter;
    private SlimLegsFilter legSlimFilter;
    private BodySlimFilter legStretchFilter;
    private HipShapeFilter hipFilter;
    private app.gl.filter.HipLiftFilter liftFilter;
    private BodyShapeFilter bodyShapeFilter;
    private ShrinkGlFilter maskRenderer;
    private FaceWarpGrid warpGrid;
    private ButtFilter buttFilter;
    private BodyWarpFilter neckFilter;
    private ArmSlimFilter armFilter;
    /**
     * Passed as the third argument of reshapeFilter.applyReshape. applySlim passes it unchanged,
     * while applyBelly caps it at the frame's point count. It is written only through setStrength.
     */
    private int strength = 0;
    /**
     * Each body part has enable flags, which record whether any segment uses that edit, and a
     * separate bypass flag that suppresses the drawing without touching the enable flags. Leg
     * stretch and leg slim each have their own bypass flag.
     */
    private boolean slimAuto;
    private boolean slimManual;
    private boolean slimBypass;
    private boolean legStretchAuto;
    private boolean legStretchManual;
    private boolean legSlimAuto;
    private boolean legSlimManual;
    private boolean legsStretchBypass;
    private boolean legsSlimBypass;
    private boolean breastEnabled;
    private boolean breastBypass;
    private boolean neckAuto;
    private boolean neckSlimShoulder;
    private boolean neckAngleShoulder;
    private boolean neckBypass;
    private boolean hipAuto;
    private boolean hipBypass;
    private boolean bellyEnabled;
    private boolean bellyBypass;
    private boolean armEnabled;
    private boolean armBypass;
    /**
     * Set only by queueEnlarge and never cleared here, so bodyShapeFilter.enlarge is queued at
     * most once per instance.
     */
    private boolean enlargeQueued;
    /**
     * These are scratch lists that RedactSegmentPool refills with the infos active at currentTime.
     * They are kept as fields and reused on every pass.
     */
    private List slimInfos = new ArrayList<>(3);
    private List legsInfos = new ArrayList<>(3);
    private List neckInfos = new ArrayList<>(3);
    private List breastInfos = new ArrayList<>(3);
    private List hipInfos = new ArrayList<>(3);
    private List bellyInfos = new ArrayList<>(3);
    private List armInfos = new ArrayList<>(3);
    /**
     * When true, applyArms multiplies every auto and manual arm intensity by -1.
     */
    private boolean armFlip = false;
    /**
     * The last frame time at which landmark points were found. applyEffect looks up this time
     * instead whenever the current time equals startTime.
     */
    private long lastValidTime;
    /**
     * A reference to FaceWarpGrid.sharedGrid, the base mesh that buildBellyGrid copies before
     * warping. release clears this reference but does not release the grid.
     */
    private float[][][] grid;

    public CalvaLinFilter(BaseDrawer baseDrawer) {
        super(baseDrawer);
    }

    /**
     * Lazily creates the warp helper at the current view size and caches the shared base grid. The
     * helper is built only once, so a later change to viewWidth or viewHeight does not resize it
     * until release clears it.
     */
    private void ensureGrid() {
        if (warpGrid == null) {
            warpGrid = new FaceWarpGrid();
            warpGrid.initGrid(viewWidth, viewHeight);
        }
        if (grid == null) {
            grid = FaceWarpGrid.sharedGrid;
        }
    }

    private boolean isNeckAngleEnabled() {
        return neckAngleShoulder;
    }

    /**
     * Arms are the only part whose bypass flag is part of the predicate that applyEffect's early
     * exit checks.
     */
    private boolean isArmActive() {
        return armEnabled && !armBypass;
    }

    private boolean isBellyEnabled() {
        return bellyEnabled;
    }

    /**
     * For each active SlimRedactInfo, runs the automatic reshape first and then every manual
     * rectangle in list order. Each pass renders into a fresh texture and releases the previous
     * one. reshapeFilter and blendPass are not null-checked here; they are created by the setters
     * that turn on slimAuto and slimManual.
     */
    private Texture applySlim(Texture src, int width, int height, float[] points, int pointCount) {
        if (isSlimEnabled() && !slimBypass) {
            RedactSegmentPool.getInstance().getSlimEditInfo(this.slimInfos, this.currentTime);
            Iterator iterator = this.slimInfos.iterator();
            while (iterator.hasNext()) {
                SlimRedactInfo slimInfo = (SlimRedactInfo) iterator.next();
                // Auto reshape runs only with a body present, a non-zero current intensity, and
                // a target index of 3 or less.
                if (slimAuto && points != null && pointCount > 0 && Math.abs(slimInfo.getCurrentAutoIntensity() - 0.0f) > 0.00001f
                        && slimInfo.targetIndex <= 3) {
                    // Reset before this info's mode, size and waist parameters are set, so each
                    // info starts from a freshly reset filter instead of the previous body's
                    // settings.
                    reshapeFilter.reset();
                    Texture tex = glContext.obtain(width, height);
                    glContext.bindTarget(tex);
                    reshapeFilter.setModeAndDrawDebug(slimInfo.currentAutoMode);
                    reshapeFilter.setSize(width, height);
                    reshapeFilter.setWaistCenterScale(slimInfo.targetIndex, slimInfo.getCurrentAutoIntensity());
                    // The strength passed here is uncapped, unlike in applyBelly, which limits it
                    // to pointCount.
                    reshapeFilter.applyReshape(points, slimInfo.targetIndex, this.strength);
                    this.reshapeFilter.draw(src.getId());
                    this.glContext.unbind();
                    src.release();
                    src = tex;
                }

                // Iterates over a copy of manualSlimInfos, so changes made to that list while the
                // pass runs cannot disturb this loop.
                for (SlimRedactInfo.ManualSlimInfo slimInfoItem : new ArrayList<>(slimInfo.manualSlimInfos)) {
                    if (this.slimManual && slimInfoItem.intensity != 0.0f) {
                        // When an item has no control position, the rotation falls back to 0.
                        this.blendPass.setRegion(width, height, slimInfoItem.slimRect,
                                (slimInfoItem.controlPos != null ? slimInfoItem.controlPos.getRotation() : 0), slimInfoItem.intensity);
                        Texture tex = glContext.obtain(width, height);
                        glContext.bindTarget(tex);
                        blendPass.draw(src.getId());
                        glContext.unbind();
                        src.release();
                        src = tex;
                    }
                }
            }
        }
        return src;


    }

    private boolean isBreastEnabled() {
        return breastEnabled;
    }

    /**
     * Neck and hip-lift edits are not drawn onto the image. They render into a fresh offset
     * texture, each pass adding its displacement, and blendOffset then applies the combined
     * offsets to src in one step. Both the offset texture and src are released here, so the caller
     * receives only tex2.
     */
    private Texture blendBodyShape(Texture src, int width, int height, float[] points, int pointCount) {
        Texture tex1 = env.getOffsetTextureFilter().createOffsetTexture();
        tex1 = applyNeck(tex1, width, height, points, pointCount);
        tex1 = applyHipLift(tex1, width, height, points, pointCount);
        Texture tex2 = env.getOffsetTextureFilter().blendOffset(src, tex1, width, height);
        tex1.release();
        src.release();
        return tex2;
    }

    /**
     * The hip stage depends on hipAuto, which both setHipEnabled and setHipAuto write.
     */
    private boolean isHipEnabled() {
        return hipAuto;
    }

    /**
     * Returns true if any of the four leg modes is on. The two leg bypass flags are checked
     * separately in applyLegs.
     */
    private boolean isLegsEnabled() {
        return legStretchAuto || legStretchManual || legSlimAuto || legSlimManual;
    }

    /** Width over height of the frame the body points were detected on. */
    private float getAspectRatio() {
        // The cast happens before the division, so 1080 over 1920 gives 0.5625 rather than the
        // integer 0.
        return (float) texWidth / texHeight;
    }

    private boolean isNeckAutoEnabled() {
        return neckAuto;
    }

    private boolean isNeckSlimEnabled() {
        return neckSlimShoulder;
    }

    private boolean isSlimEnabled() {
        return slimAuto || slimManual;
    }

    /**
     * For each active LegsRedactInfo, runs in order: automatic slimming through an offset map,
     * automatic stretch, the manual slim rectangles, then manual stretch. The stage runs while at
     * least one of the two leg bypass flags is clear, and each sub-pass checks its own flag.
     * stretchApplied and manualStretchApplied persist across infos, so each kind of stretch is
     * drawn at most once per frame, by the first info that qualifies.
     */
    private Texture applyLegs(Texture src, int width, int height, float[] points, int pointCount) {
        if (isLegsEnabled() && (!legsStretchBypass || !legsSlimBypass)) {
            RedactSegmentPool.getInstance().getLegsEditInfo(legsInfos, currentTime);
            LegsRedactInfo snapshot = null;

            for (LegsRedactInfo item : (List<LegsRedactInfo>) legsInfos) {
                if (snapshot == null && item.manualStretchIntensity > 0.00001f) {
                    snapshot = item.copy();
                }
            }

            Iterator iterator = legsInfos.iterator();
            Texture tex = src;
            boolean stretchApplied = false;
            boolean manualStretchApplied = false;

            while (iterator.hasNext()) {
                LegsRedactInfo item = (LegsRedactInfo) iterator.next();
                float intensity;
                // Auto slimming needs landmarks. If copyRegion34 cannot extract this body's
                // 34-float region, the whole item is skipped, including its stretch and manual
                // passes.
                if (legSlimAuto && item.autoUsed() && points != null && !legsSlimBypass) {
                    // 34 floats is the size of the buffer copyRegion34 fills here. The same size
                    // is used for neck points.
                    float[] points2 = new float[34];
                    if (!copyRegion34(points, points2, item.targetIndex)) {
                        continue;
                    }
                    // The filter draws displacements into a copy of a fresh offset texture, and
                    // blendOffset then applies them to tex. The offset texture, the drawn copy and
                    // the previous tex are all released afterwards.
                    Texture old2 = env.getOffsetTextureFilter().createOffsetTexture();
                    this.legStretchFilter.setRatioX(item.leftSlimRadius);
                    this.legStretchFilter.setRatioY(item.rightSlimRadius);
                    this.legStretchFilter.setScaleX(item.leftCalfSlimIntensity);
                    this.legStretchFilter.setScaleZ(item.rightCalfSlimIntensity);
                    this.legStretchFilter.setScaleY(item.leftThighSlimIntensity);
                    this.legStretchFilter.setScaleW(item.rightThighSlimIntensity);
                    this.legStretchFilter.setSize(tex.getWidth(), tex.getHeight());
                    this.legStretchFilter.update(points2);
                    Texture tex_stage2 = glContext.obtainCopy(old2);
                    this.glContext.bindTarget(tex_stage2);
                    legStretchFilter.draw(old2.getId());
                    this.glContext.unbind();
                    old2.release();
                    Texture old3 = tex;
                    tex = env.getOffsetTextureFilter().blendOffset(tex, tex_stage2, width, height);
                    tex_stage2.release();
                    old3.release();
                }

                if (legStretchAuto && !legsStretchBypass) {
                    intensity = item.autoStretchIntensity;
                    // The stretch factor grows by a quarter of the intensity, so an intensity of
                    // 0.4 gives a scale of 1.1.
                    if (intensity > 0.0f && !stretchApplied && points != null) {
                        float scale = 1.0f + intensity * 0.25f;
                        // Stretch is positioned from the points returned by averageRegion for this
                        // body, whereas auto slimming uses the raw points.
                        float[] basepoints = averageRegion(item.targetIndex, points);
                        float[] points2 = new float[34];
                        if (!copyRegion34(basepoints, points2, item.targetIndex)) {
                            // A failed copy still marks stretch as applied, so no later info tries
                            // it this frame. The continue also skips this item's manual slim and
                            // manual stretch.
                            stretchApplied = true;
                            continue;
                        }
                        // centerY is the mean y of region points 15 and 16, and waistY is the mean
                        // y of points 11 and 12.
                        float leftTopY = getYAt(points2, 15);
                        float rightTopY = getYAt(points2, 16);
                        float centerY = (leftTopY + rightTopY) / 2.0f;
                        leftTopY = getYAt(points2, 11);
                        rightTopY = getYAt(points2, 12);
                        float waistY = (leftTopY + rightTopY) / 2.0f;

                        if (this.effectEngine == null) {
                            this.effectEngine = new TallerFilter();
                        }
                        // Both y values are flipped with 1 - y before drawTaller; for example, a
                        // waistY of 0.3 becomes 0.7. Here intensity is reused to hold this flipped
                        // value, not the stretch amount.
                        intensity = 1.0f - waistY;
                        float topY = 1.0f - centerY;
                        Texture tex_stage2 = this.glContext.obtain(width, height);
                        this.glContext.bindTarget(tex_stage2);
                        this.effectEngine.drawTaller(tex.getId(), intensity, topY, scale);
                        this.glContext.unbind();
                        tex.release();
                        tex = tex_stage2;
                        stretchApplied = true;
                    }
                }

                // The manual slim rectangles chain from tex into tex1. The first release of tex1
                // frees the texture that tex also points to, and tex is reassigned from the
                // chain's result at the end of the item.
                Iterator stretchIterator = (new ArrayList<>(item.manualSlimInfos)).iterator();
                Texture tex1 = tex;
                while (stretchIterator.hasNext()) {
                    LegsRedactInfo.ManualSlimInfo stretchItem = (LegsRedactInfo.ManualSlimInfo) stretchIterator.next();
                    if (legSlimManual && Math.abs(stretchItem.intensity - 0.0f) > 0.00001f && !legsSlimBypass) {
                        Texture tex2 = glContext.obtain(width, height);
                        glContext.bindTarget(tex2);
                        legSlimFilter.setRegionFromArray(width, height, stretchItem.legsRect, (stretchItem.controlPos != null ? stretchItem.controlPos.getRotation() : 0), stretchItem.intensity);
                        legSlimFilter.draw(tex1.getId());
                        glContext.unbind();
                        tex1.release();
                        tex1 = tex2;
                    }
                }

                // Manual stretch flips the stored top and bottom with 1 - y and uses a scale of
                // intensity / 2 + 1, so 0.6 gives 1.3. It draws from tex1, so the manual slim
                // result is stretched too.
                if (legStretchManual && item.manualStretchIntensity > 0.0f && !legsStretchBypass && !manualStretchApplied) {
                    if (this.effectEngine == null) {
                        this.effectEngine = new TallerFilter();
                    }
                    Texture tex2 = tex1;
                    Texture tex3 = this.glContext.obtain(width, height);
                    this.glContext.bindTarget(tex3);
                    this.effectEngine.drawTaller(tex1.getId(), 1.0f - item.manualStretchInfo.adjustBottom, 1.0f - item.manualStretchInfo.adjustTop, item.manualStretchIntensity / 2.0f + 1.0f);
                    this.glContext.unbind();
                    tex2.release();
                    tex = tex3;
                    manualStretchApplied = true;
                } else {
                    // Without a manual stretch, the result of the manual slim chain becomes the
                    // running texture for the next info.
                    tex = tex1;
                }
            }

            return tex;
        } else {
            return src;
        }
    }

    /**
     * Writes hip shaping and manual lift into the offset texture passed in by blendBodyShape. Each
     * pass draws over obtainCopy(src), so earlier offsets are kept. Nothing happens unless at
     * least one HipRedactInfo is active at currentTime.
     */
    private Texture applyHipLift(Texture src, int width, int height, float[] points, int pointCount) {
        if (isHipEnabled() && !hipBypass) {
            // The cached shape data for the current time supplies the body geometry and the body
            // count used below.
            ShapeData shapeData = CacheManager.getInstance().getColorAfter(currentTime);
            RedactSegmentPool.getInstance().getHipEditInfo(hipInfos, currentTime);
            if (!hipInfos.isEmpty()) {
                if (hipAuto && points != null && pointCount > 0) {
                    if (hipFilter == null) {
                        hipFilter = new HipShapeFilter();
                    }
                    hipFilter.clearStretch();
                    hipFilter.setBody(shapeData, width, height);
                    hipFilter.setAspectRatio(getAspectRatio());

                    // For each body index, every info targeting that index sets its lift scale and
                    // left/right hip scales. An info whose targetIndex is at or beyond
                    // shapeData.count is never applied.
                    for (int i = 0; i < shapeData.count; ++i) {
                        Iterator hipIterator = this.hipInfos.iterator();

                        while (hipIterator.hasNext()) {
                            HipRedactInfo redactInfo = (HipRedactInfo) hipIterator.next();
                            if (redactInfo.targetIndex == i) {
                                this.hipFilter.setHip1Scale(redactInfo.autoLiftIntensity, i);
                                this.hipFilter.setHip2Scale(redactInfo.autoHipIntensityL, redactInfo.autoHipIntensityR, i);
                            }
                        }
                    }
                    Texture tex = glContext.obtainCopy(src);
                    glContext.bindTarget(tex);
                    hipFilter.render(src.getId());
                    glContext.unbind();
                    src.release();
                    src = tex;
                }

                if (this.liftFilter == null) {
                    this.liftFilter = new app.gl.filter.HipLiftFilter();
                }

                Iterator hipIterator = hipInfos.iterator();
                while (hipIterator.hasNext()) {
                    HipRedactInfo redactInfo = (HipRedactInfo) hipIterator.next();
                    Iterator buttIterator = (new ArrayList<>(redactInfo.manualLiftInfos)).iterator();

                    while (buttIterator.hasNext()) {
                        HipRedactInfo.ManualButtInfo buttInfo = (HipRedactInfo.ManualButtInfo) buttIterator.next();
                        if (buttInfo.canUse()) {
                            Texture tex = glContext.obtainCopy(src);
                            glContext.bindTarget(tex);
                            this.liftFilter.centerX = buttInfo.centerX;
                            this.liftFilter.centerY = buttInfo.centerY;
                            // The stored width and height are enlarged by 1.41 before drawing; for
                            // example, 0.2 becomes 0.282.
                            this.liftFilter.hipWidth = buttInfo.width * 1.41f;
                            this.liftFilter.hipHeight = buttInfo.height * 1.41f;
                            this.liftFilter.radian = buttInfo.radian;
                            this.liftFilter.intensity = buttInfo.intensity;
                            this.liftFilter.render(src.getId(), width, height);
                            this.glContext.unbind();
                            src.release();
                            src = tex;
                        }
                    }
                }
            }
        }
        return src;
    }

    /**
     * Draws each usable manual butt edit directly onto the image, producing one new texture per
     * edit. buttFilter is created by setHipEnabled or setHipAuto and is not null-checked here.
     */
    private Texture applyHipButt(Texture src, int width, int height, float[] points, int pointCount) {
        if (isHipEnabled() && !hipBypass) {
            RedactSegmentPool.getInstance().getHipEditInfo(hipInfos, currentTime);
            Iterator hipIterator = hipInfos.iterator();

            while (hipIterator.hasNext()) {
                HipRedactInfo redactInfo = (HipRedactInfo) hipIterator.next();
                Iterator buttIterator = (new ArrayList<>(redactInfo.manualButtInfos)).iterator();

                while (buttIterator.hasNext()) {
                    HipRedactInfo.ManualButtInfo buttInfo = (HipRedactInfo.ManualButtInfo) buttIterator.next();
                    if (buttInfo.canUse()) {
                        Texture tex = glContext.obtain(width, height);
                        glContext.bindTarget(tex);
                        this.buttFilter.setResolution(width, height);
                        // The normalized center and size are converted to pixels, with y flipped:
                        // a centerY of 0.25 at a height of 1000 gives 750. Width and height are
                        // also scaled by ButtFilter.defaultFactorZ.
                        this.buttFilter.setShape(
                                buttInfo.centerX * (float) width,
                                (1.0f - buttInfo.centerY) * (float) height,
                                buttInfo.radian,
                                buttInfo.width * (float) width * ButtFilter.defaultFactorZ,
                                buttInfo.height * (float) height * ButtFilter.defaultFactorZ);
                        this.buttFilter.applyIntensity(buttInfo.intensity, buttInfo.halfMode);
                        this.buttFilter.setLiftAmount(0.0f);
                        this.buttFilter.draw(src.getId(), null, null);
                        this.glContext.unbind();
                        src.release();
                        src = tex;
                    }
                }
            }

        }
        return src;
    }

    /**
     * Adds neck and shoulder displacements to the offset texture from blendBodyShape. This happens
     * once per NeckRedactInfo that is adjusted, has a targetIndex below pointCount, and whose
     * 34-float region copies successfully. A single pointBuffer is reused for every info, and each
     * copyRegion34 overwrites it.
     */
    private Texture applyNeck(Texture src, int width, int height, float[] points, int pointCount) {
        if ((isNeckAutoEnabled() || isNeckSlimEnabled() || isNeckAngleEnabled()) && !neckBypass) {
            RedactSegmentPool.getInstance().getNeckEditInfo(neckInfos, currentTime);
            float[] pointBuffer = new float[34];

            for (NeckRedactInfo neckInfo : (List<NeckRedactInfo>) neckInfos) {
                if (neckInfo.targetIndex < pointCount && neckInfo.adjusted()
                        && copyRegion34(points, pointBuffer, neckInfo.targetIndex)) {
                    if (neckFilter == null) {
                        neckFilter = new BodyWarpFilter();
                    }
                    // Cleared before this info's scales are set, so values from the previous body
                    // do not carry over.
                    neckFilter.resetParams();
                    neckFilter.setSize(width, height);
                    neckFilter.setNeckScale(neckInfo.autoNeckIntensity);
                    // Shoulder slimming is applied at half strength, so 0.8 becomes 0.4.
                    neckFilter.setShoulderScale(neckInfo.slimShoulderIntensity / 2.0f);
                    neckFilter.setAngleShoulderScale(neckInfo.angleShoulderIntensity);
                    neckFilter.updateFromLandmarks(pointBuffer);
                    Texture tempTexture = glContext.obtainCopy(src);
                    glContext.bindTarget(tempTexture);
                    neckFilter.render(src.getId());
                    glContext.unbind();
                    src.release();
                    src = tempTexture;
                }
            }
        }
        return src;
    }

    /**
     * Belly is enabled if any segment has a non-zero auto intensity or a manual edit, and the scan
     * stops at the first match. setBellyAuto then creates the filters that applyBelly uses.
     */
    private void updateBellyFlags() {
        boolean enabled = false;
        Iterator iterator = RedactSegmentPool.getInstance().getBellyRedactSegmentList().iterator();

        while (iterator.hasNext()) {
            RedactSegment segment = (RedactSegment) iterator.next();
            BellyRedactInfo info = (BellyRedactInfo) segment.editInfo;
            if (info != null && (info.autoBellyIntensity != 0.0f || info.manualUsed())) {
                enabled = true;
                break;
            }
        }
        setBellyAuto(enabled);
    }

    /**
     * Breast is enabled when any segment has a non-zero breast or muscle intensity or a manual
     * edit. Segments without edit info are skipped, and the scan stops at the first match.
     */
    private void updateBreastFlags() {
        boolean autoEnabled = false;
        Iterator iterator = RedactSegmentPool.getInstance().getBreastRedactSegmentList().iterator();

        while (iterator.hasNext()) {
            RedactSegment segment = (RedactSegment) iterator.next();
            BasicsRedactInfo info = segment.editInfo;
            if (info == null) {
                continue;
            }

            if (((BreastRedactInfo) info).autoBreastIntensity != 0.0f || ((BreastRedactInfo) info).autoMuscleIntensity != 0.0f) {
                autoEnabled = true;
            }

            if (((BreastRedactInfo) info).manualUsed()) {
                autoEnabled = true;
            }

            if (autoEnabled) {
                break;
            }
        }

        setBreastAuto(autoEnabled);
    }

    /**
     * Because && binds tighter than ||, a segment is skipped when it has no edit info or uses none
     * of auto hip, manual hip, auto lift and manual lift. The first segment that uses any of them
     * enables hips.
     */
    private void updateHipFlags() {
        boolean enabled = false;
        Iterator iterator = RedactSegmentPool.getInstance().getHipRedactSegmentList().iterator();

        while (iterator.hasNext()) {
            RedactSegment segment = (RedactSegment) iterator.next();
            if (segment.editInfo == null
                    || !((HipRedactInfo) segment.editInfo).hasUsedAutoHip()
                    && !((HipRedactInfo) segment.editInfo).manualHipUsed()
                    && !(((HipRedactInfo) segment.editInfo).autoLiftIntensity != 0.0f)
                    && !((HipRedactInfo) segment.editInfo).manualLiftUsed()) {
                // continue loop
            } else {
                enabled = true;
                break;
            }
        }
        setHipAuto(enabled);
    }

    /**
     * Unlike the other scans, this one reads every segment, because each of the three neck flags
     * is found independently. Each flag is then applied through its setter, which also creates
     * filters.
     */
    private void updateNeckFlags() {
        boolean neckAuto = false;
        boolean neckSlim = false;
        boolean neckAngle = false;

        for (RedactSegment segment : RedactSegmentPool.getInstance().getNeckRedactSegmentList()) {
            if (segment.editInfo == null) continue;

            if (((NeckRedactInfo) segment.editInfo).autoNeckIntensity != 0.0f) {
                neckAuto = true;
            }
            if (((NeckRedactInfo) segment.editInfo).slimShoulderIntensity != 0.0f) {
                neckSlim = true;
            }
            if (((NeckRedactInfo) segment.editInfo).angleShoulderIntensity != 0.0f) {
                neckAngle = true;
            }
        }

        setNeckAuto(neckAuto);
        setNeckSlimShoulder(neckSlim);
        setNeckAngleShoulder(neckAngle);
    }

    /**
     * An auto intensity counts only if it belongs to the segment's current auto mode. A segment in
     * WAIST_2 mode with autoIntensity2 set to 0.3 counts, while one in WAIST_1 mode that only has
     * autoIntensity set does not. The scan stops once both auto and manual use are found.
     */
    private void updateSlimFlags() {
        boolean manualFound = false;
        boolean autoFound = false;

        Iterator segmentIterator = RedactSegmentPool.getInstance()
                .getSlimRedactSegmentList()
                .iterator();

        while (segmentIterator.hasNext()) {
            RedactSegment segment = (RedactSegment) segmentIterator.next();
            if (segment.editInfo == null) continue;

            if (((SlimRedactInfo) segment.editInfo).autoIntensity != 0.0f
                    && ((SlimRedactInfo) segment.editInfo).currentAutoMode == SlimRedactInfo.AutoMode.SLIM.ordinal()) {
                autoFound = true;
            } else if (((SlimRedactInfo) segment.editInfo).autoIntensity1 != 0.0f
                    && ((SlimRedactInfo) segment.editInfo).currentAutoMode == SlimRedactInfo.AutoMode.WAIST_1.ordinal()) {
                autoFound = true;
            } else if (((SlimRedactInfo) segment.editInfo).autoIntensity2 != 0.0f
                    && ((SlimRedactInfo) segment.editInfo).currentAutoMode == SlimRedactInfo.AutoMode.WAIST_2.ordinal()) {
                autoFound = true;
            } else if (((SlimRedactInfo) segment.editInfo).autoIntensity3 != 0.0f
                    && ((SlimRedactInfo) segment.editInfo).currentAutoMode == SlimRedactInfo.AutoMode.WAIST_3.ordinal()) {
                autoFound = true;
            }

            if (((SlimRedactInfo) segment.editInfo).manualUsed()) {
                manualFound = true;
            }

            if (manualFound && autoFound) {
                break;
            }
        }

        setSlimAuto(autoFound);
        setSlimManual(manualFound);
    }

    private void updateLegsFlags() {
        boolean manualFound = false;
        boolean autoFound = false;

        Iterator iterator = RedactSegmentPool.getInstance().getLegsSlimRedactSegmentList().iterator();

        while (iterator.hasNext()) {
            RedactSegment segment = (RedactSegment) iterator.next();
            if (segment.editInfo == null) continue;

            if (((LegsRedactInfo) segment.editInfo).autoUsed()) {
                autoFound = true;
            }

            if (((LegsRedactInfo) segment.editInfo).manualUsed()) {
                manualFound = true;
            }

            if (manualFound && autoFound) break;
        }

        // The scan result is not used; both leg slim modes are always switched on
        setLegSlimAuto(true);
        setLegSlimManual(true);
    }

    /**
     * Only positive intensities count, so a negative value leaves stretch off. No filter is
     * created here, because applyLegs creates effectEngine on first use.
     */
    private void updateStretchFlags() {
        boolean stretchManual = false;
        boolean stretchAuto = false;

        for (RedactSegment segment : RedactSegmentPool.getInstance().getStretchRedactSegmentList()) {
            if (segment.editInfo == null) continue;

            if (((LegsRedactInfo) segment.editInfo).autoStretchIntensity > 0.0f) {
                stretchAuto = true;
            }

            if (((LegsRedactInfo) segment.editInfo).manualStretchIntensity > 0.0f) {
                stretchManual = true;
            }

            if (stretchAuto && stretchManual) break;
        }

        setLegStretchAuto(stretchAuto);
        setLegStretchManual(stretchManual);
    }

    /**
     * For each arm info, draws the automatic arm slim when landmarks exist, then each used manual
     * rectangle through the shared blendPass. Both filters are created on demand. The source is
     * switched to nearest sampling before the auto pass.
     */
    private Texture applyArms(Texture src, int width, int height, float[] points, int pointCount) {
        if (this.armEnabled && !this.armBypass) {
            RedactSegmentPool.getInstance().getArmSegment().getRedactInfo(this.armInfos, this.currentTime);

            float sign = this.armFlip ? -1.0F : 1.0F;

            for (ArmsRedactInfo info : (List<ArmsRedactInfo>) this.armInfos) {
                if (this.armFilter == null) {
                    this.armFilter = new ArmSlimFilter();
                }

                if (points != null && info.usedAuto()) {
                    armFilter.reset();
                    armFilter.setSize(width, height);
                    armFilter.setFirstRatio(0.5f);
                    armFilter.setSecondRatio(0.5f);
                    armFilter.setFirstScale(info.leftUpper * sign);
                    armFilter.setSecondScale(info.leftForearm * sign);
                    armFilter.setThirdScale(info.rightUpper * sign);
                    armFilter.setFourthScale(info.rightForearm * sign);
                    armFilter.update(points, info.targetIndex);
                    src.applyParams(Texture.TextureParams.NEAREST);
                    // process returns a new texture, so the previous source is released
                    // immediately afterwards.
                    Texture tex = armFilter.process(src.getId(), width, height, glContext);
                    src.release();
                    src = tex;
                }


                for (ArmsRedactInfo.ManualInfo manual : info.manualInfoList) {
                    if (manual.used() && manual.slimRect != null) {
                        if (blendPass == null) {
                            this.blendPass = new WaistFilter();
                        }

                        blendPass.setRegion(width, height, manual.slimRect, manual.radian, manual.intensity * sign);
                        Texture tex = glContext.obtain(width, height);
                        glContext.bindTarget(tex);
                        blendPass.draw(src.getId());
                        glContext.unbind();
                        src.release();
                        src = tex;
                    }
                }
            }
            return src;
        } else {
            return src;
        }
    }

    /**
     * The auto belly scales of all active infos accumulate in reshapeFilter and are drawn in a
     * single pass. Then each info's manual edits are folded into one warped grid and drawn as a
     * triangle mesh. reshapeFilter and maskRenderer are created by setBellyEnabled or
     * setBellyAuto.
     */
    private Texture applyBelly(Texture src, int width, int height, float[] points, int pointCount) {
        if (bellyEnabled && !bellyBypass) {
            RedactSegmentPool.getInstance().getBellyEditInfo(bellyInfos, currentTime);
            if (bellyEnabled && (points != null) && pointCount > 0 && bellyInfos.size() > 0) {
                Texture tex1 = glContext.obtain(width, height);
                glContext.bindTarget(tex1);
                reshapeFilter.setSize(width, height);
                reshapeFilter.reset();
                Iterator autoIterator = this.bellyInfos.iterator();
                while (autoIterator.hasNext()) {
                    BellyRedactInfo belly = (BellyRedactInfo) autoIterator.next();
                    this.reshapeFilter.setBellyScale(belly.targetIndex, belly.autoBellyIntensity);
                    // The strength is capped at pointCount, so a strength of 5 with 2 points
                    // passes 2.
                    reshapeFilter.applyReshape(points, belly.targetIndex, Math.min(this.strength, pointCount));
                }
                this.reshapeFilter.draw(src.getId());
                this.glContext.unbind();
                src.release();
                src = tex1;
            }


            Iterator autoIterator = bellyInfos.iterator();
            while (autoIterator.hasNext()) {
                BellyRedactInfo belly = (BellyRedactInfo) autoIterator.next();
                // mixGrid starts as null for each info, so the first manual edit copies the base
                // grid and later edits warp that same copy. Edits with near-zero intensity are
                // skipped, and each intensity is negated before warping.
                float[][][] mixGrid = null;
                Iterator manualIterator = (new ArrayList<>(belly.manualBellyInfos)).iterator();
                while (manualIterator.hasNext()) {
                    BellyRedactInfo.ManualBellyInfo manual = (BellyRedactInfo.ManualBellyInfo) manualIterator.next();
                    if (GeometryUtils.FloatCompare.equalsEpsilon(manual.intensity, 0.0F)) {
                        continue;
                    }
                    mixGrid = buildBellyGrid(mixGrid, manual.centerX, manual.centerY, manual.radius, -manual.intensity);
                }

                // The mesh is drawn only when the info reports manual use, the shared
                // texture-coordinate buffer exists, and at least one edit produced a grid.
                if (belly.manualUsed() && FaceWarpGrid.sharedBuffer != null && mixGrid != null) {
                    maskRenderer.setVertexCoords(FaceWarpGrid.buildTriangleVertices(mixGrid));
                    maskRenderer.setTextureCoords(FaceWarpGrid.sharedBuffer);
                    Texture tex = glContext.obtain(width, height);
                    glContext.bindTarget(tex);
                    this.maskRenderer.draw(src.getId(), width, height);
                    this.glContext.unbind();
                    src.release();
                    src = tex;
                }
            }
        }

        return src;
    }

    /**
     * Runs between the two drawFlipped calls in applyEffect, so it sees the image flipped
     * vertically. Auto breast scales for all infos accumulate in bodyShapeFilter and are drawn
     * once. Manual edits then accumulate into an offset texture, which blendOffset applies
     * whenever the stage is enabled, even if no manual edit was drawn.
     */
    private Texture applyBreast(Texture src, int width, int height, float[] points, int pointCount) {
        if (isBreastEnabled() && !breastBypass) {
            RedactSegmentPool.getInstance().getBreastEditInfo(breastInfos, currentTime);
            if (breastEnabled && (points != null) && pointCount > 0 && breastInfos.size() > 0) {
                Texture tex1 = glContext.obtain(width, height);
                glContext.bindTarget(tex1);
                bodyShapeFilter.resetParams();
                for (BreastRedactInfo breast : (List<BreastRedactInfo>) breastInfos) {
                    bodyShapeFilter.setSize(width, height);
                    bodyShapeFilter.setBreastScale(breast.targetIndex, breastBypass ? 0 : breast.autoBreastIntensity);
                    bodyShapeFilter.prepareShapeData(
                            points,
                            breast.targetIndex
                    );
                }
                bodyShapeFilter.draw(src.getId(), null, null);
                glContext.unbind();
                src.release();
                src = tex1;
            }

            Texture manualMask = env.getOffsetTextureFilter().createOffsetTexture();
            for (BreastRedactInfo breast : (List<BreastRedactInfo>) breastInfos) {
                if (breastFilter == null) {
                    breastFilter = new BreastFilter();
                }
                Iterator iterator = (new ArrayList<>(breast.manualBreastInfos)).iterator();
                while (iterator.hasNext()) {
                    BreastRedactInfo.ManualBreastInfo manual = (BreastRedactInfo.ManualBreastInfo) iterator.next();
                    if (GeometryUtils.nearlyEqual(manual.intensity, 0.0F)) {
                        continue;
                    }
                    breastFilter.setIntensity(manual.intensity);
                    breastFilter.setCenterAndRadius(manual.centerX, manual.centerY, manual.radius);
                    breastFilter.setResolution(width, height);
                    // Each manual edit renders over a copy of the current offset texture, so the
                    // offsets of earlier edits are preserved.
                    Texture tex2 = glContext.obtainCopy(manualMask);
                    glContext.bindTarget(tex2);
                    breastFilter.render(manualMask.getId());
                    glContext.unbind();
                    manualMask.release();
                    manualMask = tex2;
                }
            }
            Texture blendedTex = env.getOffsetTextureFilter().blendOffset(src, manualMask, width, height);
            manualMask.release();
            src.release();
            src = blendedTex;
        }
        return src;
    }

    /**
     * Warps a grid around (cx, cy). When grid is null, it first copies the shared base grid;
     * otherwise it warps the grid passed in, so repeated calls accumulate. Returns null if no base
     * grid is available.
     */
    private float[][][] buildBellyGrid(float[][][] grid, float cx, float cy, float radius, float intensity) {
        ensureGrid();
        if (grid == null) grid = FaceWarpGrid.copyGrid(this.grid);
        if (grid == null) return null;
        warpGrid.setGrid(grid);
        // The warp factor is intensity * 2 + 1 and the radius is passed squared, so an intensity
        // of -0.3 and a radius of 0.1 give 0.4 and 0.01.
        warpGrid.applyWarp(new PointF(cx, cy), intensity * 2 + 1, radius * radius);
        return warpGrid.getGrid();
    }

    /**
     * Copies src into a new texture through the Y-flip matrix and releases src. Applying it twice
     * restores the original orientation.
     */
    private Texture drawFlipped(Texture src, int width, int height) {
        Texture dst = glContext.obtain(width, height);
        glContext.bindTarget(dst);
        if (showFilter == null) {
            showFilter = new ShowFilter2();
        }
        showFilter.draw(src.getId(), GlUtil.flipYMatrix, GlUtil.identityMatrix);
        glContext.unbind();
        src.release();
        return dst;
    }

    /**
     * Called by queueArmEnabled. applyArms also creates both filters on demand.
     */
    private void ensureArmAndBlend() {
        if (this.armFilter == null) {
            this.armFilter = new ArmSlimFilter();
        }
        if (this.blendPass == null) {
            this.blendPass = new WaistFilter();
        }
    }

    private void ensureLegStretch() {
        if (this.legStretchFilter == null)
            legStretchFilter = new BodySlimFilter();
    }

    private void ensureMaskRenderer() {
        if (maskRenderer == null) {
            maskRenderer = new ShrinkGlFilter();
        }
    }

    /**
     * Creates maskRenderer and breastFilter only; reshapeFilter is created by ensureReshape.
     */
    private void ensureBreastAndReshape() {
        if (maskRenderer == null) {
            maskRenderer = new ShrinkGlFilter();
        }
        if (breastFilter == null) {
            breastFilter = new BreastFilter();
        }
    }

    private void ensureButtFilter() {
        if (buttFilter == null)
            buttFilter = new ButtFilter();
    }

    private void ensureReshape() {
        if (reshapeFilter == null)
            this.reshapeFilter = new BodyReshapeFilter();
    }

    /**
     * Called on the breast, hip, neck and enlarge paths. applyBreast and queueEnlarge rely on
     * bodyShapeFilter existing afterwards.
     */
    private void ensureBodyShapeAndHip() {
        if (this.bodyShapeFilter == null) {
            this.bodyShapeFilter = new BodyShapeFilter();
        }
        if (hipFilter == null) {
            hipFilter = new HipShapeFilter();
        }
    }

    /**
     * Called by the manual slim setters, because applySlim uses blendPass without a null check.
     */
    private void ensureBlendAndShow() {
        if (blendPass == null) this.blendPass = new WaistFilter();
        if (showFilter == null) this.showFilter = new ShowFilter2();
    }

    /**
     * These enable setters hand filter creation and the flag change to runSync together, so the
     * flag is never set before its filters exist. The early return compares against the field as
     * the calling thread sees it.
     */
    public void setBellyEnabled(boolean enabled) {
        if (bellyEnabled == enabled) return;
        runSync(() -> {
            ensureReshape();
            ensureMaskRenderer();
            bellyEnabled = enabled;
        });
    }

    public void setBreastEnabled(boolean enabled) {
        if (breastEnabled == enabled) return;
        runSync(() -> {
            ensureBodyShapeAndHip();
            ensureBreastAndReshape();
            breastEnabled = enabled;
        });
    }

    public void setHipEnabled(boolean enabled) {
        if (this.hipAuto == enabled) return;
        runSync(() -> {
            ensureButtFilter();
            this.hipAuto = enabled;
        });
    }

    /**
     * The plain set methods write the flag on the calling thread, and the update scans in onAttach
     * call them. The queue variants hand the same change to runSync instead.
     */
    public void setNeckAngleShoulder(boolean enabled) {
        if (this.neckAngleShoulder == enabled) return;
        ensureBodyShapeAndHip();
        ensureReshape();
        this.neckAngleShoulder = enabled;
    }

    public void setNeckAuto(boolean enabled) {
        if (this.neckAuto == enabled) return;
        ensureBodyShapeAndHip();
        this.neckAuto = enabled;
    }

    public void setLegSlimAuto(boolean enabled) {
        if (this.legSlimAuto == enabled) return;
        ensureLegStretch();
        this.legSlimAuto = enabled;
    }

    public void setSlimAuto(boolean enabled) {
        if (this.slimAuto == enabled) return;
        ensureReshape();
        this.slimAuto = enabled;
    }

    /**
     * No filter is needed in advance, because applyLegs creates effectEngine the first time it
     * draws a stretch.
     */
    public void setLegStretchAuto(boolean enabled) {
        if (this.legStretchAuto == enabled) return;
        this.legStretchAuto = enabled;
    }

    /**
     * Writes the same bellyEnabled field as setBellyEnabled, but directly instead of through
     * runSync.
     */
    public void setBellyAuto(boolean enabled) {
        if (this.bellyEnabled == enabled) return;
        ensureReshape();
        ensureMaskRenderer();
        this.bellyEnabled = enabled;
    }

    /**
     * Writes the same breastEnabled field as setBreastEnabled, creating bodyShapeFilter,
     * maskRenderer and breastFilter first.
     */
    public void setBreastAuto(boolean enabled) {
        if (breastEnabled == enabled) return;
        ensureBodyShapeAndHip();
        ensureBreastAndReshape();
        breastEnabled = enabled;
    }

    /**
     * Writes hipAuto, the field setHipEnabled also uses, and additionally creates hipFilter
     * through ensureBodyShapeAndHip.
     */
    public void setHipAuto(boolean enabled) {
        if (this.hipAuto == enabled) return;
        ensureBodyShapeAndHip();
        ensureButtFilter();
        this.hipAuto = enabled;
    }

    public void setLegSlimManual(boolean enabled) {
        if (this.legSlimManual == enabled) return;
        if (this.legSlimFilter == null) {
            this.legSlimFilter = new SlimLegsFilter(false);
        }
        this.legSlimManual = enabled;
    }

    public void setSlimManual(boolean enabled) {
        if (this.slimManual == enabled) return;
        ensureBlendAndShow();
        this.slimManual = enabled;
    }

    /**
     * There is no early return, so the field is written on every call.
     */
    public void setLegStretchManual(boolean enabled) {
        this.legStretchManual = enabled;
    }


    /**
     * After the base attach, rebuilds every enable flag from the current segment lists, creating
     * any filters that the enabled stages need.
     */
    @Override
    public void onAttach() {
        super.onAttach();

        updateSlimFlags();
        updateBreastFlags();
        updateHipFlags();
        updateBellyFlags();
        updateNeckFlags();
        updateLegsFlags();
        updateStretchFlags();
    }

    public void setNeckSlimShoulder(boolean enabled) {
        if (neckSlimShoulder == enabled) {
            return;
        }
        ensureBodyShapeAndHip();
        ensureReshape();
        neckSlimShoulder = enabled;
    }

    /**
     * Changes only the flag; applyNeck creates neckFilter on demand, so nothing needs creating
     * first.
     */
    public void queueNeckAngleShoulder(boolean enabled) {
        if (this.neckAngleShoulder == enabled) return;
        runSync(() -> neckAngleShoulder = enabled);
    }

    public void queueNeckAuto(boolean enabled) {
        if (this.neckAuto == enabled) return;
        runSync(() -> neckAuto = enabled);
    }

    public void queueLegSlimAuto(boolean enabled) {
        if (legSlimAuto == enabled) return;
        runSync(() -> {
            ensureLegStretch();
            legSlimAuto = enabled;
        });
    }

    public void queueSlimAuto(boolean enabled) {
        if (this.slimAuto == enabled) return;
        runSync(() -> {
            ensureReshape();
            slimAuto = enabled;
        });
    }

    public void queueLegStretchAuto(boolean enabled) {
        if (this.legStretchAuto == enabled) return;
        runSync(() -> legStretchAuto = enabled);
    }

    /**
     * enlargeQueued is set on the calling thread before the work is queued, so a second call
     * returns even if the first task has not run yet.
     */
    public void queueEnlarge() {
        if (enlargeQueued) return;
        enlargeQueued = true;
        runSync(() -> {
            ensureBodyShapeAndHip();
            bodyShapeFilter.enlarge();
        });
    }

    /**
     * The bypass toggles have no early return, so every call queues a write.
     */
    public void queueBellyBypass(boolean bypass) {
        runSync(() -> {
            bellyBypass = bypass;
        });
    }

    public void queueBreastBypass(boolean bypass) {
        runSync(() -> {
            breastBypass = bypass;
        });
    }

    public void queueHipBypass(boolean bypass) {
        runSync(() -> {
            hipBypass = bypass;
        });
    }

    public void queueNeckBypass(boolean bypass) {
        runSync(() -> {
            neckBypass = bypass;
        });
    }

    public void queueLegsSlimBypass(boolean bypass) {
        // 设置开关
        runSync(() -> {
            legsSlimBypass = bypass;
        });
    }

    public void queueLegsStretchBypass(boolean bypass) {
        // 设置开关
        runSync(() -> {
            legsStretchBypass = bypass;
        });
    }

    public void queueSlimBypass(boolean bypass) {
        // 设置开关
        runSync(() -> {
            slimBypass = bypass;
        });
    }

    public void queueLegSlimManual(boolean enabled) {
        if (legSlimManual == enabled) return;
        runSync(() -> {
            if (legSlimFilter == null) {
                legSlimFilter = new SlimLegsFilter(false);
            }
            legSlimManual = enabled;
        });
    }

    public void queueSlimManual(boolean enabled) {
        if (this.slimManual == enabled) return;
        runSync(() -> {
            ensureBlendAndShow();
            slimManual = enabled;
        });

    }

    public void queueLegStretchManual(boolean enabled) {
        runSync(() -> {
            this.legStretchManual = enabled;
        });
    }

    public void queueNeckSlimShoulder(boolean on) {
        if (neckSlimShoulder == on) return;
        runSync(() -> {
            neckSlimShoulder = on;
        });
    }

    /**
     * Queued through runSync rather than written directly, unlike the plain set methods.
     */
    public void setStrength(int streng) {
        runSync(() -> this.strength = streng);
    }

    /**
     * Creates armFilter and blendPass before setting the flag. There is no early return, so every
     * call queues the work.
     */
    public void queueArmEnabled(boolean on) {
        runSync(() -> {
            ensureArmAndBlend();
            armEnabled = on;
        });
    }

    /**
     * When every stage is off, the source is returned retained. The normal path also starts from
     * source.retain(), so the stages' releases never consume the caller's own reference.
     */
    @Override
    public Texture applyEffect(Texture source, int width, int height) {
        if (!isSlimEnabled() &&
                !isLegsEnabled() &&
                !isBreastEnabled() &&
                !isHipEnabled() &&
                !isNeckAutoEnabled() &&
                !isNeckSlimEnabled() &&
                !isNeckAngleEnabled() &&
                !isBellyEnabled() &&
                !isArmActive()) {
            return source.retain();
        }

        long time = this.currentTime;
        // At startTime, the points for lastValidTime are looked up instead, and lastValidTime
        // stays unchanged.
        float[] activePoints = getPointsAt(time == startTime ? lastValidTime : time);
        int arraySize = 0;
        float[] pointArray = null;

        // With no points, pointArray stays null and arraySize stays 0. The landmark passes check
        // for this and skip, while manual edits still draw.
        if (activePoints != null) {
            // The first float is the point count and the rest are coordinates: [2, x0, y0, ...]
            // gives an arraySize of 2 and a pointArray one element shorter than activePoints.
            arraySize = (int) activePoints[0];
            pointArray = new float[activePoints.length - 1];
            System.arraycopy(activePoints, 1, pointArray, 0, pointArray.length);
            lastValidTime = (time == startTime) ? lastValidTime : time;
        }

        Texture resultTexture = source.retain();
        // The order matters: slim, legs and belly draw onto the image, neck and hip lift go
        // through one offset blend, and butt and arms draw afterwards.
        resultTexture = applySlim(resultTexture, width, height, pointArray, arraySize);
        resultTexture = applyLegs(resultTexture, width, height, pointArray, arraySize);
        resultTexture = applyBelly(resultTexture, width, height, pointArray, arraySize);
        resultTexture = blendBodyShape(resultTexture, width, height, pointArray, arraySize);
        resultTexture = applyHipButt(resultTexture, width, height, pointArray, arraySize);
        resultTexture = applyArms(resultTexture, width, height, pointArray, arraySize);
        // Breast is drawn between two Y flips, so it works in flipped orientation and the final
        // output is back in the original orientation.
        resultTexture = drawFlipped(resultTexture, width, height);
        resultTexture = applyBreast(resultTexture, width, height, pointArray, arraySize);
        resultTexture = drawFlipped(resultTexture, width, height);

        return resultTexture;
    }

    /**
     * After the base release, releases and drops the filters held here. grid is only a reference
     * taken from FaceWarpGrid.sharedGrid, so it is cleared rather than released.
     */
    @Override
    public void release() {
        super.release();
        if (reshapeFilter != null) {
            reshapeFilter.release();
            reshapeFilter = null;
        }
        if (blendPass != null) {
            blendPass.release();
            blendPass = null;
        }
        if (effectEngine != null) {
            effectEngine.release();
            effectEngine = null;
        }
        if (showFilter != null) {
            showFilter.release();
            showFilter = null;
        }
        if (legSlimFilter != null) {
            legSlimFilter.release();
            legSlimFilter = null;
        }
        if (maskRenderer != null) {
            maskRenderer.release();
            maskRenderer = null;
        }
        if (buttFilter != null) {
            buttFilter.release();
            buttFilter = null;
        }
        if (warpGrid != null) {
            warpGrid.release();
            warpGrid = null;
        }
        if (hipFilter != null) {
            hipFilter.release();
            hipFilter = null;
        }
        if (liftFilter != null) {
            liftFilter.release();
            liftFilter = null;
        }
        if (neckFilter != null) {
            neckFilter.release();
            neckFilter = null;
        }
        grid = null;
    }

}
