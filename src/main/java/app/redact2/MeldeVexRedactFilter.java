/*
 * Reshapes bodies and adjusts skin in a video frame texture, driven by the redact entries active
 * at the frame time and by detected body points. applyEffect reads two point arrays, fills
 * redactInfos from the shared segment pool, then threads one texture through a fixed chain: skin
 * tone, body smooth, slim, legs, belly, a neck/hip group blended through an offset texture, a
 * flipped auto breast pass, arms, size, hip butt and stretch. Each pass owns the texture it
 * receives, releases it whenever it produces a replacement, and returns what the next pass gets.
 * Most GL helpers are created by ensureHelpers when the filter is enabled, and all are freed in
 * release. A body texture is cached for the skin tone and smooth passes of one frame and dropped
 * at the end of that frame.
 */
package app.redact2;

import app.beauty4.FaceWarpGrid;

import app.discover.CacheManager;

import app.face.render.FaceRenderer;

import app.gl.ShowFilter2;

import app.gl.filter.HipShapeFilter;
import app.gl.filter.WaistFilter;
import app.gl.filter.ArmSlimFilter;
import app.gl.filter.BodyReshapeFilter;
import app.gl.filter.BodyShapeFilter;
import app.gl.filter.BreastFilter;
import app.gl.filter.TallerFilter;
import app.gl.filter.ButtFilter;
import app.gl.filter.HipLiftFilter;
import app.gl.filter.SlimLegsFilter;
import app.gl.filter.BodyWarpFilter;

import app.gl4.Texture;

import app.gl6.GlUtil;

import app.teldetec.WhiteBalanceFilter;

import app.mask.ShrinkGlFilter;

import app.reshape.shape.MeshBuilder;
import app.reshape.shape.MeshData;

import app.render3.FrameRenderer;

import app.util6.GeometryUtils;

import app.filter5.FaceOverlay;

import android.graphics.PointF;

import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.info.ArmsRedactInfo;
import com.welnolix.video.redact.info.MeldeVexRedactInfo;
import com.welnolix.video.redact.info.BellyRedactInfo;
import com.welnolix.video.redact.info.BreastRedactInfo;
import com.welnolix.video.redact.info.HipRedactInfo;
import com.welnolix.video.redact.info.LegsRedactInfo;
import com.welnolix.video.redact.info.SlimRedactInfo;
import com.welnolix.video.redact.segments.RedactSegmentWrapper;

import facedata.ShapeData;

import java.util.ArrayList;
import java.util.List;

import preview.BaseDrawer;

public class MeldeVexRedactFilter extends BaseLandmarkFilter {

    /**
     * Scales manual hip lift width and height in applyHipLiftManual; for example, a stored width
     * of 0.2 becomes 0.282.
     */
    private static final float BREAST_RADIUS = 1.41f;

    /**
     * Refilled by poolSegments.getRedactInfo for each frame time. Every pass loops over it, except
     * applyBodySmooth, which reads only element 0.
     */
    private final List<MeldeVexRedactInfo> redactInfos = new ArrayList<>(5);
    private final RedactSegmentWrapper poolSegments;
    /**
     * Read only by applyStretch, where it picks which entry gets the automatic stretch.
     */
    private int selectedIndex;
    /**
     * When true, negates the arm scales, the manual arm slims and both the automatic and manual
     * leg slims; the other passes ignore it.
     */
    private boolean reverseMode = false;
    /**
     * Set only inside setEnabled's runSync block, after ensureHelpers has run, so applyEffect
     * never sees true while those helpers are still null.
     */
    private boolean enabled = false;

    // Render helpers
    private ShowFilter2 showFilter;
    private WhiteBalanceFilter whiteBalanceFilter;
    private FaceRenderer faceRenderer;
    private FrameRenderer frameRenderer;
    private ArmSlimFilter armsFilter;
    private FaceOverlay warpHelper;
    private BodyShapeFilter bodyShapeFilter;
    private TallerFilter effectEngine;
    private WaistFilter blendPass;
    private SlimLegsFilter legSlimFilter;
    private ButtFilter hipButtFilter;
    private HipLiftFilter hipLiftFilter;
    private BreastFilter breastFilter;
    private BodyReshapeFilter reshapeFilter;
    private HipShapeFilter autoLiftFilter;
    private BodyWarpFilter neckHelper;
    private ShrinkGlFilter bellyHelper;

    // Liquify
    private FaceWarpGrid liquifyHelper;
    /**
     * Base liquify grid, taken once from FaceWarpGrid.sharedGrid; buildLiquifyMesh starts each
     * frame's belly mesh from FaceWarpGrid.copyGrid of it.
     */
    private float[][][] liquifyGrid;

    // State
    private long cachedTime;
    /**
     * Landmark array for the frame time; applyAutoSize treats a first element below 1 as no
     * landmarks.
     */
    private float[] pointsA;
    /**
     * Its first element is the detected body count, and the coordinates follow; faceCount
     * everywhere is this value cast to int.
     */
    private float[] pointsB;
    /**
     * pointsB without its leading count, which is the layout the reshape, arm, breast and neck
     * filters receive.
     */
    private float[] shiftedPoints;
    /**
     * Filled lazily by getCachedBodyTexture and released at the end of every enabled applyEffect
     * call, so it lives for one frame only.
     */
    private Texture cachedBodyTexture;

    public MeldeVexRedactFilter(BaseDrawer drawer) {
        super(drawer);
        // The segment wrapper is fetched once from the singleton pool and queried every frame for
        // the entries active at that time.
        poolSegments = RedactSegmentPool.getInstance().getMeldeVexSegments();
    }

    /**
     * For each entry, applies the automatic four-part arm slim when that body exists and has any
     * arm intensity, then draws each used manual arm rectangle through blendPass. Each draw goes
     * to a fresh texture and releases the previous one.
     */
    private Texture applyArmsManualSlim(Texture output, int width, int height) {
        float strengthMul = reverseMode ? -1.0f : 1.0f;
        for (MeldeVexRedactInfo redactInfo : redactInfos) {
            // Recomputed for each entry although pointsB does not change within the loop; the null
            // checks keep the pointsB[0] read from failing when there are no points.
            int faceCount = pointsB == null ? 0 : (int) pointsB[0];
            boolean hasFace = pointsB != null && pointsB[0] > 0;

            if (hasFace && hasArmIntensity(redactInfo) && redactInfo.targetIndex < faceCount) {
                armsFilter.reset();
                armsFilter.setSize(width, height);
                // Fixed at 0.5 each. The four scales map FL to second, UL to first, FR to fourth
                // and UR to third, all multiplied by the reverse sign.
                armsFilter.setFirstRatio(0.5f);
                armsFilter.setSecondRatio(0.5f);
                armsFilter.setSecondScale(strengthMul * redactInfo.armFLIntensity);
                armsFilter.setFirstScale(strengthMul * redactInfo.armULIntensity);
                armsFilter.setFourthScale(strengthMul * redactInfo.armFRIntensity);
                armsFilter.setThirdScale(strengthMul * redactInfo.armURIntensity);
                armsFilter.update(shiftedPoints, redactInfo.targetIndex);

                // process returns a new texture, so the old one is released and replaced.
                Texture temp = armsFilter.process(output.getId(), width, height, env.getConfig());
                output.release();
                output = temp;
            }

            for (ArmsRedactInfo.ManualInfo manualInfo : redactInfo.armsRedactInfo.manualInfoList) {
                if (manualInfo.used() && manualInfo.slimRect != null) {
                    // blendPass is also created by ensureHelpers and shared with applySlim; this
                    // guard covers it being null after release.
                    if (blendPass == null) {
                        blendPass = new WaistFilter();
                    }
                    // Rotation falls back to 0 when the manual entry has no control position.
                    blendPass.setRegion(width, height, manualInfo.slimRect, (manualInfo.controlPos != null ? manualInfo.controlPos.getRotation() : 0), strengthMul * manualInfo.intensity);
                    Texture temp = glContext.obtain(width, height);
                    glContext.bindTarget(temp);
                    blendPass.draw(output.getId());
                    glContext.unbind();
                    output.release();
                    output = temp;
                }
            }
        }
        return output;
    }

    /**
     * Applies the automatic belly reshape to the first three bodies. It then folds every non-zero
     * manual belly entry into one liquify mesh and draws that mesh once per entry.
     */
    private Texture applyBellyRedact(Texture input, int outW, int outH) {
        for (MeldeVexRedactInfo info : redactInfos) {
            int faceCount = pointsB == null ? 0 : (int) pointsB[0];
            boolean ready = pointsB != null && pointsB[0] > 0;

            // Math.min(3, faceCount) limits the automatic reshape to body indices 0 to 2, even
            // when more bodies are detected.
            if (ready && info.autoBellyIntensity != 0.0f
                    && info.targetIndex < Math.min(3, faceCount)) {
                Texture temp = env.createSurface(outW, outH);
                reshapeFilter.reset();
                reshapeFilter.setSize(outW, outH);
                reshapeFilter.setBellyScale(info.targetIndex, info.autoBellyIntensity);
                reshapeFilter.applyReshape(shiftedPoints, info.targetIndex, 0);
                reshapeFilter.draw(input.getId());
                // No bindTarget follows createSurface here, and this unbind is paired with that
                // surface, the same pattern used in applyFlip, applyLegSlim and applySlim.
                glContext.unbind();
                input.release();
                input = temp;
            }

            BellyRedactInfo bellyRedact = info.bellyRedactInfo;
            // Iterates a copy of the list, so changes to manualBellyInfos made during the loop do
            // not disturb it.
            ArrayList<BellyRedactInfo.ManualBellyInfo> snapshot = new ArrayList<>(bellyRedact.manualBellyInfos);
            float[][][] gridRef = null;
            for (BellyRedactInfo.ManualBellyInfo manualInfo : snapshot) {
                if (GeometryUtils.FloatCompare.equalsEpsilon(manualInfo.intensity, 0f)) {
                    continue;
                }
                // gridRef carries the warp from one manual entry into the next. The intensity is
                // negated before warping, so a positive belly intensity pulls inward.
                gridRef = buildLiquifyMesh(gridRef, manualInfo.centerX, manualInfo.centerY,
                        manualInfo.radius, -manualInfo.intensity);
            }
            if (bellyHelper == null) {
                bellyHelper = new ShrinkGlFilter();
            }
            // The mesh is drawn only when manual belly editing is in use, the shared texture
            // coordinate buffer exists and at least one entry produced a grid.
            if (bellyRedact.manualUsed()
                    && FaceWarpGrid.sharedBuffer != null
                    && gridRef != null) {
                bellyHelper.setVertexCoords(FaceWarpGrid.buildTriangleVertices(gridRef));
                bellyHelper.setTextureCoords(FaceWarpGrid.sharedBuffer);
                Texture temp = glContext.obtain(outW, outH);
                glContext.bindTarget(temp);
                bellyHelper.draw(input.getId(), outW, outH);
                glContext.unbind();
                input.release();
                input = temp;
            }
        }
        return input;
    }

    /**
     * Reads only the first entry's bodySmoothIntensity, scaled by 0.6; for example, 0.5 gives 0.3.
     * The frame is blended with the cached skin texture only when the result is non-zero and that
     * texture is available.
     */
    private Texture applyBodySmooth(final Texture output, int width, int height) {
        float intensity = redactInfos.get(0).bodySmoothIntensity * 0.6f;

        if (!GeometryUtils.nearlyEqual(intensity, 0.0f)) {
            // getCachedBodyTexture returns an extra reference, so releasing cached here leaves the
            // field's own reference for applyEffect to drop.
            Texture cached = getCachedBodyTexture(output);
            if (cached != null) {
                frameRenderer.setProcessor(glContext);
                frameRenderer.setBounds(width, height);
                Texture processed = frameRenderer.render(output, cached.getId(), width, height, intensity);
                output.release();
                cached.release();
                // Clears frameRenderer's own texture after the output and the cached reference are
                // released.
                frameRenderer.releaseTexture();
                return processed;
            }
        }
        return output;
    }

    /**
     * Applies one radial warp to currentGrid, starting from a copy of the base grid when
     * currentGrid is null, and returns the warped grid. It returns null when no base grid is
     * available.
     */
    private float[][][] buildLiquifyMesh(float[][][] currentGrid, float centerX, float centerY,
                                         float radius, float strength) {
        ensureLiquify();
        if (currentGrid == null) {
            currentGrid = FaceWarpGrid.copyGrid(liquifyGrid);
        }
        if (currentGrid == null) {
            return null;
        }
        liquifyHelper.setGrid(currentGrid);
        // The strength passed in maps to strength * 2 + 1, and the radius is squared. For example,
        // strength -0.3 and radius 0.1 give 0.4 and 0.01.
        liquifyHelper.applyWarp(new PointF(centerX, centerY), strength * 2f + 1f, radius * radius);
        return liquifyHelper.getGrid();
    }

    /**
     * armAutoIntensity is counted here along with the four directional arm intensities.
     */
    private boolean hasArmIntensity(MeldeVexRedactInfo redactInfo) {
        return redactInfo.armAutoIntensity != 0.0f
                || redactInfo.armFLIntensity != 0.0f
                || redactInfo.armULIntensity != 0.0f
                || redactInfo.armFRIntensity != 0.0f
                || redactInfo.armURIntensity != 0.0f;
    }

    /**
     * Reallocates only when the length changes. For example, a 69-float pointsB gives a 68-float
     * shiftedPoints holding elements 1 to 68.
     */
    private void shiftPoints() {
        if (shiftedPoints == null || shiftedPoints.length != pointsB.length - 1) {
            shiftedPoints = new float[pointsB.length - 1];
        }
        System.arraycopy(pointsB, 1, shiftedPoints, 0, shiftedPoints.length);
    }

    /**
     * Draws the input vertically flipped into a new surface and releases the input. applyEffect
     * calls it twice around applyAutoBreast, so that pass runs on a flipped frame and the image is
     * then restored.
     */
    private Texture applyFlip(Texture input, int outW, int outH) {
        Texture temp = env.createSurface(outW, outH);
        showFilter.draw(input.getId(), GlUtil.flipYMatrix, GlUtil.identityMatrix);
        glContext.unbind();
        input.release();
        return temp;
    }

    /**
     * Returns a retained reference to the per-frame skin texture. It tries the field, then a skin
     * frame saved for cachedTime, then renders one, saves it at 320x320 and caches it. The caller
     * must release what it gets.
     */
    private Texture getCachedBodyTexture(Texture input) {
        if (cachedBodyTexture != null) {
            return cachedBodyTexture.retain();
        }

        Texture result = faceRenderer.loadSkinFixedFrame(cachedTime);
        // A null load result leaves the field null and falls through to rendering.
        cachedBodyTexture = result;
        if (result != null) {
            return result.retain();
        }

        Texture skin = renderSkinAt(input, cachedTime);
        result = faceRenderer.renderAndSave(skin, 320, 320, cachedTime);
        cachedBodyTexture = result;
        skin.release();
        // When saving also fails, the field stays null, so a later call in the same frame repeats
        // the render.
        if (result == null) {
            return null;
        }
        return result.retain();
    }

    /**
     * Creates each listed helper once. neckHelper, bellyHelper and the liquify objects are not
     * created here; they are built lazily by their own passes.
     */
    private void ensureHelpers() {
        if (reshapeFilter == null) {
            reshapeFilter = new BodyReshapeFilter();
        }
        if (bodyShapeFilter == null) {
            bodyShapeFilter = new BodyShapeFilter();
        }
        if (autoLiftFilter == null) {
            autoLiftFilter = new HipShapeFilter();
        }
        if (showFilter == null) {
            showFilter = new ShowFilter2();
        }
        if (whiteBalanceFilter == null) {
            whiteBalanceFilter = new WhiteBalanceFilter();
            // Configured once at creation; applySkinTone later sets only strength, renderer and
            // blur source.
            whiteBalanceFilter.setModeAndBlur(WhiteBalanceFilter.Mode.MODE_SKIN_WB, 1);
            whiteBalanceFilter.setBlurMode(1);
        }
        if (faceRenderer == null) {
            faceRenderer = new FaceRenderer(glContext);
        }
        if (frameRenderer == null) {
            frameRenderer = new FrameRenderer();
        }
        if (armsFilter == null) {
            armsFilter = new ArmSlimFilter();
        }
        if (warpHelper == null) {
            warpHelper = new FaceOverlay();
        }
        if (effectEngine == null) {
            effectEngine = new TallerFilter();
        }
        if (blendPass == null) {
            blendPass = new WaistFilter();
        }
        if (legSlimFilter == null) {
            legSlimFilter = new SlimLegsFilter(false);
        }
        if (hipButtFilter == null) {
            hipButtFilter = new ButtFilter();
        }
        if (hipLiftFilter == null) {
            hipLiftFilter = new HipLiftFilter();
        }
        if (breastFilter == null) {
            breastFilter = new BreastFilter();
        }
    }

    /**
     * The warp grid is sized from outWidth and outHeight only on first use, so later size changes
     * do not re-initialise it.
     */
    private void ensureLiquify() {
        if (liquifyHelper == null) {
            liquifyHelper = new FaceWarpGrid();
            liquifyHelper.initGrid(outWidth, outHeight);
        }
        if (liquifyGrid == null) {
            liquifyGrid = FaceWarpGrid.sharedGrid;
        }
    }

    /**
     * Runs the automatic leg reshape for body indices below both 3 and the body count. It then
     * draws every non-zero manual leg rectangle, with both kinds of pass taking the reverse sign.
     */
    private Texture applyLegSlim(Texture input, int outW, int outH) {
        for (MeldeVexRedactInfo info : redactInfos) {
            int faceCount = pointsB == null ? 0 : (int) pointsB[0];
            boolean ready = pointsB != null && pointsB[0] > 0;

            if (ready && info.autoSlimIntensity != 0.0f
                    && info.targetIndex < Math.min(3, faceCount)) {
                Texture temp = env.createSurface(outW, outH);
                reshapeFilter.reset();
                reshapeFilter.setSize(outW, outH);
                float sign = reverseMode ? -1.0f : 1.0f;
                reshapeFilter.setLegCenterScale(info.targetIndex, sign * info.autoSlimIntensity);
                reshapeFilter.applyReshape(shiftedPoints, info.targetIndex, 0);
                reshapeFilter.draw(input.getId());
                glContext.unbind();
                input.release();
                input = temp;
            }

            LegsRedactInfo legsInfo = info.legsRedactInfo;
            // Iterates a copy of manualSlimInfos so the loop is not affected if the list changes.
            ArrayList<LegsRedactInfo.ManualSlimInfo> snapshot = new ArrayList<>(legsInfo.manualSlimInfos);
            for (LegsRedactInfo.ManualSlimInfo manualInfo : snapshot) {
                if (GeometryUtils.nearlyEqual(manualInfo.intensity, 0.0f)) {
                    continue;
                }
                Texture temp = glContext.obtain(outW, outH);
                glContext.bindTarget(temp);
                // Rotation falls back to 0 without a control position, and the intensity sign
                // flips when reverseMode is set.
                legSlimFilter.setRegionFromArray(outW, outH, manualInfo.legsRect, (manualInfo.controlPos != null ? manualInfo.controlPos.getRotation() : 0),
                        (reverseMode ? -1 : 1) * manualInfo.intensity);
                legSlimFilter.draw(input.getId());
                glContext.unbind();
                input.release();
                input = temp;
            }
        }
        return input;
    }

    /**
     * Collects hip lift and left/right hip values per detected face from cached shape data, then
     * renders once only if at least one entry targets an existing face with a non-zero value.
     */
    private Texture applyAutoLift(Texture input, int outW, int outH) {
        ShapeData shapeData = CacheManager.getInstance().getColorAfter(currentTime);
        autoLiftFilter.clearStretch();
        autoLiftFilter.setBody(shapeData, outW, outH);
        autoLiftFilter.computeStretchParams(collectNearbyFrames());

        boolean hasLift = false;
        // For each face index, every entry targeting it overwrites the scales, so when several
        // entries target one face the last one in redactInfos wins.
        for (int faceIdx = 0; faceIdx < shapeData.count; faceIdx++) {
            for (MeldeVexRedactInfo redactInfo : redactInfos) {
                boolean hasValue = !GeometryUtils.FloatCompare.equalsEpsilon(redactInfo.autoLiftIntensity, 0f)
                        || !GeometryUtils.FloatCompare.equalsEpsilon(redactInfo.autoHipLeftIntensity, 0f)
                        || !GeometryUtils.FloatCompare.equalsEpsilon(redactInfo.autoHipRightIntensity, 0f);
                if (redactInfo.targetIndex == faceIdx && hasValue) {
                    autoLiftFilter.setHip1Scale(redactInfo.autoLiftIntensity, faceIdx);
                    autoLiftFilter.setHip2Scale(redactInfo.autoHipLeftIntensity, redactInfo.autoHipRightIntensity, faceIdx);
                    hasLift = true;
                }
            }
        }

        if (hasLift) {
            // Otherwise the input is returned unchanged and not released.
            Texture temp = glContext.obtainCopy(input);
            glContext.bindTarget(temp);
            autoLiftFilter.render(input.getId());
            glContext.unbind();
            input.release();
            return temp;
        }
        return input;
    }

    /**
     * Renders each non-zero manual breast entry as its own pass, in list order across all entries.
     */
    private Texture applyBreastManual(Texture input, int outW, int outH) {
        for (MeldeVexRedactInfo info : redactInfos) {
            BreastRedactInfo breastInfo = info.breastRedactInfo;
            ArrayList<BreastRedactInfo.ManualBreastInfo> snapshot = new ArrayList<>(breastInfo.manualBreastInfos);
            for (BreastRedactInfo.ManualBreastInfo item : snapshot) {
                if (GeometryUtils.nearlyEqual(item.intensity, 0.0f)) {
                    continue;
                }
                breastFilter.setIntensity(item.intensity);
                // The vertical center is flipped; for example, a stored centerY of 0.3 is passed
                // as 0.7.
                breastFilter.setCenterAndRadius(item.centerX, 1.0f - item.centerY, item.radius);
                breastFilter.setResolution(outW, outH);
                Texture temp = glContext.obtainCopy(input);
                glContext.bindTarget(temp);
                breastFilter.render(input.getId());
                glContext.unbind();
                input.release();
                input = temp;
            }
        }
        return input;
    }

    /**
     * Draws each usable manual butt shape in pixel space. Center, width and height are converted
     * from normalised values, and the lift amount is forced to 0.
     */
    private Texture applyHipButt(Texture input, int outW, int outH) {
        Texture current = input;
        for (MeldeVexRedactInfo redactInfo : redactInfos) {
            HipRedactInfo hipInfo = redactInfo.hipRedactInfo;
            for (HipRedactInfo.ManualButtInfo manualInfo : hipInfo.manualButtInfos) {
                if (!manualInfo.canUse()) {
                    continue;
                }
                Texture temp = glContext.obtain(outW, outH);
                glContext.bindTarget(temp);
                hipButtFilter.setResolution(outW, outH);
                // Normalised size times output size times ButtFilter.defaultFactorZ. Center x 0.5
                // at width 1080 becomes 540, and center y 0.25 at height 1920 becomes (1 - 0.25) *
                // 1920 = 1440.
                float mw = manualInfo.width * outW * ButtFilter.defaultFactorZ;
                float mh = manualInfo.height * outH * ButtFilter.defaultFactorZ;
                hipButtFilter.setShape(
                        manualInfo.centerX * outW,
                        (1.0f - manualInfo.centerY) * outH,
                        manualInfo.radian,
                        mw,
                        mh
                );
                hipButtFilter.applyIntensity(manualInfo.intensity, manualInfo.halfMode);
                hipButtFilter.setLiftAmount(0f);
                hipButtFilter.draw(current.getId(), null, null);
                glContext.unbind();
                current.release();
                current = temp;
            }
        }
        return current;
    }

    /**
     * Applies each usable manual hip lift entry as a separate pass. Width and height are scaled by
     * BREAST_RADIUS, and the center is passed without a vertical flip.
     */
    private Texture applyHipLiftManual(Texture input, int outW, int outH) {
        for (MeldeVexRedactInfo info : redactInfos) {
            HipRedactInfo hipInfo = info.hipRedactInfo;
            for (HipRedactInfo.ManualButtInfo item : hipInfo.manualLiftInfos) {
                if (!item.canUse()) {
                    continue;
                }
                Texture temp = glContext.obtainCopy(input);
                glContext.bindTarget(temp);
                hipLiftFilter.centerX = item.centerX;
                hipLiftFilter.centerY = item.centerY;
                hipLiftFilter.hipWidth = item.width * BREAST_RADIUS;
                hipLiftFilter.hipHeight = item.height * BREAST_RADIUS;
                hipLiftFilter.radian = item.radian;
                hipLiftFilter.intensity = item.intensity;
                hipLiftFilter.render(input.getId(), outW, outH);
                glContext.unbind();
                input.release();
                input = temp;
            }
        }
        return input;
    }

    /**
     * Runs the automatic breast and hip parameter pass for every entry whose body index is below
     * both 3 and the body count. There is no intensity check, so an entry with zero
     * autoBreastIntensity still draws.
     */
    private Texture applyAutoBreast(Texture input, int outW, int outH) {
        for (MeldeVexRedactInfo info : redactInfos) {
            int faceCount = pointsB == null ? 0 : (int) pointsB[0];
            boolean ready = pointsB != null && pointsB[0] > 0;
            if (ready && info.targetIndex < Math.min(3, faceCount)) {
                bodyShapeFilter.resetParams();
                bodyShapeFilter.setSize(outW, outH);
                Texture temp = env.createSurface(outW, outH);
                bodyShapeFilter.setBreastScale(info.targetIndex, info.autoBreastIntensity);
                bodyShapeFilter.computeHipParams(shiftedPoints, info.targetIndex);
                bodyShapeFilter.computeBreastParams(shiftedPoints, info.targetIndex);
                bodyShapeFilter.draw(input.getId(), null, null);
                glContext.unbind();
                input.release();
                input = temp;
            }
        }
        return input;
    }

    /**
     * faceCount is passed in from applyNeckAndHipChain. Entries with all three neck and shoulder
     * values within epsilon of zero, an out-of-range body, or no copied region are skipped.
     */
    private Texture applyNeckShoulder(Texture input, int outW, int outH, int faceCount) {
        // One 34-float buffer is shared by every entry; copyRegion34 fills it for each target
        // before it is used.
        float[] region = new float[34];
        for (MeldeVexRedactInfo info : redactInfos) {
            boolean hasValue = !GeometryUtils.FloatCompare.equalsEpsilon(info.autoNeckIntensity, 0f)
                    || !GeometryUtils.FloatCompare.equalsEpsilon(info.slimShoulderIntensity, 0f)
                    || !GeometryUtils.FloatCompare.equalsEpsilon(info.angleShoulderIntensity, 0f);
            if (info.targetIndex >= faceCount || !hasValue) {
                continue;
            }
            if (!copyRegion34(shiftedPoints, region, info.targetIndex)) {
                continue;
            }
            if (neckHelper == null) {
                neckHelper = new BodyWarpFilter();
            }
            neckHelper.resetParams();
            neckHelper.setSize(outW, outH);
            neckHelper.setNeckScale(info.autoNeckIntensity);
            // Halves the slim shoulder value before applying it; for example, 0.6 becomes 0.3.
            neckHelper.setShoulderScale(info.slimShoulderIntensity / 2f);
            neckHelper.setAngleShoulderScale(info.angleShoulderIntensity);
            neckHelper.updateFromLandmarks(region);
            Texture temp = glContext.obtainCopy(input);
            glContext.bindTarget(temp);
            neckHelper.render(input.getId());
            glContext.unbind();
            input.release();
            input = temp;
        }
        return input;
    }

    /**
     * Builds a padded mesh from 106 landmark points (212 floats) of the target body and draws the
     * frame through it, once for each entry that has size, offset or side set.
     */
    private Texture applyAutoSize(Texture input, int outW, int outH) {
        float[] coords = new float[212];
        float[] cursor = new float[4];
        for (MeldeVexRedactInfo info : redactInfos) {
            if (info.size == 0.0f && info.offset == 0.0f && info.side == 0.0f) {
                continue;
            }
            if (pointsA == null || pointsA[0] < 1.0f) {
                continue;
            }

            if (!copyRegion216(pointsA, info.targetIndex, coords, cursor)) {
                continue;
            }
            // normalizeCoords rewrites coords in place into texture space before the mesh is
            // built.
            MeshData meshData = MeshBuilder.createMeshWithPadding(normalizeCoords(coords),
                    outW, outH, info.size, info.offset, info.side);
            warpHelper.setTexCoords(meshData.getTexCoords());
            warpHelper.setVertices(meshData.getVertices());
            warpHelper.setIndices(meshData.getIndices());
            Texture temp = env.createSurface(outW, outH);
            warpHelper.draw(input.getId(), outW, outH);
            glContext.unbind();
            input.release();
            input = temp;
        }
        return input;
    }

    /**
     * Sums skinIntensity over all non-null entries, eases the sum into a signed strength and
     * white-balances against the cached skin texture. It does nothing when there are no entries,
     * no bodies, a strength near zero or no cached texture.
     */
    private Texture applySkinTone(Texture input, int outW, int outH) {
        if (redactInfos.size() == 0) {
            return input;
        }
        int faceCount = pointsB == null ? 0 : (int) pointsB[0];
        if (faceCount == 0) {
            return input;
        }
        float total = 0f;
        for (MeldeVexRedactInfo info : redactInfos) {
            if (info != null) {
                total += info.skinIntensity;
            }
        }
        float normalized = total / 8f;
        int sign = normalized < 0 ? -1 : 1;
        // The cubic ease-out keeps the sign. A total of 4 gives normalized 0.5 and intensity 1 -
        // 0.5^3 = 0.875, and a total of -4 gives -0.875.
        float intensity = Math.abs((float) (1 - Math.pow(1 - Math.abs(normalized), 3))) * sign;
        if (!GeometryUtils.nearlyEqual(intensity, 0.0f)) {
            Texture cached = getCachedBodyTexture(input);
            if (cached != null) {
                // Maps intensity -1..1 to strength -0.25..1.25, with 0 giving 0.5; for intensity
                // 0.875 this is 0.5 + 1.5 * 0.4375 = 1.15625.
                whiteBalanceFilter.setStrength(0.5f + 1.5f * ((intensity + 1f) / 2f - 0.5f));
                whiteBalanceFilter.setRenderer(glContext);
                whiteBalanceFilter.setBlurRadius(cached.getId());
                Texture processed = whiteBalanceFilter.process(input, outW, outH);
                input.release();
                cached.release();
                return processed;
            }
        }
        return input;
    }

    /**
     * Applies the automatic height stretch for at most the selected body, then any manual stretch
     * band for every entry. Both go through effectEngine with vertically flipped bounds.
     */
    private Texture applyStretch(Texture input, int outW, int outH) {
        for (MeldeVexRedactInfo redactInfo : redactInfos) {
            boolean hasFace = pointsB != null && pointsB[0] > 0;
            int faceCount = pointsB == null ? 0 : (int) pointsB[0];
            // The target must equal min(selectedIndex, bodyCount). When selectedIndex is at or
            // past the count, that minimum is the count itself, which then fails the faceIdx <
            // faceCount check, so no automatic stretch runs.
            if (hasFace && redactInfo.targetIndex == Math.min(selectedIndex, (int) pointsB[0])) {
                int faceIdx = redactInfo.targetIndex;
                if (faceIdx < faceCount) {
                    // Stretch factor is 1 + 0.25 * intensity; for example, 0.4 gives 1.1.
                    float abs = redactInfo.autoStretchIntensity * 0.25f + 1.0f;
                    float[] averaged = averageRegion(faceIdx, shiftedPoints);
                    float[] region = new float[34];
                    // Without the region the manual stretch of this entry is skipped as well
                    if (!copyRegion34(averaged, region, redactInfo.targetIndex)) {
                        continue;
                    }
                    // Averages region points 15 and 16 for one bound and points 11 and 12 for the
                    // other, then flips both vertically in the drawTaller call.
                    float maxY = (getYAt(region, 15) + getYAt(region, 16)) / 2f;
                    float minY = (getYAt(region, 11) + getYAt(region, 12)) / 2f;
                    Texture temp = glContext.obtain(outW, outH);
                    glContext.bindTarget(temp);
                    effectEngine.drawTaller(input.getId(), 1.0f - minY, 1.0f - maxY, abs);
                    glContext.unbind();
                    input.release();
                    input = temp;
                }
            }
            LegsRedactInfo legsInfo = redactInfo.legsRedactInfo;
            if (legsInfo.manualStretchIntensity != 0.0f) {
                Texture temp = env.createSurface(outW, outH);
                // The manual band uses factor 1 + intensity / 2, so 0.4 gives 1.2, between the
                // flipped bottom and top adjustments.
                effectEngine.drawTaller(input.getId(), 1.0f - legsInfo.manualStretchInfo.adjustBottom,
                        1.0f - legsInfo.manualStretchInfo.adjustTop,
                        1.0f + legsInfo.manualStretchIntensity / 2f);
                glContext.unbind();
                input.release();
                input = temp;
            }
        }
        return input;
    }

    /**
     * Maps points in place from -1..1 to 0..1, flipping y. For example, (-0.5, 1) becomes (0.25,
     * 0) and (1, -1) becomes (1, 1).
     */
    private float[] normalizeCoords(float[] coords) {
        for (int i = 0; i < coords.length; i += 2) {
            coords[i] = (coords[i] + 1.0f) / 2.0f;
            int idx = i + 1;
            coords[idx] = (-coords[idx] + 1.0f) / 2.0f;
        }
        return coords;
    }

    /**
     * Applies the automatic waist reshape, in the entry's current auto mode, to body indices below
     * both 3 and the body count. It then draws every non-zero manual slim rectangle through
     * blendPass without the reverse sign.
     */
    private Texture applySlim(Texture input, int outW, int outH) {
        for (MeldeVexRedactInfo info : redactInfos) {
            int faceCount = pointsB == null ? 0 : (int) pointsB[0];
            boolean ready = pointsB != null && pointsB[0] > 0;

            if (ready && info.targetIndex < Math.min(3, faceCount)) {
                reshapeFilter.reset();
                reshapeFilter.setSize(outW, outH);
                reshapeFilter.setModeAndDrawDebug(info.currentAutoMode);
                reshapeFilter.setWaistCenterScale(info.targetIndex, info.getCurrentSlimAutoIntensity());
                reshapeFilter.applyReshape(shiftedPoints, info.targetIndex, 0);
                Texture temp = env.createSurface(outW, outH);
                reshapeFilter.draw(input.getId());
                glContext.unbind();
                input.release();
                input = temp;
            }

            SlimRedactInfo slimInfo = info.slimRedactInfo;
            ArrayList<SlimRedactInfo.ManualSlimInfo> snapshot = new ArrayList<>(slimInfo.manualSlimInfos);
            for (SlimRedactInfo.ManualSlimInfo manualInfo : snapshot) {
                if (manualInfo.intensity != 0.0f) {
                    blendPass.setRegion(outW, outH, manualInfo.slimRect, (manualInfo.controlPos != null ? manualInfo.controlPos.getRotation() : 0), manualInfo.intensity);
                    Texture temp = glContext.obtain(outW, outH);
                    glContext.bindTarget(temp);
                    blendPass.draw(input.getId());
                    glContext.unbind();
                    input.release();
                    input = temp;
                }
            }
        }
        return input;
    }

    /**
     * Runs neck/shoulder, automatic lift, manual breast and manual hip lift on an offset texture
     * rather than on the frame itself, then blends that offset into the input. Both the offset
     * texture and the input are released.
     */
    private Texture applyNeckAndHipChain(Texture input, int outW, int outH) {
        if (pointsB == null || pointsB[0] <= 0) {
            return input;
        }
        // The offset texture, not the input, is what the four passes below consume and replace.
        Texture temp = env.getOffsetTextureFilter().createOffsetTexture();
        temp = applyNeckShoulder(temp, outW, outH, (int) pointsB[0]);
        temp = applyAutoLift(temp, outW, outH);
        temp = applyBreastManual(temp, outW, outH);
        temp = applyHipLiftManual(temp, outW, outH);
        Texture blended = env.getOffsetTextureFilter().blendOffset(input, temp, outW, outH);
        temp.release();
        input.release();
        return blended;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Releases and nulls each helper so ensureHelpers or the lazy checks can rebuild them.
     * liquifyHelper is only dropped, and liquifyGrid is kept.
     */
    @Override
    public void release() {
        super.release();
        if (reshapeFilter != null) {
            reshapeFilter.release();
            reshapeFilter = null;
        }
        if (bodyShapeFilter != null) {
            bodyShapeFilter.release();
            bodyShapeFilter = null;
        }
        if (showFilter != null) {
            showFilter.release();
            showFilter = null;
        }
        if (warpHelper != null) {
            warpHelper.release();
            warpHelper = null;
        }
        if (armsFilter != null) {
            armsFilter.release();
            armsFilter = null;
        }
        if (frameRenderer != null) {
            frameRenderer.release();
            frameRenderer = null;
        }
        if (whiteBalanceFilter != null) {
            whiteBalanceFilter.release();
            whiteBalanceFilter = null;
        }
        if (autoLiftFilter != null) {
            autoLiftFilter.release();
            autoLiftFilter = null;
        }
        if (effectEngine != null) {
            effectEngine.release();
            effectEngine = null;
        }
        if (neckHelper != null) {
            neckHelper.release();
            neckHelper = null;
        }
        if (blendPass != null) {
            blendPass.release();
            blendPass = null;
        }
        if (legSlimFilter != null) {
            legSlimFilter.release();
            legSlimFilter = null;
        }
        if (hipButtFilter != null) {
            hipButtFilter.release();
            hipButtFilter = null;
        }
        if (hipLiftFilter != null) {
            hipLiftFilter.release();
            hipLiftFilter = null;
        }
        if (breastFilter != null) {
            breastFilter.release();
            breastFilter = null;
        }
        if (bellyHelper != null) {
            bellyHelper.release();
            bellyHelper = null;
        }
        if (faceRenderer != null) {
            faceRenderer.release();
            faceRenderer = null;
        }
        liquifyHelper = null;
    }

    /**
     * Runs through runSync, with helpers created before enabled is assigned in the same block.
     */
    public void setEnabled(final boolean status) {
        runSync(() -> {
            ensureHelpers();
            MeldeVexRedactFilter.this.enabled = status;
        });
    }

    /**
     * Returns a retained reference to the input when disabled, when no points exist or when no
     * entries are active; otherwise returns the output of the pass chain. The caller owns the
     * returned texture.
     */
    @Override
    public Texture applyEffect(final Texture input, int width, int height) {
        Texture result = input.retain();
        if (enabled) {
            // When currentTime equals startTime, the previous frame time is reused, so points,
            // entries and the skin cache key stay on that frame.
            long timeRef = currentTime == startTime ? cachedTime : currentTime;
            cachedTime = timeRef;
            pointsA = getLandmarkPoints(timeRef);
            pointsB = getPointsAt(timeRef);
            poolSegments.getRedactInfo(redactInfos, timeRef);
            // pointsB must be non-null before shiftPoints runs, since shiftPoints reads its
            // length.
            if (pointsB == null || redactInfos.size() == 0) {
                return result;
            }
            shiftPoints();
            // Order matters: the skin tone and smooth passes share cachedBodyTexture, and the two
            // flips must bracket applyAutoBreast.
            result = applySkinTone(result, width, height);
            result = applyBodySmooth(result, width, height);
            result = applySlim(result, width, height);
            result = applyLegSlim(result, width, height);
            result = applyBellyRedact(result, width, height);
            result = applyNeckAndHipChain(result, width, height);
            result = applyFlip(result, width, height);
            result = applyAutoBreast(result, width, height);
            result = applyFlip(result, width, height);
            result = applyArmsManualSlim(result, width, height);
            result = applyAutoSize(result, width, height);
            result = applyHipButt(result, width, height);
            result = applyStretch(result, width, height);
            // Drops the field's reference so the next frame reloads or re-renders the skin
            // texture.
            if (cachedBodyTexture != null) {
                cachedBodyTexture.release();
                cachedBodyTexture = null;
            }
        }

        return result;
    }

    public void setReverseMode(boolean reverse) {
        this.reverseMode = reverse;
    }

    /**
     * selectedIndex is written directly, outside the block, and is read by applyStretch on the
     * next frame.
     */
    public void setSelectedIndex(final int index) {
        this.selectedIndex = index;
        runSync(() -> {
        });
    }
}
