/*
 * Pairs a MakeupModel and a HairModel as one edit state, resetting or copying each part
 * separately.
 */
package com.welnolix.perfectme.bean.makeup;

import com.welnolix.perfectme.activity.gledit.GLMakeupActivity;

public class MakeupMainModel {
    public MakeupModel makeupModel;
    public HairModel hairModel;

    public MakeupMainModel() {
        makeupModel = new MakeupModel();
        this.hairModel = new HairModel();
    }

    public void resetAll() {
        resetMakeup();
        resetHair();
    }

    public void resetHair() {
        hairModel = new HairModel();
    }

    public void resetMakeup() {
        makeupModel.resetMakeup();
    }

    public void setParams(GLMakeupActivity.MakeupParams params) {
        // Makeup is copied into the existing MakeupModel, keeping its instance, whereas hair below
        // is swapped for a clone.
        makeupModel.setParams(params.makeupModel);
    }

    public void setParams(GLMakeupActivity.HairParams params) {
        hairModel = params.hairModel.clone();
    }

    /**
     * Hair is cloned, but the MakeupModel copy shares part beans with the source, because its copy
     * constructor copies only the maps.
     */
    public MakeupMainModel(MakeupMainModel makeupMainModel) {
        this.makeupModel = new MakeupModel(makeupMainModel.makeupModel);
        this.hairModel = makeupMainModel.hairModel.clone();
    }

}
