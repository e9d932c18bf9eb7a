/*
 * Runs an image through a chain of GPU passes driven by an 18-entry parameter array: an optional
 * kernel-based noise pass, an optional glow pass, an optional structure pass, then an adjustment
 * pass that always runs. Each optional pass runs only when its parameter is not nearly zero. Each
 * pass renders into a new texture and releases the previous one, so one reference survives and is
 * returned. init must run before process.
 */
package app.filter.adjust;

import app.gl4.RenderContext;
import app.gl4.Texture;

import app.gl6.GlUtil;

import app.tone.NoiseFilter;
import app.tone.StructureFilter;

import app.util6.GeometryUtils;

import imagefilter.HueFilter;

import app.kernel.BlurKernel;
import app.kernel.KernelRenderer;

public class FilterPipeline {
    private HueFilter glowFilter;

    private NoiseFilter denoiseFilter;

    private StructureFilter lutFilter;

    private BlurKernel renderer;

    private AdjustFilter adjustFilter;

    public FilterPipeline() {
        init();
    }

    /**
     * Takes a texture of the given size from the context and binds it as the render target, so the
     * next draw writes into it. Callers unbind the context afterwards.
     */
    private Texture obtainTexture(RenderContext context, int w, int h) {
        Texture texture = context.obtainCompact(w, h);
        context.bindTarget(texture);
        return texture;
    }

    private boolean isChannelActive(int i, float[] params) {
        return !GeometryUtils.nearlyEqual(params[i], 0f);
    }

    /**
     * Each slider value in params is mapped into the range the shader expects before a single
     * render. The AdjustFilter is created on first use and kept for later calls.
     */
    private Texture applyAdjust(Texture input, RenderContext context, int w, int h, float[] params) {
        if (adjustFilter == null) {
            adjustFilter = new AdjustFilter();
        }
        adjustFilter.setExposure(remapBipolar(params[10], -.5f, .5f));
        adjustFilter.setContrast(mapAroundDefault(params[1], .7f, 1.7f, 1f));
        adjustFilter.setSaturation(remapBipolar(params[2], 0f, 2f));
        adjustFilter.setTemperature(mapAroundDefault(params[8], 4000f, 7000f, 5000f));
        adjustFilter.setHighlights(remapBipolar(params[6], -1f, 1f));
        adjustFilter.setShadows(remapBipolar(params[7], -.5f, .5f));
        adjustFilter.setAmbiance(remapBipolar(params[5], -.2f, .2f));
        // Grain uses the raw value as the lerp fraction, unlike the bipolar mappings above.
        adjustFilter.setGrain(lerp(params[9], 0f, 20f));
        adjustFilter.setTint(remapBipolar(params[11], -1f, 1f));
        adjustFilter.setHue(params[12]);
        // Because the default and min are both 0, any negative value gives 0, and only positive
        // values raise sharpness, up to 3.
        adjustFilter.setSharpness(mapAroundDefault(params[4], 0f, 3f, 0f));
        // params[13] = 0 gives 0.75 and ±1 gives 0.25. The start drops the sign; the tone keeps
        // it, so a negative value gives the white vignette and a positive one the black.
        float r = 0.25f + ((1.0f - Math.abs(params[13])) * 0.5f);
        adjustFilter.setVignetteTone(params[13]);
        adjustFilter.setVignetteStart(r);
        Texture newTex = obtainTexture(context, w, h);
        adjustFilter.render(input, w, h);
        context.unbind();
        return newTex;
    }

    /**
     * A piecewise linear map of v in [-1, 1], with -1 at min, 0 at defaultValue and 1 at max. For
     * contrast (.7, 1.7, 1), -0.5 gives 0.3 * 0.5 + 0.7 = 0.85, and 0.5 gives 0.7 * 0.5 + 1 =
     * 1.35.
     */
    private float mapAroundDefault(float v, float min, float max, float defaultValue) {
        if (v < 0) return (defaultValue - min) * (1f + v) + min;
        else return (max - defaultValue) * v + defaultValue;
    }

    private float lerp(float k, float start, float end) {
        return GeometryUtils.lerp(start, end, k);
    }

    public Texture process(Texture input, RenderContext context, int w, int h, float[] params) {
        Texture currentTexture = input;
        // Any other length returns the input with an extra retain. The retain on the next line
        // balances the first release below, so the caller's own reference to the input is kept.
        if (params.length != 18) return currentTexture.retain();
        currentTexture = currentTexture.retain();
        if (isChannelActive(3, params)) {
            renderer.prepare();
            renderer.setOutputSize(w, h);
            KernelRenderer bk = renderer;
            // The kernel pass runs before the output texture is bound. Its result is fed into the
            // noise filter together with the current texture.
            int kernelTexId = bk.renderKernel(currentTexture.getId(), GlUtil.quadVertexBuffer, GlUtil.quadTextureBuffer);
            Texture newTexture = obtainTexture(context, w, h);
            // Maps params[3] from [-1, 1] to [0, 1]; the structure pass does the same with
            // params[17].
            denoiseFilter.setIntensity(params[3] / 2f + 0.5f);
            denoiseFilter.drawWithTextures(currentTexture.getId(), kernelTexId, GlUtil.quadVertexBuffer, GlUtil.quadTextureBuffer);
            context.unbind();
            currentTexture.release();
            currentTexture = newTexture;
        }
        if (isChannelActive(0, params)) { // Glow filter
            glowFilter.setStrength(params[0]);
            Texture newTexture = glowFilter.processFrame(currentTexture, context);
            currentTexture.release();
            currentTexture = newTexture;
        }
        if (isChannelActive(17, params)) {
            lutFilter.setPool(context);
            lutFilter.setSize(w, h);
            lutFilter.setIntensity(params[17] / 2f + 0.5f);
            Texture newTexture = lutFilter.applyFilter(currentTexture, GlUtil.quadVertexBuffer, GlUtil.quadTextureBuffer);
            currentTexture.release();
            currentTexture = newTexture;
        }
        // The adjustment pass always runs, so even when every optional channel is zero, the result
        // is a texture from the context rather than the input.
        Texture newTex = applyAdjust(currentTexture, context, w, h, params);
        currentTexture.release();
        currentTexture = newTex; // Adjust filter
        return currentTexture;
    }

    /**
     * Turns v in [-1, 1] into a fraction (-1, 0 and 1 become 0, 0.5 and 1) and interpolates
     * between min and max. For example, exposure at 0.5 uses fraction 0.75 of [-0.5, 0.5].
     */
    private float remapBipolar(float v, float min, float max) {
        return lerp(v / 2f + 0.5f, min, max);
    }

    public void init() {
        glowFilter = new HueFilter();
        denoiseFilter = new NoiseFilter();
        lutFilter = new StructureFilter();
        renderer = new BlurKernel();
    }

    /**
     * Each pass object is released once and then nulled, so a second call does nothing.
     */
    public void release() {
        if (glowFilter != null) {
            glowFilter.release();
            glowFilter = null;
        }
        if (denoiseFilter != null) {
            denoiseFilter.release();
            denoiseFilter = null;
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        if (lutFilter != null) {
            lutFilter.release();
            lutFilter = null;
        }
    }
}
