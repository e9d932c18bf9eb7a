package com.kaopiz.kprogresshud;

/**
 * A HUD view whose animation speed the HUD sets; 1 is the normal speed.
 */
interface SpeedAdjustable {
    /**
     * Called by the HUD; the view applies the factor to its own animation.
     */
    void setSpeed(float speed);
}
