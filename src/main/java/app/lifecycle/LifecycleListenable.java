/*
 * Lets lifecycle listeners be attached to and detached from a source.
 */
package app.lifecycle;

public interface LifecycleListenable {
    void addListener(LifecycleListener lifecycleListener);

    void removeListener(LifecycleListener lifecycleListener);
}
