/*
 * Sets the WHITEN preset with mode WAIST_1; body curves run from -0.6 or -1 at percent -1 to 0.6
 * or 1 at 1, and skin is 1 at both ends, so percent -0.5 gives 0.5.
 */
package com.welnolix.perfectme.bean.autoreshape;

import com.welnolix.video.redact.info.MeldeVexRedactInfo;

public class WhitenAutoReshape extends BaseReshapeValue {

    public WhitenAutoReshape() {
        super(ReshapeValueFactory.AutoReshapeType.WHITEN);
    }

    @Override
    protected void createFuncValueBean() {
        slimBodyMode = MeldeVexRedactInfo.AutoMode.WAIST_1.ordinal();
        slimBody = createValueBean(-1f, 1f);
        boob = createValueBean(-0.6f, 0.6f);
        hip = createValueBean(-0.6f, 0.6f);
        slimLeg = createValueBean(-0.6f, 0.6f);
        shoulder = createValueBean(-0.6f, 0.6f);
        skin = createValueBean(1f, 1f);
    }
}
