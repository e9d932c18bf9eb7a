/*
 * Sets the ATHLETICS preset: slim-body mode SLIM plus three-point curves that give each part's
 * intensity at percent -1, 0.5 and 1, with 0 at percent 0 and straight lines between.
 */
package com.welnolix.perfectme.bean.autoreshape;

import com.welnolix.video.redact.info.MeldeVexRedactInfo;

public class AthleticsAutoReshape extends BaseReshapeValue {

    public AthleticsAutoReshape() {
        super(ReshapeValueFactory.AutoReshapeType.ATHLETICS);
    }

    @Override
    protected void createFuncValueBean() {
        slimBodyMode = MeldeVexRedactInfo.AutoMode.SLIM.ordinal();
        slimBody = createValueBean(-0.5f, 0.2f, 0.5f);
        // All-zero curves like this one give 0 at every percent, the same result as leaving the
        // field null.
        boob = createValueBean(0f, 0f, 0f);
        hip = createValueBean(0f, 0f, 0f);
        lift = createValueBean(0f, 0f, 0f);
        belly = createValueBean(-0.3f, 0.2f, 0.4f);
        longLeg = createValueBean(0f, 0.2f, 0.3f);
        shrinkHead = createValueBean(0f, 0.3f, 0.5f);
        longNeck = createValueBean(0f, 0f, 0f);
        slimLeg = createValueBean(-0.3f, 0.15f, 0.3f);
        neck = createValueBean(0f, 0.15f, 0.3f);
        // Shoulder is the one curve here that goes negative for positive percents: -0.5 at 0.5 and
        // -0.7 at 1, so percent 0.75 gives -0.5 + (-0.2 × 0.5) = -0.6.
        shoulder = createValueBean(0f, -0.5f, -0.7f);
        broad = createValueBean(0f, 0.2f, 0.4f);
        slimArms = createValueBean(-0.5f, 0.2f, 0.5f);
    }
}
