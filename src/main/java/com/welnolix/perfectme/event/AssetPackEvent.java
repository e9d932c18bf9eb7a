package com.welnolix.perfectme.event;

/**
 * Posted on the EventBus about an asset pack; its only subscriber, ModelDownloadDialog, reads nothing from it.
 */
public class AssetPackEvent {
}
