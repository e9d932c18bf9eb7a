/*
 * Applies a fixed chain of GPU body-reshaping passes to one person in an image texture.
 * setFacePoints must supply the per-person point data before process does anything. process then
 * stores the settings bean, render context and person index in fields that every pass reads. Each
 * pass owns the texture it receives: it either returns it unchanged, or renders into a new texture
 * from the render context, releases the input and returns the new one. Tools are created lazily,
 * in ensureModules or inside their own pass, and release frees them all together.
 */
package app.reshape;

import app.gl.ShowFilter2;
import app.gl.TwoInputFilter;
import app.gl.filter.BodyReshapeFilter;
import app.gl.filter.BodyShapeFilter;
import app.gl.filter.BodySlimFilter;
import app.gl.filter.HipShapeFilter;
import app.gl.filter.TallerFilter;
import app.gl.filter.BodyWarpFilter;
import app.gl.filter.ArmSlimFilter;
import app.gl.pool.LegPoolHelper;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.teldetec.WhiteBalanceFilter;
import app.filter5.FaceOverlay;
import app.reshape.shape.MeshBuilder;
import app.reshape.shape.MeshData;
import app.util2.CollectionUtils;
import app.util6.Assertions;
import app.util6.GeometryUtils.FloatCompare;

import com.welnolix.perfectme.bean.autoreshape.AutoReshapeBean;
import com.welnolix.perfectme.helper.FaceRectDetector;

import facedata.ShapeData;

import java.util.List;

public class ReshapeFilter {
    protected BodyReshapeFilter bellyTool;
    private ArmSlimFilter slimArmsTool;
    private DataProvider dataProvider;
    private AutoReshapeBean reshapeBean;
    private ShowFilter2 headTool;
    private BodyWarpFilter shoulderTool;
    private BodySlimFilter legTool;
    private BodyShapeFilter boobTool;
    private HipShapeFilter liftHipTool;
    private TwoInputFilter armBlendTool;
    /**
     * Per-person landmark blocks read by applyHeadShrink; the first value must be at least 1 for
     * that pass to run. setFacePoints stores the array as given, without copying it.
     */
    private float[] landmarkSource;
    private FaceOverlay neckTool;
    private WhiteBalanceFilter skinTool;
    private Texture maskImage;
    private RenderContext renderer;
    /**
     * Flat array of 34 values per person (17 x/y pairs), copied from the setFacePoints input
     * without its leading count.
     */
    private float[] facePoints;
    private int faceIndex;
    /**
     * Scratch buffers that extractFaceData refills on each head-shrink pass: 4 extra values here
     * and 212 coordinates in tmpPoints.
     */
    private float[] tmpFaceData;
    private float[] tmpPoints;
    private TallerFilter longLegTool;
    /**
     * Zero until setStrength or resetStrength is called; a value of 0.5 disables the white-balance
     * pass.
     */
    private float strength;
    /**
     * Taken from the first value of the setFacePoints input; process skips any faceIndex at or
     * above it.
     */
    private int maxFaces;

    public ReshapeFilter() {
    }

    /**
     * Maps each pair in place from [-1, 1] to [0, 1] and flips y: (-1, 1) becomes (0, 0), (0, 0)
     * becomes (0.5, 0.5) and (1, -1) becomes (1, 1).
     */
    private float[] normalizeCoords(float[] coords) {
        for (int i = 0; i < coords.length; i += 2) {
            coords[i] = (coords[i] + 1) / 2;
            coords[i + 1] = (-coords[i + 1] + 1) / 2;
        }
        return coords;
    }

    private Texture applyLiftHip(Texture texture, int width, int height) {
        // Runs only with a data provider and a lift or hip intensity away from zero. The body
        // model and the model list supply the stretch parameters, and the hip intensity is passed
        // for both hip2 arguments.
        if (dataProvider != null && (!FloatCompare.equalsEpsilon(reshapeBean.liftIntensity, 0.0f) || !FloatCompare.equalsEpsilon(reshapeBean.hipIntensity, 0.0f))) {
            if (this.liftHipTool == null) {
                this.liftHipTool = new HipShapeFilter();
            }
            this.liftHipTool.clearStretch();
            this.liftHipTool.setBody(this.dataProvider.getFaceModel(), width, height);
            this.liftHipTool.computeStretchParams(this.dataProvider.getFaceList());
            this.liftHipTool.setHip1Scale(this.reshapeBean.liftIntensity, this.faceIndex);
            HipShapeFilter liftHipFilter = this.liftHipTool;
            AutoReshapeBean autoReshapeBean = this.reshapeBean;
            float hipIntensity = autoReshapeBean.hipIntensity;
            liftHipFilter.setHip2Scale(hipIntensity, hipIntensity, this.faceIndex);
            Texture obtainCopyTexture = this.renderer.obtainCopy(texture);
            this.renderer.bindTarget(obtainCopyTexture);
            this.liftHipTool.render(texture.getId());
            this.renderer.unbind();
            texture.release();
            return obtainCopyTexture;
        }
        return texture;
    }

    private Texture applyArmBlend(Texture texture, int width, int height) {
        // The shoulder and lift-hip passes run on a texture from LegPoolHelper, not on the
        // incoming chain result. The two-input filter then combines the incoming texture with that
        // result. This runs on every process call, releases both inputs and returns the combined
        // texture.
        Texture processReshapePool = applyLiftHip(applyShoulders(LegPoolHelper.obtain(this.renderer), width, height), width, height);
        if (this.armBlendTool == null) {
            this.armBlendTool = new TwoInputFilter();
        }
        Texture obtainCompactTexture = this.renderer.obtainCompact(width, height);
        this.renderer.bindTarget(obtainCompactTexture);
        this.armBlendTool.render(texture.getId(), processReshapePool.getId());
        this.renderer.unbind();
        texture.release();
        processReshapePool.release();
        return obtainCompactTexture;
    }

    private Texture applySlimArms(Texture texture, int width, int height) {
        // Skipped only when the intensity is exactly zero; otherwise the fixed ratios are 0.5 and
        // the same intensity drives all four scales.
        if (this.reshapeBean.slimArmsIntensity == 0.0f) {
            return texture;
        }
        this.slimArmsTool.reset();
        this.slimArmsTool.setSize(width, height);
        this.slimArmsTool.setFirstRatio(0.5f);
        this.slimArmsTool.setSecondRatio(0.5f);
        this.slimArmsTool.setFirstScale(this.reshapeBean.slimArmsIntensity);
        this.slimArmsTool.setSecondScale(this.reshapeBean.slimArmsIntensity);
        this.slimArmsTool.setThirdScale(this.reshapeBean.slimArmsIntensity);
        this.slimArmsTool.setFourthScale(this.reshapeBean.slimArmsIntensity);
        this.slimArmsTool.update(this.facePoints, this.faceIndex);
        Texture obtainTex = this.slimArmsTool.process(texture.getId(), width, height, this.renderer);
        texture.release();
        return obtainTex;
    }

    private Texture applyBelly(Texture texture, int width, int height) {
        // Only person indexes 0 to 2 get this pass; the output target is bound before bellyTool is
        // configured, as in applySlimLeg.
        if (this.reshapeBean.bellyIntensity == 0.0f || this.faceIndex >= 3) {
            return texture;
        }
        Texture obtainCompactTexture = this.renderer.obtainCompact(width, height);
        this.renderer.bindTarget(obtainCompactTexture);
        // bellyTool is shared by the slim-body, slim-leg and belly passes, so each resets it
        // before setting its own scale.
        this.bellyTool.reset();
        this.bellyTool.setSize(width, height);
        this.bellyTool.setBellyScale(this.faceIndex, this.reshapeBean.bellyIntensity);
        this.bellyTool.applyReshape(this.facePoints, this.faceIndex, 0);
        this.bellyTool.draw(texture.getId());
        this.renderer.unbind();
        texture.release();
        return obtainCompactTexture;
    }

    private float[] getAdjustedPoints() {
        // Falls back to the raw points when there is no data provider, the model list is empty, or
        // averaging fails.
        float[] averagedPoints = averageFacePoints(this.faceIndex, this.facePoints);
        return averagedPoints == null ? this.facePoints : averagedPoints;
    }

    private float[] averageFacePoints(int faceIndex, float[] facePoints) {
        if (this.dataProvider == null) {
            return null;
        }
        // Keeps only models whose count exceeds faceIndex, that is, models that include this
        // person.
        List<ShapeData> list = CollectionUtils.filter(this.dataProvider.getFaceList(), (shapeData, i) -> {
            return faceIndex < shapeData.count;
        });
        // Index 3 is accepted here, although several passes stop at 2.
        if (!list.isEmpty() && faceIndex <= 3) {
            try {
                // Only this person's 34 slots are filled and all others stay zero, which is enough
                // because applyLongLegs copies just that slot with copyFacePoints.
                float[] averaged = new float[facePoints.length];

                for (ShapeData shapeData : list) {
                    float[] modelPoints = shapeData.points;
                    for (int i = faceIndex * 34; i < (faceIndex + 1) * 34; i++) {
                        // Reads from one index further along (i+1), so the average is shifted by
                        // one slot relative to averaged.
                        averaged[i] = averaged[i] + modelPoints[i + 1];
                    }
                }
                // Example: faceIndex 1 with two models gives averaged[34..67] = (m1[35..68] +
                // m2[35..68]) / 2.
                for (int i = faceIndex * 34; i < (faceIndex + 1) * 34; i++) {
                    averaged[i] = averaged[i] / list.size();
                }
                return averaged;
            } catch (Exception e) {
                Assertions.reportThrowable(e);
                return facePoints;
            }
        }
        return facePoints;
    }

    // 每个人占 216 个值：1 个前缀值，随后 4 个附加值和 212 个点坐标
    private boolean extractFaceData(float[] src, int fIndex, float[] outPoints, float[] outExtras) {
        // Example: fIndex 1 starts at 216, so the extras come from 217 to 220 and the coordinates
        // from 221 to 432; src therefore needs at least 433 values.
        int startIdx = fIndex * 216;
        int offset = startIdx + 1;
        if (fIndex < 0 || startIdx + 217 > src.length) {
            return false;
        }
        System.arraycopy(src, offset, outExtras, 0, 4);
        System.arraycopy(src, offset + 4, outPoints, 0, 212);
        return true;
    }

    private Texture applyFaceWarp(Texture texture, int width, int height) {
        // process calls this twice, once after applyArmBlend and again as the final step, so the
        // image goes through headTool with the flip-Y matrix two times.
        Texture otexture = this.renderer.obtainCompact(width, height);
        this.renderer.bindTarget(otexture);
        this.headTool.draw(texture.getId(), GlUtil.flipYMatrix, GlUtil.identityMatrix);
        this.renderer.unbind();
        texture.release();
        return otexture;
    }

    private Texture applyLongLegs(Texture texture, int width, int height) {
        if (!FloatCompare.equalsEpsilon(this.reshapeBean.longLegIntensity, 0.0f)) {
            // Intensity 1 stretches by 1.25, and intensity 0.4 by 1.1.
            float stretch = 1.0f + (this.reshapeBean.longLegIntensity * 0.25f);
            // Uses points averaged across the model list when they are available, whereas the
            // other passes read facePoints directly.
            float[] adjustedPoints = getAdjustedPoints();
            float[] personPoints = new float[34];
            if (!copyFacePoints(adjustedPoints, personPoints, this.faceIndex)) {
                return texture;
            }
            if (this.longLegTool == null) {
                this.longLegTool = new TallerFilter();
            }
            // Point n's y value sits at index 2n + 1 of the slot, so points 15 and 16 read indexes
            // 31 and 33, and points 11 and 12 read 23 and 25.
            float ankleY = (getPointYValue(personPoints, 15) + getPointYValue(personPoints, 16)) / 2.0f;
            float hipY = (getPointYValue(personPoints, 11) + getPointYValue(personPoints, 12)) / 2.0f;
            Texture obtainCompactTexture = this.renderer.obtainCompact(width, height);
            this.renderer.bindTarget(obtainCompactTexture);
            // Both y values are mirrored: hipY 0.55 and ankleY 0.9 become 0.45 and 0.1.
            this.longLegTool.drawTaller(texture.getId(), 1.0f - hipY, 1.0f - ankleY, stretch);
            this.renderer.unbind();
            texture.release();
            return obtainCompactTexture;
        }
        return texture;
    }

    private Texture applyBoobs(Texture texture, int width, int height) {
        // Skipped only when both the boob and neck intensities are near zero, so a neck intensity
        // alone also runs this pass with the current boob scale.
        if (FloatCompare.equalsEpsilon(this.reshapeBean.boobIntensity, 0.0F)) {
            if (FloatCompare.equalsEpsilon(this.reshapeBean.neckIntensity, 0.0F))
                return texture;
        }
        if (this.faceIndex >= 3)
            return texture;
        this.boobTool.resetParams();
        this.boobTool.setSize(width, height);
        Texture obtainCompactTexture = this.renderer.obtainCompact(width, height);
        this.renderer.bindTarget(obtainCompactTexture);
        this.boobTool.setBreastScale(this.faceIndex, this.reshapeBean.boobIntensity);
        this.boobTool.computeHipParams(this.facePoints, this.faceIndex);
        this.boobTool.computeBreastParams(this.facePoints, this.faceIndex);
        this.boobTool.draw(texture.getId(), null, null);
        this.renderer.unbind();
        texture.release();
        return obtainCompactTexture;
    }

    private Texture applyShoulders(Texture texture, int width, int height) {
        float[] personPoints = new float[34];
        // Skipped when the neck, shoulder and broad intensities are all near zero; otherwise it
        // needs this person's 34-value slot in facePoints. Only applyArmBlend calls it, on the
        // pooled texture.
        if (FloatCompare.equalsEpsilon(this.reshapeBean.neckIntensity, 0.0f) && FloatCompare.equalsEpsilon(this.reshapeBean.shoulderIntensity, 0.0f) && FloatCompare.equalsEpsilon(this.reshapeBean.broadIntensity, 0.0f)) {
            return texture;
        }
        if (!copyFacePoints(this.facePoints, personPoints, this.faceIndex)) {
            return texture;
        }
        if (this.shoulderTool == null) {
            this.shoulderTool = new BodyWarpFilter();
        }
        this.shoulderTool.resetParams();
        this.shoulderTool.setSize(width, height);
        this.shoulderTool.setNeckScale(this.reshapeBean.neckIntensity);
        // The shoulder intensity is halved, so 0.8 becomes 0.4.
        this.shoulderTool.setShoulderScale(this.reshapeBean.shoulderIntensity / 2.0f);
        this.shoulderTool.setAngleShoulderScale(this.reshapeBean.broadIntensity);
        this.shoulderTool.updateFromLandmarks(personPoints);
        Texture obtainCopyTexture = this.renderer.obtainCopy(texture);
        this.renderer.bindTarget(obtainCopyTexture);
        this.shoulderTool.render(texture.getId());
        this.renderer.unbind();
        texture.release();
        return obtainCopyTexture;
    }

    private Texture applyHeadShrink(Texture texture, int width, int height) {
        // Needs landmark data whose first value is at least 1, plus a nonzero head-shrink or
        // long-neck intensity.
        if (this.landmarkSource == null || this.landmarkSource[0] < 1.0f) {
            return texture;
        }
        AutoReshapeBean autoReshapeBean = this.reshapeBean;
        if (autoReshapeBean.shrinkHeadIntensity == 0.0f && autoReshapeBean.longNeckIntensity == 0.0f) {
            return texture;
        }
        // The index from FaceRectDetector selects which landmark block to read. A negative index,
        // or a block that runs past the array, leaves the texture unchanged.
        int findClosestFaceIndex = FaceRectDetector.findClosestFaceIndex(this.landmarkSource, this.facePoints, this.faceIndex, width, height);
        if (findClosestFaceIndex >= 0 && extractFaceData(this.landmarkSource, findClosestFaceIndex, this.tmpPoints, this.tmpFaceData)) {
            // Normalizes tmpPoints in place; extractFaceData refills it on the next call, so the
            // stored values are not reused across frames.
            float[] normalizeCoords = normalizeCoords(this.tmpPoints);
            AutoReshapeBean autoReshapeBean2 = this.reshapeBean;
            MeshData createMesh = MeshBuilder.createMesh(normalizeCoords, width, height, autoReshapeBean2.shrinkHeadIntensity, autoReshapeBean2.longNeckIntensity);
            // A null mesh leaves the texture unchanged.
            if (createMesh != null) {
                this.neckTool.setTexCoords(createMesh.getTexCoords());
                this.neckTool.setVertices(createMesh.getVertices());
                this.neckTool.setIndices(createMesh.getIndices());
                Texture obtainCompactTexture = this.renderer.obtainCompact(width, height);
                this.renderer.bindTarget(obtainCompactTexture);
                this.neckTool.draw(texture.getId(), width, height);
                this.renderer.unbind();
                texture.release();
                return obtainCompactTexture;
            }
            return texture;
        }
        return texture;
    }

    private Texture applyWhiteBalance(Texture texture, int width, int height) {
        // 0.5 counts as neutral, so the input is returned untouched.
        if (FloatCompare.equalsEpsilon(this.strength, 0.5f)) {
            return texture;
        }
        this.skinTool.setRenderer(this.renderer);
        this.skinTool.setStrength(getBlendFactor());
        // With a mask, skin-limited white balance uses the mask's texture id; without one, plain
        // white balance is used and -1 is passed.
        if (this.maskImage != null) {
            this.skinTool.setModeAndBlur(WhiteBalanceFilter.Mode.MODE_SKIN_WB, 1);
            this.skinTool.setBlurRadius(this.maskImage.getId());
        } else {
            this.skinTool.setModeAndBlur(WhiteBalanceFilter.Mode.MODE_WB, 1);
            this.skinTool.setBlurRadius(-1);
        }
        // skinTool.process produces the output using the render context set above, and the input
        // is released here.
        Texture otexture = this.skinTool.process(texture, width, height);
        texture.release();
        return otexture;
    }

    private Texture applySlimBody(Texture texture, int width, int height) {
        if (this.reshapeBean.slimBodyIntensity == 0.0f || this.faceIndex >= 3) {
            return texture;
        }
        this.bellyTool.reset();
        this.bellyTool.setSize(width, height);
        // Unlike the belly and slim-leg passes, this one sets bellyTool's mode from slimBodyMode
        // and configures the tool before binding the output target.
        this.bellyTool.setModeAndDrawDebug(this.reshapeBean.slimBodyMode);
        this.bellyTool.setWaistCenterScale(this.faceIndex, this.reshapeBean.slimBodyIntensity);
        this.bellyTool.applyReshape(this.facePoints, this.faceIndex, 0);
        Texture obtainCompactTexture = this.renderer.obtainCompact(width, height);
        this.renderer.bindTarget(obtainCompactTexture);
        this.bellyTool.draw(texture.getId());
        this.renderer.unbind();
        texture.release();
        return obtainCompactTexture;
    }

    private Texture applySlimLeg(Texture texture, int width, int height) {
        if (this.reshapeBean.slimLegIntensity == 0.0f || this.faceIndex >= 3) {
            return texture;
        }
        Texture obtainCompactTexture = this.renderer.obtainCompact(width, height);
        this.renderer.bindTarget(obtainCompactTexture);
        this.bellyTool.reset();
        this.bellyTool.setSize(width, height);
        this.bellyTool.setLegCenterScale(this.faceIndex, this.reshapeBean.slimLegIntensity);
        this.bellyTool.applyReshape(this.facePoints, this.faceIndex, 0);
        this.bellyTool.draw(texture.getId());
        this.renderer.unbind();
        texture.release();
        return obtainCompactTexture;
    }

    protected boolean copyFacePoints(float[] facePoints, float[] outPoints, int faceIndex) {
        int offset = faceIndex * 34;
        Assertions.assertTrue(outPoints.length >= 34);
        // Example: faceIndex 2 reads 68..101 and so needs at least 102 values; otherwise it
        // returns false and the caller keeps its texture.
        if (offset >= facePoints.length || offset + 34 > facePoints.length) {
            return false;
        }
        System.arraycopy(facePoints, offset, outPoints, 0, 34);
        return true;
    }

    private float getBlendFactor() {
        // Stretches strength around 0.5 by a factor of 1.5 and clamps the result to [0, 1]. So 0.5
        // stays 0.5, 0.8 gives 0.95 and 0.2 gives 0.05. 1.0 gives 1.25, clamped to 1, and the
        // default 0 gives -0.25, clamped to 0.
        float factor = ((strength - 0.5f) * 1.5f) + 0.5f;
        if (factor < 0.0f) {
            factor = 0.0f;
        }
        if (factor > 1.0f) {
            return 1.0f;
        }
        return factor;
    }

    private void ensureModules() {
        // Creates the tools a process call may need; the lift-hip, shoulder, long-leg and
        // arm-blend tools are created inside their own passes.
        if (this.boobTool == null) {
            this.boobTool = new BodyShapeFilter();
        }
        if (this.bellyTool == null) {
            this.bellyTool = new BodyReshapeFilter();
        }
        if (this.headTool == null) {
            this.headTool = new ShowFilter2();
        }
        if (this.slimArmsTool == null) {
            this.slimArmsTool = new ArmSlimFilter();
        }
        if (this.neckTool == null) {
            this.neckTool = new FaceOverlay();
        }
        if (this.skinTool == null) {
            this.skinTool = new WhiteBalanceFilter();
            // applyWhiteBalance sets the mode again on each call, so this is only the starting
            // configuration.
            this.skinTool.setModeAndBlur(WhiteBalanceFilter.Mode.MODE_SKIN_WB, 1);
            this.skinTool.setBlurMode(1);
        }
    }

    public Texture process(int faceIndex, AutoReshapeBean autoReshapeBean, Texture texture, RenderContext renderer) {
        // Every early return hands back a retained reference, so the caller always gets a texture
        // reference it owns, whether or not any pass ran.
        if (autoReshapeBean == null || this.facePoints == null) {
            return texture.retain();
        }
        this.reshapeBean = autoReshapeBean;
        this.renderer = renderer;
        this.faceIndex = faceIndex;
        // The fields above are already updated when this returns early.
        if (faceIndex >= this.maxFaces) {
            return texture.retain();
        }
        ensureModules();
        int width = texture.getWidth();
        int height = texture.getHeight();
        // The retain keeps the caller's reference alive, because the first pass that renders
        // releases its input.
        Texture applyWhiteBalance = applyWhiteBalance(texture.retain(), width, height);

        // Each pass consumes the previous result, so reordering changes which deformations see the
        // others' output.
        Texture textTexture = applySlimBody(applyWhiteBalance, width, height);
        textTexture = applySlimLeg(textTexture, width, height);
        textTexture = applyBelly(textTexture, width, height);
        textTexture = applyLongLegs(textTexture, width, height);
        textTexture = applySlimArms(textTexture, width, height);
        textTexture = applyHeadShrink(textTexture, width, height);
        textTexture = applyArmBlend(textTexture, width, height);
        textTexture = applyFaceWarp(textTexture, width, height);
        textTexture = applyBoobs(textTexture, width, height);
        return applyFaceWarp(textTexture, width, height);
    }

    /**
     * Frees every tool and the mask; a later process call recreates the tools through
     * ensureModules and the lazy checks in each pass.
     */
    public void release() {
        if (this.bellyTool != null) {
            this.bellyTool.release();
            this.bellyTool = null;
        }
        if (this.boobTool != null) {
            this.boobTool.release();
            this.boobTool = null;
        }
        if (this.headTool != null) {
            this.headTool.release();
            this.headTool = null;
        }
        if (this.slimArmsTool != null) {
            this.slimArmsTool.release();
            this.slimArmsTool = null;
        }
        if (this.neckTool != null) {
            this.neckTool.release();
            this.neckTool = null;
        }
        if (this.skinTool != null) {
            this.skinTool.release();
            this.skinTool = null;
        }
        if (this.liftHipTool != null) {
            this.liftHipTool.release();
            this.liftHipTool = null;
        }
        if (this.armBlendTool != null) {
            this.armBlendTool.release();
            this.armBlendTool = null;
        }
        if (this.legTool != null) {
            this.legTool.release();
            this.legTool = null;
        }
        if (this.shoulderTool != null) {
            this.shoulderTool.release();
            this.shoulderTool = null;
        }
        if (this.longLegTool != null) {
            this.longLegTool.release();
            this.longLegTool = null;
        }
        releaseMask();
    }

    public void releaseMask() {
        if (this.maskImage != null) {
            this.maskImage.release();
            this.maskImage = null;
        }
    }

    /**
     * Returns 0 instead of throwing when the point lies outside the array.
     */
    protected float getPointYValue(float[] facePoints, int point) {
        int index = (point * 2) + 1;
        if (index < facePoints.length) {
            return facePoints[index];
        }
        return 0.0f;
    }

    /**
     * 0.5 is the neutral value at which applyWhiteBalance does nothing.
     */
    public void resetStrength() {
        this.strength = 0.5f;
    }

    /**
     * Expects faceData to be a count followed by the flat points. For example, 69 values with
     * faceData[0] equal to 2 give 68 values (two 34-value slots) and maxFaces 2. A null faceData
     * leaves the previous points in place.
     */
    public void setFacePoints(float[] faceData, float[] landmarks) {
        if (faceData != null) {
            // The array is reallocated only when the length changes, so repeated frames of the
            // same size reuse it.
            if (this.facePoints == null || this.facePoints.length != faceData.length - 1) {
                this.facePoints = new float[faceData.length - 1];
            }
            System.arraycopy(faceData, 1, this.facePoints, 0, this.facePoints.length);
            this.landmarkSource = landmarks;
            this.maxFaces = (int) faceData[0];

            // The scratch buffers are created once, with the sizes extractFaceData copies into.
            if (this.tmpPoints == null) {
                this.tmpPoints = new float[212];
            }
            if (this.tmpFaceData == null) {
                this.tmpFaceData = new float[4];
            }
        }
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    /**
     * Releases the old mask first and keeps the new one until the next setMask, releaseMask or
     * release.
     */
    public void setMask(Texture tex) {
        releaseMask();
        this.maskImage = tex;
    }

    public void setDataProvider(DataProvider factory) {
        this.dataProvider = factory;
    }

    /**
     * getFaceModel feeds the lift-hip body setup, and getFaceList feeds its stretch parameters and
     * the averaging in averageFacePoints.
     */
    public interface DataProvider {
        ShapeData getFaceModel();

        List<ShapeData> getFaceList();
    }
}
