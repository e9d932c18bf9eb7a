package com.welnolix.perfectme.activity.splash;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnolix.perfectme.activity.MainActivity;
import com.welnolix.perfectme.share.SharedImageHolder;
import com.welnolix.video.activity.BasicsActivity;

/**
 * First-launch intro, started by SplashActivity and SplashVideoLauncher: a tap on the start
 * button opens the home screen. The intro video itself does not ship, so the page shows only the
 * button.
 */
public class SplashVideoActivity extends BasicsActivity {

    private TextView startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.rgb(254, 244, 245));
        startButton = new TextView(this);
        startButton.setText("Start");
        startButton.setTextSize(20);
        startButton.setTextColor(Color.WHITE);
        startButton.setBackgroundColor(Color.rgb(255, 85, 113));
        startButton.setGravity(Gravity.CENTER);
        // 16dp in pixels; at density 2.0 this is 32, which gives 64px of horizontal and 32px of
        // vertical padding.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        startButton.setPadding(pad * 2, pad, pad * 2, pad);
        startButton.setOnClickListener(v -> openMain());
        root.addView(startButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
    }

    /**
     * When the editor opens with a shared photo, this returns without starting the home screen and
     * without finishing this page.
     */
    private void openMain() {
        // A photo shared in through IntentActivity opens in the editor once the intro is done.
        if (SharedImageHolder.INSTANCE.openEditorWithShared(this)) {
            return;
        }
        MainActivity.start(this);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first and finishes the page, and the home screen still
        // opens, so back leaves the intro for home.
        super.onBackPressed();
        openMain();
    }
}
