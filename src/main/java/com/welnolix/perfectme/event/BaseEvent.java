package com.welnolix.perfectme.event;

/**
 * EventBus message carrying only its type code (1000 history changed, 2000 photo selected,
 * 4000 and 5000 tutorial save results).
 */
public class BaseEvent {
    private final int eventType;

    /**
     * No range check: any int is stored, including codes no subscriber knows.
     */
    public BaseEvent(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
