package com.welnolix.perfectme.event;

/**
 * Posted on the EventBus when a product type's prices have been queried (2 subs, 3 inapp), whether
 * the query succeeded or not, so pro screens refresh their price texts.
 */
public class PriceUpdateEvent extends BaseEvent {
    /**
     * eventType is stored unchecked; 2 and 3 are the codes named above.
     */
    public PriceUpdateEvent(int eventType) {
        super(eventType);
    }
}
