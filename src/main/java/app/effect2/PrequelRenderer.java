/*
 * Runs a layer through a named group of shader passes and blends the result over the original.
 * renderPrequel scales the bean's parameters by adjusters, loads extra input images, applies
 * exposure, runs the passes in applyShaderPasses, copies the result back to full size and blends
 * it with the untouched input by intensity. Each intermediate frame is released once the next step
 * has drawn from it.
 */
package app.effect2;

import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;
import com.welnolix.perfectme.bean.effect.layer.PrequelEffectLayer;
import com.welnolix.perfectme.manager.DeviceLevelManager;
import com.welnolix.video.manager.EffectConfigManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.gl4.RenderContext;
import app.gl4.Texture;
import texture.EffectResourceManager;

public class PrequelRenderer extends LayerRenderer {
    public PrequelRenderer(EffectResourceManager effectContext, RenderContext renderer) {
        super(effectContext, renderer);
    }

    @Override
    Texture renderLayer(Texture src, Texture src2, Texture mask, int width, int height, EffectLayerBean bean) {
        return renderPrequel(src, width, height, (PrequelEffectLayer) bean);
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * Each listed index is also the adjuster id as a decimal string: index 3 is scaled by the
     * adjuster with id "3", or left as is when none exists.
     */
    public void applyAdjustParams(float[] params, PrequelEffectLayer bean) {
        if (bean != null) {
            int[] adjustParamModels = bean.adjustParamsIdx;
            if (adjustParamModels != null && adjustParamModels.length != 0) {
                for (int i : adjustParamModels) {
                    float intensity = getIntensityById("" + i);
                    params[i] = params[i] * intensity;
                }
            }
        }
    }

    public Texture applyExposure(Texture src, float exposure, int width, int height) {
        Texture dst = allocFrame(width, height);
        engine.getExposureFilter().apply(src.getId(), exposure);
        flush();
        return dst;
    }

    public Texture renderPrequel(Texture src, int width, int height, PrequelEffectLayer bean) {
        // Cloned so adjuster scaling never accumulates in the bean between frames.
        float[] inputParams = bean.params != null ? bean.params.clone() : null;
        applyAdjustParams(inputParams, bean);
        List inputs = resolveInputs(bean, bean.inputs);
        int lutWidth = width;
        int lutHeight = height;
        if (bean.fromInd) {
            // Shader passes run at a 1080 wide size, scaled down by device level
            final float pictureWidth = 1080;
            // Height keeps the input aspect: for 1920×1080, 1080 / 1.777… truncates to 607, so the
            // 0.3 branch gives 324×182 and the 0.7 branch 756×424.
            int pictureHeight = (int) (pictureWidth / ((width * 1F) / height));
            if (DeviceLevelManager.isVideoAvailable() || !DeviceLevelManager.isVideoSupported()) {
                lutWidth = (int) (pictureWidth * 0.3F);
                lutHeight = (int) (pictureHeight * 0.3F);
            } else {
                lutWidth = (int) (pictureWidth * 0.7F);
                lutHeight = (int) (pictureHeight * 0.7F);
            }
        }
        Texture current = src.retain();
        if (bean.exposure != 0) {
            Texture exposureRes = applyExposure(current, bean.exposure, width, height);
            current.release();
            current = exposureRes;
        }
        // Exposure feeds only the shader passes; the final blend below still uses the original
        // src.
        Texture shaderRes = applyShaderPasses(current, lutWidth, lutHeight, bean.shaderName, inputParams, inputs);
        current.release();
        // Copying into a width by height frame brings a result drawn at the reduced size back to
        // full size.
        Texture shaderCopyRes = copyInput(shaderRes, width, height);
        shaderRes.release();
        Texture output = applyBlendWithIntensity(src, shaderCopyRes, width, height, bean);
        shaderCopyRes.release();
        return output;
    }

    /**
     * Passes run over the group's list in the order 1 to n−1 and then 0, e.g. [A, B, C] draws B,
     * C, then A; each pass gets the input texture first, the previous result second, then any
     * extra inputs. A missing group or one with fewer than two names returns src as a new
     * reference without drawing.
     */
    public Texture applyShaderPasses(Texture src, int width, int height, String shaderName, float[] params, List inputs) {
        Texture lutRes = src.retain();
        if (engine.shaderGroups.containsKey(shaderName)) {
            List shaderNames = (List) engine.shaderGroups.get(shaderName);
            if (shaderNames != null && shaderNames.size() > 1) {
                for (int i = 1; i < shaderNames.size(); i++) {
                    Texture shaderRes = allocFrame(width, height);
                    engine.getPrequelFilter((String) shaderNames.get(i)).renderMultiple(width, height, mergeInputs(Arrays.asList(src.getId(), lutRes.getId()), inputs), params);
                    flush();
                    lutRes.release();
                    lutRes = shaderRes;
                }
                Texture wrapperRes = allocFrame(width, height);
                engine.getPrequelFilter((String) shaderNames.get(0)).renderMultiple(width, height, mergeInputs(Arrays.asList(src.getId(), lutRes.getId()), inputs), params);
                flush();
                lutRes.release();
                lutRes = wrapperRes;
            }
        }
        return lutRes;
    }

    /**
     * Returns null when there are no inputs, which mergeInputs treats as nothing to add; ids keep
     * the order of the names.
     */
    public List resolveInputs(PrequelEffectLayer bean, String[] inputs) {
        if (inputs == null || inputs.length <= 0) {
            return null;
        }
        List inputIds = new ArrayList(inputs.length);
        for (int i = 0; i < inputs.length; i++) {
            inputIds.add(i, engine.loadTextureId(EffectConfigManager.getMaterialPath(inputs[i])));
        }
        return inputIds;
    }

    /**
     * Returns the first list itself when there is nothing to append, otherwise a new list with
     * inputs2 after inputs.
     */
    public List mergeInputs(List inputs, List inputs2) {
        if (inputs2 == null || inputs2.size() <= 0) {
            return inputs;
        }
        List mergedInputs = new ArrayList(inputs.size() + inputs2.size());
        mergedInputs.addAll(inputs);
        mergedInputs.addAll(inputs2);
        return mergedInputs;
    }
}
