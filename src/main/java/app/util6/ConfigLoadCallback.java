package app.util6;

import androidx.core.util.Consumer;

/**
 * Callback for the region-prefixed fetch; url holds the unprefixed path for the fallback.
 */
class ConfigLoadCallback implements ShaderDownloader.ConfigCallback {
    final Consumer consumer;
    final String url;

    ConfigLoadCallback(Consumer consumer, String str) {
        this.consumer = consumer;
        this.url = str;
    }

    public static void notifyConsumer(Consumer consumer, String str) {
        if (consumer != null) {
            consumer.accept(str);
        }
    }

    @Override
    public void onError(int i) {
        // Only a 404 falls back to the raw path. Other errors never reach the consumer.
        if (i == 404) {
            ShaderDownloader.fetchRawConfig(this.url, new ConsumerCallback(this.consumer));
        }
    }

    @Override
    public void onSuccess(String str) {
        Consumer consumer = this.consumer;
        if (consumer != null) {
            consumer.accept(str);
        }
    }
}
