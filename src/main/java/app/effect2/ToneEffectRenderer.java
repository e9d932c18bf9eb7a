/*
 * Applies one tone filter, chosen by the layer's filter name, to the input and blends the filtered
 * result with the original by layer intensity. Most names map to a filter held by the engine and
 * run through a single render pass. indieAdjust uses a filter this renderer creates on first use
 * and frees in release. renderTone releases whatever the filter step returns, so every branch has
 * to hand back a texture that may be released.
 */
package app.effect2;

import android.text.TextUtils;

import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;
import com.welnolix.perfectme.bean.effect.layer.ToneEffectLayer;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.sticker.layout.ToneEffect;
import adjustfilters.IndieAdjustFilter;
import texture.EffectResourceManager;

public class ToneEffectRenderer extends LayerRenderer {
    private IndieAdjustFilter indieAdjustFilter;

    public ToneEffectRenderer(EffectResourceManager effectResourceManager, RenderContext renderContext) {
        super(effectResourceManager, renderContext);
    }

    private Texture applyFilterByName(String filterName, Texture inputTexture, int width, int height, float[] params) {
        // An empty or unrecognized name yields a plain copy, so the later blend mixes the input
        // with itself.
        if (TextUtils.isEmpty(filterName)) {
            return copyInput(inputTexture, width, height);
        }
        switch (filterName) {
            case "indieAdjust":
                return applyIndieAdjust(inputTexture, width, height, params);
            case "saturation":
                return applyFilterPass(this.engine.getSaturationFilter(), inputTexture, width, height, params);
            case "grain":
                return applyFilterPass(this.engine.getGrainFilter(), inputTexture, width, height, params);
            case "nomoGrain":
                return applyFilterPass(this.engine.getNomoGrainFilter(), inputTexture, width, height, params);
            case "brightness":
                return applyFilterPass(this.engine.getBrightnessFilter(), inputTexture, width, height, params);
            case "koProGrain":
                return applyFilterPass(this.engine.getKoProGrainFilter(), inputTexture, width, height, params);
            case "nomoBlur":
                return applyFilterPass(this.engine.getNomoBlurFilter(), inputTexture, width, height, params);
            default:
                return copyInput(inputTexture, width, height);
        }
    }

    private Texture applyFilterPass(ToneEffect meltaRa, Texture texture, int width, int height, float[] params) {
        // The effect draws into whatever target is bound, so the target is bound before
        // applyEffect and unbound after; the caller owns the returned texture.
        Texture target = this.renderer.obtainCompact(width, height);
        this.renderer.bindTarget(target);
        meltaRa.applyEffect(texture.getId(), params, width, height);
        this.renderer.unbind();
        return target;
    }

    private Texture applyIndieAdjust(Texture texture, int width, int height, float[] params) {

        if (this.indieAdjustFilter == null) {
            this.indieAdjustFilter = new IndieAdjustFilter();
        }

        return this.indieAdjustFilter.render(texture, this.renderer, width, height, params);
    }

    @Override
    Texture renderLayer(Texture src, Texture src2, Texture mask, int width, int height, EffectLayerBean bean) {
        return renderTone(src, width, height, (ToneEffectLayer) bean);
    }

    @Override
    public void release() {
        super.release();
        // The base resources are released first, then the IndieAdjustFilter. Clearing the field
        // lets a later indieAdjust layer build a new one.
        IndieAdjustFilter indieAdjustFilter = this.indieAdjustFilter;
        if (indieAdjustFilter != null) {
            indieAdjustFilter.release();
            this.indieAdjustFilter = null;
        }
    }

    public Texture renderTone(Texture inputTexture, int width, int height, ToneEffectLayer toneEffectLayer) {
        float[] params = toneEffectLayer.params;

        Texture filtered = applyFilterByName(toneEffectLayer.filterName, inputTexture, width, height, params);

        Texture blended = applyBlendWithIntensity(inputTexture, filtered, width, height, toneEffectLayer);
        filtered.release();
        return blended;
    }
}
