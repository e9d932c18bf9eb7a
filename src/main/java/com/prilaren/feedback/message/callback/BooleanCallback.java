/*
 * Callback delivering a single success flag as its result.
 */
package com.prilaren.feedback.message.callback;

public interface BooleanCallback {
    void onResult(boolean succ);
}
