/*
 * Accumulates text through chained appendShareText calls and sends it as one plain-text
 * ACTION_SEND through a chooser.
 */
package com.prilaren.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares plain text through the system share sheet: append the text, then share.
 */
public class ShareBuilder {
    private final Activity activity;
    private final StringBuilder text = new StringBuilder();

    public ShareBuilder(Activity activity) {
        this.activity = activity;
    }

    public ShareBuilder appendShareText(String s) {
        // Null pieces are skipped, and pieces are joined with no separator: for example, "a" then
        // "b" gives "ab".
        if (s != null) {
            text.append(s);
        }
        return this;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
