/*
 * Applies a chain of body-retouching GPU passes to a frame texture: automatic skin whitening and
 * smoothing, automatic slimming, belly, shoulder and body warps, and leg stretching, then the
 * manual slim, leg, belly, breast, butt and lift edits stored in the per-body edit records.
 * applyFilter calls each step in a fixed order. Each step receives the current texture and either
 * returns it untouched, or renders into a new texture, releases the one it was given and returns
 * the new one, so one live texture is handed down the chain. Edit records are refreshed from
 * RedactSegmentCache, and body keypoints come from ResourceCache.segmentCache, where element 0
 * holds the detected body count and the rest hold point data, 34 floats per body. setEnabled
 * builds the filters on the task thread before turning the chain on, and release frees them
 * together with the cached source and mask textures.
 */
package app.calvalin;

import app.meldevex.BodyDrawer;
import app.beauty4.FaceWarpGrid;
import app.face.render.FaceRenderer;
import app.gl.ShowFilter2;
import app.gl.TwoInputFilter;
import app.gl.filter.BodySlimFilter;
import app.gl.filter.BodyReshapeFilter;
import app.gl.filter.BodyShapeFilter;
import app.gl.filter.BreastFilter;
import app.gl.filter.ButtFilter;
import app.gl.filter.TallerFilter;
import app.gl.filter.SlimLegsFilter;
import app.gl.filter.HipLiftFilter;
import app.gl.filter.WaistFilter;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.teldetec.WhiteBalanceFilter;
import app.gl.pool.LegPoolHelper;
import app.mask.ShrinkGlFilter;
import app.redact.RedactSegmentCache;
import app.body.StretchManualRenderer;
import app.render3.FrameRenderer;
import app.util6.Assertions;
import app.util6.GeometryUtils;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.welnolix.perfectme.data.ResourceCache;
import com.welnolix.video.redact.info.MeldeVexRedactInfo;
import com.welnolix.video.redact.info.BellyRedactInfo;
import com.welnolix.video.redact.info.BreastRedactInfo;
import com.welnolix.video.redact.info.HipRedactInfo;
import com.welnolix.video.redact.info.LegsRedactInfo;
import com.welnolix.video.redact.info.ManualLegsRedactInfo;
import com.welnolix.video.redact.info.SlimRedactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its GL filters in fields so they are built once and reused across frames. The filters made
 * by initFilters exist once setEnabled has run. blender, slimFilter, bellyFilter, manualStretch
 * and meshWarp are created lazily the first time a step needs them.
 */
public class CalvaLinFilter extends ImageFilter {
    protected BodyReshapeFilter bodyShaper;
    private BodySlimFilter slimFilter;
    private boolean released2;
    private ShowFilter2 transformFilter;
    /**
     * Source bitmap, uploaded and redrawn once by loadCachedImage. It is kept across frames until
     * release and serves as the reference for smoothing and mask rendering.
     */
    private Texture cachedImage = null;
    /**
     * Rendered once by getMaskImage from masks over cachedImage and reused after that. It stays
     * null while masks or the source image are missing.
     */
    private Texture maskImage = null;
    private WaistFilter slimWarp;
    /**
     * When true, the auto slim and manual leg slim intensities are negated before drawing, so 0.3
     * becomes -0.3.
     */
    private boolean mirrored = false;
    /**
     * Untyped list handed as is to FaceRenderer.renderFaceList when the mask texture is built.
     */
    private List masks;
    private float[][][] bellyDefaults;
    /**
     * Per-body edit records. Most steps refill this list through fillEditInfo before reading it,
     * and the first entry's roundId also keys the cached source bitmap.
     */
    private List<MeldeVexRedactInfo> redactInfos = new ArrayList<>();
    private TwoInputFilter blender;
    private SlimLegsFilter legStretch;
    private TallerFilter stretchFilter;
    private ButtFilter buttWarp;
    private HipLiftFilter liftFilter;
    private ShrinkGlFilter bellyFilter;
    private BreastFilter breastWarp;
    private StretchManualRenderer manualStretch;
    private BodyShapeFilter bodyWarp;
    /**
     * Body index used to pick the record for the automatic leg stretch. Writes arrive only through
     * a posted task.
     */
    private int selectedIndex;
    private FrameRenderer smoothFilter;
    private WhiteBalanceFilter skinWhiteBalance;
    private FaceWarpGrid meshWarp;
    /**
     * Stays false until the task posted by setEnabled has built the filters, so applyFilter passes
     * frames through unchanged until the filters from initFilters exist.
     */
    private boolean enabled = false;

    public CalvaLinFilter(BodyDrawer renderer) {
        super(renderer);
    }

    @Override
    public void release() {
        super.release();
        if (bodyShaper != null) {
            bodyShaper.release();
            bodyShaper = null;
        }
        if (bodyWarp != null) {
            bodyWarp.release();
            bodyWarp = null;
        }
        if (transformFilter != null) {
            transformFilter.release();
            transformFilter = null;
        }
        if (slimWarp != null) {
            slimWarp.release();
            slimWarp = null;
        }
        if (legStretch != null) {
            legStretch.release();
            legStretch = null;
        }
        if (stretchFilter != null) {
            stretchFilter.release();
            stretchFilter = null;
        }
        if (buttWarp != null) {
            buttWarp.release();
            buttWarp = null;
        }
        if (liftFilter != null) {
            liftFilter.release();
            liftFilter = null;
        }
        if (bellyFilter != null) {
            bellyFilter.release();
            bellyFilter = null;
        }
        if (breastWarp != null) {
            breastWarp.release();
            breastWarp = null;
        }
        if (slimFilter != null) {
            slimFilter.release();
            slimFilter = null;
        }
        if (blender != null) {
            blender.release();
            blender = null;
        }
        if (manualStretch != null) {
            manualStretch.release();
            manualStretch = null;
        }
        if (smoothFilter != null) {
            smoothFilter.release();
            smoothFilter = null;
        }
        if (skinWhiteBalance != null) {
            skinWhiteBalance.release();
            skinWhiteBalance = null;
        }
        if (maskImage != null) {
            maskImage.release();
            maskImage = null;
        }
        if (cachedImage != null) {
            cachedImage.release();
            cachedImage = null;
        }
    }

    @Override
    public Texture applyFilter(Texture output, int width, int height) {
        // Retains the input when disabled so the caller always gets back a reference it owns. This
        // matches the enabled path, which retains before handing ownership to the first step.
        if (!enabled) {
            return output.retain();
        }
        //1.自动美白
        output = applyAutoSkinWhite(output.retain(), width, height);
        //2.自动磨皮
        output = applyBodySmooth(output, width, height);
        //3.自动瘦身模式
        output = applyAutoSlimMode(output, width, height);
        //4.自动瘦身
        output = applyAutoSlim(output, width, height);
        //5.自动肚子
        output = applyAutoBelly(output, width, height);
        //6.自动肩部
        output = applyAutoShoulder(output, width, height);
        //7.自动身体变形
        output = applyTransform(output, width, height);
        // The MeldeVex warp sits between two applyTransform calls. Each call redraws the texture
        // through transformFilter with GlUtil.flipYMatrix, so the warp works on the
        // once-transformed image, and the same matrix is applied again before leg stretching.
        output = applyMeldeVexWarp(output, width, height);
        output = applyTransform(output, width, height);
        //8.自动腿部拉长
        output = applyAutoLegStretch(output, width, height);
        //9.手动瘦身
        output = applyManualSlim(output, width, height);
        //10.手动瘦腿
        output = applyManualLegSlim(output, width, height);
        //11.手动肚子
        output = applyManualBelly(output, width, height);
        //12.手动丰胸
        output = applyManualBreast(output, width, height);
        //13.手动美臀
        output = applyManualButt(output, width, height);
        //14.手动提臀
        output = applyManualLift(output, width, height);
        // The caller owns the returned texture and must release it. The texture passed in was
        // retained on entry, and the steps have released it if they replaced it.
        return output;
    }


    public void setEnabled(boolean enabled) {
        // Posted as a task so filter creation happens on the thread that runs tasks. initFilters
        // runs before enabled is assigned inside the same task, so applyFilter never sees true
        // before the filters exist. Passing false still builds them.
        postTask(() -> {
            initFilters();
            this.enabled = enabled;
        });
    }

    public void setMirrored(boolean mirrored) {
        // Assigned directly rather than through postTask, and read by the next slim pass.
        this.mirrored = mirrored;
    }

    /**
     * 手动瘦腿
     */
    private Texture applyManualLegSlim(Texture output, int width, int height) {
        // Each non-zero manual leg edit renders one legStretch pass into a fresh compact texture.
        // The loop iterates over a copy of manualSlimInfos, so changes to the list during the loop
        // don't touch the iteration.
        if (redactInfos == null || redactInfos.isEmpty()) {
            return output;
        }

        RenderContext rc = renderer.getEngine();

        for (MeldeVexRedactInfo meldeVexRedactInfo : redactInfos) {
            LegsRedactInfo legsRedactInfo = meldeVexRedactInfo.legsRedactInfo;
            for (LegsRedactInfo.ManualSlimInfo manualSlimInfo : new ArrayList<>(legsRedactInfo.manualSlimInfos)) {
                if (GeometryUtils.nearlyEqual(manualSlimInfo.intensity, 0)) {
                    continue;
                }
                Texture newOutput = rc.obtainCompact(width, height);
                rc.bindTarget(newOutput);

                // Rotation falls back to 0 when there is no control position. The intensity sign
                // flips when mirrored, so 0.4 is drawn as -0.4.
                legStretch.setRegionFromArray(width, height, manualSlimInfo.legsRect, (manualSlimInfo.controlPos != null ? manualSlimInfo.controlPos.getRotation() : 0), manualSlimInfo.intensity * (mirrored ? -1 : 1));
                legStretch.draw(output.getId());

                rc.unbind();
                // The previous texture is released only after the draw that read it, and the new
                // one takes its place for the next edit.
                output.release();
                output = newOutput;
            }
        }

        return output;
    }

    /**
     * 手动瘦身
     */
    private Texture applyManualSlim(Texture output, int width, int height) {
        if (redactInfos == null || redactInfos.isEmpty()) {
            return output;
        }
        for (MeldeVexRedactInfo meldeVexRedactInfo : redactInfos) {
            SlimRedactInfo slimRedactInfo = meldeVexRedactInfo.slimRedactInfo;
            for (SlimRedactInfo.ManualSlimInfo slimInfo : new ArrayList<>(slimRedactInfo.manualSlimInfos)) {
                // Uses an exact zero test here, whereas leg edits use nearlyEqual, so very small
                // non-zero intensities still draw a pass.
                if (slimInfo.intensity != 0) {
                    slimWarp.setRegion(width, height, slimInfo.slimRect, (slimInfo.controlPos != null ? slimInfo.controlPos.getRotation() : 0), slimInfo.intensity);
                    // The texture is created after setRegion and before draw. The draw lands in
                    // it, and unbind ends that target.
                    Texture newOutput = renderer.createTexture(width, height);
                    slimWarp.draw(output.getId());
                    renderer.unbind();
                    output.release();
                    output = newOutput;
                }
            }
        }
        return output;
    }

    private Texture applyMeldeVexWarp(Texture output, int width, int height) {
        // Refreshes the records before the null or empty check, so the check sees the current
        // edits.
        RedactSegmentCache.getInstance().fillEditInfo(redactInfos);
        if (redactInfos == null || redactInfos.isEmpty()) {
            return output;
        }
        for (MeldeVexRedactInfo meldeVexRedactInfo : redactInfos) {
            // The cached array holds the body count at element 0, followed by the point data for
            // all bodies.
            float[] pointsWithCount = (float[]) ResourceCache.segmentCache.get(meldeVexRedactInfo.roundId);
            boolean detectBody = pointsWithCount != null && pointsWithCount[0] > 0;
            int detectBodyCount = pointsWithCount == null ? 0 : (int) pointsWithCount[0];
            // Only targets among the first three detected bodies are warped. With 5 bodies,
            // targetIndex 3 is skipped; with 2 bodies, targetIndex 1 is drawn.
            if (detectBody && meldeVexRedactInfo.targetIndex < Math.min(3, detectBodyCount)) {
                // Drops the count slot so dstPoints holds only point data. A 69-element cache
                // entry gives 68 values.
                float[] dstPoints = new float[pointsWithCount.length - 1];
                System.arraycopy(pointsWithCount, 1, dstPoints, 0, dstPoints.length);

                // bodyWarp is shared by all records. For each record it is reset, given that
                // record's scales, then has its parameters computed from the points, and only then
                // draws.
                bodyWarp.resetParams();
                bodyWarp.setSize(width, height);
                Texture newOutput = renderer.createTexture(width, height);
                bodyWarp.setBreastScale(meldeVexRedactInfo.targetIndex, meldeVexRedactInfo.autoBreastIntensity);
                bodyWarp.setNeckScale(meldeVexRedactInfo.targetIndex, meldeVexRedactInfo.autoNeckIntensity);
                // Hip scale is applied twice: side argument 2 takes the right-hip intensity and
                // side argument 1 takes the left.
                bodyWarp.applyHipScale(meldeVexRedactInfo.targetIndex, 2, meldeVexRedactInfo.autoHipRightIntensity);
                bodyWarp.applyHipScale(meldeVexRedactInfo.targetIndex, 1, meldeVexRedactInfo.autoHipLeftIntensity);
                bodyWarp.setLiftScale(meldeVexRedactInfo.targetIndex, meldeVexRedactInfo.autoLiftIntensity);

                bodyWarp.computeNeckParams(dstPoints, meldeVexRedactInfo.targetIndex);
                bodyWarp.computeHipParams(dstPoints, meldeVexRedactInfo.targetIndex);
                bodyWarp.computeBreastParams(dstPoints, meldeVexRedactInfo.targetIndex);

                bodyWarp.draw(output.getId(), null, null);
                renderer.unbind();
                output.release();
                output = newOutput;
            }
        }
        return output;
    }


    /**
     * 肩部变形 方式
     */
    private Texture applyAutoShoulder(Texture output, int width, int height) {
        RedactSegmentCache.getInstance().fillEditInfo(redactInfos);
        if (redactInfos == null || redactInfos.isEmpty()) {
            return output;
        }
        for (MeldeVexRedactInfo meldeVexRedactInfo : redactInfos) {
            float[] pointsWithCount = (float[]) ResourceCache.segmentCache.get(meldeVexRedactInfo.roundId);
            boolean detectBody = pointsWithCount != null && pointsWithCount[0] > 0;
            int detectBodyCount = pointsWithCount == null ? 0 : (int) pointsWithCount[0];
            // Besides the body-count checks the other warps use, this step is skipped when both
            // shoulder intensities are zero.
            if (detectBody && (meldeVexRedactInfo.slimShoulderIntensity != 0 || meldeVexRedactInfo.angleShoulderIntensity != 0) && meldeVexRedactInfo.targetIndex < Math.min(3, detectBodyCount)) {
                float[] dstPoints = new float[pointsWithCount.length - 1];
                System.arraycopy(pointsWithCount, 1, dstPoints, 0, dstPoints.length);

                Texture newOutput = renderer.createTexture(width, height);
                bodyShaper.reset();
                bodyShaper.setSize(width, height);
                bodyShaper.setShoulderScale(meldeVexRedactInfo.targetIndex, meldeVexRedactInfo.slimShoulderIntensity);
                bodyShaper.setAngleScale(meldeVexRedactInfo.targetIndex, meldeVexRedactInfo.angleShoulderIntensity);
                // Passes 0 as the last argument. The leg stretch step passes the clipped selected
                // index in that slot.
                bodyShaper.applyReshape(dstPoints, meldeVexRedactInfo.targetIndex, 0);
                bodyShaper.draw(output.getId());

                renderer.unbind();
                output.release();
                output = newOutput;
            }
        }
        return output;
    }

    private Texture applyAutoSkinWhite(Texture output, int width, int height) {
        RedactSegmentCache.getInstance().fillEditInfo(redactInfos);
        if (redactInfos.size() == 0) {
            return output;
        }
        // Only the first record's cache entry is checked. If it reports no detected body,
        // whitening is skipped for every record.
        float[] indexPoints = (float[]) ResourceCache.segmentCache.get(redactInfos.get(0).roundId);
        if (indexPoints == null || (int) indexPoints[0] == 0) {
            return output;
        }

        float intensity = 0;
        for (MeldeVexRedactInfo info : redactInfos) {
            if (info != null) {
                intensity += info.skinIntensity;
            }
        }
        // The summed skinIntensity of all records is divided by 8 and eased with 1-(1-|x|)^3,
        // keeping the sign. A sum of 4 gives 0.5, then 1-0.125 = 0.875.
        intensity /= 8f;
        float upDown = intensity < 0 ? -1 : 1;
        intensity = (float) (upDown * Math.abs(1 - Math.pow(1 - Math.abs(intensity), 3)));
        if (GeometryUtils.nearlyEqual(intensity, 0)) {
            return output;
        }
        Texture mask = getMaskImage();
        if (mask == null) {
            return output;
        }
        // Maps the eased value from [-1,1] to [0,1], then stretches it around 0.5 by 1.5. 0.875
        // becomes 0.9375, then 0.4375*1.5+0.5 = 1.15625, and -0.875 ends at -0.15625.
        intensity = (intensity + 1) / 2f;
        intensity = (intensity - 0.5f) * 1.5f + 0.5f;
        skinWhiteBalance.setStrength(intensity);
        skinWhiteBalance.setRenderer(renderer.getEngine());
        // The value passed to setBlurRadius is the mask texture's id. The mask stays owned by this
        // filter and is not released here.
        skinWhiteBalance.setBlurRadius(mask.getId());
        Texture temp = skinWhiteBalance.process(output, width, height);
        output.release();
        output = temp;
        return output;
    }

    /**
     * Stored as given. getMaskImage reads it only while maskImage is null, so after a mask has
     * been rendered a new list has no effect until release clears maskImage.
     */
    public void setMasks(List masks) {
        this.masks = masks;

    }

    /**
     * 身体拉伸方式
     */
    private Texture applyAutoLegStretch(Texture output, int width, int height) {
        RedactSegmentCache.getInstance().fillEditInfo(redactInfos);
        if (redactInfos == null || redactInfos.isEmpty()) {
            return output;
        }
        for (MeldeVexRedactInfo meldeVexRedactInfo : redactInfos) {
            float[] pointsWithCount = (float[]) ResourceCache.segmentCache.get(meldeVexRedactInfo.roundId);
            boolean detectBody = pointsWithCount != null && pointsWithCount[0] > 0;
            int detectBodyCount = pointsWithCount == null ? 0 : (int) pointsWithCount[0];
            // The automatic stretch runs only for the record whose target equals the selected
            // index clipped to the body count. selectedIndex 1 with 3 bodies matches targetIndex 1
            // only.
            if (detectBody && meldeVexRedactInfo.targetIndex < Math.min(3, detectBodyCount) && meldeVexRedactInfo.targetIndex == Math.min(selectedIndex, (int) pointsWithCount[0])) {
                float[] dstPoints = new float[pointsWithCount.length - 1];
                System.arraycopy(pointsWithCount, 1, dstPoints, 0, dstPoints.length);
                Texture newOutput = renderer.createTexture(width, height);
                bodyShaper.reset();
                bodyShaper.setSize(width, height);
                bodyShaper.setLegStretch(meldeVexRedactInfo.autoStretchIntensity);
                // Passes the same clipped selected index as the extra argument, where the other
                // auto warps pass 0.
                bodyShaper.applyReshape(dstPoints, meldeVexRedactInfo.targetIndex, Math.min(selectedIndex, (int) pointsWithCount[0]));
                bodyShaper.draw(output.getId());
                renderer.unbind();
                output.release();
                output = newOutput;
            }

            LegsRedactInfo legsRedactInfo = meldeVexRedactInfo.legsRedactInfo;
            // Bottom and top adjust values are inverted before drawing, and the strength becomes
            // manualStretchIntensity/2+1, so 0.4 gives 1.2. An intensity of exactly 0 skips the
            // pass.
            if (legsRedactInfo.manualStretchIntensity != 0) {
                Texture newOutput = renderer.createTexture(width, height);
                stretchFilter.drawTaller(output.getId(), 1 - legsRedactInfo.manualStretchInfo.adjustBottom, 1 - legsRedactInfo.manualStretchInfo.adjustTop, legsRedactInfo.manualStretchIntensity / 2 + 1f);
                renderer.unbind();
                output.release();
                output = newOutput;
            }

            // Manual stretch edits are drawn between two applyTransform passes, each of which
            // releases its input. This block runs for every record, including records with no
            // manual stretch edits.
            Texture tempOutput = applyTransform(output, width, height);
            for (ManualLegsRedactInfo.ManualStretchInfo info : meldeVexRedactInfo.manualLegsRedactInfo.getManualStretchInfos()) {
                // The renderer is created the first time a manual stretch edit is drawn.
                if (manualStretch == null) {
                    manualStretch = new StretchManualRenderer();
                }
                Texture newOutput = renderer.createTexture(width, height);
                manualStretch.draw(tempOutput.getId(), info.getAdjustTop(), info.getAdjustBottom(), info.getIntensity());
                renderer.unbind();
                tempOutput.release();
                tempOutput = newOutput;
            }
            output = applyTransform(tempOutput, width, height);
        }
        return output;
    }

    /**
     * 自动瘦身 模式
     */
    private Texture applyAutoSlimMode(Texture output, int width, int height) {
        RedactSegmentCache.getInstance().fillEditInfo(redactInfos);
        if (redactInfos == null || redactInfos.isEmpty()) {
            return output;
        }
        for (MeldeVexRedactInfo meldeVexRedactInfo : redactInfos) {
            float[] pointsWithCount = (float[]) ResourceCache.segmentCache.get(meldeVexRedactInfo.roundId);
            int detectBodyCount = pointsWithCount == null ? 0 : (int) pointsWithCount[0];
            // Needs only a cached entry. For a non-negative target, targetIndex < min(3, count)
            // also rules out a count of 0. There is no intensity check, so every matching record
            // gets a pass.
            if (pointsWithCount != null && meldeVexRedactInfo.targetIndex < Math.min(3, detectBodyCount)) {
                float[] dstPoints = new float[pointsWithCount.length - 1];
                System.arraycopy(pointsWithCount, 1, dstPoints, 0, dstPoints.length);

                bodyShaper.reset();
                bodyShaper.setSize(width, height);
                // The record's current auto mode and its slim intensity for that mode are set
                // before the points are applied.
                bodyShaper.setModeAndDrawDebug(meldeVexRedactInfo.currentAutoMode);
                bodyShaper.setWaistCenterScale(meldeVexRedactInfo.targetIndex, meldeVexRedactInfo.getCurrentSlimAutoIntensity());
                bodyShaper.applyReshape(dstPoints, meldeVexRedactInfo.targetIndex, 0);

                Texture newOutput = renderer.createTexture(width, height);
                bodyShaper.draw(output.getId());

                renderer.unbind();
                output.release();
                output = newOutput;
            }
        }
        return output;
    }

    /**
     * Renders source and blend into a new compact texture with the two-input filter. Neither input
     * is released here, so callers release both themselves.
     */
    private Texture blend(Texture source, Texture blend, int width, int height) {
        if (blender == null) {
            blender = new TwoInputFilter();
        }
        RenderContext rc = renderer.getEngine();
        Texture newOutput = rc.obtainCompact(width, height);
        rc.bindTarget(newOutput);

        blender.render(source.getId(), blend.getId());

        rc.unbind();
        return newOutput;
    }

    /**
     * 肚子 方式
     */
    private Texture applyAutoBelly(Texture output, int width, int height) {
        RedactSegmentCache.getInstance().fillEditInfo(redactInfos);
        if (redactInfos == null || redactInfos.isEmpty()) {
            return output;
        }
        for (MeldeVexRedactInfo meldeVexRedactInfo : redactInfos) {
            float[] pointsWithCount = (float[]) ResourceCache.segmentCache.get(meldeVexRedactInfo.roundId);
            boolean detectBody = pointsWithCount != null && pointsWithCount[0] > 0;
            int detectBodyCount =  pointsWithCount == null ? 0 : (int) pointsWithCount[0];
            // Zero belly intensity skips the record. Otherwise this follows the same
            // first-three-bodies rule as the other auto warps.
            if (detectBody && meldeVexRedactInfo.autoBellyIntensity != 0 && meldeVexRedactInfo.targetIndex < Math.min(3, detectBodyCount)) {
                float[] dstPoints = new float[pointsWithCount.length - 1];
                System.arraycopy(pointsWithCount, 1, dstPoints, 0, dstPoints.length);

                Texture newOutput = renderer.createTexture(width, height);
                bodyShaper.reset();
                bodyShaper.setSize(width, height);
                bodyShaper.setBellyScale(meldeVexRedactInfo.targetIndex, meldeVexRedactInfo.autoBellyIntensity);
                bodyShaper.applyReshape(dstPoints, meldeVexRedactInfo.targetIndex, 0);
                bodyShaper.draw(output.getId());
                renderer.unbind();
                output.release();
                output = newOutput;
            }
        }
        return output;
    }

    /**
     * 全局磨皮方式
     */
    private Texture applyBodySmooth(Texture input, int width, int height) {
        RedactSegmentCache.getInstance().fillEditInfo(redactInfos);
        if (redactInfos == null || redactInfos.isEmpty()) {
            return input;
        }

        // Only the first record's body-smooth value is used, scaled by 0.6, so 0.5 becomes 0.3.
        float intensity = redactInfos.get(0).bodySmoothIntensity * 0.60f;
        if (GeometryUtils.nearlyEqual(intensity, 0)) {
            return input;
        }
        // Smoothing needs the cached source image. If no bitmap is cached for the first record,
        // the input is returned as is.
        Texture origin = loadCachedImage();
        if (origin == null) {
            return input;
        }
        smoothFilter.setProcessor(renderer.getEngine());
        smoothFilter.setBounds(width, height);
        Texture newOutput = smoothFilter.render(input, origin.getId(), width, height, intensity);
        // The input is released once the smoothed texture exists, and releaseTexture then frees
        // the filter's own working texture.
        input.release();
        smoothFilter.releaseTexture();
        return newOutput;
    }

    /**
     * Applies one radial warp to a deformation grid and returns the grid. Passing null starts from
     * a copy of the default grid; passing the previous result stacks another warp on it. Strength
     * is intensity*2+1 and the radius is squared, so intensity -0.25 with radius 0.1 gives 0.5 and
     * 0.01.
     */
    private float[][][] warpMesh(float[][][] pts, float centerX, float centerY, float radius, float intensity) {
        initMesh();
        if (pts == null) {
            pts = FaceWarpGrid.copyGrid(bellyDefaults);
        }
        // Returns null while no default grid is available yet, and callers then skip the draw.
        if (pts == null) {
            return null;
        }
        meshWarp.setGrid(pts);
        meshWarp.applyWarp(new PointF(centerX, centerY), intensity * 2 + 1, radius * radius);
        return meshWarp.getGrid();
    }

    /**
     * 手动肚子
     */
    private Texture applyManualBelly(Texture output, int width, int height) {
        if (redactInfos == null || redactInfos.isEmpty()) {
            return output;
        }
        RenderContext rc = renderer.getEngine();
        for (MeldeVexRedactInfo meldeVexRedactInfo : redactInfos) {
            // temp starts at null for each record, so each record's edits build from the default
            // grid.
            float[][][] temp = null;
            BellyRedactInfo bellyRedactInfo = meldeVexRedactInfo.bellyRedactInfo;
            for (BellyRedactInfo.ManualBellyInfo info : new ArrayList<>(bellyRedactInfo.manualBellyInfos)) {
                if (GeometryUtils.FloatCompare.equalsEpsilon(info.intensity, 0)) {
                    continue;
                }
                // The intensity is negated before warping and accumulates into temp across that
                // record's edits.
                temp = warpMesh(temp, info.centerX, info.centerY, info.radius, -info.intensity);
            }

            if (bellyFilter == null) {
                bellyFilter = new ShrinkGlFilter();
            }

            // Draws only when manual edits are in use, the shared texture-coordinate buffer
            // exists, and at least one non-zero edit produced a grid.
            if (bellyRedactInfo.manualUsed() && FaceWarpGrid.sharedBuffer != null && temp != null) {
                // The warped grid becomes triangle vertex positions, while texture coordinates
                // come from FaceWarpGrid.sharedBuffer.
                float[] buffer = FaceWarpGrid.buildTriangleVertices(temp);
                bellyFilter.setVertexCoords(buffer);
                bellyFilter.setTextureCoords(FaceWarpGrid.sharedBuffer);

                Texture newOutput = rc.obtainCompact(width, height);
                rc.bindTarget(newOutput);
                bellyFilter.draw(output.getId(), width, height);
                rc.unbind();
                output.release();
                output = newOutput;
            }
        }
        return output;
    }

    /**
     * 手动丰胸
     */
    private Texture applyManualBreast(Texture output, int width, int height) {
        // There is no early return for empty records. The frame always goes through
        // applyTransform, the blend and a second applyTransform, and the first call releases
        // output.
        Texture temp = applyTransform(output, width, height);
        RenderContext rc = renderer.getEngine();
        // Breast warps accumulate on a texture from LegPoolHelper rather than on the frame. Each
        // pass reads the accumulated texture and writes into a texture obtained from it by
        // obtainCopy.
        Texture temp1 = LegPoolHelper.obtain(rc);
        for (MeldeVexRedactInfo meldeVexRedactInfo : redactInfos) {
            BreastRedactInfo breastRedactInfo = meldeVexRedactInfo.breastRedactInfo;
            for (BreastRedactInfo.ManualBreastInfo info : new ArrayList<>(breastRedactInfo.manualBreastInfos)) {
                if (GeometryUtils.nearlyEqual(info.intensity, 0)) {
                    continue;
                }
                breastWarp.setIntensity(info.intensity);
                breastWarp.setCenterAndRadius(info.centerX, info.centerY, info.radius);
                breastWarp.setResolution(width, height);
                Texture newOutput = rc.obtainCopy(temp1);
                rc.bindTarget(newOutput);

                breastWarp.render(temp1.getId());

                rc.unbind();
                temp1.release();
                temp1 = newOutput;
            }
        }

        // The accumulated texture is blended with the transformed frame. Both inputs are then
        // released, and the result is transformed again.
        Texture temp2 = blend(temp, temp1, width, height);
        temp1.release();
        temp.release();
        output = applyTransform(temp2, width, height);
        return output;
    }

    /**
     * 手动美臀
     */
    private Texture applyManualButt(Texture output, int width, int height) {
        RedactSegmentCache.getInstance().fillEditInfo(redactInfos);
        if (redactInfos == null || redactInfos.isEmpty()) {
            return output;
        }

        RenderContext rc = renderer.getEngine();

        for (MeldeVexRedactInfo meldeVexRedactInfo : redactInfos) {
            for (HipRedactInfo.ManualButtInfo manualButtInfo : meldeVexRedactInfo.hipRedactInfo.manualButtInfos) {
                if (!manualButtInfo.canUse()) {
                    continue;
                }
                Texture newOutput = rc.obtainCompact(width, height);
                rc.bindTarget(newOutput);

                buttWarp.setResolution(width, height);
                // Normalized center and size are converted to pixels with Y inverted. centerX 0.5
                // and centerY 0.3 on a 1080x1920 frame give (540, 1344), and the width and height
                // are also multiplied by ButtFilter.defaultFactorZ.
                buttWarp.setShape(
                        width * manualButtInfo.centerX
                        , height * (1 - manualButtInfo.centerY)
                        , manualButtInfo.radian
                        , width * manualButtInfo.width * ButtFilter.defaultFactorZ
                        , height * manualButtInfo.height * ButtFilter.defaultFactorZ
                );
                buttWarp.applyIntensity(manualButtInfo.intensity, manualButtInfo.halfMode);
                // The lift amount is forced to 0 here, because lift edits are drawn separately by
                // applyManualLift with liftFilter.
                buttWarp.setLiftAmount(0);
                buttWarp.draw(output.getId(), null, null);

                rc.unbind();
                output.release();
                output = newOutput;
            }
        }

        return output;
    }

    /**
     * 手动提臀
     */
    private Texture applyManualLift(Texture output, int width, int height) {
        RedactSegmentCache.getInstance().fillEditInfo(redactInfos);
        if (redactInfos == null || redactInfos.isEmpty()) {
            return output;
        }

        RenderContext rc = renderer.getEngine();

        // Lift passes accumulate on a pooled texture, the same way the breast edits do, and are
        // blended with the frame only after all records are done.
        Texture temp = LegPoolHelper.obtain(rc);

        for (MeldeVexRedactInfo meldeVexRedactInfo : redactInfos) {
            for (HipRedactInfo.ManualButtInfo manualLiftInfo : meldeVexRedactInfo.hipRedactInfo.manualLiftInfos) {
                if (!manualLiftInfo.canUse()) {
                    continue;
                }
                Texture newOutput = rc.obtainCopy(temp);
                rc.bindTarget(newOutput);

                liftFilter.centerX = manualLiftInfo.centerX;
                liftFilter.centerY = manualLiftInfo.centerY;
                // Width and height are multiplied by 1.41. Center, angle and intensity are passed
                // as stored, without the pixel conversion used for butt edits.
                liftFilter.hipWidth = manualLiftInfo.width * 1.41f;
                liftFilter.hipHeight = manualLiftInfo.height * 1.41f;
                liftFilter.radian = manualLiftInfo.radian;
                liftFilter.intensity = manualLiftInfo.intensity;
                liftFilter.render(temp.getId(), width, height);

                rc.unbind();
                temp.release();
                temp = newOutput;
            }
        }
        // The frame is released after blending, so the caller receives only the blended texture.
        Texture blended = blend(output, temp, width, height);
        temp.release();
        output.release();
        return blended;
    }

    public void setSelectedIndex(int index) {
        // Posted rather than assigned directly, so the change takes effect on the task thread
        // between frames.
        postTask(() -> {
            selectedIndex = index;
        });
    }

    private boolean isEmptyData(float[] pointsWithCount) {
        // Treats both a missing entry and a body count of 0 as empty.
        return pointsWithCount == null || pointsWithCount[0] == 0;
    }

    /**
     * Redraws input through transformFilter with GlUtil.flipYMatrix and GlUtil.identityMatrix into
     * a new texture, then releases input. Callers must use only the returned texture afterwards.
     */
    private Texture applyTransform(Texture input, int width, int height) {
        Texture output = renderer.createTexture(width, height);
        transformFilter.draw(input.getId(), GlUtil.flipYMatrix, GlUtil.identityMatrix);
        renderer.unbind();
        input.release();
        return output;
    }

    /**
     * Returns the cached mask, rendering it once from masks over the cached source image. With no
     * masks it returns the source texture itself. Either way the texture stays owned by this
     * filter, and because loadCachedImage reads redactInfos.get(0), the records must not be empty
     * while nothing is cached yet.
     */
    public Texture getMaskImage() {
        if (maskImage != null) {
            return maskImage;
        }
        Texture input = loadCachedImage();
        if (masks != null && input != null) {
            maskImage = new FaceRenderer(renderer.getEngine()).renderFaceList(input, masks);
        }
        if (maskImage == null) {
            return input;
        } else {
            return maskImage;
        }
    }

    /**
     * Builds the cached source once from the bitmap stored under the first record's roundId. It
     * uploads the bitmap, redraws it through transformFilter with GlUtil.CUBE_MATRIX_B into a new
     * texture, and releases the upload. While no bitmap is cached it returns null and tries again
     * on the next call.
     */
    private Texture loadCachedImage() {
        if (cachedImage == null) {
            Bitmap bitmap = (Bitmap) ResourceCache.bitmapCache.get(redactInfos.get(0).roundId);
            if (bitmap != null) {
                cachedImage = new Texture(bitmap);
                Texture output = renderer.createTexture(cachedImage.getWidth(), cachedImage.getHeight());
                transformFilter.draw(cachedImage.getId(), GlUtil.CUBE_MATRIX_B, null);
                renderer.unbind();
                cachedImage.release();
                cachedImage = output;
            }
        }
        return cachedImage;
    }

    public int getSelectedIndex() {
        // Read directly, without a posted task, so it can lag behind a setSelectedIndex task that
        // hasn't run yet.
        return selectedIndex;
    }

    private void initFilters() {
        // Each filter is created only if missing, so repeated setEnabled calls and calls after
        // release rebuild only what was freed.
        if (bodyShaper == null) {
            bodyShaper = new BodyReshapeFilter();
        }
        if (bodyWarp == null) {
            bodyWarp = new BodyShapeFilter();
        }
        if (transformFilter == null) {
            transformFilter = new ShowFilter2();
        }
        if (skinWhiteBalance == null) {
            skinWhiteBalance = new WhiteBalanceFilter();
            // The skin white-balance mode and blur settings are applied once at creation and kept
            // for the filter's lifetime.
            skinWhiteBalance.setModeAndBlur(WhiteBalanceFilter.Mode.MODE_SKIN_WB, 1);
            skinWhiteBalance.setBlurMode(1);
        }
        if (smoothFilter == null) {
            smoothFilter = new FrameRenderer();
        }
        if (slimWarp == null) {
            slimWarp = new WaistFilter();
        }
        if (legStretch == null) {
            legStretch = new SlimLegsFilter(false);
        }
        if (stretchFilter == null) {
            stretchFilter = new TallerFilter();
        }
        if (buttWarp == null) {
            buttWarp = new ButtFilter();
        }
        if (liftFilter == null) {
            liftFilter = new HipLiftFilter();
        }
        if (breastWarp == null) {
            breastWarp = new BreastFilter();
        }
    }

    private void initMesh() {
        // The grid size comes from the width and height fields, since this method takes no frame
        // size. bellyDefaults is copied from FaceWarpGrid.sharedGrid until that grid is non-null.
        if (meshWarp == null) {
            meshWarp = new FaceWarpGrid();
            meshWarp.initGrid(width, height);
        }
        if (bellyDefaults == null) {
            bellyDefaults = FaceWarpGrid.sharedGrid;
        }
    }

    /**
     * 自动瘦身方式
     */
    private Texture applyAutoSlim(Texture input, int width, int height) {
        RedactSegmentCache.getInstance().fillEditInfo(redactInfos);
        if (redactInfos == null || redactInfos.isEmpty()) {
            return input;
        }

        RenderContext rc = renderer.getEngine();
        Texture temp = LegPoolHelper.obtain(rc);

        boolean used = false;

        for (MeldeVexRedactInfo meldeVexRedactInfo : redactInfos) {
            float[] pointsWithCount = (float[]) ResourceCache.segmentCache.get(meldeVexRedactInfo.roundId);
            boolean detectBody = pointsWithCount != null && pointsWithCount[0] > 0;
            int detectBodyCount = pointsWithCount == null ? 0 : (int) pointsWithCount[0];
            // Any detected body index qualifies here, not just the first three, and a zero slim
            // intensity skips the record.
            if (detectBody && meldeVexRedactInfo.autoSlimIntensity != 0 && meldeVexRedactInfo.targetIndex < detectBodyCount) {
                // Takes that body's 34 floats through copyFacePoints, so targetIndex 1 copies
                // elements 35 to 68.
                float[] dstPoints = new float[34];
                copyFacePoints(meldeVexRedactInfo.targetIndex, pointsWithCount, dstPoints);

                if (slimFilter == null) {
                    slimFilter = new BodySlimFilter();
                }
                Texture newOutput = rc.obtainCopy(temp);
                rc.bindTarget(newOutput);

                slimFilter.reset();
                slimFilter.setSize(width, height);
                // Negated when mirrored, as in the manual leg slim step. The shape ratios come
                // from the same record.
                slimFilter.setScales(meldeVexRedactInfo.autoSlimIntensity * (mirrored ? -1 : 1));
                slimFilter.setRatios(meldeVexRedactInfo.autoSlimShape);
                slimFilter.update(dstPoints);
                slimFilter.draw(temp.getId());

                rc.unbind();
                temp.release();
                temp = newOutput;

                used = true;
            }
        }

        // The blend runs only if at least one slim pass drew. The pooled texture is released
        // either way, and the input is released only when it is replaced.
        if (used) {
            Texture temp2 = blend(input, temp, width, height);

            input.release();
            input = temp2;
        }

        temp.release();
        return input;
    }

    /**
     * Copies one body's 34 floats starting just after the count slot, at index*34+1. It returns
     * false without copying when the data is empty or index is outside [0, count).
     */
    public boolean copyFacePoints(int index, float[] src, float[] dst) { //copy 原来的数据 然后偏移index*34+1
        if (isEmptyData(src) || index < 0 || index >= src[0]) {
            return false;
        }

        // The destination must hold at least 34 floats before the copy.
        Assertions.assertTrue(dst.length >= 34);
        System.arraycopy(src, index * 34 + 1, dst, 0, 34);
        return true;
    }

    public void release2() {
        // Runs at most once per instance, because the flag is set before posting and later calls
        // return immediately. The posted task calls enlarge on bodyWarp.
        if (released2) {
            return;
        }
        released2 = true;
        postTask(() -> {
            bodyWarp.enlarge();
        });
    }
}
