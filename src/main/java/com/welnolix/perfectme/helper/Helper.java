package com.welnolix.perfectme.helper;

import com.welnolix.perfectme.activity.GLMeldeVexActivity;
import app.meldevex.MeldeVexDrawer;

/**
 * Base for the non-visual helpers of GLMeldeVexActivity. The activity hands each helper its
 * drawer in attachEngine and calls reset when the drawer is released.
 */
public abstract class Helper {
    protected final GLMeldeVexActivity activity;
    protected MeldeVexDrawer engine;

    public Helper(GLMeldeVexActivity activity) {
        this.activity = activity;
    }

    /**
     * The drawer stays null until this is called; subclasses check for null before using it.
     */
    public void attachEngine(MeldeVexDrawer engine) {
        this.engine = engine;
    }

    public void reset() {
        // Clearing the drawer makes later detect and export calls stop early.
        engine = null;
    }
}
