/*
 * Blends a material image over the layer input with the blend program chosen by the bean's blend
 * mode, falling back to a plain copy of the input when the program or image is unavailable.
 */
package app.effect2;

import com.welnolix.perfectme.bean.effect.TextureBean;
import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;
import com.welnolix.perfectme.bean.effect.layer.ImageEffectLayer;
import com.welnolix.video.manager.EffectConfigManager;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.gl.effect2.BlendProgram;
import texture.EffectResourceManager;

public class ImageRenderer extends LayerRenderer {
    public ImageRenderer(EffectResourceManager context, RenderContext renderer) {
        super(context, renderer);
    }

    @Override
    Texture renderLayer(Texture src, Texture src2, Texture mask, int width, int height, EffectLayerBean bean) {
        return renderImage(src, width, height, (ImageEffectLayer) bean);
    }

    @Override
    public void release() {
        super.release();
    }

    public Texture renderImage(Texture src, int width, int height, ImageEffectLayer bean) {
        BlendProgram blendFilter = engine.getTexture(bean.blendMode);
        if (blendFilter == null) {
            return copyInput(src, width, height);
        }
        String path = EffectConfigManager.getMaterialPath(bean.imageName);
        int imageId = engine.loadTextureId(path);
        // Crop mode 1 redraws the image at the output size using the stored texture size; without
        // a texture bean the image is used as loaded.
        if (bean.cropMode == 1) {
            TextureBean texBean = engine.findTextureBean(EffectConfigManager.getMaterialPath(bean.imageName));
            if (texBean != null) {
                imageId = engine.getCropFilter().renderToTexture(imageId, texBean.getWidth(), texBean.getHeight(), width, height);
            }
        }
        // An id of -1 is treated as unavailable, so the input is copied instead.
        if (imageId == -1) {
            return copyInput(src, width, height);
        }
        Texture output = allocFrame(width, height);
        blendFilter.setMatrix(GlUtil.CUBE_MATRIX_A);
        // Strength is the bean's intensity times the adjuster intensity, e.g. 0.8 × 0.5 = 0.4.
        blendFilter.drawBlend(src.getId(), imageId, bean.intensity * getIntensity(bean));
        flush();
        return output;
    }
}
