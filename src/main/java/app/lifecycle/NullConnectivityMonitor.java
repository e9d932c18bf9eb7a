/*
 * A ConnectivityMonitor whose lifecycle callbacks do nothing; the factory returns it when
 * network-state permission is missing.
 */
package app.lifecycle;

class NullConnectivityMonitor implements ConnectivityMonitor {
    @Override
    public void onDestroy() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
