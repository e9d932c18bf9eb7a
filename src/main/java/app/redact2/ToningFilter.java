/*
 * Runs a chain of optional image adjustments over a texture on the GPU, driven by four sources of
 * settings: a map of tone values keyed by integer ids, HSL values, a curve set and named groups of
 * sub-parameters. applyEffect retains the input and, unless bypass is set, passes it to
 * applyEffects. applyEffects runs each enabled stage in a fixed order, and each stage produces a
 * new texture and releases the one before it. Filters are created lazily on first use and freed in
 * releaseResources, and onAttach reloads saved settings from the segment pool. Some setters post
 * their change to the GL thread through renderHost.runOnGlThread, while others write the fields at
 * once.
 */
package app.redact2;

import app.beauty4.HslFilter;

import app.tone.SaturationFilter;
import app.tone.TemperatureFilter;

import app.curve.BlacksFilter;
import app.curve.TwoPassFilter;
import app.curve.GlowFilter;
import app.curve.HalationFilter;

import filter2.GaussianBlurFilter;

import android.util.ArrayMap;

import com.welnolix.video.plate.RedactTuningPlate;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.step.TuningRedactStep;

import adjust.ClarityFilter;
import effects.MotionBlurFilter;

import java.util.HashMap;
import java.util.Map;

import app.curve3.CurveSet;
import app.curve3.CurveMap;
import app.curve3.CurveValues;
import app.curve3.ToneSubParams;

import app.gl4.Texture;

import app.gl6.GlUtil;

import app.teldetec.SkinMeltaRa;

import app.tone.ContrastFilter;
import app.tone.ExposureFilter;
import app.tone.GrainFilter;
import app.tone.GrainFilter2;
import app.tone.AmbianceFilter;
import app.tone.ShadowHighlightFilter;
import app.tone.SharpenFilter;
import app.tone.StructureFilter;
import app.tone.NoiseFilter;

import app.curve.CurveFilter;
import app.curve.ToneCurveEffect;

import app.gl9.FrameRect;

import app.curve.HueFilter;

import app.kernel.BlurKernel;

import preview.BaseDrawer;

public class ToningFilter extends FilterBase {
    /**
     * Written in place by copyFrom and never replaced; hasValues decides whether the HSL pass
     * runs.
     */
    private final CurveValues hsl = new CurveValues();
    private GrainFilter2 grain;
    private ExposureFilter exposure;
    /**
     * Holds the saturation stage even though the field is named contrast.
     */
    private SaturationFilter contrast;
    private ContrastFilter highlights;
    /**
     * Shared by two stages, keys 86 and 87. Each pass sets both modes before it renders, so one
     * pass never inherits the other's value.
     */
    private ShadowHighlightFilter gradient;
    private TemperatureFilter texture;
    private GrainFilter fade;
    private AmbianceFilter tint;
    private SharpenFilter dehaze;
    private SkinMeltaRa whitening;
    private HueFilter hue;
    private StructureFilter sepia;
    private NoiseFilter noise;
    private CurveFilter curveFilter;
    private TwoPassFilter dispersion;
    private GlowFilter ripple;
    private ToneCurveEffect warp;
    private GaussianBlurFilter glitch;
    private MotionBlurFilter motionBlur;
    private HalationFilter halation;
    private BlacksFilter lightLeak;
    private ClarityFilter sharpen;
    private HslFilter colorLut;
    /**
     * Shared by the noise and clarity stages. Each stage sets its own scale before drawing, so the
     * order of the stages does not leak settings between them.
     */
    private BlurKernel blurKernel;
    /**
     * Replaced by a new copy on each update rather than changed in place; isIdentity skips the
     * curve pass.
     */
    private CurveSet curveParams = new CurveSet();
    private final CurveMap subParams = new CurveMap();
    /**
     * Maps Integer tone ids to Float values normalized to 0..1. getParam casts values to Float, so
     * anything else stored here fails at render time.
     */
    private final Map toneValues = new HashMap<>();
    private boolean bypass;

    public ToningFilter(BaseDrawer drawer) {
        super(drawer);
    }

    /**
     * Does nothing when the pool has no saved step. Keys in toneValues that the step lacks keep
     * their current values, because the map is not cleared first.
     */
    private void restoreFromPool() {  // restore params from pool
        TuningRedactStep step = RedactSegmentPool.getInstance().getRestoreToneEditStep();
        if (step == null) return;

        // Iterates over an ArrayMap copy of toneProgress. Each value is an Integer slider
        // progress, which toneToValue converts using the tone id that serves as the key.
        for (Map.Entry entry : new ArrayMap<>(step.toneProgress).entrySet()) {
            this.toneValues.put(entry.getKey(), toneToValue((Integer) entry.getValue(), (Integer) entry.getKey()));
        }
        setHslParam(step.hslParam);
        setCurveParam(step.curveInfo);
        setSubParams(step.toneSubParams);
    }

    /**
     * Releases the filters listed here and nulls each field, so the next frame that needs one
     * builds a new instance. blurKernel and glitch are freed with destroy rather than release.
     */
    private void releaseResources() {
        if (this.exposure != null) {
            this.exposure.release();
            this.exposure = null;
        }
        if (this.contrast != null) {
            this.contrast.release();
            this.contrast = null;
        }
        if (highlights != null) {
            highlights.release();
            highlights = null;
        }
        if (this.fade != null) {
            this.fade.release();
            this.fade = null;
        }
        if (this.tint != null) {
            this.tint.release();
            this.tint = null;
        }
        if (this.gradient != null) {
            this.gradient.release();
            this.gradient = null;
        }
        if (this.texture != null) {
            this.texture.release();
            this.texture = null;
        }
        if (dehaze != null) {
            dehaze.release();
            dehaze = null;
        }
        if (this.hue != null) {
            this.hue.release();
            this.hue = null;
        }
        if (sepia != null) {
            sepia.release();
            sepia = null;
        }
        if (this.noise != null) {
            this.noise.release();
            this.noise = null;
        }
        if (this.blurKernel != null) {
            this.blurKernel.destroy();
            this.blurKernel = null;
        }
        if (this.whitening != null) {
            this.whitening.release();
            this.whitening = null;
        }
        if (grain != null) {
            grain.release();
            grain = null;
        }
        if (curveFilter != null) {
            curveFilter.release();
            curveFilter = null;
        }
        if (glitch != null) {
            glitch.destroy();
            glitch = null;
        }
        if (motionBlur != null) {
            motionBlur.release();
            motionBlur = null;
        }
        if (sharpen != null) {
            sharpen.release();
            sharpen = null;
        }
        if (colorLut != null) {
            colorLut.release();
            colorLut = null;
        }
    }

    /**
     * Retains its own reference so that every stage can release texture2 the same way; the
     * caller's reference stays untouched. A stage runs only when its value differs exactly from
     * its neutral default, which is 0.5 for two-sided tones and 0 for one-sided ones.
     */
    private Texture applyEffects(Texture texture, int width, int height) {
        Texture texture2 = texture.retain();
        // Noise
        float value = getParam(83, 0.5f);
        if (value != 0.5f) {
            // The kernel is sized only when it is created here. Later size changes reach it
            // through onSizeChanged, and the clarity stage resizes it itself.
            if (blurKernel == null) {
                blurKernel = new BlurKernel();
                blurKernel.init();
                blurKernel.setSize(width, height);
            }
            if (this.noise == null) {
                this.noise = new NoiseFilter();
            }
            float noiseScale = 2.0f;
            this.blurKernel.setScale(noiseScale);
            this.noise.setIntensity(value);
            // Blurs the current texture at scale 2. The noise filter then reads both the original
            // and the blurred texture id while drawing into the bound target.
            int blurresult = this.blurKernel.onDraw(texture2.getId(), GlUtil.quadVertexBuffer, GlUtil.quadTextureBuffer);
            Texture tempTexture = glContext.obtain(width, height);
            glContext.bindTarget(tempTexture);
            this.noise.drawWithTextures(texture2.getId(), blurresult, GlUtil.quadVertexBuffer, GlUtil.quadTextureBuffer);
            glContext.unbind();
            texture2.release();
            texture2 = tempTexture;
        }
        // 色相
        float value2 = getParam(80, 0.5f);
        if (value2 != 0.5f) {
            if (this.hue == null) {
                this.hue = new HueFilter();
            }
            // Maps 0..1 onto -1..1, so a stored 0.75 becomes a hue shift of 0.5 and the neutral
            // 0.5 becomes 0.
            this.hue.setHue(value2 * 2f - 1f);
            Texture tempTexture = this.hue.applyHue(texture2, glContext, texture2.getWidth(), texture2.getHeight());
            texture2.release();
            texture2 = tempTexture;
        }

        float phase = getParam(88, 0.5f);
        if (phase != 0.5f) {
            if (sepia == null) {
                sepia = new StructureFilter();
                // The pool is set only once, on creation, but the intensity and size are set again
                // every frame.
                sepia.setPool(glContext);
            }
            sepia.setIntensity(phase);
            sepia.setSize(width, height);
            Texture tempTexture = sepia.applyFilter(texture2, GlUtil.quadVertexBuffer, GlUtil.quadTextureBuffer);
            texture2.release();
            texture2 = tempTexture;
        }

        float twist = getParam(97, 0);
        // The default is 0 here, so any nonzero amount, positive or negative, runs the pass.
        if (twist != 0f) {
            if (warp == null) {
                warp = new ToneCurveEffect();
            }
            float twistScale = 1;
            warp.frameBuffer = glContext;
            warp.setAmount(twist * twistScale);
            Texture tempTexture = warp.apply(texture2);
            texture2.release();
            texture2 = tempTexture;
        }
        float wave = getParam(96, 0);
        if (wave != 0f) {
            if (ripple == null) {
                ripple = new GlowFilter();
            }
            Texture tempTexture = ripple.apply(texture2, glContext, width, height, wave);
            texture2.release();
            texture2 = tempTexture;
        }

        // sharpen
        float clarityValue = getParam(93, 0.f);
        if (clarityValue != 0.f) {
            if (sharpen == null) {
                sharpen = new ClarityFilter();
            }
            // When the noise stage has not run yet, the kernel is created here without a size; the
            // setSize call below covers that case.
            if (blurKernel == null) {
                blurKernel = new BlurKernel();
                blurKernel.init();
            }
            float blurarg = 1.f;
            // Resets the scale to 1 because the noise stage may have left it at 2 on the same
            // shared kernel.
            blurKernel.setScale(blurarg);
            blurKernel.setSize(texture2.getWidth(), texture2.getHeight());
            int blurtex = blurKernel.onDraw(texture2.getId(), GlUtil.quadVertexBuffer, GlUtil.quadTextureBuffer);
            Texture tempTexture = glContext.obtain(texture2.getWidth(), texture2.getHeight());
            glContext.bindTarget(tempTexture);
            float clarityscale = 1.f;
            sharpen.setStrength(clarityValue * clarityscale);
            // Combines the sharp source with its blurred copy into the target bound just above.
            sharpen.process(texture2.getId(), blurtex);
            glContext.unbind();
            texture2.release();
            texture2 = tempTexture;
        }
        // 曝光
        float value3 = getParam(91, 0.5f);
        if (value3 != 0.5f) {
            if (this.exposure == null) {
                this.exposure = new ExposureFilter();
            }
            this.exposure.setExposure(value3);
            Texture tempTexture = glContext.obtain(width, height);
            glContext.bindTarget(tempTexture);
            // Follows the same pattern as the stages below: take a width×height texture from
            // glContext, bind it, render the current texture into it, unbind, then swap it in.
            this.exposure.render(texture2.getId());
            glContext.unbind();
            texture2.release();
            texture2 = tempTexture;
        }
        // 0对比度
        float value4 = getParam(81, 0.5f);
        if (value4 != 0.5f) {
            if (highlights == null) {
                highlights = new ContrastFilter();
            }
            highlights.setContrast(value4);
            Texture tempTexture = glContext.obtain(width, height);
            glContext.bindTarget(tempTexture);
            highlights.render(texture2.getId());
            glContext.unbind();
            texture2.release();
            texture2 = tempTexture;
        }
        // 1饱和度
        float value5 = getParam(82, 0.5f);
        if (value5 != 0.5f) {
            if (this.contrast == null) {
                this.contrast = new SaturationFilter();
            }
            this.contrast.setSaturation(value5);
            Texture tempTexture = glContext.obtain(width, height);
            glContext.bindTarget(tempTexture);
            this.contrast.render(texture2.getId());
            glContext.unbind();
            texture2.release();
            texture2 = tempTexture;
        }

        // 0色温
        float value7 = getParam(89, 0.5f);
        if (value7 != 0.5f) {
            if (this.texture == null) {
                this.texture = new TemperatureFilter();
            }
            this.texture.setWhiteBalance(1, value7);
            Texture tempTexture = glContext.obtain(width, height);
            glContext.bindTarget(tempTexture);
            this.texture.render(texture2.getId());
            glContext.unbind();
            texture2.release();
            texture2 = tempTexture;
        }

        // 阴影
        float value8 = getParam(86, 0.5f);
        if (value8 != 0.5f) {
            if (gradient == null) {
                gradient = new ShadowHighlightFilter();
            }
            // Sets index 1 back to neutral 0.5 so that this pass applies only the key-86 value.
            gradient.setMode(0, value8);
            gradient.setMode(1, 0.5f);
            Texture tempTexture = glContext.obtain(width, height);
            glContext.bindTarget(tempTexture);
            gradient.render(texture2.getId());
            glContext.unbind();
            texture2.release();
            texture2 = tempTexture;
        }

        // 高光
        float value9 = getParam(87, 0.5f);
        if (value9 != 0.5f) {
            if (gradient == null) {
                gradient = new ShadowHighlightFilter();
            }
            // Mirrors the pass above: index 0 goes to neutral and index 1 carries the key-87
            // value.
            gradient.setMode(0, 0.5f);
            gradient.setMode(1, value9);
            Texture tempTexture = glContext.obtain(width, height);
            glContext.bindTarget(tempTexture);
            gradient.render(texture2.getId());
            glContext.unbind();
            texture2.release();
            texture2 = tempTexture;
        }

        // Ambiance
        float value10 = getParam(85, 0.5f);
        if (value10 != 0.5f) {
            if (tint == null) {
                tint = new AmbianceFilter();
            }
            tint.setAmbiance(value10);
            Texture tempTexture = glContext.obtain(width, height);
            glContext.bindTarget(tempTexture);
            tint.render(texture2.getId());
            glContext.unbind();
            texture2.release();
            texture2 = tempTexture;
        }

        // Grain
        float value11 = getParam(90, 0.f);
        if (value11 != 0.f) {
            if (fade == null) {
                fade = new GrainFilter();
            }
            fade.setGrain(value11);
            Texture tempTexture = glContext.obtain(width, height);
            glContext.bindTarget(tempTexture);
            fade.render(texture2.getId());
            glContext.unbind();
            texture2.release();
            texture2 = tempTexture;
        }

        // Dehaze
        float value12 = getParam(84, 0.f);
        if (value12 != 0.f) {
            if (dehaze == null) {
                dehaze = new SharpenFilter();
            }
            // Maps the stored value v to v/2 + 0.5. For example, 0.4 gives 0.7, -1 gives 0 and 1
            // gives 1.
            dehaze.setSharpness(value12 / 2f + 0.5f);
            dehaze.setImageSize(width, height);
            Texture tempTexture = glContext.obtain(width, height);
            glContext.bindTarget(tempTexture);
            dehaze.render(texture2.getId());
            glContext.unbind();
            texture2.release();
            texture2 = tempTexture;
        }

        // grain
        float grainValue = getParam(94, 0.5f);
        if (grainValue != 0.5f) {
            if (grain == null) {
                grain = new GrainFilter2();
            }
            // Key 94 drives setVignetteAmount on a GrainFilter2, even though the stage is labeled
            // grain.
            grain.setVignetteAmount(grainValue);
            Texture tmpTex = glContext.obtain(texture2.getWidth(), texture2.getHeight());
            glContext.bindTarget(tmpTex);
            grain.render(texture2.getId());
            glContext.unbind();
            texture2.release();
            texture2 = tmpTex;
        }

        if (hsl.hasValues()) {
            if (colorLut == null) {
                colorLut = new HslFilter();
            }
            Texture tmpTex = glContext.obtain(texture2.getWidth(), texture2.getHeight());
            glContext.bindTarget(tmpTex);
            // Passes the three HSL value arrays together with the source texture id; the output
            // goes to the bound target.
            colorLut.applyParams(texture2.getId(), hsl.valuesA, hsl.valuesB, hsl.valuesC);
            glContext.unbind();
            texture2.release();
            texture2 = tmpTex;
        }

        if (!curveParams.isIdentity()) {
            if (curveFilter == null) {
                curveFilter = new CurveFilter();
            }
            curveFilter.setCurveSource(curveParams);
            Texture tempTex = curveFilter.applyCurve(texture2, glContext, width, height);
            texture2.release();
            texture2 = tempTex;
        }

        // Sub-parameter groups are looked up by name. A group that is absent or all zero skips the
        // pass.
        ToneSubParams params = subParams.getCurve("dispersion");
        if (params != null && params.hasNonZero()) {
            if (dispersion == null) {
                dispersion = new TwoPassFilter();
            }
            // Radius and strength come from named entries of the same group.
            Texture tmp = dispersion.applyTwoPass(texture2, params.getValue("dispersion_radius"), params.getValue("dispersion_strength"), width, height, glContext);
            texture2.release();
            texture2 = tmp;
        }
        float glitchValue = getParam(99, 0f);
        if (glitchValue != 0f) {
            if (glitch == null) {
                glitch = new GaussianBlurFilter();
                glitch.ensureInitialized();
            }
            // Scales the value into a blur sigma: 0.4 gives 3.0 and 1.0 gives 7.5.
            // ensureInitialized is called only once, on creation.
            glitch.setSigma(glitchValue * 7.5f);
            Texture tmp = glitch.blur(texture2.getId(), width, height, glContext);
            texture2.release();
            texture2 = tmp;
        }
        params = subParams.getCurve("motion");
        if (params != null && params.hasNonZero()) {
            if (motionBlur == null) {
                motionBlur = new MotionBlurFilter();
            }
            motionBlur.setAngle(params.getValue("motion_angle"));
            motionBlur.setDistance(params.getValue("motion_distance"));
            motionBlur.setStrength(params.getValue("motion_enhance"));
            // This target and those of the next two stages are sized from the input texture passed
            // to applyEffects, not from texture2.
            Texture dst = glContext.obtain(texture.getWidth(), texture.getHeight());
            glContext.bindTarget(dst);
            motionBlur.applyTo(texture2);
            glContext.unbind();
            texture2.release();
            texture2 = dst;
        }
        float halationValue = getParam(100101, 0.5f);
        if (halationValue != 0.5f) {
            if (halation == null) {
                halation = new HalationFilter();
            }
            // Maps 0..1 onto -1..1: 0.25 gives -0.5 and the neutral 0.5 gives 0.
            float f = halationValue * 2f - 1f;
            Texture dst = glContext.obtain(texture.getWidth(), texture.getHeight());
            glContext.bindTarget(dst);
            halation.apply(texture2, f);
            glContext.unbind();
            texture2.release();
            texture2 = dst;
        }
        float lightLeakValue = getParam(100102, 0.5f);
        if (lightLeakValue != 0.5f) {
            if (lightLeak == null) {
                lightLeak = new BlacksFilter();
            }
            float f = lightLeakValue * 2f - 1f;
            Texture dst = glContext.obtain(texture.getWidth(), texture.getHeight());
            glContext.bindTarget(dst);
            lightLeak.draw(texture2, f);
            glContext.unbind();
            texture2.release();
            texture2 = dst;
        }
        // Runs last and returns its result directly instead of reassigning texture2. The FrameRect
        // uses the view size captured when the filter is first created.
        float value6 = getParam(92, 0.5f);
        if (value6 != 0.5f) {
            if (this.whitening == null) {
                this.whitening = new SkinMeltaRa(new FrameRect(viewWidth, viewHeight));
                this.whitening.setMode(SkinMeltaRa.Mode.MODE_WHITEN);
            }
            this.whitening.setStrength(value6);
            this.whitening.setRenderer(glContext);
            Texture tempTexture = this.whitening.process(texture2, width, height);
            texture2.release();
            return tempTexture;
        }
        return texture2;
    }

    /**
     * Returns def when the key is absent. For example, getParam(83, 0.5f) on an empty map gives
     * 0.5, so the noise stage is skipped.
     */
    private float getParam(int key, float def) {
        Float value = (Float) this.toneValues.get(key);
        if (value == null) {
            return def;
        }
        return value;
    }

    /**
     * One-sided tones map progress 0..100 through progress/100, so 30 gives 0.3. Two-sided tones
     * map -100..100 through (progress+100)/200, so -40 gives 0.3 and 0 gives the neutral 0.5.
     */
    private float toneToValue(int progress, int tone) {
        return ((RedactTuningPlate.isUnipolarTone(tone))
                ? progress * 1.0f / 100f
                : (progress + 100) * 1.0f / 200f);
    }

    /**
     * Stores progress as given, with no toneToValue conversion. The write is posted to the GL
     * thread, so the map changes there instead of on the caller's thread.
     */
    public void setToneValue(int tone, float progress) {
        renderHost.runOnGlThread(() -> this.toneValues.put(tone, progress));
    }

    /**
     * Copies the set and assigns it immediately on the calling thread; setCurveParamAsync posts
     * the assignment instead.
     */
    public void setCurveParam(CurveSet curveParams) {
        this.curveParams = new CurveSet(curveParams);
    }

    /**
     * Copies into the existing hsl instance right away, without posting to the GL thread.
     */
    public void setHslParam(CurveValues hsl) {
        this.hsl.copyFrom(hsl);
    }

    public void setSubParams(CurveMap subParams) {
        this.subParams.copyFrom(subParams);
    }

    /**
     * Clears and refills the map in a single posted task, so the whole set is replaced at once.
     * Any tone missing from arrayMap falls back to its default and its stage is skipped.
     */
    public void setToneValues(ArrayMap arrayMap) {
        renderHost.runOnGlThread(() -> {
            this.toneValues.clear();
            this.toneValues.putAll(arrayMap);
        });
    }

    /**
     * Posted to the GL thread; while set, applyEffect returns the input untouched.
     */
    public void setBypass(boolean bypass) {
        renderHost.runOnGlThread(() -> this.bypass = bypass);
    }

    /**
     * The copy takes effect immediately; the posted task has an empty body.
     */
    public void setHslParamRefresh(CurveValues hsl) {
        this.hsl.copyFrom(hsl);
        renderHost.runOnGlThread(() -> {
        });
    }

    /**
     * Resizes only the filters that already exist and keep a size. Filters created later receive
     * their size when they are first used.
     */
    @Override
    public void onSizeChanged(int width, int height, int viewWidth, int viewHeight) {
        super.onSizeChanged(width, height, viewWidth, viewHeight);
        if (this.blurKernel != null) {
            this.blurKernel.setSize(width, height);
        }
        if (dehaze != null) {
            dehaze.setImageSize(width, height);
        }
    }

    @Override
    public void release() {
        super.release();
        // Releases every filter through releaseResources. After that, every released field
        // is null, so the next frame creates a new instance on demand.
        releaseResources();
    }

    /**
     * Restores saved settings after the base attach has run.
     */
    @Override
    public void onAttach() {
        super.onAttach();
        restoreFromPool();
    }

    /**
     * Retains the input, lets applyEffects work on that reference, then releases it. Either way
     * the caller receives a texture it must release itself.
     */
    @Override
    public Texture applyEffect(Texture texture, int width, int height) {
        Texture texture2 = texture.retain();
        if (!this.bypass) {
            Texture res = applyEffects(texture2, width, height);
            texture2.release();
            return res;
        }
        return texture2;
    }

    public void setCurveParamAsync(CurveSet curveParams) {
        // Makes the copy on the calling thread before posting, so later changes the caller makes
        // to curveParams do not reach the renderer.
        final CurveSet curveParamsCopy = new CurveSet(curveParams);
        renderHost.runOnGlThread(() -> this.curveParams = curveParamsCopy);
    }

    public void setParamAsync(String paramName, ToneSubParams params) {
        // Copies before posting so that only the GL thread writes the named group into subParams;
        // a null params fails here, on the caller's thread.
        ToneSubParams copy = params.copy();
        renderHost.runOnGlThread(() -> this.subParams.putCurve(paramName, copy));
    }

    /**
     * Copies into subParams immediately, unlike setParamAsync, which posts its write.
     */
    public void setSubParamsDirect(CurveMap sub) {
        subParams.copyFrom(sub);
    }

}
