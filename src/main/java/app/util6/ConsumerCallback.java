/*
 * Callback for the retry request in a config load: a success is forwarded to the consumer, and
 * errors go to ConfigErrorDispatcher.
 */
package app.util6;

import androidx.core.util.Consumer;

public final class ConsumerCallback implements ShaderDownloader.ConfigCallback {
    public final Consumer consumer;

    public ConsumerCallback(Consumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public void onError(int errorCode) {
        // Errors stop here, because ConfigErrorDispatcher.notifyError has an empty body.
        ConfigErrorDispatcher.notifyError(this, errorCode);
    }

    @Override
    public final void onSuccess(String config) {
        ConfigLoadCallback.notifyConsumer(this.consumer, config);
    }
}
