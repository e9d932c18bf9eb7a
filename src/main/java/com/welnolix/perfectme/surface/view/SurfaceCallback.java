/*
 * Declares one no-argument callback, onSurfaceUpdate, through which implementers receive surface
 * update notices.
 */
package com.welnolix.perfectme.surface.view;

public interface SurfaceCallback {
    void onSurfaceUpdate();
}
