/*
 * Listener with an empty body, used as the initial shared listener.
 */
package ads.identifier;

final class NoOpListener implements AdvertisingIdListener {
    public NoOpListener() {
    }
}
