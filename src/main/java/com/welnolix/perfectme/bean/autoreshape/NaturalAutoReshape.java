/*
 * Sets the NATURAL preset with slim-body mode SLIM and three-point curves at percent -1, 0.5 and
 * 1; longNeck, shoulder and broad stay 0 at every percent.
 */
package com.welnolix.perfectme.bean.autoreshape;

import com.welnolix.video.redact.info.MeldeVexRedactInfo;

public class NaturalAutoReshape extends BaseReshapeValue {

    public NaturalAutoReshape() {
        super(ReshapeValueFactory.AutoReshapeType.NATURAL);
    }

    @Override
    protected void createFuncValueBean() {
        slimBodyMode = MeldeVexRedactInfo.AutoMode.SLIM.ordinal();
        slimBody = createValueBean(-0.6f, 0.5f, 0.8f);
        // Boob is V-shaped: 0 at percents 0 and 0.5 and 0.3 at both ends, so percent 0.75 gives
        // 0.15.
        boob = createValueBean(0.3f, 0f, 0.3f);
        hip = createValueBean(0f, 0.3f, 0.6f);
        lift = createValueBean(0f, 0.15f, 0.3f);
        belly = createValueBean(-0.3f, 0.2f, 0.4f);
        longLeg = createValueBean(0f, 0.2f, 0.3f);
        shrinkHead = createValueBean(0f, 0.3f, 0.5f);
        longNeck = createValueBean(0f, 0f, 0f);
        slimLeg = createValueBean(-0.3f, 0.1f, 0.2f);
        // Neck stops rising past percent 0.5.
        neck = createValueBean(0f, 0.15f, 0.15f);
        shoulder = createValueBean(0f, 0f, 0f);
        broad = createValueBean(0f, 0f, 0f);
        slimArms = createValueBean(-0.5f, 0.2f, 0.5f);
    }
}
