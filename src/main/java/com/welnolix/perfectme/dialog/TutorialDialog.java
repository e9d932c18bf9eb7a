/*
 * Full-screen dialog that plays a looping tutorial video under a caption. showIfNeeded shows it
 * once per preference flag. setupVideo sizes the video and then picks its source: a bundled asset,
 * an already downloaded file, or a download through loadVideo. While downloading, a spinner runs
 * and a NetworkReceiver listener retries the download when the network state becomes 1. The
 * prepared listener loops and starts playback and sets videoPrepared. dismiss reads that flag to
 * record a failed load, unregisters the receiver and runs the optional callback.
 */
package com.welnolix.perfectme.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import analytics.events.EventLogger;

import com.welnolix.perfectme.bean.TutorialBean;
import com.welnolix.perfectme.data.TutorialManager;
import com.welnolix.perfectme.dialog.question.FullScreenDialog;
import app.beauty2.TutorialType;
import com.welnolix.perfectme.helper.TutorialHelper;
import com.welnolix.perfectme.network.NetworkReceiver;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.PerfectMePrefs;
import com.welnolix.perfectme.util.ScreenUtil;
import app.util6.ThreadUtil;
import app.util6.ToastUtil;
import com.welnolix.perfectme.view.NetImageView;
import com.welnolix.perfectme.view.loading.CircleLoadingView;
import com.welnolix.video.view.video.VideoTextureView;
import com.weltetec.moledetect.R;

public class TutorialDialog extends FullScreenDialog {

    /**
     * The layout is inflated with this constructor context rather than the dialog's own context.
     */
    private Context hostContext;
    private TutorialBean tutorial;

    /**
     * Runs after super.dismiss on every path that goes through dismiss, including back presses,
     * since Dialog.cancel also calls dismiss.
     */
    @Nullable
    private Runnable dismissCallback;

    @BindView(R.id.circle_loading)
    CircleLoadingView circleLoading;
    @BindView(R.id.view_place_holder)
    NetImageView viewPlaceHolder;
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.vv_guide)
    VideoTextureView mVvGuide;

    /**
     * Set only in onPrepared. If it is still false at dismiss, the video never played.
     */
    private boolean videoPrepared;

    /**
     * Non-null exactly while the listener is registered. loadVideo registers it once, and it is
     * cleared on download success or on dismiss.
     */
    private NetworkReceiver loadingHandle;

    /**
     * Computed once when the class loads: screen width minus 74dp. For example, a 1080px screen at
     * density 3 gives 1080 − 222 = 858.
     */
    private static int videoMaxWidth = ScreenUtil.getScreenWidth() - DensityUtil.dpToPx(74.0F);

    public TutorialDialog(@NonNull Context context, TutorialBean tutorial, @Nullable Runnable dismissCallback) {
        super(context, R.style.Dialog);

        hostContext = context;
        this.tutorial = tutorial;
        this.dismissCallback = dismissCallback;
    }

    /**
     * Width is the smaller of videoMaxWidth and 340dp, and height keeps a 340:270 ratio. At
     * density 3, min(858, 1020) = 858, and the height is 858 * 270 / 340 = 681 after integer
     * division.
     */
    private void updateVideoLayout() {
        int imageW = Math.min(videoMaxWidth, DensityUtil.dpToPx(340.0F));
        int imageH = imageW * 270 / 340;
        // The cast assumes vv_guide sits in a ConstraintLayout; any other parent throws
        // ClassCastException.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mVvGuide.getLayoutParams();
        params.width = imageW;
        params.height = imageH;
        mVvGuide.setLayoutParams(params);
    }

    private void setupVideo() {
        updateVideoLayout();
        // setAudioFocusRequest is called only on API 26 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mVvGuide.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        }

        // An asset source takes priority over a downloaded file. A download starts only when
        // neither applies.
        boolean isAssetVideo = TutorialHelper.isAssetVideo(tutorial);
        boolean exist = TutorialHelper.isTutorialVideoDownloaded(tutorial);
        if (isAssetVideo) {
            mVvGuide.setVideoAssetsPath(tutorial.getPath());
        } else if (exist) {
            mVvGuide.setVideoPath(TutorialHelper.getTutorialVideoPath(tutorial));
        } else {
            loadVideo();
        }

        mVvGuide.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
                videoPrepared = true;
            }
        });
        // Restarts playback on completion. It logs an event only when the tutorial's title is the
        // face-detect string.
        mVvGuide.setOnCompletionListener(mp -> {
            if (mp != null) {
                if (tutorial.getTitle() == R.string.tutorial_facedetect_play) {
                    EventLogger.logResourceUse("tutorial_facedetect_play");
                }
                mp.start();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with no parent, so the root's own layout params are dropped.
        // Explicit full-screen params are set in their place.
        View root = LayoutInflater.from(hostContext).inflate(R.layout.dialog_tutorial, null);
        root.setLayoutParams(new RelativeLayout.LayoutParams(
                ScreenUtil.getScreenWidth(),
                ScreenUtil.getScreenHeight()
        ));
        setContentView(root);
        ButterKnife.bind(this);
        mTvContent.setText(getContext().getResources().getString(tutorial.getTitle()));
        // Back and outside touches may close this dialog, and they still go through the overridden
        // dismiss.
        setCancelable(true);
        viewPlaceHolder.clearImage();
        setupVideo();
    }

    /**
     * Returning true consumes every touch on the card, so a tap there is handled by the card and
     * not passed on to a parent such as layout_main, whose click dismisses.
     */
    @OnTouch(R.id.layout_card)
    public boolean onTouchCard() {
        return true;
    }

    @OnClick(R.id.layout_main)
    public void clickMain() {
        dismiss();
    }

    @OnClick(R.id.tv_ok)
    public void clickOk() {
        // mVvGuide can be null here because setOnDismissListener nulls it.
        if (mVvGuide != null) {
            mVvGuide.stopPlayback();
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        // The first dismiss without a prepared video stores `<type>load_failed` = true and resets
        // the flag stored under the tutorial's type key. If that key is the one showIfNeeded
        // reads, the tutorial will be offered again. Because the load_failed flag is set, this
        // happens at most once per type.
        if (!videoPrepared && tutorial != null) {
            String prefKey = tutorial.getTutorial().getType() + "load_failed";
            if (!PerfectMePrefs.preferences.getBoolean(prefKey, false)) {
                PerfectMePrefs.editor
                        .putBoolean(prefKey, true)
                        .putBoolean(tutorial.getTutorial().getType(), true)
                        .apply();
            }
        }
        // Unregisters any pending retry listener so a network change after closing doesn't start a
        // download.
        if (loadingHandle != null) {
            NetworkReceiver.unregister(getContext(), loadingHandle);
            loadingHandle = null;
        }
        super.dismiss();
        if (dismissCallback != null) {
            dismissCallback.run();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses only when the video reports it can, and skips it if mVvGuide was nulled.
        if (mVvGuide != null && mVvGuide.canPause()) {
            mVvGuide.pause();
        }
    }

    /**
     * Setting a dismiss listener also nulls mVvGuide, which is why clickOk and onStop null-check
     * it.
     */
    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        mVvGuide = null;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Restarts playback each time the window regains focus, for example after another window
        // covered it.
        if (hasFocus) {
            mVvGuide.start();
        }
    }

    // Retries the download when the network state changes to 1 and the video is still missing
    private NetworkReceiver.ConnectionListener loadingListener = new NetworkReceiver.ConnectionListener() {
        @Override
        public void onStateChanged(int networkType) {
            // The downloaded check stops a retry once the file exists. loadVideo separately skips
            // the retry while a download is already running.
            if (networkType == 1 && !TutorialHelper.isTutorialVideoDownloaded(tutorial)) {
                loadVideo();
            }
        }
    };

    /**
     * The spinner's loading state acts as the guard, so at most one download runs at a time. The
     * receiver is registered only if no handle is held yet.
     */
    private void loadVideo() {
        if (circleLoading.isLoading()) {
            return;
        }
        if (loadingHandle == null) {
            loadingHandle = NetworkReceiver.register(getContext(), loadingListener);
        }
        circleLoading.startLoading();
        TutorialHelper.downloadTutorialVideo(
                tutorial,
                success -> {
                    // The download result may arrive off the UI thread, so the view updates are
                    // moved onto it.
                    ThreadUtil.runOnUiThread(
                            () -> {
                                circleLoading.stopLoading();
                                // On success, the retry receiver is dropped and the downloaded
                                // file becomes the source. On failure, a toast appears and the
                                // receiver stays registered, so a later network change can retry.
                                if (success) {
                                    if (loadingHandle != null) {
                                        NetworkReceiver.unregister(getContext(), loadingHandle);
                                        loadingHandle = null;
                                    }
                                    mVvGuide.setVideoPath(TutorialHelper.getTutorialVideoPath(tutorial));
                                } else {
                                    ToastUtil.showResToast(2131887192);
                                }
                            }
                    );
                }
        );

    }

    /**
     * Same as the three-argument form with no dismiss callback.
     */
    public static boolean showIfNeeded(Context context, String type) {
        return showIfNeeded(context, type, null);
    }

    /**
     * Types in SUPPORTED_TYPES are mapped to the FACE type, so they share one tutorial and one
     * flag. A missing flag defaults to true, meaning not yet shown. The flag is set to false
     * before the dialog is shown, so it appears once. If findTutorial returns null, the flag is
     * left as is and the method returns false.
     */
    public static boolean showIfNeeded(Context context, String type, @Nullable Runnable callback) {
        if (TutorialHelper.SUPPORTED_TYPES.contains(type)) {
            type = TutorialType.FACE.getType();
        }
        if (PerfectMePrefs.preferences.getBoolean(type, true)) {
            TutorialBean tutorial = TutorialManager.getInstance().findTutorial(type);
            if (tutorial != null) {
                PerfectMePrefs.editor
                        .putBoolean(type, false)
                        .apply();
                TutorialDialog tutorialDialog = new TutorialDialog(context, tutorial, callback);
                tutorialDialog.show();
                return true;
            }
        }
        return false;
    }
}
