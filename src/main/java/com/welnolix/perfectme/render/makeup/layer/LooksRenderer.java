package com.welnolix.perfectme.render.makeup.layer;

import com.welnolix.perfectme.bean.makeup.MakeupModel;
import com.welnolix.perfectme.bean.makeup.MakeupPartBean;

import java.util.List;

/**
 * The look ("looks" part) of the makeup screen: the parts it is made of and the strength of its
 * face-shape pass, taken from the model's reshape slider while a look is applied.
 */
public class LooksRenderer {
    private List<MakeupPartBean> looks;
    private float intensity;

    public void setLooks(List<MakeupPartBean> looks) {
        this.looks = looks;
    }

    public void clearLooks() {
        // Intensity is zeroed too, so no shape pass outlives the look.
        looks = null;
        intensity = 0f;
    }

    public boolean hasLooks() {
        // An empty list counts as no look.
        return looks != null && !looks.isEmpty();
    }

    /**
     * The face-shape strength follows the reshape slider of a model with a look; with several
     * faces in the photo the shape pass stays off.
     */
    public void setMakeup(MakeupModel model, boolean multiFace) {
        // A null model, a model without reshape, or several faces all give 0.
        intensity = model != null && model.needDrawReshape() && !multiFace ? model.reshapeIntensity : 0f;
    }

    public float getIntensity() {
        return intensity;
    }
}
