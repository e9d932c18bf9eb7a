/*
 * Draws a makeup style onto a frame once for each detected face. applyMakeup loads the style's
 * parts into a MakeupModel that persists across frames and hands it to a MakeupRenderer2. Then,
 * for each face, it passes that face's landmarks (converted to pixels) and pupil points and runs
 * every filter the helper reports. The input is retained once up front, and each pass swaps in its
 * output and releases the previous texture, so the caller receives one reference to release. The
 * model is reset only when the style's root directory changes.
 */
package app.effect2;

import app.makeup2.MakeupRenderer2;

import android.text.TextUtils;

import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;
import com.welnolix.perfectme.bean.effect.layer.StyleGroupLayer;
import com.welnolix.perfectme.bean.makeup.MakeupModel;
import com.welnolix.perfectme.bean.makeup.MakeupPartBean;
import com.welnolix.video.manager.EffectConfigManager;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.makeup.BaseFilter;
import facedata.FaceFrame;
import facedata.FaceLandmarks;
import texture.EffectResourceManager;

import java.util.Iterator;
import java.util.List;

public class MakeupStyleRenderer extends LayerRenderer {
    private String rootDir;
    private boolean enabled = true;
    /**
     * Holds the pupil parameters for the face being drawn. A face with no pupil data is drawn
     * without pupil parameters, and the array is kept for later faces.
     */
    private float[] eyeParams = new float[80];
    private final MakeupRenderer2 faceHelper = new MakeupRenderer2(true);
    private final MakeupModel makeupModel = new MakeupModel();

    public MakeupStyleRenderer(EffectResourceManager effectResourceManager, RenderContext renderContext) {
        super(effectResourceManager, renderContext);
    }

    // Maps normalized [-1, 1] coordinates to pixel coordinates, flipping the y axis.
    private float[] toScreenPoints(float[] landmarks, int w, int h) {
        float[] out = new float[landmarks.length];
        for (int i = 0; i < out.length; i += 2) {
            out[i] = (landmarks[i] + 1.0f) / 2.0f * w;
            int j = i + 1;
            // Example with w = 720 and h = 1280: x = -1 gives 0 and x = 0 gives 360; y = 1 gives 0
            // and y = -1 gives 1280, so the top of normalized space becomes row 0.
            out[j] = (((-landmarks[j]) + 1.0f) / 2.0f) * h;
        }
        return out;
    }

    /**
     * Removes every part whose type is 10 from the list in place and returns that same list; a
     * null or empty list is returned untouched.
     */
    private List removeUnsupportedParts(List list) {
        if (list == null || list.isEmpty()) {
            return list;
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            MakeupPartBean makeupPartBean = (MakeupPartBean) it.next();
            if (makeupPartBean.type == 10) {
                it.remove();
            }
        }
        return list;
    }

    private Texture applyMakeup(Texture inputTexture, StyleGroupLayer styleGroupLayer, int width, int height) {
        String layerRootDir = styleGroupLayer.rootDir;
        FaceFrame faceFrame = styleGroupLayer.faceArr;
        Texture texture = inputTexture.retain();
        if (TextUtils.isEmpty(layerRootDir) || faceFrame == null || faceFrame.isEmpty()) {
            return texture;
        }
        // A different root directory clears the model, so parts loaded for the previous style do
        // not stay set for types the new style leaves out.
        if (!TextUtils.equals(this.rootDir, layerRootDir)) {
            this.makeupModel.resetMakeup();
            this.rootDir = layerRootDir;
        }
        // One intensity, looked up under the id makeup, is applied to every part type this style
        // sets.
        float intensityById = getIntensityById("makeup");
        String materialPathPrefix = EffectConfigManager.getMaterialPathPrefix(this.rootDir);
        List parts = removeUnsupportedParts(styleGroupLayer.makeupPartBean.parseChildBeans(materialPathPrefix));
        if (parts != null) {
            for (Object obj : parts) {
                MakeupPartBean makeupPartBean = (MakeupPartBean) obj;
                this.makeupModel.setPartBeanByType(makeupPartBean.type, makeupPartBean);
                this.makeupModel.setIntensityByType(makeupPartBean.type, intensityById);
            }
        }
        this.faceHelper.applyMakeupModel(this.makeupModel);
        List<BaseFilter> allEffects = this.faceHelper.getAllEffects();
        for (int faceIndex = 0; faceIndex < faceFrame.faces.length; faceIndex ++) {
            FaceLandmarks face = faceFrame.faces[faceIndex];
            // A failed lookup passes null for this face only; the shared array is kept.
            // Later faces still get their own pupil data.
            float[] pupilParams = this.eyeParams;
            if (!styleGroupLayer.eyePupil.copyPoints(faceIndex, this.eyeParams)) {
                pupilParams = null;
            }
            this.faceHelper.setTextureSource(renderer);
            this.faceHelper.applyFaceLandmarks(toScreenPoints(face.getExpandedLandmarks(), width, height), pupilParams, width, height, faceIndex);
            // Filters run in the order getAllEffects returns them; each output replaces texture
            // and the previous one is released, so only the latest result stays referenced.
            for (BaseFilter baseFilter : allEffects) {
                Texture previous = texture;
                texture = baseFilter.apply(previous, renderer);
                previous.release();
            }
        }
        return texture;
    }

    @Override
    Texture renderLayer(Texture inputTexture, Texture styleTexture, Texture maskTexture, int width, int height, EffectLayerBean layer) {
        if (!this.enabled) {
            // Even when disabled the input is retained, so callers release the result the same way
            // in both cases.
            return inputTexture.retain();
        }
        return applyMakeup(inputTexture, (StyleGroupLayer) layer, width, height);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
