/*
 * Draws a sticker layer over the input. renderSticker updates the shared EffectLayerManager with
 * the bean, looks up the resulting layer by resource directory and hands its texture to one of two
 * sub-renderers chosen by sticker type; both are created lazily and freed on release.
 */
package app.effect2;

import android.text.TextUtils;

import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;
import com.welnolix.perfectme.bean.effect.layer.StickerEffectLayer;

import app.effect3.EffectLayerManager;
import app.effect3.StickerLayerItem;
import app.gl4.RenderContext;
import app.gl4.Texture;
import render2.BaseLayerRenderer;
import render2.FaceLayerRenderer;
import render2.StickerLayerRenderer;
import texture.EffectResourceManager;

public class StickerRenderer extends LayerRenderer {
    private StickerLayerRenderer componentRenderer;
    private FaceLayerRenderer stickerRenderer;
    /**
     * Layer manager supplied by the caller; this class updates and queries it but never releases
     * it.
     */
    private EffectLayerManager stickerSource;

    public StickerRenderer(EffectResourceManager effectContext, EffectLayerManager stickerSource, RenderContext renderer) {
        super(effectContext, renderer);
        this.stickerSource = stickerSource;
    }

    @Override
    Texture renderLayer(Texture src, Texture src2, Texture mask, int width, int height, EffectLayerBean bean) {
        return renderSticker(src, mask, width, height, (StickerEffectLayer) bean);
    }

    @Override
    public void release() {
        super.release();
        // Fields are nulled so a later render builds fresh sub-renderers.
        if (componentRenderer != null) {
            componentRenderer.release();
            componentRenderer = null;
        }
        if (stickerRenderer != null) {
            stickerRenderer.release();
            stickerRenderer = null;
        }
    }

    public Texture renderSticker(Texture src, Texture mask, int width, int height, StickerEffectLayer bean) {
        // A bean not satisfied at this size leaves the input untouched, returned as a new
        // reference without drawing.
        if (!bean.isSatisfied(width, height)) {
            return src.retain();
        }
        stickerSource.updateStickerLayer(bean);
        StickerLayerItem layer = stickerSource.findStickerLayer(bean.resDir);
        // A missing layer or texture yields a plain copy of the input.
        if (layer == null) {
            return copyInput(src, width, height);
        }
        Texture stickerTexture = layer.getTexture();
        if (stickerTexture == null) {
            return copyInput(src, width, height);
        }
        Texture output = selectStickerRenderer(bean).renderLayer(src, stickerTexture, mask, width, height, bean);
        // The sticker texture obtained from the layer is released once the sub-renderer has drawn.
        stickerTexture.release();
        return output;
    }

    /**
     * Type "component" selects the FaceLayerRenderer from getStickerRenderer; every other type,
     * including null, selects the StickerLayerRenderer from getComponentRenderer.
     */
    public BaseLayerRenderer selectStickerRenderer(StickerEffectLayer bean) {
        if (TextUtils.equals(bean.stickerType, "component")) {
            return getStickerRenderer();
        }
        return getComponentRenderer();
    }

    public StickerLayerRenderer getComponentRenderer() {
        if (componentRenderer == null) {
            componentRenderer = new StickerLayerRenderer(this, engine);
        }
        return componentRenderer;
    }

    public FaceLayerRenderer getStickerRenderer() {
        if (stickerRenderer == null) {
            stickerRenderer = new FaceLayerRenderer(this);
        }
        return stickerRenderer;
    }
}
