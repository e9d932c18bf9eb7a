/*
 * Static add and remove hooks that take a BaseDetectComponent.DetectListener; no instance is
 * needed to call them.
 */
package com.welnolix.perfectme.discover.component;

public abstract class DetectListenerRegistry {

	public static void addListener(BaseDetectComponent.DetectListener listener) {}

	public static void removeListener(BaseDetectComponent.DetectListener listener) {}
}
