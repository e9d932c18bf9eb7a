/*
 * Renders a parameterized effect layer, picking the effect by the layer's shader name and reading
 * its parameters from the layer, each possibly scaled by an adjustable intensity. Several effects
 * are ChainedFilter graphs built on first use. They all share one FrameTarget, whose size is set
 * before each run and whose obtainTexture binds the new texture as the draw target. Other effects
 * come from the engine or are built on demand. Unknown names and any exception while rendering
 * fall back to a retained input, so the caller always gets a texture to release.
 */
package app.effect2;

import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;
import com.welnolix.perfectme.bean.effect.layer.VariableEffectLayer;
import com.welnolix.perfectme.bean.effect.layer.VariableParamModel;

import app.util6.GeometryUtils;
import app.render5.ChainedFilter;
import app.render5.GlFilter;
import app.render5.RenderTarget;
import app.tonefilters.FadeFilter;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.effect.motion.TripleSplitRenderer;
import filters2.CompositeFilterGroup;
import filters2.ColorGradeFilter;
import filters2.SkinSmoothFilter;
import filters2.SoftFocusFilter;
import filter2.GlowFilter;
import teldetec.ChannelFilterA;
import teldetec.ChannelFilterB;
import effects.MotionBlurFilter;
import texture.EffectResourceManager;

public class VariableEffectRenderer extends LayerRenderer {
    /**
     * Shared by every lazily built filter; its size carries over from the previous run until
     * setFilterSize overwrites it.
     */
    private FrameTarget frameTarget;
    private ChainedFilter filterChain;
    /**
     * Created only inside getChainFilter, so these stay null until the dispersion chain is first
     * built.
     */
    private ChannelFilterA channelFilterA;
    private ChannelFilterB channelFilterB;
    private TripleSplitRenderer photoBoothFilter;
    private ColorGradeFilter koGlowFilter;
    private SkinSmoothFilter lensFlareFilter;
    private CompositeFilterGroup koAdjustFilter;
    private SoftFocusFilter lensTyxgFilter;

    public VariableEffectRenderer(EffectResourceManager effectResourceManager, RenderContext renderContext) {
        super(effectResourceManager, renderContext);
    }

    private Texture applyGlow(Texture texture, int width, int height, VariableEffectLayer variableEffectLayer) {
        GlowFilter glowFilter = this.engine.getGlowFilter();
        glowFilter.setSize(width, height);
        // Six parameters are read by position, with the color cast to String and the last parsed
        // as an int. A missing entry or a non-String color throws, and renderVariable then falls
        // back to the input.
        Object[] params = resolveParams(variableEffectLayer);
        glowFilter.setGlowPower(toFloat(params[0]));
        glowFilter.setGlowColor((String) params[1]);
        glowFilter.setRadius(toFloat(params[2]));
        glowFilter.setBlurTi(toFloat(params[3]));
        glowFilter.setBlurTa(toFloat(params[4]));
        glowFilter.setReserveAlpha(toInt(params[5]));
        return glowFilter.render(texture.getId(), this.renderer);
    }

    private Texture applyKoFade(Texture texture, VariableEffectLayer variableEffectLayer) {
        FadeFilter fadeFilter = this.engine.getKoFadeFilter();
        // The first parameter is scaled by 100 before use, so 0.35 becomes a fade level of 35.
        fadeFilter.setFadeLevel(toFloat(resolveParams(variableEffectLayer)[0]) * 100.0f);
        return fadeFilter.apply(texture, this.renderer);
    }

    private Texture applyKoGlow(Texture texture, int width, int height, VariableEffectLayer layer) {
        // The input is retained so that a null filter result can still return an owned reference.
        // On success that extra reference is released and the filter output is returned instead;
        // the later filter methods follow the same pattern.
        Texture input = texture.retain();
        float level = toFloatOr(resolveParams(layer)[0], 0.0f);
        ColorGradeFilter filter = getKoGlowFilter();
        filter.setLevel(level);
        this.renderer.logPool("Renderer node before: ");
        Texture output = runFilter(filter, input, width, height);
        this.renderer.logPool("Renderer node after: ");
        if (output == null) {
            return input;
        }
        input.release();
        return output;
    }

    private Texture applyLensLightFg(Texture inputTexture, int width, int height, VariableEffectLayer layer) {
        Texture input = inputTexture.retain();
        Object[] params = resolveParams(layer);
        // Parameters are read in a different order than the setters are called: index 0 is the
        // base level, 1 opacity, 2 smooth amount, 3 glow offset and 4 glow level.
        float baseLevel = toFloat(params[0]);
        float opacity = toFloat(params[1]);
        float smoothAmount = toFloat(params[2]);
        float glowOffset = toFloat(params[3]);
        float glowLevel = toFloat(params[4]);
        SkinSmoothFilter filter = getLensFlareFilter();
        filter.setOpacity(opacity);
        filter.setGlowOffset(glowOffset);
        filter.setGlowLevel(glowLevel);
        filter.setBaseLevel(baseLevel);
        filter.setSmoothAmount(smoothAmount);
        Texture output = runFilter(filter, input, width, height);
        if (output == null) {
            return input;
        }
        input.release();
        return output;
    }

    private Texture applyLensTyxg(Texture texture, int width, int height, VariableEffectLayer layer) {
        Texture input = texture.retain();
        Object[] params = resolveParams(layer);
        float shapeStrength = toFloat(params[0]);
        float shapeRotation = toFloat(params[1]);
        float focusLevel = toFloat(params[2]);
        SoftFocusFilter filter = getLensTyxgFilter();
        filter.setShapeStrength(shapeStrength);
        filter.setShapeRotation(shapeRotation);
        filter.setFocusLevel(focusLevel);
        Texture output = runFilter(filter, input, width, height);
        if (output == null) {
            return input;
        }
        input.release();
        return output;
    }

    private Texture applyMotionBlur(Texture texture, int width, int height, VariableEffectLayer layer) {
        MotionBlurFilter motionBlurFilter = this.engine.getMotionBlurFilter();
        Object[] params = resolveParams(layer);
        float angle = toFloat(params[0]);
        float distance = toFloat(params[1]);
        float strength = toFloat(params[2]);
        motionBlurFilter.setAngle(angle);
        motionBlurFilter.setDistance(distance);
        motionBlurFilter.setStrength(strength);
        // The output frame is allocated before applyTo and flushed after it, the same allocate,
        // draw, flush order used for the other allocFrame passes.
        Texture output = allocFrame(width, height);
        motionBlurFilter.applyTo(texture);
        flush();
        return output;
    }

    private Texture applyPhotoBooth(Texture texture, int width, int height, VariableEffectLayer layer) {
        // A null or unparseable level falls back to 0. The TripleSplitRenderer is built on first
        // use with the engine and render context.
        float level = toFloatOr(resolveParams(layer)[0], 0.0f);
        if (this.photoBoothFilter == null) {
            this.photoBoothFilter = new TripleSplitRenderer(this.engine, this.renderer);
        }
        return this.photoBoothFilter.render(texture, level, width, height);
    }

    private Texture applyKoAdjust(Texture texture, int width, int height, VariableEffectLayer layer) {
        Texture input = texture.retain();
        Object[] params = resolveParams(layer);
        float toneLevel = toFloat(params[0]);
        float firstLevel = toFloat(params[1]);
        float curveLevel = toFloat(params[2]);
        CompositeFilterGroup filter = getKoAdjustFilter();
        filter.setToneLevel(toneLevel);
        filter.setFirstLevel(firstLevel);
        filter.setCurveLevel(curveLevel);
        Texture output = runFilter(filter, input, width, height);
        if (output == null) {
            return input;
        }
        input.release();
        return output;
    }

    private Texture runFilter(ChainedFilter filter, Texture texture, int width, int height) {
        // The shared target keeps the size from the previous run, so it is set to this frame's
        // size before the texture is pushed.
        setFilterSize(width, height);

        filter.push(texture);
        return filter.takeOutput();
    }

    private void setFilterSize(int width, int height) {
        getFrameTarget().setWidth(width);
        getFrameTarget().setHeight(height);
    }

    private Texture applyDispersion(Texture inputTexture, int width, int height, VariableEffectLayer layer) {
        // getChainFilter must run before the channel filters are touched, because it is what
        // creates channelFilterA and channelFilterB.
        ChainedFilter chainFilter = getChainFilter();
        setFilterSize(width, height);
        Object[] params = resolveParams(layer);
        // Strength defaults to 0 and spread to 1 when null or unparseable. Strength passes through
        // GeometryUtils.lerp with bounds 0.12 and 1.0, and the same values go to both channel
        // filters.
        float strength = toFloatOr(params[0], 0.0f);
        float spread = toFloatOr(params[1], 1.0f);
        float scaledStrength = GeometryUtils.lerp(0.12f, 1.0f, strength);
        this.channelFilterA.setStrength(scaledStrength);
        this.channelFilterB.setStrength(scaledStrength);
        this.channelFilterA.setSpread(spread);
        this.channelFilterB.setSpread(spread);
        Texture input = inputTexture.retain();
        Texture output = runFilter(chainFilter, input, width, height);
        if (output == null) {
            return input;
        }
        input.release();
        return output;
    }

    public ColorGradeFilter getKoGlowFilter() {
        if (this.koGlowFilter == null) {
            this.koGlowFilter = new ColorGradeFilter(getFrameTarget());
        }
        return this.koGlowFilter;
    }

    private CompositeFilterGroup getKoAdjustFilter() {
        if (this.koAdjustFilter == null) {
            this.koAdjustFilter = new CompositeFilterGroup(getFrameTarget());
        }
        return this.koAdjustFilter;
    }

    private float toFloat(Object value) {
        return toFloatOr(value, 0.0f);
    }

    /**
     * Parses the value's string form, so Float, Double, Integer and numeric Strings all work; null
     * or unparseable input prints the stack trace and yields the fallback.
     */
    private float toFloatOr(Object value, float fallback) {
        try {
            return Float.parseFloat(value.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return fallback;
        }
    }

    private int toInt(Object value) {
        return toIntOr(value, 0);
    }

    /**
     * Integer.parseInt rejects decimal text, so a Float value, whose string form is something like
     * 1.0, gives the fallback.
     */
    private int toIntOr(Object value, int fallback) {
        try {
            return Integer.parseInt(value.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return fallback;
        }
    }

    public SkinSmoothFilter getLensFlareFilter() {
        if (this.lensFlareFilter == null) {
            this.lensFlareFilter = new SkinSmoothFilter(getFrameTarget(), this.engine);
        }
        return this.lensFlareFilter;
    }

    public FrameTarget getFrameTarget() {
        if (this.frameTarget == null) {
            this.frameTarget = new FrameTarget(this.renderer);
        }
        return this.frameTarget;
    }

    public SoftFocusFilter getLensTyxgFilter() {
        if (this.lensTyxgFilter == null) {
            this.lensTyxgFilter = new SoftFocusFilter(getFrameTarget(), this.engine);
        }
        return this.lensTyxgFilter;
    }

    /**
     * Copies the parameters into a new array, so scaling never writes into layer.params. Each
     * variable model multiplies the numeric entry at its paramIndex by the intensity found under
     * its adjustId; for example, 0.8 with intensity 0.5 becomes 0.4. String entries are left as
     * they are, two models on the same index multiply twice, and an out-of-range index throws.
     */
    public Object[] resolveParams(VariableEffectLayer layer) {
        Object[] params = layer.params;
        Object[] resolved = new Object[params.length];
        System.arraycopy(params, 0, resolved, 0, params.length);
        if (layer.variableModels != null) {
            for (VariableParamModel variableParamModel : layer.variableModels) {
                float intensityById = getIntensityById(variableParamModel.adjustId);
                int index = variableParamModel.paramIndex;
                Object value = resolved[index];
                if ((value instanceof Float) || (value instanceof Double) || (value instanceof Integer)) {
                    resolved[index] = Float.valueOf(toFloat(value) * intensityById);
                }
            }
        }
        return resolved;
    }

    @Override
    Texture renderLayer(Texture src, Texture src2, Texture mask, int width, int height, EffectLayerBean layer) {
        return renderVariable(src, width, height, (VariableEffectLayer) layer);
    }

    @Override
    public void release() {
        // Each chained filter is released and its field cleared, so the matching getter builds a
        // new one on next use; the base class is released last.
        ChainedFilter chainedFilter = this.filterChain;
        if (chainedFilter != null) {
            chainedFilter.release();
            this.filterChain = null;
        }
        ChainedFilter chainedFilter2 = this.koGlowFilter;
        if (chainedFilter2 != null) {
            chainedFilter2.release();
            this.koGlowFilter = null;
        }
        ChainedFilter chainedFilter3 = this.koAdjustFilter;
        if (chainedFilter3 != null) {
            chainedFilter3.release();
            this.koAdjustFilter = null;
        }
        ChainedFilter chainedFilter4 = this.lensFlareFilter;
        if (chainedFilter4 != null) {
            chainedFilter4.release();
            this.lensFlareFilter = null;
        }
        ChainedFilter chainedFilter5 = this.lensTyxgFilter;
        if (chainedFilter5 != null) {
            chainedFilter5.release();
            this.lensTyxgFilter = null;
        }
        super.release();
    }

    public Texture renderVariable(Texture texture, int width, int height, VariableEffectLayer layer) {

        String shaderName = layer.shaderName;
        // A null shaderName makes the switch throw, and exceptions from any effect, such as bad
        // parameter types or indexes, are caught here. In those cases, as for unknown names, the
        // input is retained and returned.
        try {
            switch (shaderName) {
                case "glow":
                    return applyGlow(texture, width, height, layer);
                case "motionBlur":
                    return applyMotionBlur(texture, width, height, layer);
                case "dispersion":
                    return applyDispersion(texture, width, height, layer);
                case "koGlow":
                    return applyKoGlow(texture, width, height, layer);
                case "koFade":
                    return applyKoFade(texture, layer);
                case "lensLightFG1":
                    return applyLensLightFg(texture, width, height, layer);
                case "lensTYXG":
                    return applyLensTyxg(texture, width, height, layer);
                case "koAdjust":
                    return applyKoAdjust(texture, width, height, layer);
                case "photoBooth4":
                    return applyPhotoBooth(texture, width, height, layer);
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return texture.retain();
    }

    public ChainedFilter getChainFilter() {
        if (this.filterChain == null) {
            this.filterChain = new ChainedFilter(getFrameTarget());
            this.channelFilterA = new ChannelFilterA();
            this.channelFilterB = new ChannelFilterB();
            // Builds a two-stage graph: channelFilterA reads the pushed texture as
            // inputImageTexture, its output feeds channelFilterB under the same name, and
            // createOutput ends the chain after B.
            this.filterChain.addInput(new GlFilter(getFrameTarget(), this.channelFilterA), "inputImageTexture").connectNext(new GlFilter(getFrameTarget(), this.channelFilterB), "inputImageTexture").createOutput();
        }
        return this.filterChain;
    }

    /**
     * Render target shared by the lazily built filters; width and height are plain fields that
     * setFilterSize updates before each run.
     */
    private static class FrameTarget implements RenderTarget {
        private final RenderContext textureCache;
        private int width;
        private int height;

        public FrameTarget(RenderContext textureCache) {
            this.textureCache = textureCache;
        }

        @Override
        public int getWidth() {
            return this.width;
        }

        @Override
        public int getHeight() {
            return this.height;
        }

        @Override
        public Texture obtainTexture(int width, int height) {
            Texture tex = this.textureCache.obtainCompact(width, height);
            this.textureCache.bindTarget(tex);
            return tex;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        @Override
        public void unbind() {
            this.textureCache.unbind();
        }
    }
}
