package render2;

import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;

import app.effect2.StickerRenderer;
import app.gl4.RenderContext;
import app.gl4.Texture;

/**
 * Base for layer renderers that passes frame allocation, intensity lookups and flushing through to
 * one shared StickerRenderer.
 */
public abstract class BaseLayerRenderer implements LayerRenderer {
    private StickerRenderer engine;

    public BaseLayerRenderer(StickerRenderer stickerRenderer) {
        this.engine = stickerRenderer;
    }

    /**
     * Allocates the frame from the engine, so the caller must release the returned texture.
     */
    public final Texture createTexture(int width, int height) {
        return this.engine.allocFrame(width, height);
    }

    public final RenderContext getRenderTarget() {
        return this.engine.getRenderer();
    }

    public float getLayerIntensity(EffectLayerBean effectLayerBean) {
        return this.engine.getIntensity(effectLayerBean);
    }

    public float getParamFloat(String adjustId) {
        return this.engine.getIntensityById(adjustId);
    }

    /**
     * Returns defaultValue when the engine holds no value for adjustId.
     */
    public float getParamFloatOr(String adjustId, float defaultValue) {
        return this.engine.findIntensity(adjustId, defaultValue);
    }

    public final void flushEngine() {
        this.engine.flush();
    }

    /**
     * Frees what the renderer holds; renderers that keep their own GL resources override this.
     */
    public void release() {
    }
}
