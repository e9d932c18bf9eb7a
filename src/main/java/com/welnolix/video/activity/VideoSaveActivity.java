/*
 * Shows the result page after a video is exported. It copies the watermarked temporary video into
 * the device gallery as soon as the page opens, plays it as a looping preview, and offers sharing,
 * ads and follow-up actions. onCreate reads the SavedMedia extra, and when it is present, init
 * builds a FinishPageController whose callbacks all come back through saveListener. The preview
 * frame and the gallery copy are made through MainThreadExecutor.execute and handed back with
 * runOnUiThread. savedMedia is also the lock shared by the gallery copy and by the deletion of the
 * temporary file in onDestroy.
 */
package com.welnolix.video.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnolix.video.manager.MediaFileUtils;
import app.device.StatsReporter;
import app.dialog.MessageDialog;
import app.core.base.util.ContextHelper;
import com.welnolix.perfectme.util.ToastHelper;
import app.util2.UriUtil;
import analytics.events.EventLogger;
import app.ui.RatePopupDialog;
import app.share.ShareHelper;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.activity.MainActivity;
import com.welnolix.perfectme.activity.pro.ProActivity;
import com.welnolix.perfectme.bean.featured.FeaturedItem;
import com.welnolix.perfectme.config.ActionManager;
import com.welnolix.perfectme.manager.ProjectManager;
import com.welnolix.perfectme.config.ResearchConfig;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.helper.MainPageAbTest;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.MainThreadExecutor;
import com.welnolix.perfectme.util.PerfectMePrefs;
import app.util6.DeviceInfo;
import app.util6.FileUtils;
import files.FileCopier;
import com.welnolix.perfectme.util.StoryArtUtil;
import app.ui2.FinishPageController;
import com.welnolix.video.bean.SavedMedia;
import com.weltetec.moledetect.R;
import com.prilaren.ad.AdManager;
import com.prilaren.ad.display.AdCallback;
import com.prilaren.feedback.FeedbackActivity;
import com.prilaren.utils.MediaUtil;
import com.sprylab.android.widget.TextureVideoView;

public class VideoSaveActivity extends BasicsAdActivity {
    @BindView(R.id.rlAd)
    RelativeLayout rlAd;

    @BindView(R.id.rvSave)
    RecyclerView rvSave;
    /**
     * Holds the first frame of the saved video and is owned by this activity. A replaced frame and
     * the last one are recycled, and callers of captureBitmap get copies.
     */
    private Bitmap cachedFrame;
    /**
     * Holds the gallery location of the copy, as a content or file URI string or a plain path. It
     * is null until saveMediaToGallery succeeds, so sharing does nothing before then.
     */
    private String savedPath;
    private FinishPageController saveController;
    /**
     * Set from the intent extra, and onCreate finishes the page when it is absent. Its readers,
     * apart from onDestroy, assume it is set.
     */
    private SavedMedia savedMedia;
    /**
     * Gets every callback from saveController. Several callbacks close the page, so any code after
     * them runs while the page is finishing.
     */
    private FinishPageController.FinishCallback saveListener = new FinishPageController.FinishCallback() {
        private void goToMain() {
            Intent intent = new Intent(VideoSaveActivity.this, MainActivity.class);
            VideoSaveActivity.this.startActivity(intent);
            VideoSaveActivity.this.finish();
        }

        @Override
        public void onItemSelected(FeaturedItem featured) {
            // For func 5 and param 2 the key is finishpage2_5_2_click. MainActivity is started and
            // this page finished before the action runs.
            String eventKey = "finishpage2_" + featured.func + "_" + featured.param + "_click";
            EventLogger.logResource(eventKey);
            goToMain();
            ActionManager.getInstance().performAction(featured.func, featured.param, false);
        }

        @Override
        public void bindPreview(ImageView videoMaskView, TextureVideoView videoTv) {
            // Fits the video inside a box of screen width by 220dp and keeps its aspect ratio. On
            // a 1080px screen with 220dp as 660px the box ratio is 1.636. A 1920x1080 video
            // (1.778) keeps width 1080 and gets height 1080*1080/1920 = 607. A 1080x1920 video
            // (0.5625) keeps height 660 and gets width 371.
            int expectVideoHeight = DensityUtil.dp2px(220.0f);
            int expectVideoWidth = DensityUtil.getScreenWidth();
            int width = VideoSaveActivity.this.savedMedia.width;
            int height = VideoSaveActivity.this.savedMedia.height;
            float pictureRatio = (width * 1.0f) / height;
            float viewRatio = (expectVideoWidth * 1.0f) / expectVideoHeight;
            if (pictureRatio < viewRatio) {
                expectVideoWidth = (int) (expectVideoHeight * pictureRatio);
            } else {
                expectVideoHeight = (int) (expectVideoWidth * ((height * 1.0f) / width));
            }
            ViewGroup.LayoutParams layoutParams = videoTv.getLayoutParams();
            layoutParams.width = expectVideoWidth;
            layoutParams.height = expectVideoHeight;
            videoTv.requestLayout();
            // The frame is read off the UI thread, and views are touched only in the posted block,
            // which drops the frame if the page is closing. When no frame can be read, the video
            // is not started either.
            MainThreadExecutor.execute(() -> {
                Bitmap frame = VideoSaveActivity.this.extractFrame();
                MainThreadExecutor.runOnUiThread(() -> {
                    if (frame == null || VideoSaveActivity.this.isFinishing() || VideoSaveActivity.this.isDestroyed()) {
                        BitmapUtils.recycle(frame);
                        return;
                    }
                    // The previous frame is recycled once it is replaced, so repeated setup calls
                    // do not leak bitmaps.
                    Bitmap previous = VideoSaveActivity.this.cachedFrame;
                    VideoSaveActivity.this.cachedFrame = frame;
                    videoMaskView.setImageBitmap(frame);
                    if (previous != frame) {
                        BitmapUtils.recycle(previous);
                    }
                    // Playback starts only after the still frame is shown, and the listener makes
                    // it loop.
                    videoTv.setOnPreparedListener(new LoopingPreparedListener(this));
                    videoTv.setVideoPath(getSource());
                    videoTv.start();
                });
            });
        }

        @Override
        public void onHomeClick() {
            ActionManager.getInstance().performAction(26, null, false);
        }

        @Override
        public void onPlayStart() {
            Intent intent = new Intent(VideoSaveActivity.this, ProActivity.class);
            intent.putExtra("display", 10);
            VideoSaveActivity.this.startActivity(intent);
        }

        @Override
        public void onPlayStop() {
            Intent intent = new Intent();
            intent.putExtra("save_func", 11);
            // The caller started this page with request code 1001 and reads "save_func" from the
            // result.
            VideoSaveActivity.this.setResult(RESULT_OK, intent);
            VideoSaveActivity.this.finish();
        }

        @Override
        public void onVideoEnd() {
            StoryArtUtil.getInstance().handleUnlock(VideoSaveActivity.this);
        }

        @Override
        public void onSaveClick() {
            Intent intent = new Intent(VideoSaveActivity.this, FeedbackActivity.class);
            VideoSaveActivity.this.startActivity(intent);
        }

        @Override
        public void onRetry() {
            // Returns early until the gallery copy has stored a path.
            if (VideoSaveActivity.this.savedPath == null) {
                return;
            }
            // Scoped-storage saves give a URI string and legacy saves give a file path; each goes
            // to the matching shareVideo overload.
            if (UriUtil.isContentOrFileUri(VideoSaveActivity.this.savedPath)) {
                new ShareHelper(VideoSaveActivity.this).shareVideo(Uri.parse(VideoSaveActivity.this.savedPath));
            } else {
                new ShareHelper(VideoSaveActivity.this).shareVideo(VideoSaveActivity.this.savedPath);
            }
            StatsReporter.report("savepage_share", "1.4.0", "v_");
        }

        @Override
        public void onLeave() {
        }

        @Override
        public String getSource() {
            // This is the temporary watermarked file, not the gallery copy, and it is deleted in
            // onDestroy.
            return VideoSaveActivity.this.savedMedia.hasWatermarkMedia;
        }

        @Override
        public void onEnter() {
            VideoSaveActivity.this.finish();
        }

        @Override
        public Bitmap captureBitmap(View iv_preview) {
            if (VideoSaveActivity.this.cachedFrame == null) {
                return null;
            }
            // Returns a mutable copy, so the caller owns it and can keep or recycle it without
            // touching cachedFrame.
            return VideoSaveActivity.this.cachedFrame.copy(VideoSaveActivity.this.cachedFrame.getConfig(), true);
        }

        @Override
        public void onVideoReady() {
            VideoSaveActivity.this.startActivity(new Intent(VideoSaveActivity.this, MainActivity.class));
            VideoSaveActivity.this.finish();
        }

        @Override
        public void onDismiss() {
            StoryArtUtil.shareApp(VideoSaveActivity.this);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // saveController is null when onCreate finished early for missing media.
        if (this.saveController != null) {
            this.saveController.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ActionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads projects off the UI thread each time the page comes back to the foreground.
        MainThreadExecutor.execute(() -> {
            ProjectManager.getInstance().load();
        });
        refreshAd();
        if (this.saveController != null) {
            this.saveController.onResume();
        }
    }

    @Override
    public void onBackPressed() {
        // Once the controller exists it handles back presses; the default applies only to a page
        // that finished for missing media.
        if (this.saveController != null) {
            this.saveController.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_save);
        this.unbinder = ButterKnife.bind(this);
        this.savedMedia = (SavedMedia) getIntent().getParcelableExtra("savedMedia");
        getIntent().getBooleanExtra("presetVideoSave", false);
        MainPageAbTest.logSavePageEnter();
        // Without media there is nothing to save or show, so the page closes before init builds
        // the controller.
        if (this.savedMedia == null) {
            finish();
        } else {
            init();
        }
    }

    @Override
    protected void onDestroy() {
        // Deletes the temporary watermarked file when the page is destroyed. Playback and sharing
        // from that path therefore end with this activity. The deletion runs on a worker and waits
        // for a gallery copy still in progress, which holds the same lock.
        if (this.savedMedia != null) {
            SavedMedia media = this.savedMedia;
            MainThreadExecutor.execute(() -> {
                synchronized (media) {
                    MediaFileUtils.deleteFileIfExists(media.hasWatermarkMedia);
                }
            });
        }
        // Recycled after the deletion is queued; callers of captureBitmap hold copies and are not
        // affected.
        BitmapUtils.recycle(this.cachedFrame);
        this.cachedFrame = null;
        // Pairs with attach in init.
        ActionManager.getInstance().detach(this);
        super.onDestroy();
    }

    private void init() {
        // Needs rvSave bound, so it runs after ButterKnife.bind in onCreate.
        this.saveController = new FinishPageController(this, this.rvSave, true, this.saveListener);
        // When the rate popup is shown, it takes the place of the interstitial ad.
        if (!tryShowRatePop() && !shouldSkipAd()) {
            showInterstitialAd();
        }
        ContextHelper.init((Context) this);
        ActionManager.getInstance().attach(this);
        refreshAdVisibility();
        // The gallery copy starts on entry with no success toast. The empty callback ignores the
        // result, but a failure still shows its toast.
        saveMediaToGallery(false, success -> {
        });
    }

    @Nullable
    private Bitmap extractFrame() {
        // release() may declare a checked exception; it is rethrown unchecked
        try {
            MediaMetadataRetriever retriever = null;
            Bitmap frame;
            try {
                // Every path releases the retriever: after success, on an Exception (which returns
                // null), and on any other Throwable before it is rethrown.
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(this.savedMedia.hasWatermarkMedia);
                // OPTION_PREVIOUS_SYNC at time 0 gives the sync frame at or before the start,
                // which is the video's first key frame.
                frame = retriever.getFrameAtTime(0L, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            } catch (Exception e) {
                e.printStackTrace();
                if (retriever != null) {
                    retriever.release();
                }
                return null;
            } catch (Throwable th) {
                if (retriever != null) {
                    retriever.release();
                }
                throw th;
            }
            retriever.release();
            return frame;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private boolean shouldSkipAd() {
        return false;
    }

    private boolean tryShowRatePop() {
        // The popup is offered at most once per install; RatePopupDialog sets the shared flag
        // when it shows.
        if (isFinishing() || isDestroyed() || PerfectMePrefs.preferences.getInt("rt.app.sp.showrtpopflag", 0) != 0) {
            return false;
        }
        return RatePopupDialog.showOnSave(this);
    }

    private void showInterstitialAd() {
        // Without the remove-ads purchase an interstitial is requested. Only its failure callback
        // goes on to the research prompt here, while a purchased app goes there directly.
        if (!ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.removeads")) {
            AdManager.getInstance().showAd(this, null, new AdCallback() {
                @Override
                public void onFailure() {
                    if (VideoSaveActivity.this.isDestroyedOrFinishing()) {
                        return;
                    }
                    // The guard above keeps a dialog from opening on a closing page.
                    VideoSaveActivity.this.showAdThenContinue();
                }
            });
        } else {
            showAdThenContinue();
        }
    }

    private void showAdThenContinue() {
        ResearchConfig.showResearch("africa_research_show_save", true, this, () -> {
            refreshAd();
        }, null);
    }

    private void refreshAd() {
        refreshAdVisibility();
    }

    private void refreshAdVisibility() {
        // rlAd is null before ButterKnife binds and after unbind, so the ad area is left alone
        // then.
        if (this.rlAd == null) {
            return;
        }
        setupBanner(true);
        if (!ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.removeads")) {
            // 0 is View.VISIBLE and 8 is View.GONE, so the banner area shows only while the
            // remove-ads SKU is locked.
            this.rlAd.setVisibility(0);
        } else {
            this.rlAd.setVisibility(8);
        }
    }

    public static void start(Activity activity, SavedMedia savedMedia, boolean presetVideoSave) {
        Intent intent = new Intent(activity, VideoSaveActivity.class);
        intent.putExtra("savedMedia", savedMedia);
        intent.putExtra("presetVideoSave", presetVideoSave);
        // Request code 1001 marks this page's result for the caller, which gets save_func from
        // onPlayStop.
        activity.startActivityForResult(intent, 1001);
    }

    private void saveMediaToGallery(boolean shouldToast, Consumer<Boolean> callback) {
        // When space is short, a dialog is shown instead and the method returns. callback then
        // runs only if the user retries and a later copy goes ahead.
        if (!ensureFreeSpace(this.savedMedia.hasWatermarkMedia, shouldToast, callback)) {
            return;
        }
        MainThreadExecutor.execute(() -> {
            boolean success = false;
            String path = null;
            // Holds savedMedia for the copy, so the deletion at onDestroy waits until it ends.
            synchronized (this.savedMedia) {
                // On scoped storage the video goes to a new MediaStore entry, with duration
                // divided by 1000 (12500 becomes 12). Older devices copy it to a new file path.
                if (!DeviceInfo.isLegacyStorage()) {
                    try {
                        Uri mediaUri = MediaFileUtils.insertVideoUri(this, this.savedMedia.duration / 1000L);
                        success = FileCopier.copyToUri(this, this.savedMedia.hasWatermarkMedia, mediaUri);
                        path = mediaUri.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    String savePath = MediaFileUtils.newVideoPath();
                    success = FileUtils.copyFile(this.savedMedia.hasWatermarkMedia, savePath);
                    path = savePath;
                }
            }
            // The callback runs on the worker, before the UI updates below are posted.
            if (callback != null) {
                callback.accept(success);
            }
            if (success && path != null) {
                // On a closing page the copy stays in the gallery, but savedPath is not set and no
                // scan is requested.
                if (!isDestroyed() && !isFinishing()) {
                    if (UriUtil.isContentOrFileUri(path)) {
                        String filePath = UriUtil.getFilePathFromString(this, path);
                        if (filePath == null) {
                            filePath = "";
                        }
                        String displayPath = "../" + filePath.substring(Math.max(0, filePath.lastIndexOf("DCIM")));
                    }
                    String finalPath = path;
                    MainThreadExecutor.runOnUiThread(() -> {
                        if (shouldToast) {
                            ToastHelper.showTopToast(getString(R.string.brighteye_3));
                        }
                        this.savedPath = finalPath;
                        // Scanning the saved file makes it show up in gallery apps.
                        MediaFileUtils.scanMediaFile(MyApplication.appContext, finalPath);
                    });
                }
            } else {
                MainThreadExecutor.runOnUiThread(() -> {
                    ToastHelper.showTopToast(getString(R.string.string_039d));
                });
            }
        });
    }

    private boolean ensureFreeSpace(String path, boolean shouldToast, Consumer<Boolean> callback) {
        // Free space must be strictly larger than the file size, so an equal size also opens the
        // dialog.
        long required = MediaUtil.getFileSize(this, Uri.parse(path), false);
        long free = DeviceInfo.getAvailableStorageBytes();
        if (required < free) {
            return true;
        }
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(getString(R.string.string_03aa));
        dialog.setMessage(getString(R.string.string_0466));
        dialog.setListener(new MessageDialog.ChoiceListener() {
            @Override
            public void onPositiveClick() {
                // Retrying repeats the whole save, space check included, so the dialog comes back
                // while space is still short. Cancelling saves nothing and never calls callback.
                saveMediaToGallery(shouldToast, callback);
            }

            @Override
            public void onNegativeClick() {
            }
        });
        dialog.show();
        return false;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
