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

/**
 * Dispatches variable effects by shader name. Every parameter may be scaled by a named intensity
 * before the effect uses it. The filters share one FrameTarget and are created lazily.
 */
public class VariableEffectRenderer extends LayerRenderer {
    private FrameTarget frameTarget;
    private ChainedFilter filterChain;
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

    private Texture applyGlow(Texture texture, int i, int i2, VariableEffectLayer variableEffectLayer) {
        GlowFilter glowFilter = this.engine.getGlowFilter();
        glowFilter.setSize(i, i2);
        Object[] resolveParams = resolveParams(variableEffectLayer);
        glowFilter.setGlowPower(toFloat(resolveParams[0]));
        glowFilter.setGlowColor((String) resolveParams[1]);
        glowFilter.setRadius(toFloat(resolveParams[2]));
        glowFilter.setBlurTi(toFloat(resolveParams[3]));
        glowFilter.setBlurTa(toFloat(resolveParams[4]));
        glowFilter.setReserveAlpha(toInt(resolveParams[5]));
        return glowFilter.render(texture.getId(), this.renderer);
    }

    private Texture applyKoFade(Texture texture, VariableEffectLayer variableEffectLayer) {
        FadeFilter fadeFilter = this.engine.getKoFadeFilter();
        // The first parameter is scaled by 100 before it goes to the fade filter. For example,
        // 0.35 becomes a fade level of 35.
        fadeFilter.setFadeLevel(toFloat(resolveParams(variableEffectLayer)[0]) * 100.0f);
        return fadeFilter.apply(texture, this.renderer);
    }

    private Texture applyKoGlow(Texture texture, int i, int i2, VariableEffectLayer gl6EffectNode) {
        Texture retain = texture.retain();
        float floatOr = toFloatOr(resolveParams(gl6EffectNode)[0], 0.0f);
        ColorGradeFilter koGlowFilter2 = getKoGlowFilter();
        koGlowFilter2.setLevel(floatOr);
        this.renderer.logPool("Renderer node before: ");
        // If the filter produces no output, the retained input is returned instead. Either way the
        // caller receives exactly one reference.
        Texture runFilter = runFilter(koGlowFilter2, retain, i, i2);
        this.renderer.logPool("Renderer node after: ");
        if (runFilter == null) {
            return retain;
        }
        retain.release();
        return runFilter;
    }

    private Texture applyLensLightFg(Texture inputTexture, int i, int i2, VariableEffectLayer gl6EffectNode) {
        Texture retain = inputTexture.retain();
        Object[] resolveParams = resolveParams(gl6EffectNode);
        float f = toFloat(resolveParams[0]);
        float f2 = toFloat(resolveParams[1]);
        float f3 = toFloat(resolveParams[2]);
        float f4 = toFloat(resolveParams[3]);
        float f5 = toFloat(resolveParams[4]);
        SkinSmoothFilter lensFlareFilter2 = getLensFlareFilter();
        lensFlareFilter2.setOpacity(f2);
        lensFlareFilter2.setGlowOffset(f4);
        lensFlareFilter2.setGlowLevel(f5);
        lensFlareFilter2.setBaseLevel(f);
        lensFlareFilter2.setSmoothAmount(f3);
        Texture runFilter = runFilter(lensFlareFilter2, retain, i, i2);
        if (runFilter == null) {
            return retain;
        }
        retain.release();
        return runFilter;
    }

    private Texture applyLensTyxg(Texture texture, int i, int i2, VariableEffectLayer layer) {
        Texture retain = texture.retain();
        Object[] resolveParams = resolveParams(layer);
        float f = toFloat(resolveParams[0]);
        float f2 = toFloat(resolveParams[1]);
        float f3 = toFloat(resolveParams[2]);
        SoftFocusFilter lensTyxgFilter2 = getLensTyxgFilter();
        lensTyxgFilter2.setShapeStrength(f);
        lensTyxgFilter2.setShapeRotation(f2);
        lensTyxgFilter2.setFocusLevel(f3);
        Texture runFilter = runFilter(lensTyxgFilter2, retain, i, i2);
        if (runFilter == null) {
            return retain;
        }
        retain.release();
        return runFilter;
    }

    private Texture applyMotionBlur(Texture texture, int i, int i2, VariableEffectLayer gl6EffectNode) {
        MotionBlurFilter motionBlurFilter = this.engine.getMotionBlurFilter();
        Object[] resolveParams = resolveParams(gl6EffectNode);
        float f = toFloat(resolveParams[0]);
        float f2 = toFloat(resolveParams[1]);
        float f3 = toFloat(resolveParams[2]);
        motionBlurFilter.setAngle(f);
        motionBlurFilter.setDistance(f2);
        motionBlurFilter.setStrength(f3);
        // The frame is allocated before applyTo so the blur draws into it. flush() then ends that
        // pass.
        Texture allocFrame = allocFrame(i, i2);
        motionBlurFilter.applyTo(texture);
        flush();
        return allocFrame;
    }

    private Texture applyPhotoBooth(Texture texture, int i, int i2, VariableEffectLayer gl6EffectNode) {
        float floatOr = toFloatOr(resolveParams(gl6EffectNode)[0], 0.0f);
        if (this.photoBoothFilter == null) {
            this.photoBoothFilter = new TripleSplitRenderer(this.engine, this.renderer);
        }
        return this.photoBoothFilter.render(texture, floatOr, i, i2);
    }

    private Texture applyKoAdjust(Texture texture, int i, int i2, VariableEffectLayer gl6EffectNode) {
        Texture retain = texture.retain();
        Object[] resolveParams = resolveParams(gl6EffectNode);
        float f = toFloat(resolveParams[0]);
        float f2 = toFloat(resolveParams[1]);
        float f3 = toFloat(resolveParams[2]);
        CompositeFilterGroup koAdjustFilter2 = getKoAdjustFilter();
        koAdjustFilter2.setToneLevel(f);
        koAdjustFilter2.setFirstLevel(f2);
        koAdjustFilter2.setCurveLevel(f3);
        Texture runFilter = runFilter(koAdjustFilter2, retain, i, i2);
        if (runFilter == null) {
            return retain;
        }
        retain.release();
        return runFilter;
    }

    /**
     * The shared target's size must be set before push, because filters read their output size
     * from it.
     */
    private Texture runFilter(ChainedFilter filter, Texture texture, int i, int i2) {
        setFilterSize(i, i2);

        filter.push(texture);
        return filter.takeOutput();
    }

    private void setFilterSize(int i, int i2) {
        getFrameTarget().setWidth(i);
        getFrameTarget().setHeight(i2);
    }

    private Texture applyDispersion(Texture inputTexture, int i, int i2, VariableEffectLayer gl6EffectNode) {
        ChainedFilter chainFilter = getChainFilter();
        setFilterSize(i, i2);
        Object[] resolveParams = resolveParams(gl6EffectNode);
        float floatOr = toFloatOr(resolveParams[0], 0.0f);
        float floatOr2 = toFloatOr(resolveParams[1], 1.0f);
        // Strength never drops below 0.12. A parameter of 0 gives 0.12, 0.5 gives 0.56 and 1 gives
        // 1.0.
        float lerp = GeometryUtils.lerp(0.12f, 1.0f, floatOr);
        this.channelFilterA.setStrength(lerp);
        this.channelFilterB.setStrength(lerp);
        this.channelFilterA.setSpread(floatOr2);
        this.channelFilterB.setSpread(floatOr2);
        // runFilter is called with a parameter of 0 when the first parameter is missing or cannot
        // be parsed. The spread then defaults to 1.0.
        Texture retain = inputTexture.retain();
        Texture runFilter = runFilter(chainFilter, retain, i, i2);
        if (runFilter == null) {
            return retain;
        }
        retain.release();
        return runFilter;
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

    private float toFloat(Object obj) {
        return toFloatOr(obj, 0.0f);
    }

    /**
     * Any value whose toString does not parse, including null, gives the fallback instead of an
     * exception.
     */
    private float toFloatOr(Object obj, float f) {
        try {
            return Float.parseFloat(obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return f;
        }
    }

    private int toInt(Object obj) {
        return toIntOr(obj, 0);
    }

    private int toIntOr(Object obj, int i) {
        try {
            return Integer.parseInt(obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return i;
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
     * Works on a copy, so the layer's stored parameters are never scaled twice across frames. Only
     * numeric entries are scaled. For example, 0.8 at intensity 0.5 becomes 0.4. Strings such as
     * colors stay as they are.
     */
    public Object[] resolveParams(VariableEffectLayer gl6EffectNode) {
        Object[] objArr = gl6EffectNode.params;
        Object[] objArr3;
        Object[] objArr2 = new Object[objArr.length];
        objArr3 = objArr2;
        System.arraycopy(objArr, 0, objArr3, 0, objArr.length);
        if (gl6EffectNode.variableModels != null) {
            for (VariableParamModel variableParamModel : gl6EffectNode.variableModels) {
                float intensityById = getIntensityById(variableParamModel.adjustId);
                int i = variableParamModel.paramIndex;
                // paramIndex must lie inside params. An index out of range throws, and
                // renderVariable catches that and leaves the input unchanged.
                Object obj = objArr3[i];
                if ((obj instanceof Float) || (obj instanceof Double) || (obj instanceof Integer)) {
                    objArr3[i] = Float.valueOf(toFloat(obj) * intensityById);
                }
            }
        }
        return objArr3;
    }

    @Override
    Texture renderLayer(Texture texture, Texture texture2, Texture texture3, int i, int i2, EffectLayerBean gl6EffectNode) {
        return renderVariable(texture, i, i2, (VariableEffectLayer) gl6EffectNode);
    }

    @Override
    public void release() {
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

    public Texture renderVariable(Texture texture, int i, int i2, VariableEffectLayer gl6EffectNode) {

        String str = gl6EffectNode.shaderName;
        try {
            switch (str) {
                case "glow":
                    return applyGlow(texture, i, i2, gl6EffectNode);
                case "motionBlur":
                    return applyMotionBlur(texture, i, i2, gl6EffectNode);
                case "dispersion":
                    return applyDispersion(texture, i, i2, gl6EffectNode);
                case "koGlow":
                    return applyKoGlow(texture, i, i2, gl6EffectNode);
                case "koFade":
                    return applyKoFade(texture, gl6EffectNode);
                case "lensLightFG1":
                    return applyLensLightFg(texture, i, i2, gl6EffectNode);
                case "lensTYXG":
                    return applyLensTyxg(texture, i, i2, gl6EffectNode);
                case "koAdjust":
                    return applyKoAdjust(texture, i, i2, gl6EffectNode);
                case "photoBooth4":
                    return applyPhotoBooth(texture, i, i2, gl6EffectNode);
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
            // The channel filters are created together with the chain. applyDispersion calls
            // getChainFilter before it sets their strength, which avoids a null field.
            this.filterChain = new ChainedFilter(getFrameTarget());
            this.channelFilterA = new ChannelFilterA();
            this.channelFilterB = new ChannelFilterB();
            // Both stages render into the shared FrameTarget, so its size has to be set before the
            // chain runs.
            this.filterChain.addInput(new GlFilter(getFrameTarget(), this.channelFilterA), "inputImageTexture").connectNext(new GlFilter(getFrameTarget(), this.channelFilterB), "inputImageTexture").createOutput();
        }
        return this.filterChain;
    }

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
            // The texture is bound as soon as it is obtained, so the filter that asked for it
            // draws into it. unbind() releases that binding.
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
