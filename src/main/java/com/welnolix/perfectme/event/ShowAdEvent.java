package com.welnolix.perfectme.event;

/**
 * Posted on the EventBus to ask for an ad to be shown at the given placement.
 */
public class ShowAdEvent {
    /**
     * Set once at construction; the code is passed through without any check.
     */
    public final int placement;

    public ShowAdEvent(int placement) {
        this.placement = placement;
    }
}
