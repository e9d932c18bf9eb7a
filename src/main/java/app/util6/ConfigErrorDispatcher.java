/*
 * Error hook for config callbacks; its body is empty.
 */
package app.util6;

public abstract class ConfigErrorDispatcher {
    public static void notifyError(ShaderDownloader.ConfigCallback configCallback, int errorCode) {
    }
}
