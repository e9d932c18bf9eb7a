/*
 * Applies a color lookup table image to the input, with a switch to bypass it and fallbacks that
 * copy the input when the strength is zero or the table fails to load.
 */
package app.effect2;

import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;
import com.welnolix.perfectme.bean.effect.layer.LutEffectLayer;
import com.welnolix.video.manager.EffectConfigManager;

import app.gl4.RenderContext;
import app.gl4.Texture;
import texture.EffectResourceManager;

public class LutRenderer extends LayerRenderer {
    private boolean enabled = true;

    public LutRenderer(EffectResourceManager effectContext, RenderContext renderer) {
        super(effectContext, renderer);
    }

    @Override
    Texture renderLayer(Texture src, Texture src2, Texture mask, int width, int height, EffectLayerBean bean) {
        // While disabled the input is passed on as a new reference, without drawing a frame.
        if (!enabled) {
            return src.retain();
        }
        return renderLut(src, width, height, (LutEffectLayer) bean);
    }

    @Override
    public void release() {
        super.release();
    }

    public Texture renderLut(Texture src, int width, int height, LutEffectLayer bean) {
        // Zero intensity skips loading the table.
        if (getIntensity(bean) == 0) {
            return copyInput(src, width, height);
        }
        String path = EffectConfigManager.getMaterialPath(bean.imageName);
        int lutId = engine.loadTextureId(path);
        if (lutId == -1) {
            return copyInput(src, width, height);
        }
        Texture output = allocFrame(width, height);
        // Final strength multiplies three factors, e.g. 1.0 × 0.5 × 0.8 = 0.4; the bean's exposure
        // goes along separately.
        engine.getEffectParams().apply(src.getId(), lutId, bean.intensity * getIntensity(bean) * bean.evaluateIntensity(), bean.exposure);
        flush();
        return output;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
