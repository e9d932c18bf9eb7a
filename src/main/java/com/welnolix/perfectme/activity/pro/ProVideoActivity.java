/*
 * Plays a bundled demo video in a loop, with title and description texts taken from intent extras.
 * Tapping the action opens ProActivity and closes this page, and the preview icon just closes it.
 */
package com.welnolix.perfectme.activity.pro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.welnolix.perfectme.databinding.ActivityProVideoBinding;
import com.welnolix.video.activity.BasicsActivity;

/**
 * Shows a paid feature's demo video with its title and description; the action opens the pro page.
 */
public class ProVideoActivity extends BasicsActivity {
    private static final String EXTRA_VIDEO = "video";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_PREVIEW = "preview";
    private static final String EXTRA_TIP = "tip";

    private ActivityProVideoBinding binding;

    /**
     * videoId, titleId and tipId are resource ids, read back in onCreate.
     */
    public static void launch(Activity activity, int videoId, int titleId, String preview, int tipId) {
        Intent intent = new Intent(activity, ProVideoActivity.class);
        intent.putExtra(EXTRA_VIDEO, videoId);
        intent.putExtra(EXTRA_TITLE, titleId);
        intent.putExtra(EXTRA_PREVIEW, preview);
        intent.putExtra(EXTRA_TIP, tipId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityProVideoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Intent intent = getIntent();
        binding.titleText.setText(intent.getIntExtra(EXTRA_TITLE, 0));
        binding.descriptionText.setText(intent.getIntExtra(EXTRA_TIP, 0));
        int videoId = intent.getIntExtra(EXTRA_VIDEO, 0);
        // Looping is set once the player is prepared, so the video repeats until the page closes.
        binding.videoView.setOnPreparedListener(mp -> mp.setLooping(true));
        // This is an android.resource URI built from the numeric raw resource id and resolved
        // against this app's package.
        binding.videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + videoId));
        binding.videoView.start();

        binding.actionLayout.setOnClickListener(v -> {
            // Because this page finishes after starting the pro page, going back from the pro page
            // skips this video page.
            startActivity(new Intent(this, ProActivity.class));
            finish();
        });
        binding.previewIcon.setOnClickListener(v -> finish());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopPlayback stops the player when the page is destroyed.
        binding.videoView.stopPlayback();
    }
}
