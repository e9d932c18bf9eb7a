/*
 * Lazily creates one shared Channel, always a Google Play channel, using double-checked locking on
 * a volatile field so racing threads build only one.
 */
package app.channel;

public abstract class VersionHolder {
    private static volatile Channel instance;

    public static Channel getInstance() {
        Channel c = instance;
        if (c == null) {
            synchronized (VersionHolder.class) {
                c = instance;
                if (c == null) {
                    instance = new GooglePlayChannel();
                    c = instance;
                }
            }
        }
        return c;
    }
}
