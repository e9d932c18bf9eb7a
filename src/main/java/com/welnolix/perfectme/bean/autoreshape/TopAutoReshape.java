/*
 * Sets the TOP preset with mode WAIST_2 and two-point curves, straight through 0 to each end;
 * slimBody reaches 1 at percent 1, so 0.5 gives 0.5, and parts left null give 0.
 */
package com.welnolix.perfectme.bean.autoreshape;

import com.welnolix.video.redact.info.MeldeVexRedactInfo;

public class TopAutoReshape extends BaseReshapeValue {

    public TopAutoReshape() {
        super(ReshapeValueFactory.AutoReshapeType.TOP);
    }

    @Override
    protected void createFuncValueBean() {
        slimBodyMode = MeldeVexRedactInfo.AutoMode.WAIST_2.ordinal();
        slimBody = createValueBean(-0.2f, 1f);
        hip = createValueBean(-0.2f, 0.7f);
        neck = createValueBean(0f, 0.8f);
        shoulder = createValueBean(-0.3f, 0.7f);
        longLeg = createValueBean(0f, 0.6f);
        shrinkHead = createValueBean(0f, 0.8f);
        longNeck = createValueBean(-0.25f, 0.3f);
    }
}
