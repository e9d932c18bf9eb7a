/*
 * Draws the input through the shader named by the bean, then blends that result over the input by
 * the adjuster intensity and releases the intermediate frame.
 */
package app.effect2;

import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;
import com.welnolix.perfectme.bean.effect.layer.ShaderEffectLayer;

import app.gl4.RenderContext;
import app.gl4.Texture;
import texture.EffectResourceManager;

public class ShaderRenderer extends LayerRenderer {
    public ShaderRenderer(EffectResourceManager effectContext, RenderContext renderer) {
        super(effectContext, renderer);
    }

    @Override
    Texture renderLayer(Texture src, Texture src2, Texture mask, int width, int height, EffectLayerBean bean) {
        return renderShader(src, width, height, (ShaderEffectLayer) bean);
    }

    public Texture renderShader(Texture src, int width, int height, ShaderEffectLayer bean) {
        Texture outputRes = allocFrame(width, height);
        engine.getShaderFilter(bean.shaderName).draw(src.getId());
        flush();
        // An adjuster at 0.3 passes 0.3 as the blend alpha; a bean with no resolved id passes 1.
        Texture dst = applyBlendWithIntensity(src, outputRes, width, height, bean);
        outputRes.release();
        return dst;
    }
}
