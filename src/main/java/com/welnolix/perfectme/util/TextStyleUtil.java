package com.welnolix.perfectme.util;

import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * Subscription notice under the pay buttons: web addresses in it become tappable links.
 */
public class TextStyleUtil {

    public static void applyStyle(TextView textView, boolean bold) {
        // Linkify only adds link spans; without the movement method on the next line, taps on them
        // do nothing.
        Linkify.addLinks(textView, Linkify.WEB_URLS);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Keeps the current typeface family and changes only its weight.
        textView.setTypeface(textView.getTypeface(), bold ? Typeface.BOLD : Typeface.NORMAL);
    }
}
