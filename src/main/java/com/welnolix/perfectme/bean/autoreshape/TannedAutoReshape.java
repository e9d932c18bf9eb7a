/*
 * Sets the TANNED preset with mode WAIST_1 and two-point curves; it matches WhitenAutoReshape
 * except for skin, which is -1 at both ends and 0 at percent 0, so percent 0.5 or -0.5 gives -0.5.
 */
package com.welnolix.perfectme.bean.autoreshape;

import com.welnolix.video.redact.info.MeldeVexRedactInfo;

public class TannedAutoReshape extends BaseReshapeValue {

    public TannedAutoReshape() {
        super(ReshapeValueFactory.AutoReshapeType.TANNED);
    }

    @Override
    protected void createFuncValueBean() {
        slimBodyMode = MeldeVexRedactInfo.AutoMode.WAIST_1.ordinal();
        slimBody = createValueBean(-1f, 1f);
        boob = createValueBean(-0.6f, 0.6f);
        hip = createValueBean(-0.6f, 0.6f);
        slimLeg = createValueBean(-0.6f, 0.6f);
        shoulder = createValueBean(-0.6f, 0.6f);
        skin = createValueBean(-1f, -1f);
    }
}
