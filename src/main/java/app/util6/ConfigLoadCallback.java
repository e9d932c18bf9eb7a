/*
 * Wraps a consumer for a config fetch and keeps the requested path so it can retry. A successful
 * load passes the decrypted text to the consumer, and a 404 triggers a second request without the
 * region prefix.
 */
package app.util6;

import androidx.core.util.Consumer;

class ConfigLoadCallback implements ShaderDownloader.ConfigCallback {
    final Consumer consumer;
    final String url;

    ConfigLoadCallback(Consumer consumer, String path) {
        this.consumer = consumer;
        this.url = path;
    }

    /**
     * A null consumer makes this a no-op.
     */
    public static void notifyConsumer(Consumer consumer, String config) {
        if (consumer != null) {
            consumer.accept(config);
        }
    }

    @Override
    public void onError(int errorCode) {
        // Only 404 retries, using the unprefixed path and a ConsumerCallback; any other code ends
        // the load without calling the consumer.
        if (errorCode == 404) {
            ShaderDownloader.fetchRawConfig(this.url, new ConsumerCallback(this.consumer));
        }
    }

    @Override
    public void onSuccess(String config) {
        Consumer consumer = this.consumer;
        if (consumer != null) {
            consumer.accept(config);
        }
    }
}
