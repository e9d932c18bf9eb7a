/*
 * Declares a static prepare hook whose body does nothing with callback.
 */
package app.filter.base;

public abstract class ImageFilter {
    public static void prepare(PageCallback callback) {

    }
}
