/*
 * Sets the HOURGLASS preset with slim-body mode WAIST_2 and three-point curves valued at percent
 * -1, 0.5 and 1; hip rises to 1 at the top, so percent 0.75 gives 0.8.
 */
package com.welnolix.perfectme.bean.autoreshape;

import com.welnolix.video.redact.info.MeldeVexRedactInfo;

public class HourglassAutoReshape extends BaseReshapeValue {

    public HourglassAutoReshape() {
        super(ReshapeValueFactory.AutoReshapeType.HOURGLASS);
    }

    @Override
    protected void createFuncValueBean() {
        slimBodyMode = MeldeVexRedactInfo.AutoMode.WAIST_2.ordinal();

        slimBody = createValueBean(-0.5f, 0.4f, 0.6f);
        // Boob stays positive on both sides of 0, giving 0.3 at percent -1.
        boob = createValueBean(0.3f, 0.4f, 0.6f);
        hip = createValueBean(0f, 0.6f, 1f);

        lift = createValueBean(0f, 0.3f, 0.6f);
        belly = createValueBean(-0.3f, 0.3f, 0.5f);
        longLeg = createValueBean(0f, 0.2f, 0.3f);
        shrinkHead = createValueBean(0f, 0.3f, 0.5f);
        longNeck = createValueBean(0f, 0f, 0f);
        slimLeg = createValueBean(-0.3f, 0.2f, 0.5f);
        neck = createValueBean(0f, 0.15f, 0.3f);
        // Shoulder stays flat at -0.25 from percent 0.5 to 1.
        shoulder = createValueBean(0f, -0.25f, -0.25f);
        broad = createValueBean(0f, 0f, 0f);
        slimArms = createValueBean(-0.5f, 0.2f, 0.5f);
    }
}
