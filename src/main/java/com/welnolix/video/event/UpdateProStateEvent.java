package com.welnolix.video.event;

/**
 * Posted on the EventBus when the Pro state changes (purchase, restore, reward), so open screens
 * refresh their locks.
 */
public class UpdateProStateEvent {
}
