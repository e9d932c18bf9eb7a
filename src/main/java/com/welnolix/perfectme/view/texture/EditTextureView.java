/*
 * Renders the photo editor's preview and its final result on the GPU by passing the current
 * EditHistory bitmap through a chain of adjustment filters, with the amounts read from a
 * ToneParams map. onInitFilters builds the source texture and creates the filters lazily.
 * onFrameUpdate runs the chain and shows either the processed frame or the untouched one.
 * renderWithCallback runs the same chain at full bitmap size, writes the result back into
 * EditHistory and tears the filters down. Textures are reference-counted: each stage consumes the
 * previous stage's reference and hands exactly one onward, and a stateFlags bitmask changed
 * through setState and clearState switches parts of the chain off.
 */
package com.welnolix.perfectme.view.texture;

import imagefilter.AmbianceFilter;
import imagefilter.BloomFilter;
import imagefilter.ContrastFilter;
import imagefilter.ExposureFilter;
import imagefilter.GrainFilter;
import imagefilter.SaturationFilter;
import imagefilter.SharpenFilter;
import imagefilter.TemperatureFilter;
import imagefilter.ToneCurveFilter;

import app.mask.BaseShaderFilter;

import com.welnolix.perfectme.data.EditHistory;

import adjust.ClarityFilter;
import effects.MotionBlurFilter;

import filter2.GaussianBlurFilter;

import app.gl9.FrameRect;

import app.gl4.Texture;

import app.gl6.GlUtil;

import app.beauty4.HslFilter;

import app.kernel.BlurKernel;

import app.tone.ShadowHighlightFilter;
import app.tone.GrainFilter2;

import app.curve3.ToneParams;
import com.welnolix.perfectme.edit.AdjustType;
import app.curve3.ToneSubParams;

import app.gl6.GlRenderer;

import meltara.SelectiveMeltaRa;

import app.teldetec.SkinMeltaRa;

import app.curve.BlacksFilter;
import app.curve.CurveFilter;
import app.curve.GlowFilter;
import app.curve.HalationFilter;
import app.curve.HueFilter;
import app.curve.ToneCurveEffect;
import app.curve.TwoPassFilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Texture view that renders the editor preview with the tone adjustments
 * from {@link ToneParams} applied.
 */
public class EditTextureView extends BaseTextureView {

    /**
     * Bitmask of state bits set by setState and cleared by clearState. Bit 1 is tested by
     * isRenderingEnabled, 4 by isLutEnabled and 8 by isMaskEnabled, while 16 and 32 gate the
     * dispersion and motion steps through isEffectEnabled.
     */
    private int stateFlags;
    private GlRenderer glRenderer;
    /**
     * The nine filters assembled in onInitFilters; they are sized and released as a group, and the
     * list is emptied after a release or a successful final render.
     */
    private List<BaseShaderFilter> filterList = new ArrayList<>();
    /**
     * Set by initFilters and cleared on release or after a successful final render; while false,
     * onFrameUpdate skips getTexture and shows the unprocessed frame.
     */
    private boolean initialized;
    private SkinMeltaRa skinFilter;
    private ClarityFilter clarityFilter;

    private BloomFilter structureFilter;
    private imagefilter.HueFilter brightnessFilter;
    private AmbianceFilter ambianceFilter;
    private ExposureFilter exposureFilter;
    private ToneCurveFilter vibranceFilter;
    private SaturationFilter saturationFilter;

    private BlurKernel localContrastFilter;

    private CurveFilter curveFilter;
    private ToneParams toneParams;

    /**
     * Holds one retained reference to the last selective-tone result from applyLutAndCache; it is
     * replaced through setCacheTexture and released in onReleaseResources.
     */
    private Texture cachedTexture;
    /**
     * Size of the downscaled copy used by the selective step, fitted so the longer side is 700;
     * written by updateScaledTexture and passed to lutFilter as its target size.
     */
    private int cacheWidth;
    private int cacheHeight;
    private SelectiveMeltaRa lutFilter;
    /**
     * Downscaled copy of the frame that lutFilter receives as its mask texture; it is kept between
     * calls and rebuilt only when its size no longer matches cacheWidth by cacheHeight.
     */
    private Texture scaledTexture;

    private HueFilter hueFilter;

    private TwoPassFilter dispersionFilter;
    private MotionBlurFilter motionBlurFilter;
    private GaussianBlurFilter blurFilter;
    private HalationFilter whitesFilter;
    private BlacksFilter blacksFilter;

    public EditTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True when bit 1 is clear, or when not every bit of effectFlag is set, so only setting bit 1
     * together with the effect's bit skips that effect. For flag 16, stateFlags 17 gives false,
     * while stateFlags 16 gives true because bit 1 is clear.
     */
    private boolean isEffectEnabled(int effectFlag) {
        return !isRenderingEnabled() || (stateFlags & effectFlag) != effectFlag;
    }

    @Override
    public void onInitFilters() {
        // Clearing primaryFrame first makes ensureTexture rebuild it from the current EditHistory
        // bitmap instead of keeping an older frame.
        primaryFrame = null;
        ensureTexture();
        // Runs before the filters exist; if initialized is still false after a release, this shows
        // the raw frame.
        onFrameUpdate();

        initFilters();

        // The sharpen and structure filters get the source frame's id as their blur texture, or -1
        // when no frame could be built.
        sharpenFilter.setBlurTexture(primaryFrame == null ? -1 : primaryFrame.getId());
        structureFilter.setBlurTexture(primaryFrame == null ? -1 : primaryFrame.getId());

        // Only these nine go into filterList; brightnessFilter, highlightShadowFilter, hueFilter
        // and skinFilter live only in their own fields.
        filterList = new ArrayList<>(Arrays.asList(sharpenFilter, tempFilter,
                contrastFilter, grainFilter, saturationFilter,
                vibranceFilter, structureFilter, ambianceFilter, exposureFilter
        ));

        // The filters start at the preview size from initSizes; renderWithCallback later switches
        // them to the full bitmap size.
        for (BaseShaderFilter filter : filterList) {
            filter.inputWidth = imageWidth;
            filter.inputHeight = imageHeight;
        }

        // This second update runs with initialized true, so the processed chain is shown.
        onFrameUpdate();
    }

    /**
     * Each filter is created only when its field is null, so repeated calls keep existing
     * instances; skinFilter is rebuilt on every call, using the view's current width and height.
     */
    private void initFilters() {
        if (glRenderer == null) {
            glRenderer = new GlRenderer();
        }
        if (sharpenFilter == null) {
            sharpenFilter = new SharpenFilter();
        }

        if (tempFilter == null) {
            tempFilter = new TemperatureFilter();
        }

        if (contrastFilter == null) {
            contrastFilter = new ContrastFilter();
        }

        if (brightnessFilter == null) {
            brightnessFilter = new imagefilter.HueFilter();
        }

        if (grainFilter == null) {
            grainFilter = new GrainFilter();
        }

        if (saturationFilter == null) {
            saturationFilter = new SaturationFilter();
        }

        if (vibranceFilter == null) {
            vibranceFilter = new ToneCurveFilter();
        }

        if (highlightShadowFilter == null) {
            highlightShadowFilter = new ShadowHighlightFilter();
        }

        if (structureFilter == null) {
            structureFilter = new BloomFilter();
        }

        if (ambianceFilter == null) {
            ambianceFilter = new AmbianceFilter();
        }

        if (exposureFilter == null) {
            exposureFilter = new ExposureFilter();
        }

        if (hueFilter == null) {
            hueFilter = new HueFilter();
        }

        skinFilter = new SkinMeltaRa(new FrameRect(getWidth(), getHeight()));
        skinFilter.setMode(SkinMeltaRa.Mode.MODE_WHITEN);

        initialized = true;
    }

    @Override
    public void initSizes() {
        super.initSizes();
        // The preview works at 80% of the current bitmap, e.g. 2000 by 1500 becomes 1600 by 1200.
        // If that width falls below outputWidth, the output size is used for both dimensions
        // instead.
        imageWidth = (int) (EditHistory.getInstance().getCurrentBitmap().getWidth() * 0.8f);
        imageHeight = (int) (EditHistory.getInstance().getCurrentBitmap().getHeight() * 0.8f);
        // Only the width is compared, but the height is replaced with it so both dimensions come
        // from the same source.
        if (imageWidth < outputWidth) {
            imageWidth = outputWidth;
            imageHeight = outputHeight;
        }
    }

    @Override
    public void processWithCallback(final OnFinishListener callback) {
        renderWithCallback(callback);
    }

    @Override
    public void onReleaseResources() {
        // Each resource is released and its field nulled so a later onInitFilters recreates it. If
        // any release throws, the block ends early and the remaining steps, including resetting
        // initialized, are not done.
        try {
            if (skinFilter != null) {
                skinFilter.release();
                skinFilter = null;
            }

            if (glRenderer != null) {
                glRenderer.release();
                glRenderer = null;
            }


            if (highlightShadowFilter != null) {
                highlightShadowFilter.release();
                highlightShadowFilter = null;
            }
            if (brightnessFilter != null) {
                brightnessFilter.release();
                brightnessFilter = null;
            }

            if (cachedTexture != null) {
                cachedTexture.release();
                cachedTexture = null;
            }
            // filterList holds the same instances as the individual fields, so the filters are
            // released once through the list and only then are the fields nulled.
            for (BaseShaderFilter filter : filterList) {
                if (filter == null) {
                    continue;
                }
                filter.release();
            }
            filterList.clear();
            clearFilterFields();

            initialized = false;
        } catch (Exception ignored) {
        }
    }

    /**
     * Nulls only the fields whose filters live in filterList, so callers release those filters
     * through the list first.
     */
    private void clearFilterFields() {
        sharpenFilter = null;
        tempFilter = null;
        contrastFilter = null;
        grainFilter = null;
        saturationFilter = null;
        vibranceFilter = null;
        structureFilter = null;
        ambianceFilter = null;
        exposureFilter = null;
    }

    /**
     * Produces the final full-size result: the frame is rebuilt from the current bitmap, and the
     * filters get its full dimensions before the chain runs.
     */
    private void renderWithCallback(final OnFinishListener callback) {
        if (primaryFrame != null) {
            primaryFrame.release();
        }
        primaryFrame = new Texture(EditHistory.getInstance().getCurrentBitmap());
        for (BaseShaderFilter filter : filterList) {
            filter.inputWidth = EditHistory.getInstance().getCurrentBitmap().getWidth();
            filter.inputHeight = EditHistory.getInstance().getCurrentBitmap().getHeight();
        }
        // Runs the whole adjustment chain; the returned texture carries one reference that this
        // method must release.
        Texture processedTexture = getTexture();
        // The output target is imageWidth by imageHeight, the preview size from initSizes, and the
        // processed texture is drawn into it.
        Texture finalTexture = frameRenderer.obtain(imageWidth, imageHeight);
        frameRenderer.bindTarget(finalTexture);
        glRenderer.drawTexture(null, null, processedTexture.getId());
        // getResult is called while finalTexture is still the bound target, before unbind.
        Bitmap bitmap = getResult();
        if (bitmap != null) {
            // After the bitmap is stored, callback runs, the filters are released and initialized
            // is cleared, so onFrameUpdate shows the raw frame until onInitFilters runs again.
            // When getResult gives null, the filters stay in place.
            EditHistory.getInstance().updateBitmap(bitmap, true);
            callback.onFinish();
            for (BaseShaderFilter filter : filterList) {
                if (filter == null) {
                    continue;
                }
                filter.release();
            }
            filterList.clear();
            clearFilterFields();
            initialized = false;
        }
        frameRenderer.unbind();
        // Both textures are released whether or not a bitmap was produced.
        processedTexture.release();
        finalTexture.release();
    }

    /**
     * Replaces the whole parameter set; getTexture reads it on the next frame.
     */
    public void setToneParam(ToneParams toneParams) {
        this.toneParams = toneParams;
        postFaceUpdate();
    }

    /**
     * The adjust screen's slider: its AdjustType already holds the new value, so every adjust
     * value is copied into the tone parameters under the same names, and the frame is redrawn.
     */
    public void setStrength(float strength) {
        // Creates an empty parameter set on first use so the copy below has a map to write into.
        if (toneParams == null) {
            toneParams = new ToneParams();
        }
        for (AdjustType type : AdjustType.values()) {
            toneParams.getValues().put(type.getName(), type.getValue());
        }
        postFaceUpdate();
    }

    /**
     * Adds bits without touching the others, e.g. setState(16) on stateFlags 1 gives 17.
     */
    public void setState(int state) {
        stateFlags |= state;
        postFaceUpdate();
    }

    /**
     * Removes only the given bits, e.g. clearState(1) on 17 leaves 16.
     */
    public void clearState(int state) {
        stateFlags &= ~state;
        postFaceUpdate();
    }

    @Override
    public void onFrameUpdate() {
        // Nothing is drawn until both the preview surface and the source frame exist.
        if (previewSurface == null || primaryFrame == null) {
            return;
        }

        ensureTexture();
        clearScreen();
        Texture processedTexture = null;
        if (initialized) {
            processedTexture = getTexture();
        }
        // The processed texture is shown only when inputEnabled is true; otherwise primaryFrame is
        // shown even though the chain ran.
        setFrame(inputEnabled && processedTexture != null ? processedTexture : primaryFrame);
        // The view keeps no reference of its own to the processed texture, so it is released right
        // after setFrame.
        if (processedTexture != null) {
            processedTexture.release();
        }
    }

    /**
     * hslFilter and vignetteFilter are created lazily on first use in applyLens and getTexture.
     */
    private HslFilter hslFilter;
    private TemperatureFilter tempFilter;
    private ContrastFilter contrastFilter;
    private GrainFilter grainFilter;
    private ShadowHighlightFilter highlightShadowFilter;
    private SharpenFilter sharpenFilter;
    private GrainFilter2 vignetteFilter;

    /**
     * Returns a texture whose reference belongs to the caller. When bits 1 and 4 are both set, the
     * input is retained and returned unchanged; otherwise a new width by height target holds the
     * HSL result.
     */
    public Texture applyLens(Texture inputTexture, int width, int height) {
        if (isRenderingEnabled() && isLutEnabled()) {
            return inputTexture.retain();
        }

        if (hslFilter == null) {
            hslFilter = new HslFilter();
        }
        Texture resultTexture = frameRenderer.obtain(width, height);
        frameRenderer.bindTarget(resultTexture);
        // The three value arrays of the HSL settings are passed as they are, with the input
        // texture's id.
        hslFilter.applyParams(inputTexture.getId(),
                toneParams.getHsl().valuesA,
                toneParams.getHsl().valuesB,
                toneParams.getHsl().valuesC
        );
        frameRenderer.unbind();
        return resultTexture;
    }

    /**
     * Starts from a retained reference to primaryFrame. For each step with a non-zero value it
     * renders a new texture, releases the old one and continues with the new, so exactly one
     * reference is held at a time and the caller must release the result. With toneParams null, or
     * stateFlags exactly 1, the retained source comes back unchanged.
     */
    public Texture getTexture() {
        Texture currentTexture = primaryFrame.retain();
        // isToneEnabled holds only when stateFlags is exactly 1; every other combination,
        // including 0, runs the chain.
        if (toneParams != null && !isToneEnabled()) {
            float vibrance = toneParams.getValue("vibrance");
            if (vibrance != 0) {
                // Most amounts go through normalizeAmount, e.g. vibrance -0.4 becomes 0.3;
                // brightness, fade, glow, clarity, hue, grain, sharpen, whites and blacks are
                // passed raw.
                float strength = normalizeAmount(vibrance);
                Texture nextTexture = vibranceFilter.processFrame(currentTexture, strength, frameRenderer);
                currentTexture.release();
                currentTexture = nextTexture;
            }
            float brightness = toneParams.getValue("brightness");
            if (brightness != 0) {
                // brightnessFilter keeps its strength as state, so setStrength must come before
                // processFrame.
                brightnessFilter.setStrength(brightness);
                Texture nextTexture = brightnessFilter.processFrame(currentTexture, frameRenderer);
                currentTexture.release();
                currentTexture = nextTexture;
            }
            float structure = toneParams.getValue("structure");
            if (structure != 0) {
                float strength = normalizeAmount(structure);
                Texture nextTexture = structureFilter.processFrame(currentTexture, strength, frameRenderer);
                currentTexture.release();
                currentTexture = nextTexture;
            }

            float fade = toneParams.getValue("fade");
            if (fade != 0) {
                if (fadeFilter == null) {
                    fadeFilter = new ToneCurveEffect();
                }
                // fadeFilter gets the shared renderer before every use, since it is not passed to
                // apply.
                fadeFilter.frameBuffer = frameRenderer;
                fadeFilter.setAmount(fade);
                Texture nextTexture = fadeFilter.apply(currentTexture);
                currentTexture.release();
                currentTexture = nextTexture;
            }

            float glow = toneParams.getValue("glow");
            if (glow != 0) {
                if (glowFilter == null) {
                    glowFilter = new GlowFilter();
                }
                Texture nextTexture = glowFilter.apply(currentTexture, frameRenderer, currentTexture.getWidth(), currentTexture.getHeight(), glow);
                currentTexture.release();
                currentTexture = nextTexture;
            }

            float clarity = toneParams.getValue("clarity");
            if (clarity != 0) {
                if (clarityFilter == null) {
                    clarityFilter = new ClarityFilter();
                }
                if (localContrastFilter == null) {
                    localContrastFilter = new BlurKernel();
                    localContrastFilter.init();
                }
                localContrastFilter.setScale(1f);
                localContrastFilter.setSize(currentTexture.getWidth(), currentTexture.getHeight());
                // The blur pass runs before nextTexture is bound; the texture id it returns
                // becomes the second input to clarityFilter.process.
                int blurredLuminance = localContrastFilter.onDraw(
                        currentTexture.getId(),
                        GlUtil.quadVertexBuffer,
                        GlUtil.quadTextureBuffer
                );

                Texture nextTexture = frameRenderer.obtain(currentTexture.getWidth(), currentTexture.getHeight());
                frameRenderer.bindTarget(nextTexture);
                clarityFilter.setStrength(clarity);
                clarityFilter.process(currentTexture.getId(), blurredLuminance);
                frameRenderer.unbind();
                currentTexture.release();
                currentTexture = nextTexture;
            }

            float exposure = toneParams.getValue("exposure");
            if (exposure != 0) {
                float strength = normalizeAmount(exposure);
                Texture nextTexture = exposureFilter.processFrame(currentTexture, strength, frameRenderer);
                currentTexture.release();
                currentTexture = nextTexture;
            }
            float contrast = toneParams.getValue("contrast");
            if (contrast != 0) {
                float strength = normalizeAmount(contrast);
                Texture nextTexture = contrastFilter.processFrame(currentTexture, strength, frameRenderer);
                currentTexture.release();
                currentTexture = nextTexture;
            }
            float saturation = toneParams.getValue("saturation");
            if (saturation != 0) {
                float strength = normalizeAmount(saturation);
                Texture nextTexture = saturationFilter.processFrame(currentTexture, strength, frameRenderer);
                currentTexture.release();
                currentTexture = nextTexture;
            }
            float temp = toneParams.getValue("temp");
            if (temp != 0) {
                float strength = normalizeAmount(temp);
                Texture nextTexture = tempFilter.processFrame(currentTexture, strength, frameRenderer);
                currentTexture.release();
                currentTexture = nextTexture;
            }

            float hue = toneParams.getValue("hue");
            if (hue != 0) {
                hueFilter.setHue(hue);
                // Unlike most steps, the output here is sized imageWidth by imageHeight rather
                // than the current texture's size.
                Texture nextTexture = hueFilter.applyHue(currentTexture, frameRenderer, imageWidth, imageHeight);
                currentTexture.release();
                currentTexture = nextTexture;
            }

            float highlights = toneParams.getValue("highlights");
            if (highlights != 0) {
                float strength = normalizeAmount(highlights);
                // Highlights and shadows share one filter with two mode slots. 0.5 is what
                // normalizeAmount gives for 0, so each pass sets one slot from its amount and
                // holds the other at 0.5; highlights 0.6 sets slot 0 to 0.8 and slot 1 to 0.5.
                // When both are non-zero, the filter renders twice.
                highlightShadowFilter.setMode(0, strength);
                highlightShadowFilter.setMode(1, 0.5f);
                Texture nextTexture = frameRenderer.obtain(imageWidth, imageHeight);
                frameRenderer.bindTarget(nextTexture);
                highlightShadowFilter.render(currentTexture.getId());
                frameRenderer.unbind();
                currentTexture.release();
                currentTexture = nextTexture;
            }

            float shadows = toneParams.getValue("shadows");
            if (shadows != 0) {
                float strength = normalizeAmount(shadows);
                highlightShadowFilter.setMode(0, 0.5f);
                highlightShadowFilter.setMode(1, strength);
                Texture nextTexture = frameRenderer.obtain(imageWidth, imageHeight);
                frameRenderer.bindTarget(nextTexture);
                highlightShadowFilter.render(currentTexture.getId());
                frameRenderer.unbind();
                currentTexture.release();
                currentTexture = nextTexture;
            }

            float ambiance = toneParams.getValue("ambiance");
            if (ambiance != 0) {
                float strength = normalizeAmount(ambiance);
                Texture nextTexture = ambianceFilter.processFrame(currentTexture, strength, frameRenderer);
                currentTexture.release();
                currentTexture = nextTexture;
            }
            float grain = toneParams.getValue("grain");
            if (grain != 0) {
                // Grain and sharpen take the raw amount rather than a normalized one.
                Texture nextTexture = grainFilter.processFrame(currentTexture, grain, frameRenderer);
                currentTexture.release();
                currentTexture = nextTexture;
            }
            float sharpen = toneParams.getValue("sharpen");
            if (sharpen != 0) {
                Texture nextTexture = sharpenFilter.processFrame(currentTexture, sharpen, frameRenderer);
                currentTexture.release();
                currentTexture = nextTexture;
            }
            float vignette = toneParams.getValue("vignette");
            if (vignette != 0) {
                if (vignetteFilter == null) {
                    vignetteFilter = new GrainFilter2();
                }
                float strength = normalizeAmount(vignette);
                Texture nextTexture = frameRenderer.obtain(currentTexture.getWidth(), currentTexture.getHeight());
                frameRenderer.bindTarget(nextTexture);
                vignetteFilter.setVignetteAmount(strength);
                vignetteFilter.render(currentTexture.getId());
                frameRenderer.unbind();
                currentTexture.release();
                currentTexture = nextTexture;
            }

            // HSL goes through applyLens, which itself passes the input through when bits 1 and 4
            // are set.
            if (toneParams.getHsl().hasValues()) {
                Texture nextTexture = applyLens(currentTexture, currentTexture.getWidth(), currentTexture.getHeight());
                currentTexture.release();
                currentTexture = nextTexture;
            }

            // The curve is skipped when it is the identity, or when bits 1 and 8 are both set.
            if (!toneParams.getCurve().isIdentity() && (!isRenderingEnabled() || !isMaskEnabled())) {
                if (curveFilter == null) {
                    curveFilter = new CurveFilter();
                }
                curveFilter.setCurveSource(toneParams.getCurve());
                Texture nextTexture = curveFilter.applyCurve(currentTexture, frameRenderer, currentTexture.getWidth(), currentTexture.getHeight());
                currentTexture.release();
                currentTexture = nextTexture;
            }

            // Dispersion settings are a sub-parameter group cast to ToneSubParams. The step needs
            // the group present, at least one non-zero value, and isEffectEnabled(16).
            ToneSubParams chromaticParams = (ToneSubParams) toneParams.getSubParams().get("dispersion");
            if (chromaticParams != null && chromaticParams.hasNonZero() && isEffectEnabled(16)) {
                if (dispersionFilter == null) {
                    dispersionFilter = new TwoPassFilter();
                }
                float radius = chromaticParams.getValue("dispersion_radius");
                float strength = chromaticParams.getValue("dispersion_strength");
                Texture nextTexture = dispersionFilter.applyTwoPass(currentTexture, radius, strength, currentTexture.getWidth(), currentTexture.getHeight(), frameRenderer);
                currentTexture.release();
                currentTexture = nextTexture;
            }

            float blurAmount = toneParams.getValue("blur");
            if (blurAmount != 0) {
                if (blurFilter == null) {
                    blurFilter = new GaussianBlurFilter();
                    blurFilter.initialize();
                }
                // Sigma scales the blur amount by 7.5, so 0.4 gives 3.0 and 1 gives 7.5.
                float sigma = blurAmount * 7.5f;
                blurFilter.setSigma(sigma);
                Texture nextTexture = blurFilter.blur(currentTexture.getId(), currentTexture.getWidth(), currentTexture.getHeight(), frameRenderer);
                currentTexture.release();
                currentTexture = nextTexture;
            }

            // Motion blur follows the same rule as dispersion but is gated by bit 32; the angle,
            // distance and enhance values come from its group.
            ToneSubParams motionParams = (ToneSubParams) toneParams.getSubParams().get("motion");
            if (motionParams != null && motionParams.hasNonZero() && isEffectEnabled(32)) {
                if (motionBlurFilter == null) {
                    motionBlurFilter = new MotionBlurFilter();
                }
                motionBlurFilter.setAngle(motionParams.getValue("motion_angle"));
                motionBlurFilter.setDistance(motionParams.getValue("motion_distance"));
                motionBlurFilter.setStrength(motionParams.getValue("motion_enhance"));
                Texture nextTexture = frameRenderer.obtain(currentTexture.getWidth(), currentTexture.getHeight());
                frameRenderer.bindTarget(nextTexture);
                // The filter draws into nextTexture while it is bound, so binding must come first.
                motionBlurFilter.applyTo(currentTexture);
                frameRenderer.unbind();
                currentTexture.release();
                currentTexture = nextTexture;
            }

            float whitesValue = toneParams.getValue("whites");
            if (whitesValue != 0) {
                if (whitesFilter == null) {
                    whitesFilter = new HalationFilter();
                }
                Texture nextTexture = frameRenderer.obtain(currentTexture.getWidth(), currentTexture.getHeight());
                frameRenderer.bindTarget(nextTexture);
                // Whites and blacks also render into a bound target of the current size and take
                // their raw value.
                whitesFilter.apply(currentTexture, whitesValue);
                frameRenderer.unbind();
                currentTexture.release();
                currentTexture = nextTexture;
            }

            float blacksValue = toneParams.getValue("blacks");
            if (blacksValue != 0) {
                if (blacksFilter == null) {
                    blacksFilter = new BlacksFilter();
                }
                Texture nextTexture = frameRenderer.obtain(currentTexture.getWidth(), currentTexture.getHeight());
                frameRenderer.bindTarget(nextTexture);
                blacksFilter.draw(currentTexture, blacksValue);
                frameRenderer.unbind();
                currentTexture.release();
                currentTexture = nextTexture;
            }

            // The selective step runs unconditionally. applyLutAndCache returns either a retained
            // input or a new texture, so releasing currentTexture afterwards is balanced in both
            // cases.
            Texture lutTexture = applyLutAndCache(currentTexture, imageWidth, imageHeight);
            currentTexture.release();
            currentTexture = lutTexture;

            // Skin runs last, after the selective step, and relies on the skinFilter built in
            // initFilters.
            float skinStrength = toneParams.getValue("skin");
            if (skinStrength != 0) {
                float strength = normalizeAmount(skinStrength);
                skinFilter.setStrength(strength);
                skinFilter.setRenderer(frameRenderer);
                Texture nextTexture = skinFilter.process(currentTexture, imageWidth, imageHeight);
                currentTexture.release();
                currentTexture = nextTexture;
            }
        }


        return currentTexture;
    }

    private ToneCurveEffect fadeFilter;
    private GlowFilter glowFilter;

    /** Maps a value from [-1, 1] to [0, 1]. */
    public float normalizeAmount(float amount) {
        return (amount + 1f) / 2.0f;
    }

    /**
     * Computes a size whose longer side is 700 and that keeps the aspect ratio: 1600 by 1200
     * (ratio 1.33) gives 700 by 525, 900 by 1600 gives 393 by 700, and a square falls into the
     * else branch as 700 by 700.
     */
    private void updateScaledTexture(Texture inputTexture, int width, int height) {
        float ratio = width / (float) height;
        int MAX_SIZE = 700;
        if (ratio > 1) {
            cacheWidth = MAX_SIZE;
            cacheHeight = (int) (MAX_SIZE / ratio);
        } else {
            cacheHeight = MAX_SIZE;
            cacheWidth = (int) (MAX_SIZE * ratio);

        }

        // An existing scaled copy of the wrong size is discarded; one of the right size is reused
        // as is.
        if (scaledTexture != null && (scaledTexture.getWidth() != cacheWidth || scaledTexture.getHeight() != cacheHeight)) {
            scaledTexture.release();
            scaledTexture = null;
        }
        if (scaledTexture == null) {
            // The input is retained for the duration of the draw and released afterwards, leaving
            // the caller's reference untouched.
            inputTexture.retain();
            scaledTexture = frameRenderer.obtain(cacheWidth, cacheHeight);
            frameRenderer.bindTarget(scaledTexture);
            glRenderer.drawTexture(null, null, inputTexture.getId());
            frameRenderer.unbind();
            // copyTexture consumes the drawn target and returns a redrawn copy, which becomes
            // scaledTexture.
            scaledTexture = copyTexture(scaledTexture);
            inputTexture.release();
        }
    }

    /**
     * Takes ownership of baseTexture: draws it with GlUtil.CUBE_MATRIX_A as the transform into a
     * new target of the same size, releases baseTexture's reference and returns the new texture
     * for the caller to release.
     */
    private Texture copyTexture(Texture baseTexture) {
        Texture copiedTexture = frameRenderer.obtain(baseTexture.getWidth(), baseTexture.getHeight());
        frameRenderer.bindTarget(copiedTexture);
        glRenderer.drawTexture(GlUtil.CUBE_MATRIX_A, null, baseTexture.getId());
        frameRenderer.unbind();
        baseTexture.release();
        return copiedTexture;
    }

    private void initLutFilter() {
        if (lutFilter == null) {
            lutFilter = new SelectiveMeltaRa();
        }
    }

    /**
     * Returns one reference owned by the caller. With bit 1 set, or with no selective points, that
     * is the retained input; otherwise it is a new texture from lutFilter, of which cachedTexture
     * also keeps a reference.
     */
    public Texture applyLutAndCache(Texture inputTexture, int width, int height) {
        Texture resultTexture = inputTexture.retain();
        if (isRenderingEnabled()) {
            return resultTexture;
        }

        if (shouldUseCache() && cachedTexture != null) {
            resultTexture.release();
            return cachedTexture.retain();
        }

        // The previous cache is released before recomputing, so at most one cached result is held.
        if (cachedTexture != null) {
            cachedTexture.release();
            cachedTexture = null;
        }

        // Points come from the selective settings; an empty list means there is nothing to adjust,
        // and the retained input is returned.
        List lutDataList = toneParams.getSelective().getPoints();
        if (lutDataList.size() == 0) {
            return resultTexture;
        }

        // updateScaledTexture retains and releases the input itself, so resultTexture's reference
        // is still intact for copyTexture next.
        updateScaledTexture(resultTexture, width, height);
        initLutFilter();
        // copyTexture releases the reference taken at the top on resultTexture, so that variable
        // no longer carries this method's reference until it is reassigned below.
        Texture copiedTexture = copyTexture(resultTexture);
        // lutFilter gets the 700-side mask size as its target and the full width and height as its
        // input.
        lutFilter.setTargetSize(cacheWidth, cacheHeight);
        lutFilter.setInputSize(width, height);
        lutFilter.setMaskTexture(scaledTexture.getId());
        lutFilter.setBufferPool(frameRenderer);
        Texture lutResultTexture = lutFilter.applySelectiveTone(copiedTexture, lutDataList);
        copiedTexture.release();

        // lutResultTexture is consumed by copyTexture; setCacheTexture takes its own reference, so
        // the returned one stays with the caller.
        resultTexture = copyTexture(lutResultTexture);
        setCacheTexture(resultTexture);
        return resultTexture;
    }


    /**
     * Releases any previous cache and retains the new one, or just clears the cache when given
     * null; the caller keeps its own reference.
     */
    public void setCacheTexture(Texture cacheTexture) {
        if (this.cachedTexture != null) {
            this.cachedTexture.release();
            this.cachedTexture = null;
        }
        if (cacheTexture != null) {
            this.cachedTexture = cacheTexture.retain();
        }
    }

    private boolean isMaskEnabled() {
        return (stateFlags & 8) == 8;
    }

    private boolean isLutEnabled() {
        return (stateFlags & 4) == 4;
    }

    private boolean isRenderingEnabled() {
        return (stateFlags & 1) == 1;
    }

    /**
     * Always false, so applyLutAndCache recomputes on every call.
     */
    private boolean shouldUseCache() {
        return false;
    }

    // True only when bit 1 is the sole state flag set.
    private boolean isToneEnabled() {
        return ((stateFlags | 1) == 1) && (stateFlags & 1) == 1;
    }

    /**
     * Builds primaryFrame from the current EditHistory bitmap only when none exists; onInitFilters
     * and renderWithCallback null or replace it first when they need a fresh frame.
     */
    public void ensureTexture() {
        if (primaryFrame == null) {
            primaryFrame = new Texture(EditHistory.getInstance().getCurrentBitmap());
        }
    }

}
