/*
 * Non-cancelable dialog that shows a line of text and closes itself a fixed delay after each
 * start. A token counter makes each scheduled auto-dismiss check that no dismiss and no newer
 * start has happened since it was posted.
 */
package app.dialog;

import app.util2.DisplayUtils;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.welnolix.perfectme.R;

public class TimedDialog extends BaseDialog {
    private long delayMillis = 1000;
    private int dismissToken = 0;
    private String text = "";
    private TextView textView;

    public TimedDialog(Context context) {
        super(context, 2131951824);
    }

    private void populate() {
        this.textView.setText(this.text);
        scheduleDismiss();
    }

    private void scheduleDismiss() {
        // For example, a start sets the token to 1 and posts a check for 1. An early dismiss makes
        // it 2 and a new start makes it 3, so when the first check runs it finds 1, not 3, and
        // does nothing.
        final int myToken = this.dismissToken + 1;
        this.dismissToken = myToken;
        this.textView.postDelayed(new Runnable() {
            public void run() {
                if (myToken == TimedDialog.this.dismissToken) {
                    TimedDialog.this.dismiss();
                }
            }
        }, this.delayMillis);
    }

    private void initView() {
        this.textView = findViewById(R.id.tv_text);
        int horizontalPadding = DisplayUtils.dpToPx(26.0f);
        int verticalPadding = DisplayUtils.dpToPx(12.0f);
        this.textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        setCancelable(false);
    }

    /**
     * Bumping the token voids any pending auto-dismiss.
     */
    public void dismiss() {
        this.dismissToken++;
        super.dismiss();
    }

    public TimedDialog setText(String text) {
        this.text = text;
        return this;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_timed);
        initView();
    }

    protected void onStart() {
        super.onStart();
        populate();
    }
}
