/*
 * Combines two layer inputs through a mask, or copies the first input when no mask is present.
 */
package app.effect2;

import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;

import app.gl4.RenderContext;
import app.gl4.Texture;
import texture.EffectResourceManager;

public class MaskRenderer extends LayerRenderer {
    public MaskRenderer(EffectResourceManager effectContext, RenderContext renderer) {
        super(effectContext, renderer);
    }

    /**
     * Same steps as the inherited copyInput.
     */
    private Texture passThrough(Texture src, int width, int height) {
        Texture dst = allocFrame(width, height);
        engine.getShowFilter().resetBuffers();
        engine.getShowFilter().draw(src.getId(), null, null);
        flush();
        return dst;
    }

    @Override
    Texture renderLayer(Texture src, Texture src2, Texture mask, int width, int height, EffectLayerBean bean) {
        return renderMask(src, src2, mask, width, height);
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * A null mask or id -1 falls back to a copy of src. Otherwise src2 goes in the first slot of
     * the mask blend, the slot BlurRenderer fills with the unblurred input, and src in the second.
     */
    public Texture renderMask(Texture src, Texture src2, Texture mask, int width, int height) {
        if (mask == null || mask.getId() == -1) {
            return passThrough(src, width, height);
        }
        Texture output = allocFrame(width, height);
        engine.getMaskBlendFilter().blend(src2.getId(), src.getId(), mask.getId());
        flush();
        return output;
    }
}
