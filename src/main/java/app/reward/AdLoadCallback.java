/*
 * Callback whose onAdLoaded signals that an ad has loaded.
 */
package app.reward;

public interface AdLoadCallback {
    void onAdLoaded();
}
