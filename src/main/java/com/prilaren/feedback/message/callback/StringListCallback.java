/*
 * Callback delivering a success flag plus a list of strings.
 */
package com.prilaren.feedback.message.callback;

import java.util.List;

public interface StringListCallback {
    void onResult(boolean succ, List<String> strings);
}
