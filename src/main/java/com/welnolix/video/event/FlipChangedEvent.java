package com.welnolix.video.event;

/**
 * Posted on the EventBus when a horizontal swipe over the image asks for the next (true) or the
 * previous (false) item.
 */
public class FlipChangedEvent {
    /**
     * Immutable, so one event can be delivered to many subscribers.
     */
    private final boolean next;

    public FlipChangedEvent(boolean next) {
        this.next = next;
    }

    public boolean isNext() {
        return next;
    }
}
