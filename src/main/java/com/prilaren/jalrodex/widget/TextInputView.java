/*
 * EditText that pushes every edit of a text question's answer out through TextAnswerListener.
 */
package com.prilaren.jalrodex.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * The answer box of a text question; every change is reported to the listener.
 */
public class TextInputView extends EditText {

    public TextInputView(Context context) {
        super(context);
    }

    public void setTextAnswer(String answer, TextAnswerListener listener) {
        // The text is set before the watcher is added, so restoring a saved answer is not reported
        // back through this listener.
        setText(answer);
        // Each call adds one more watcher and removes none, so every listener passed here keeps
        // being notified of later edits.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onTextEntered(s.toString());
                }
            }
        });
    }

    public interface TextAnswerListener {
        void onTextEntered(String answer);
    }
}
