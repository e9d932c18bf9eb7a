/*
 * Builds a confirm dialog from the dialog_confirm layout and returns a yes or no answer through a
 * typed callback. The constructor only stores title, message and callback. onCreate puts the texts
 * into the layout's views and connects both buttons to finish.
 */
package com.welnolix.perfectme.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.welnolix.perfectme.R;

/**
 * Full-screen confirm dialog with a title, a message and yes/no buttons. The callback gets true
 * for yes and false for no; either button closes the dialog.
 */
public class FullScreenDialog extends com.welnolix.perfectme.dialog.question.FullScreenDialog {

    public interface ResultCallback<T> {
        void onResult(T result);
    }

    private final String title;
    private final String message;
    private final ResultCallback<Boolean> callback;

    public FullScreenDialog(Context context, String title, String message, ResultCallback<Boolean> callback) {
        super(context, R.style.Dialog);
        this.title = title;
        this.message = message;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The text views and buttons looked up below exist only after this call, so it must come
        // first.
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.txt_title)).setText(title);
        ((TextView) findViewById(R.id.txt_text)).setText(message);
        findViewById(R.id.btn_yes).setOnClickListener(v -> finish(true));
        findViewById(R.id.btn_no).setOnClickListener(v -> finish(false));
    }

    private void finish(boolean result) {
        // A null callback is allowed: the dialog still closes and nothing is reported.
        dismiss();
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
