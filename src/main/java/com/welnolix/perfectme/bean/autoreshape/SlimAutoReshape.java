/*
 * Sets the SLIM preset with slim-body mode SLIM and three-point curves at percent -1, 0.5 and 1;
 * boob, hip, lift, longNeck and broad stay 0 throughout.
 */
package com.welnolix.perfectme.bean.autoreshape;

import com.welnolix.video.redact.info.MeldeVexRedactInfo;

public class SlimAutoReshape extends BaseReshapeValue {

    public SlimAutoReshape() {
        super(ReshapeValueFactory.AutoReshapeType.SLIM);
    }

    @Override
    protected void createFuncValueBean() {
        slimBodyMode = MeldeVexRedactInfo.AutoMode.SLIM.ordinal();
        slimBody = createValueBean(-0.5f, 0.5f, 0.8f);
        boob = createValueBean(0.0f, 0.0f, 0.0f);
        hip = createValueBean(0f, 0f, 0f);
        lift = createValueBean(0f, 0f, 0f);
        belly = createValueBean(-0.3f, 0.3f, 0.5f);
        longLeg = createValueBean(0f, 0.2f, 0.3f);
        shrinkHead = createValueBean(0f, 0.5f, 0.7f);
        longNeck = createValueBean(0f, 0f, 0f);

        slimLeg = createValueBean(-0.3f, 0.3f, 0.5f);
        neck = createValueBean(0f, 0.15f, 0.15f);
        // Unlike in the ATHLETICS preset, shoulder rises here: 0.3 at percent 0.5 and 0.5 at 1.
        shoulder = createValueBean(0f, 0.3f, 0.5f);
        broad = createValueBean(0f, 0f, 0f);
        // SlimArms spans the widest range in this preset, from -0.7 to 0.7.
        slimArms = createValueBean(-0.7f, 0.3f, 0.7f);
    }
}
