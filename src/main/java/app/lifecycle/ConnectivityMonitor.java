/*
 * A lifecycle listener for connectivity, with a nested callback that receives each change as a
 * connected flag.
 */
package app.lifecycle;

public interface ConnectivityMonitor extends LifecycleListener {
    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }
}
