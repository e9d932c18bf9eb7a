package com.welnolix.perfectme.dialog;

import android.content.Context;

/**
 * Yes/No dialog asking to reset the current tab's edits; the title names what is reset.
 */
public class ResetDialog extends ConfirmDialog {

    public ResetDialog(Context context, String title, Callback<Boolean> callback) {
        // The message is empty, so the title alone says what is reset.
        super(context, title, "", callback);
    }
}
