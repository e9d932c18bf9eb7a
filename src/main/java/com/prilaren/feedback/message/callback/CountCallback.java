/*
 * Callback delivering a single integer count as its result.
 */
package com.prilaren.feedback.message.callback;

public interface CountCallback {
    void onResult(int count);
}
