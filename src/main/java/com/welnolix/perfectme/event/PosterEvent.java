/*
 * Carries an int event type, with COLLAGE and FRAME defined here, and an optional CollectItem;
 * both fields stay mutable after construction.
 */
package com.welnolix.perfectme.event;

import com.welnolix.perfectme.data.CollectItem;

public class PosterEvent {
    private int eventType;
    private CollectItem collagePoster;

    public static final int COLLAGE = 10000;

    public static final int FRAME = 20000;

    public PosterEvent(int eventType, CollectItem collagePoster) {
        this.eventType = eventType;
        this.collagePoster = collagePoster;
    }

    /**
     * The type-only constructor leaves the CollectItem null, so getCollagePoster() returns null
     * for these events.
     */
    public PosterEvent(int eventType) {
        this.eventType = eventType;
    }

    public CollectItem getCollagePoster() {
        return collagePoster;
    }

    public int getEventType() {
        return eventType;
    }

    public void setCollagePoster(CollectItem collagePoster) {
        this.collagePoster = collagePoster;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

}
