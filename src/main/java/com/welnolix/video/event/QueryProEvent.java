package com.welnolix.video.event;

/**
 * Posted on the EventBus after the owned purchases were synced into the local Pro flags.
 */
public class QueryProEvent {
}
