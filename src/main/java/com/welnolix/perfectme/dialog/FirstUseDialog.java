/*
 * Shows a first-use tutorial dialog with a title, a description that also serves as the confirm
 * button, and a looping tutorial video. When the video is not yet on the device, it is downloaded
 * while loadingOverlay is visible, and a PlaybackFocusHelper handle is held until the download
 * succeeds or the dialog is dismissed. The focus listener restarts a missing download when focus
 * changes to 1. Both buttons report the choice to FirstUseConfirmListener, stop playback and
 * dismiss, and the dismiss listener abandons any handle still held.
 */
package com.welnolix.perfectme.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.welnolix.perfectme.bean.TutorialBean;
import com.welnolix.perfectme.data.TutorialManager;
import com.welnolix.perfectme.databinding.DialogFirstUseBinding;
import com.welnolix.perfectme.helper.TutorialHelper;

import media.PlaybackFocusHelper;

import app.util6.ThreadUtil;
import app.util6.ToastUtil;

public class FirstUseDialog extends ScreenCompatDialog {

    private DialogFirstUseBinding binding;
    private final String title;
    private final String description;
    private final TutorialBean tutorial;
    private final Context hostContext;
    protected final FirstUseConfirmListener confirmListener;
    /**
     * Non-null from the first request in startPlayback until a download succeeds; a failed
     * download keeps it.
     */
    private PlaybackFocusHelper playbackHandle;
    private final PlaybackFocusHelper.FocusListener playerCallback = new PlaybackFocusHelper.FocusListener() {
        @Override
        public void onFocusChanged(int newFocus) {
            // Only the value 1 is handled. The download restarts only if the video is still
            // missing, and startPlayback itself returns early while a download is shown as
            // running.
            if (newFocus == 1) {
                if (!TutorialHelper.isTutorialVideoDownloaded(tutorial)) {
                    startPlayback();
                }
            }
        }
    };

    public FirstUseDialog(@NonNull Context context, String title, String tutorial,
                          String description, FirstUseConfirmListener confirmListener) {
        super(context);
        // The tutorial key is resolved once; every later download, existence check and path lookup
        // uses this bean.
        this.tutorial = TutorialManager.getInstance().findTutorial(tutorial);
        this.title = title;
        this.hostContext = context;
        this.description = description;
        this.confirmListener = confirmListener;
        // Covers a dialog that closes while a download is still running and the focus handle is
        // still held.
        setOnDismissListener(di -> {
            if (playbackHandle != null) {
                PlaybackFocusHelper.abandon(getContext(), playbackHandle);
            }
        });
    }

    private void startPlayback() {
        // The visible overlay acts as the in-progress flag, so a second call during a download
        // does nothing.
        if (binding.loadingOverlay.isShowing()) return;
        if (playbackHandle == null) {
            playbackHandle = PlaybackFocusHelper.request(getContext(), playerCallback);
        }
        binding.loadingOverlay.show();
        // The result is moved to the main thread before any view is touched. If the dialog has
        // already closed, nothing changes, and the dismiss listener has already dealt with the
        // handle.
        TutorialHelper.downloadTutorialVideo(tutorial, success -> ThreadUtil.runOnMain(() -> {
                    if (!isShowing()) return;
                    binding.loadingOverlay.hide();
                    if (success) {
                        if (playbackHandle != null) {
                            // The handle is cleared after it is abandoned, so the dismiss listener
                            // does not abandon it a second time.
                            PlaybackFocusHelper.abandon(getContext(), playbackHandle);
                            playbackHandle = null;
                        }
                        // Setting the path prepares the video, and the prepared listener set in
                        // initViews then starts it looping.
                        binding.videoView.setVideoPath(TutorialHelper.getTutorialVideoPath(tutorial));
                    } else {
                        // On failure the handle is kept, so a later focus change to 1 can retry
                        // the download.
                        ToastUtil.showRes(2131887628);
                    }
                }
        ));
    }

    private void initVideo() {
        binding.videoView.setAutoResize(true);
        if (TutorialHelper.isTutorialVideoDownloaded(tutorial)) {
            binding.videoView.setVideoPath(TutorialHelper.getTutorialVideoPath(tutorial));
        } else {
            startPlayback();
        }
    }

    @NonNull
    @Override
    public View createContentView() {
        // Inflates with the context passed to the constructor, not with getContext().
        binding = DialogFirstUseBinding.inflate(LayoutInflater.from(hostContext), contentContainer, false);
        return binding.getRoot();
    }

    @Override
    public void initViews() {
        // With outside touches and back both disabled, only the two buttons close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        binding.titleText.setText(title);
        binding.confirmText.setText(description);
        binding.cancelText.setOnClickListener(v -> dismissWithoutConfirm());
        binding.confirmText.setOnClickListener(v -> {
            confirmListener.onConfirmed(true);
            binding.videoView.stopPlayback();
            dismiss();
        });
        binding.videoView.setOnPreparedListener(mediaPlayer -> {
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        });
        // Restarting on completion is a second path, besides setLooping, that keeps the video
        // playing.
        binding.videoView.setOnCompletionListener(mediaPlayer -> {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        });
        binding.identifyingOverlay.show();
        initVideo();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paused here and restarted in onWindowFocusChanged when the window regains focus.
        if (binding.videoView.canPause()) {
            binding.videoView.pause();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            binding.videoView.start();
        }
    }

    protected void dismissWithoutConfirm() {
        confirmListener.onConfirmed(false);
        binding.videoView.stopPlayback();
        dismiss();
    }

    @Override
    public void show() {
        try{
            if (getWindow() != null) {
                // The window is added as non-focusable and made focusable only after super.show();
                // the focus that follows reaches onWindowFocusChanged, which starts the video.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
            super.show();
            if (getWindow() != null) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }catch (Exception e){
            // Any exception from showing is printed and swallowed, so the dialog stays hidden and
            // confirmListener is not called.
            e.printStackTrace();
        }

    }

    public interface FirstUseConfirmListener {
        /**
         * isContinue is true from the confirm text and false from the cancel text.
         */
        void onConfirmed(boolean isContinue);
    }
}
