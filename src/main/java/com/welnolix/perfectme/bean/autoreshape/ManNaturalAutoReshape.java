/*
 * Sets the MAN_NATURAL preset with two-point curves; the values match BananaAutoReshape, except
 * that slimBody tops out at 0.8 instead of 0.9 and hip runs from -0.25 to 0.5 instead of staying
 * 0.
 */
package com.welnolix.perfectme.bean.autoreshape;

import com.welnolix.video.redact.info.MeldeVexRedactInfo;

public class ManNaturalAutoReshape extends BaseReshapeValue {

    public ManNaturalAutoReshape() {
        super(ReshapeValueFactory.AutoReshapeType.MAN_NATURAL);
    }

    @Override
    protected void createFuncValueBean() {
        slimBodyMode = MeldeVexRedactInfo.AutoMode.SLIM.ordinal();
        slimBody = createValueBean(-0.5f, 0.8f);
        hip = createValueBean(-0.25f,0.5f);
        neck = createValueBean(0f, 0.5f);
        shoulder = createValueBean(-0.3f, 0.6f);
        longLeg = createValueBean(0f, 0.4f);
        shrinkHead = createValueBean(0f, 0.8f);
        longNeck = createValueBean(-0.25f, 0.3f);
    }
}
