package com.welnolix.perfectme.activity.refund;

import android.os.Bundle;
import android.widget.TextView;

import com.welnolix.perfectme.R;
import com.welnolix.video.activity.BasicsActivity;

/**
 * The refund progress page the form opens after a successful apply. Written from its only caller
 * (the form's intent); the progress answer (ListRefundProgressResponse) names no fields in the
 * tree, so the page only says the application was sent.
 */
public class RefundProcessActivity extends BasicsActivity {

    /**
     * The page is built in code as a single text view, so there is no layout file to keep in step
     * with it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.upload_success);
        setContentView(text);
    }
}
