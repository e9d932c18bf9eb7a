/*
 * Callback reporting only whether an action succeeded.
 */
package com.prilaren.feedback.message.callback;

public interface ActionCallback {
    void onResult(boolean succ);
}
