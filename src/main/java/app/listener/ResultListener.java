/*
 * Callback that receives an AppEvent as the outcome of an operation.
 */
package app.listener;

import func.AppEvent;

public interface ResultListener {
    void onResult(AppEvent event);
}
