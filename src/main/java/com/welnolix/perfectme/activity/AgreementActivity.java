/*
 * Static start helpers put an HTML file name into the "page" extra. onCreate reads it back and
 * loads that file from the app's assets into a full-screen WebView.
 */
package com.welnolix.perfectme.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.welnolix.video.activity.BasicsActivity;

/**
 * Shows an agreement page in a WebView: the user agreement (start) or the AI feature agreement
 * (startAiAgreement). The pages ship in assets/agreement.
 */
public class AgreementActivity extends BasicsActivity {
    private static final String EXTRA_PAGE = "page";

    public static void start(Context context) {
        open(context, "user_agreement.html");
    }

    public static void startAiAgreement(Context context) {
        open(context, "ai_agreement.html");
    }

    private static void open(Context context, String page) {
        Intent intent = new Intent(context, AgreementActivity.class);
        intent.putExtra(EXTRA_PAGE, page);
        // Starting an activity from a Context that is not an Activity, such as the application
        // context, requires a new task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl("file:///android_asset/agreement/" + getIntent().getStringExtra(EXTRA_PAGE));
    }
}
