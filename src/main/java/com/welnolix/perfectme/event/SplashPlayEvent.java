package com.welnolix.perfectme.event;

/**
 * Posted by a splash video page each time its video loops.
 */
public class SplashPlayEvent {
    /**
     * Set once at construction; each loop posts a new event carrying its index.
     */
    private final int index;

    public SplashPlayEvent(int index) {
        this.index = index;
    }
}
