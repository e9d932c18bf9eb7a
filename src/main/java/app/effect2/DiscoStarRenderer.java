/*
 * Draws stars over an image in two passes that share discoStarResult. The outer layer pass builds
 * a star texture from the exposure-adjusted input and stores it while passing its input on
 * unchanged; the nested SubStarRenderer, obtained through getSubRenderer, later composites that
 * texture onto its own input and clears it. The main layer must render first in a pass, or the sub
 * layer returns its input untouched.
 */
package app.effect2;

import android.text.TextUtils;

import com.welnolix.perfectme.bean.effect.layer.DiscoStarLayer;
import com.welnolix.perfectme.bean.effect.layer.DiscoStarSubLayer;
import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;
import com.welnolix.video.manager.EffectConfigManager;

import java.util.Arrays;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.util6.Logger;
import renderer.StarRenderer;
import texture.EffectResourceManager;

public class DiscoStarRenderer extends LayerRenderer {
    private final SubStarRenderer subRenderer;
    private final StarRenderer discoStarProcessor;
    private Texture discoStarResult;
    /**
     * Effect id of the last star layer drawn; a different id resets the star processor.
     */
    private String lastEffectId;

    public class SubStarRenderer extends LayerRenderer {
        public SubStarRenderer(EffectResourceManager effectContext, RenderContext renderer) {
            super(effectContext, renderer);
        }

        @Override
        Texture renderLayer(Texture src, Texture src2, Texture mask, int width, int height, EffectLayerBean bean) {
            return renderSubLayer(src, width, height, (DiscoStarSubLayer) bean);
        }

        // Composites the star result left by the main layer onto the input, then drops it
        public Texture renderSubLayer(Texture src, int width, int height, DiscoStarSubLayer bean) {
            // Retained so every path returns a reference the caller owns, including the path with
            // no stored stars.
            src = src.retain();
            if (discoStarResult != null) {
                Texture output = allocFrame(width, height);
                // Blend mode 0 lets the star processor combine input and stars; any other value
                // draws the input and then blends the stars over it in the same bound frame.
                if (bean.blend == 0) {
                    discoStarProcessor.applyBlur(src.getId(), discoStarResult.getId(), width, height);
                } else {
                    engine.getShowFilter().draw(src.getId(), null, null);
                    engine.getShowFilter().drawBlend(discoStarResult.getId(), null, null, false, true);
                }
                flush();
                src.release();
                discoStarResult.release();
                discoStarResult = null;
                src = output;
            }
            return src;
        }
    }

    public DiscoStarRenderer(EffectResourceManager effectContext, RenderContext renderer) {
        super(effectContext, renderer);
        subRenderer = new SubStarRenderer(effectContext, renderer);
        discoStarProcessor = new StarRenderer(renderer);
    }

    // Renders the stars into discoStarResult for the sub layer and passes the input through
    private Texture renderDiscoStar(Texture src, int width, int height, DiscoStarLayer bean) {
        Texture current = src.retain();
        if (bean.exposure != 0) {
            Texture exposureRes = allocFrame(width, height);
            engine.getExposureFilter().apply(current.getId(), bean.exposure);
            flush();
            current.release();
            current = exposureRes;
        }

        int imageTextureId = engine.loadTextureId(EffectConfigManager.getMaterialPath(bean.starImage));
        discoStarProcessor.setTextureId(imageTextureId);
        discoStarProcessor.setDeterministic(isImageSource());
        // Resets the processor only when the effect id changes, not on every frame.
        if (!TextUtils.equals(lastEffectId, bean.effectId)) {
            lastEffectId = bean.effectId;
            discoStarProcessor.reset();
        }
        // The star source is drawn at the processor's own size, which may differ from width and
        // height; after this copy the exposure result is no longer needed.
        Texture discoStarSrc = allocFrame(discoStarProcessor.width, discoStarProcessor.height);
        engine.getShowFilter().draw(current.getId(), null, null);
        flush();
        current.release();

        // Cloned so the bean's values stay unscaled between frames; each of the four entries is
        // scaled by its adjuster, e.g. a star count of 40 with starNum at 0.5 becomes 20, and a
        // missing adjuster leaves it unchanged.
        float[] discoStarParam = bean.discoStarParam.clone();
        discoStarParam[0] *= getIntensityById("starThreshold");
        discoStarParam[1] *= getIntensityById("starNum");
        discoStarParam[2] *= getIntensityById("starSize");
        discoStarParam[3] *= getIntensityById("starAngle");
        Logger.logDebug("dev 2022/10/10", "renderDiscoStar: " + Arrays.toString(discoStarParam));
        discoStarResult = discoStarProcessor.drawStar(discoStarSrc.getId(), width, height, discoStarParam);
        discoStarSrc.release();
        // A fresh reference to the original input, so exposure only shapes the stars, not the
        // image passed on.
        return src.retain();
    }

    @Override
    Texture renderLayer(Texture src, Texture src2, Texture mask, int width, int height, EffectLayerBean bean) {
        return renderDiscoStar(src, width, height, (DiscoStarLayer) bean);
    }

    @Override
    public void release() {
        discoStarProcessor.release();
        if (discoStarResult != null) {
            discoStarResult.release();
        }
        subRenderer.release();
        super.release();
    }

    public SubStarRenderer getSubRenderer() {
        return subRenderer;
    }
}
