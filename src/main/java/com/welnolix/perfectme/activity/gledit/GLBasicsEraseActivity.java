package com.welnolix.perfectme.activity.gledit;

/**
 * Base of the GL screens edited with an erase brush (even, teeth, firm, hair, matte, highlight).
 */
public abstract class GLBasicsEraseActivity extends GLBasicsEditActivity {

    /** The brush in use: 0 paints, 1 erases. */
    public int eraseMode;

    /** The unlock view shows for the face retouch item while the edit uses it. */
    public void applyFaceRetouch(boolean used) {
        // Keyed by the face retouch item; the flag decides whether that item counts toward the
        // unlock view.
        updateUnlockPathIf(used, "com.welnolix.perfectme.faceretouch");
    }

    /** Called by the erase touch view when strokes come or go. */
    public void setEraseEnabled(boolean enabled) {
        // Goes through the overridable hook, so each screen decides which controls follow the
        // stroke state.
        onEraseToggled(enabled);
    }

    /** Screens show or hide their eraser and strength controls. */
    public void onEraseToggled(boolean enabled) {
    }


    /** True while the screen takes touches itself (e.g. picking a colour) instead of painting. */
    public boolean canErase() {
        // By default the screen never claims touches, so every touch paints or erases.
        return false;
    }

    /** After undo or redo: the parameters of the last stroke left, or null when none has any. */
    public void onStrokeData(float[] values) {
    }
}
