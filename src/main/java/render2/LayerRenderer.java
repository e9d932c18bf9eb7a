/*
 * Declares the contract each layer renderer implements: it turns an input texture and a layer's
 * settings into an output texture.
 */
package render2;

import com.welnolix.perfectme.bean.effect.layer.StickerEffectLayer;

import app.gl4.Texture;

public interface LayerRenderer {
    Texture renderLayer(Texture input, Texture source, Texture segmentMask, int width, int height, StickerEffectLayer layer);
}
