package app.listener;

import C0.AppEvent;

/**
 * Receives an AppEvent result.
 */
public interface ResultListener {
    void onResult(AppEvent event);
}
