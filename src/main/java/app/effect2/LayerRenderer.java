/*
 * Base class for the per-layer renderers: render forwards to the subclass's renderLayer, and the
 * helpers share one framebuffer pattern, where allocFrame takes a frame from the RenderContext and
 * binds it as the draw target, filters from the EffectResourceManager draw into it, and flush
 * unbinds. Intensity lookups match an adjust id against the adjusters list, falling back to 1.
 */
package app.effect2;

import android.text.TextUtils;

import com.welnolix.perfectme.bean.effect.LayerAdjuster;
import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;

import app.gl4.RenderContext;
import app.gl4.Texture;
import texture.EffectLayerRenderer;
import texture.EffectResourceManager;
import texture.SourceProvider;

import java.util.Iterator;
import java.util.List;

public abstract class LayerRenderer {
    protected EffectResourceManager engine;
    protected RenderContext renderer;
    /**
     * Must be set before isImageSource is called, since it is dereferenced there.
     */
    private SourceProvider sourceProvider;
    /**
     * Raw list of LayerAdjuster items; while null, every lookup yields the default.
     */
    private List adjusters;

    public LayerRenderer(EffectResourceManager context, RenderContext renderer) {
        this.engine = context;
        setRenderer(renderer);
    }

    abstract Texture renderLayer(Texture src, Texture src2, Texture mask, int width, int height, EffectLayerBean bean);

    public Texture allocFrame(int width, int height) {
        Texture frame = renderer.obtainCompact(width, height);
        renderer.bindTarget(frame);
        return frame;
    }

    /**
     * Produces a new frame holding an unmodified draw of src; subclasses use it when an effect
     * cannot run.
     */
    protected Texture copyInput(Texture src, int width, int height) {
        Texture dst = allocFrame(width, height);
        engine.getShowFilter().resetBuffers();
        engine.getShowFilter().draw(src.getId(), null, null);
        flush();
        return dst;
    }

    protected Texture applyBlend(Texture a, Texture b, int width, int height, float alpha) {
        Texture output = allocFrame(width, height);
        engine.getAlphaBlendFilter().renderBlend(a.getId(), b.getId(), alpha);
        flush();
        return output;
    }

    /**
     * If the bean resolves to no adjust id, getIntensityById(null) matches no adjuster and the
     * blend alpha is 1.
     */
    protected Texture applyBlendWithIntensity(Texture a, Texture b, int width, int height, EffectLayerBean bean) {
        String adjustId = resolveAdjustId(bean);
        return applyBlend(a, b, width, height, getIntensityById(adjustId));
    }

    /**
     * Returns 1 when adjusting is off or no id resolves, so the effect applies at full strength.
     */
    public float getIntensity(EffectLayerBean bean) {
        if (!bean.adjust) {
            return 1f;
        }
        String adjustId = resolveAdjustId(bean);
        if (adjustId == null) {
            return 1f;
        }
        return getIntensityById(adjustId);
    }

    public float getIntensityById(String adjustId) {
        return findIntensity(adjustId, 1f);
    }

    /**
     * The first adjuster whose parameter id equals adjustId wins; later duplicates are ignored.
     */
    public float findIntensity(String adjustId, float defaultValue) {
        if (adjusters != null) {
            Iterator iterator = adjusters.iterator();
            while (iterator.hasNext()) {
                LayerAdjuster adjuster = (LayerAdjuster) iterator.next();
                if (adjuster.adjustParam.id.equals(adjustId)) {
                    return adjuster.getIntensity();
                }
            }
        }
        return defaultValue;
    }

    /**
     * Priority: the bean's own non-empty adjustId, then the makeup, lut and material categories in
     * that order; a bean that is null, not adjustable or in no category gets null.
     */
    public String resolveAdjustId(EffectLayerBean bean) {
        if (bean == null || !bean.adjust) {
            return null;
        }
        if (!TextUtils.isEmpty(bean.adjustId)) {
            return bean.adjustId;
        }
        if (bean.belongMakeUp()) {
            return "makeup";
        }
        if (bean.belongLut()) {
            return "filter";
        }
        if (bean.belongMaterial()) {
            return "effect";
        }
        return null;
    }

    public RenderContext getRenderer() {
        return renderer;
    }

    public void setRenderer(RenderContext renderer) {
        this.renderer = renderer;
    }

    public void setAdjusters(List list) {
        adjusters = list;
    }

    public void setSourceProvider(SourceProvider sourceProvider) {
        this.sourceProvider = sourceProvider;
    }

    public void flush() {
        renderer.unbind();
    }

    public void release() {
    }

    protected final boolean isImageSource() {
        return sourceProvider.getSourceType() == EffectLayerRenderer.MediaType2.IMAGE;
    }

    public Texture render(Texture src, Texture src2, Texture mask, int width, int height, EffectLayerBean bean) {
        return renderLayer(src, src2, mask, width, height, bean);
    }
}
