/*
 * Previous and next step handlers, each returning a boolean result.
 */
package app.camera.panel;

public interface StepNavigator {
    boolean canGoPrevious();

    boolean canGoNext();
}
