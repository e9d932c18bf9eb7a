/*
 * Adds a kira sparkle effect through an EffectRenderer: the input is copied into a working frame,
 * the processor is configured from the bean and run on it, and its output is copied into a pooled
 * frame for the caller.
 */
package app.effect2;

import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;
import com.welnolix.perfectme.bean.effect.layer.KiraLayer;

import app.gl6.GlUtil;
import app.filter4.EffectRenderer;
import app.gl4.RenderContext;
import app.gl4.Texture;
import texture.EffectResourceManager;

public class KiraRenderer extends LayerRenderer {
    private final EffectRenderer kiraProcessor;

    public KiraRenderer(EffectResourceManager effectContext, RenderContext renderer) {
        super(effectContext, renderer);
        kiraProcessor = new EffectRenderer();
    }

    private Texture renderKira(Texture src, int width, int height, KiraLayer bean) {
        src = src.retain();
        // With no bean the input is returned as a new reference, with no drawing.
        if (bean == null) {
            return src;
        }
        Texture kiraSrc = allocFrame(width, height);
        engine.getShowFilter().draw(src.getId(), GlUtil.IDENTITY_MATRIX, null);
        flush();
        src.release();
        kiraProcessor.resize(width, height);
        // Animates only for non-image sources.
        kiraProcessor.setAnimating(!isImageSource());
        kiraProcessor.setColorParams(bean.hsv);
        kiraProcessor.setStyle(bean.kiraType);
        // E.g. a maximum of 30 stars at starNum intensity 0.5 gives 15.
        kiraProcessor.setBlurStrength(bean.maxStarQuantity * getIntensityById("starNum"));
        kiraProcessor.setLevel(0);

        // Wraps the raw texture id the processor returns so it can be drawn from and released like
        // any other frame.
        Texture kiraRes = Texture.create(kiraProcessor.render(width, height, kiraSrc.getId()), width, height);
        kiraSrc.release();

        Texture finalRes = allocFrame(width, height);
        engine.getShowFilter().draw(kiraRes.getId(), GlUtil.IDENTITY_MATRIX, null);
        flush();
        kiraRes.release();
        return finalRes;
    }

    @Override
    Texture renderLayer(Texture src, Texture src2, Texture mask, int width, int height, EffectLayerBean bean) {
        return renderKira(src, width, height, (KiraLayer) bean);
    }

    @Override
    public void release() {
        kiraProcessor.release();
        super.release();
    }
}
