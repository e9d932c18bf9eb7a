package com.welnolix.perfectme.dialog;

import android.content.Context;

import kotlin.Unit;

/**
 * A title and a message with an OK button that closes it (shown through NoticeDialog).
 */
public class InfoDialog {
    private final NoticeDialog dialog;

    public InfoDialog(Context context, String title, String message) {
        // The OK handler is a Kotlin function, so from Java it has to return Unit.INSTANCE.
        dialog = new NoticeDialog(context, title, message, d -> {
            d.dismiss();
            return Unit.INSTANCE;
        });
    }

    public void show() {
        dialog.show();
    }
}
