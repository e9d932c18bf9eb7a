/*
 * Non-cancellable dialog that loops a guide video from app assets inside a rounded container. From
 * the user's side it closes only through its close button. show makes the status bar transparent
 * after the dialog appears.
 */
package com.welnolix.perfectme.dialog;

import app.util2.WindowInsetsHelper;
import app.util7.DensityUtil;
import app.util6.RecyclerViewUtils;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.welnolix.perfectme.databinding.DialogCameraGuideBinding;

public class CameraGuideDialog extends ScreenCompatDialog {

    private DialogCameraGuideBinding binding;

    public CameraGuideDialog(Context context) {
        super(context);
        // Back presses and outside touches cannot close the guide.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void setupVideo() {
        binding.videoView.setVideoAssetsPath("video/camera_guide.mp4");
        binding.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }
        });
        // Seeking to the start and starting again on each completion makes the video loop.
        binding.videoView.setOnCompletionListener(mp -> {
            binding.videoView.seekToStart();
            binding.videoView.start();
        });
    }

    @Override
    public View createContentView() {
        binding = DialogCameraGuideBinding.inflate(getLayoutInflater(), getContentContainer(), false);
        return binding.getRoot();
    }

    @Override
    public void initViews() {
        setupVideo();
        // Clips the video container to rounded corners with an 18 dp radius.
        RecyclerViewUtils.setRoundedOutline(binding.videoContainer, DensityUtil.dp2px(18f));
        binding.btnClose.setOnClickListener(v -> dismiss());
    }

    @Override
    public void show() {
        super.show();
        WindowInsetsHelper.makeStatusBarTransparent(getWindow());
    }
}
