/*
 * Receives start, stop and destroy events from a lifecycle owner.
 */
package app.lifecycle;

public interface LifecycleListener {
    void onDestroy();

    void onStart();

    void onStop();
}
