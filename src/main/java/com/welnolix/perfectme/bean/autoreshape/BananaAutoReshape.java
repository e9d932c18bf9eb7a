/*
 * Sets the BANANA preset with two-point curves, straight from each left end at percent -1 through
 * 0 at 0 to each right end at 1; slimBody at 0.5 gives 0.45, and parts left null evaluate to 0.
 */
package com.welnolix.perfectme.bean.autoreshape;

import com.welnolix.video.redact.info.MeldeVexRedactInfo;

public class BananaAutoReshape extends BaseReshapeValue {

    public BananaAutoReshape() {
        super(ReshapeValueFactory.AutoReshapeType.BANANA);
    }

    @Override
    protected void createFuncValueBean() {
        slimBodyMode = MeldeVexRedactInfo.AutoMode.SLIM.ordinal();
        slimBody = createValueBean(-0.5f, 0.9f);
        hip = createValueBean(0f, 0f);
        neck = createValueBean(0f, 0.5f);
        shoulder = createValueBean(-0.3f, 0.6f);
        longLeg = createValueBean(0f, 0.4f);
        shrinkHead = createValueBean(0f, 0.8f);
        longNeck = createValueBean(-0.25f, 0.3f);
    }
}
