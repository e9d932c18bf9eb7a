/*
 * Holds one blur mode choice: its id, an integer resource id and a file name that builds the
 * thumbnail path under blur/thumb/.
 */
package com.welnolix.perfectme.blur.adapter;

import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.blur.BlurTypes;

public class BlurModeItem {
    public int id;

    public int resId;

    public String fileName;


    public BlurModeItem(int id, int resId, String fileName) {
        this.id = id;
        this.resId = resId;
        this.fileName = fileName;
    }

    public String getThumbUrl() {
        return "blur/thumb/" + fileName;
    }

    public boolean isUnlocked() {
        return BlurTypes.isDirectional(id) && !ProPriceManager.hasAnyPaidPlan();
    }

    /**
     * True for exactly one fixed id value.
     */
    public boolean isNone() {
        return id == 22096;
    }

}
