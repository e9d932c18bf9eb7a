package com.welnolix.perfectme.event;

/**
 * Posted by a guide page when the user starts or stops dragging on it.
 */
public class SplashEvent {
    /**
     * True when dragging starts, false when it stops; fixed for each event.
     */
    private final boolean moving;

    public SplashEvent(boolean moving) {
        this.moving = moving;
    }

    public boolean isMoving() {
        return moving;
    }
}
