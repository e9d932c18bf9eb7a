/*
 * Keeps a shared volatile listener that starts as a no-op; both static methods have empty bodies.
 */
package ads.identifier;

public abstract class ListenerHolder {

    private static volatile AdvertisingIdListener listener = new NoOpListener();

    public static void setLogLevel(int logLevel) {
    }

    public static void resetListener() {
    }
}
