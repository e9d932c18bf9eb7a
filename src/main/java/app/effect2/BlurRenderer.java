/*
 * Blurs a layer's input with the filter chosen by the bean's mode, then optionally limits the blur
 * to a mask and fades it by opacity. Each optional step draws into a new frame and releases the
 * prior result, so only the last texture reaches the caller.
 */
package app.effect2;

import com.welnolix.perfectme.bean.effect.layer.BlurEffectLayer;
import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;
import com.welnolix.perfectme.bean.effect.layer.VariableParamModel;

import app.gl4.RenderContext;
import app.gl4.Texture;
import image.effect.BlurEffectFilter;
import texture.EffectResourceManager;

public class BlurRenderer extends LayerRenderer {
    public BlurRenderer(EffectResourceManager effectContext, RenderContext renderer) {
        super(effectContext, renderer);
    }

    /**
     * On a parse failure prints the stack trace and yields 0, which zeroes that parameter.
     */
    private float toFloat(Object value) {
        try {
            return Float.parseFloat(value.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return 0.0f;
        }
    }

    @Override
    Texture renderLayer(Texture src, Texture src2, Texture mask, int width, int height, EffectLayerBean bean) {
        return renderBlur(src, mask, width, height, (BlurEffectLayer) bean);
    }

    @Override
    public void release() {
        super.release();
    }

    public Texture renderBlur(Texture src, Texture mask, int width, int height, BlurEffectLayer bean) {
        BlurEffectFilter effectFilter = engine.getBlurEffect(bean.blurMode);
        effectFilter.setSize(width, height);
        Texture blurRes = effectFilter.process(src.getId(), buildParams(bean), renderer);

        // An id of -1 counts as no mask; the blend takes the unblurred input first and the blur
        // second, and draws into maskRes, the frame allocFrame just bound.
        if (mask != null && mask.getId() != -1) {
            Texture maskRes = allocFrame(width, height);
            engine.getMaskBlendFilter().blend(src.getId(), blurRes.getId(), mask.getId());
            flush();
            blurRes.release();
            blurRes = maskRes;
        }
        // Values of 1 or more skip the fade; e.g. 0.6 mixes input and blur by 0.6.
        if (bean.opacity < 1) {
            Texture opacityRes = allocFrame(width, height);
            engine.getAlphaBlendFilter().renderBlend(src.getId(), blurRes.getId(), bean.opacity);
            flush();
            blurRes.release();
            return opacityRes;
        }
        return blurRes;
    }

    /**
     * Works on a copy of params, multiplying each variable model's entry by its adjuster intensity
     * (1 when none matches): 4.0 at 0.25 gives 1.0. paramIndex must lie inside params.
     */
    public float[] buildParams(BlurEffectLayer bean) {
        int length = bean.params.length;
        float[] params = new float[length];
        for (int i = 0; i < length; i++) {
            params[i] = bean.params[i];
        }
        if (bean.variableModels != null) {
            for (VariableParamModel model : bean.variableModels) {
                float intensityById = getIntensityById(model.adjustId);
                final int idx = model.paramIndex;
                params[idx] = intensityById * toFloat(params[idx]);
            }
        }
        return params;
    }
}
