package app.effect2;

import android.text.TextUtils;

import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;
import com.welnolix.perfectme.bean.effect.layer.ToneEffectLayer;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.sticker.layout.ToneEffect;
import adjustfilters.IndieAdjustFilter;
import texture.EffectResourceManager;

/**
 * Applies one named tone filter, then blends the result with the original using the layer's
 * intensity.
 */
public class ToneEffectRenderer extends LayerRenderer {
    private IndieAdjustFilter indieAdjustFilter;

    public ToneEffectRenderer(EffectResourceManager effectResourceManager, RenderContext renderContext) {
        super(effectResourceManager, renderContext);
    }

    /**
     * An empty or unknown name falls back to a plain copy. The later blend then sees the input
     * twice, which leaves the image unchanged.
     */
    private Texture applyFilterByName(String str, Texture applyFilterPass, int width, int height, float[] fArr) {
        if (TextUtils.isEmpty(str)) {
            return copyInput(applyFilterPass, width, height);
        }
        switch (str) {
            case "indieAdjust":
                return applyIndieAdjust(applyFilterPass, width, height, fArr);
            case "saturation":
                return applyFilterPass(this.engine.getSaturationFilter(), applyFilterPass, width, height, fArr);
            case "grain":
                return applyFilterPass(this.engine.getGrainFilter(), applyFilterPass, width, height, fArr);
            case "nomoGrain":
                return applyFilterPass(this.engine.getNomoGrainFilter(), applyFilterPass, width, height, fArr);
            case "brightness":
                return applyFilterPass(this.engine.getBrightnessFilter(), applyFilterPass, width, height, fArr);
            case "koProGrain":
                return applyFilterPass(this.engine.getKoProGrainFilter(), applyFilterPass, width, height, fArr);
            case "nomoBlur":
                return applyFilterPass(this.engine.getNomoBlurFilter(), applyFilterPass, width, height, fArr);
            default:
                return copyInput(applyFilterPass, width, height);
        }
    }

    private Texture applyFilterPass(ToneEffect meltaRa, Texture texture, int i, int i2, float[] fArr) {
        // The target is bound only for the filter's draw and is unbound right after, so later
        // passes never write into this texture.
        Texture obtainCompact = this.renderer.obtainCompact(i, i2);
        this.renderer.bindTarget(obtainCompact);
        meltaRa.applyEffect(texture.getId(), fArr, i, i2);
        this.renderer.unbind();
        return obtainCompact;
    }

    private Texture applyIndieAdjust(Texture texture, int i, int i2, float[] fArr) {

        // Created lazily on the first indieAdjust layer. release() frees it and sets it to null,
        // so it is built again if used afterwards.
        if (this.indieAdjustFilter == null) {
            this.indieAdjustFilter = new IndieAdjustFilter();
        }

        return this.indieAdjustFilter.render(texture, this.renderer, i, i2, fArr);
    }

    @Override
    Texture renderLayer(Texture texture, Texture texture2, Texture texture3, int i, int i2, EffectLayerBean effectLayerBean) {
        return renderTone(texture, i, i2, (ToneEffectLayer) effectLayerBean);
    }

    @Override
    public void release() {
        super.release();
        IndieAdjustFilter indieAdjustFilter = this.indieAdjustFilter;
        if (indieAdjustFilter != null) {
            indieAdjustFilter.release();
            this.indieAdjustFilter = null;
        }
    }

    public Texture renderTone(Texture inputTexture, int i, int i2, ToneEffectLayer toneEffectLayer) {
        float[] params = toneEffectLayer.params;

        Texture applyFilterByName = applyFilterByName(toneEffectLayer.filterName, inputTexture, i, i2, params);

        // The filtered texture is only an intermediate. It is released once the blend has read it.
        Texture applyBlendWithIntensity = applyBlendWithIntensity(inputTexture, applyFilterByName, i, i2, toneEffectLayer);
        applyFilterByName.release();
        return applyBlendWithIntensity;
    }
}
