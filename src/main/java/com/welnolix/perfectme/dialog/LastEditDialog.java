package com.welnolix.perfectme.dialog;

import android.content.Context;

/**
 * Asks on the home screen whether to reopen the last unfinished edit project.
 */
public class LastEditDialog extends AskDialog {

    public LastEditDialog(Context context, ResultListener listener) {
        super(context, listener);
    }

    /**
     * This interface adds no methods and only narrows the listener type.
     */
    public interface ResultListener extends AskListener {
    }
}
