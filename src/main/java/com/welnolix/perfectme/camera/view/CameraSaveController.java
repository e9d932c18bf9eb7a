/*
 * Shows a full-window overlay with the captured photo or video, lets the user save it to the
 * gallery, share it, edit it, open the album or home screen, and re-render a photo into a separate
 * export file. The constructor only computes the preview rectangle. show() inflates the binding
 * that every other method needs, so it must run before any click can arrive. Loading the preview
 * triggers the intro animation, which reveals the controls and sets videoReady. Saving goes
 * through the listener's requestAccess, copies on a worker thread and records the result per tab.
 * Tab 0 uses photoPath and the media's hasWatermarkMedia source; the other tab uses videoPath and
 * exportPath.
 */
package com.welnolix.perfectme.camera.view;

import util.date.DateFormatUtils;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.DataSource;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.EGLSurface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Consumer;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.MainActivity;
import com.welnolix.perfectme.databinding.ViewCameraSaveBinding;
import com.welnolix.perfectme.dialog.EnhanceLoadingDialog;
import com.welnolix.perfectme.event.ShowAdEvent;
import com.welnolix.perfectme.helper.media.MediaImportHelper;
import com.welnolix.perfectme.manager.EnterEditManager;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.photo.model.PhotoMedia;
import com.welnolix.video.activity.AllPhotoActivity;
import com.welnolix.video.bean.SavedMedia;
import com.welnolix.video.manager.MediaFileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;

import app.camera.state.CameraParamManager;
import app.camera.state.ParamStore;

import app.preview.ProgressUpdater;

import app.gl4.Texture;

import app.gl6.EglCore;

import app.gl6.GlUtil;

import app.texture.TextureLoader;

import app.storage2.DirectoryManager;

import app.util2.DeviceInfo;

import app.util7.DensityUtil;
import app.util6.GeometryUtils;
import app.util6.PreferenceStore;
import app.util6.ThreadUtil;
import app.util6.ToastUtil;
import app.util6.UriUtils;

import app.util7.ClickThrottle;
import app.util6.FileUtils;
import files.FileCopier;

import analytics.events.EventLogger;

import org.greenrobot.eventbus.EventBus;

import ui.share.ShareHelper;

import camera.control.CameraLauncher;

import app.filter.base.LifecycleDispatcher;

import java.io.File;

/**
 * Controller encapsulating result handling for camera sessions.
 */
public class CameraSaveController {

    /**
     * Callbacks to the host. requestAccess receives the save job as a Runnable, and nothing is
     * saved until the host runs it.
     */
    public interface SaveListener {
        void onDismiss();

        void onShown();

        void requestAccess(Runnable runnable);
    }

    /**
     * Host activity; it supplies the layout inflater and decor view, and is the context for
     * gallery inserts, sharing and new screens.
     */
    private Activity activity;
    /**
     * Stays null until show() inflates the layout, so only show() may be called before that.
     */
    private ViewCameraSaveBinding binding;
    private SaveListener listener;

    /**
     * Rectangle of the captured frame as the camera screen laid it out; the intro animation starts
     * from it.
     */
    private Rect sourceRect;
    /**
     * Normalized and negated by computeDisplayRect, then used as the starting angle of the intro
     * rotation.
     */
    private int rotation;


    private VideoThumbPresenter player;
    /**
     * Gallery location from the last successful save while tab 0 is selected; empty means saving
     * is still needed before edit or share.
     */
    private String photoPath;
    /**
     * Gallery location from the last successful save while the other tab is selected.
     */
    private String videoPath;
    /**
     * File written by renderCapturedPhoto; it is the export source once the other tab is selected.
     */
    private String exportPath;

    private MediaImportHelper editor;
    /**
     * Set once the intro finishes. It gates dismiss() and auto-play in onPrepared.
     */
    private boolean videoReady;
    /**
     * Target rectangle of the thumbnail in window coordinates, computed once in the constructor.
     */
    private Rect previewRect;
    private ProgressUpdater progressController;


    /**
     * Computes previewRect right away, while the binding is created later in show().
     */
    public CameraSaveController(Activity activity, Rect rect, int rotation, SavedMedia media) {
        this.activity = activity;
        this.media = media;
        this.sourceRect = rect;
        this.rotation = rotation;
        computeDisplayRect();

        LifecycleDispatcher.notifySave();
    }

    /**
     * Final step of the intro. Video playback starts here, not in onPrepared, because videoReady
     * is still false when preparation finishes earlier.
     */
    private void showMediaReady() {
        if (media.isVideo()) {
            binding.texThumb.setVisibility(View.VISIBLE);
            player.togglePlay();
        }
        showMediaView();
        videoReady = true;
    }


    /**
     * For a quarter or three-quarter turn, animates progress from 1 to 0. At 1 the thumbnail sits
     * rotated over sourceRect; at 0 it is upright and untransformed at previewRect. For example,
     * with a sourceRect height of 720 and a previewRect width of 1440, scale goes from 0.5 to 1.0
     * and is 0.75 halfway. Without a rotation the controls appear at once.
     */
    private void animateToPreview() {
        if (rotation % 180 != 0) {
            ValueAnimator animator = ValueAnimator.ofFloat(1.0F, 0.0F);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(250L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    float angle = progress * rotation;
                    float tx = (sourceRect.centerX() - previewRect.centerX()) * progress;
                    float ty = (sourceRect.centerY() - previewRect.centerY()) * progress;
                    float scale = 1.0F + (sourceRect.height() * 1.0F / previewRect.width() - 1.0F) * progress;
                    binding.ivThumb.setScaleX(scale);
                    binding.ivThumb.setScaleY(scale);
                    binding.ivThumb.setRotation(angle);
                    binding.ivThumb.setTranslationX(tx);
                    binding.ivThumb.setTranslationY(ty);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    showMediaReady();
                }
            });
            animator.start();
        } else {
            showMediaReady();
        }
        // Posting shows the mask only after the pending layout pass, whichever branch ran.
        binding.ivThumb.post(() -> binding.vMask.setVisibility(View.VISIBLE));
    }

    /**
     * Counts home-screen openings per day in preferences and posts an ad event on the first, third
     * and fifth of the day. On a new date cnt is 1 and the stored count becomes 2. Later calls
     * read the stored value and store it plus one, so the second call of the day gets 2 and the
     * third gets 3.
     */
    private void recordAdShowCount() {
        int cnt = 0;
        String date = DateFormatUtils.formatCurrentDate();
        String lastDate = PreferenceStore.prefs.getString("camera_main_ad_date", null);
        if (TextUtils.equals(date, lastDate)) {
            cnt = PreferenceStore.prefs.getInt("camera_main_ad_count", 1);
            PreferenceStore.prefsEditor.putInt("camera_main_ad_count", cnt + 1).apply();
        } else {
            cnt = 1;
            PreferenceStore.prefsEditor.putString("camera_main_ad_date", date).putInt("camera_main_ad_count", 2).apply();
        }
        if (cnt != 1 && cnt != 3 && cnt != 5) {
            return;
        }
        EventBus.getDefault().post(new ShowAdEvent(10));
    }

    /**
     * Calls back with true at once if this tab already has a saved location; otherwise saves first
     * and passes on the save result. With no listener set, the callback never runs.
     */
    private void requireSavedPath(Consumer<Boolean> callback) {
        if (TextUtils.isEmpty(currentPath())) {
            dispatchWhenReady(callback);
        } else {
            callback.accept(true);
        }
    }

    /**
     * Undoes showSaveProgress: stops the spinner of whichever loading button the camera config
     * selects and lets touches reach the overlay again.
     */
    private void restoreControls() {
        if (CameraLauncher.getCameraConfig().isDefaultType()) {
            binding.ivLoading.hideLoading();
        } else {
            binding.ivLoading2.hideLoading();
        }
        binding.getRoot().setIntercept(false);
    }

    private String currentPath() {
        return isPhotoTab() ? photoPath : videoPath;
    }

    private String currentExportPath() {
        return isPhotoTab() ? media.hasWatermarkMedia : exportPath;
    }

    /**
     * Every button goes through ClickThrottle, so a quick second tap is dropped instead of
     * starting a second save or screen.
     */
    private void bindClicks() {
        binding.itvSave1h.setOnClickListener(v -> {
            if (ClickThrottle.isClickAllowed()) {
                trackEvent("返回");
                dismiss();
            }
        });
        binding.itvSave1t.setOnClickListener(v -> {
            if (ClickThrottle.isClickAllowed()) {
                openEditor();
            }
        });
        binding.ivLoading.setOnClickListener(v -> {
            if (ClickThrottle.isClickAllowed()) {
                saveToAlbum();
            }
        });
        binding.itvSaveSave.setOnClickListener(v -> {
            if (ClickThrottle.isClickAllowed()) {
                share();
            }
        });
        binding.itvHome.setOnClickListener(v -> {
            if (ClickThrottle.isClickAllowed()) {
                openHome();
            }
        });
        binding.vLabel.setOnClickListener(v -> {
            if (ClickThrottle.isClickAllowed()) {
                renderCapturedPhoto();
            }
        });
        binding.itvSetting.setOnClickListener(v -> {
            if (ClickThrottle.isClickAllowed()) {
                dismiss();
            }
        });
        binding.ivLoading2.setOnClickListener(v -> {
            if (ClickThrottle.isClickAllowed()) {
                openAlbum();
            }
        });
    }

    private SavedMedia media;

    /**
     * Maps rotation into (-180, 180] and negates it; for example, 270 becomes -90 and then 90. For
     * an odd quarter turn, previewRect is fitted to the screen with the source's aspect ratio
     * inverted (height over width) and then moved so its center matches sourceRect's center.
     * Otherwise it is a copy of sourceRect.
     */
    private void computeDisplayRect() {
        if (rotation > 180) {
            rotation -= 360;
        }
        rotation = -rotation;
        if (rotation % 180 != 0) {
            int cx = sourceRect.centerX();
            int cy = sourceRect.centerY();
            previewRect = new Rect();
            GeometryUtils.AspectFit.fitAspectRectInt(previewRect, DensityUtil.screenWidth(), DensityUtil.screenHeight(), sourceRect.height() * 1.0F / sourceRect.width());
            previewRect.offset(cx - previewRect.centerX(), cy - previewRect.centerY());
        } else {
            previewRect = new Rect(sourceRect);
        }
    }

    /**
     * Sizes and positions the thumbnail from previewRect before loading, so the intro animation
     * runs on final bounds.
     */
    private void layoutImage() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.ivThumb.getLayoutParams();
        params.width = previewRect.width();
        params.height = previewRect.height();
        params.topMargin = previewRect.top;
        binding.ivThumb.requestLayout();
        binding.ivThumb.setVisibility(View.VISIBLE);
        loadPreview();
    }

    /**
     * Sets up the texture player with the same bounds as the thumbnail and links the presenter and
     * progress updater through the two callback objects. On completion, playback restarts from the
     * start, so the video loops.
     */
    private void setupVideoPlayer() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.texThumb.getLayoutParams();
        params.width = previewRect.width();
        params.height = previewRect.height();
        params.topMargin = previewRect.top;
        binding.texThumb.requestLayout();
        progressController = new ProgressUpdater(progressCallback);
        player = new VideoThumbPresenter(binding.vidDialogThumb.getRoot(), playerCallback);
        bindVideoInfo();
        binding.vidDialogThumb.getRoot().setVisibility(View.VISIBLE);
        binding.texThumb.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (videoReady) {
                    player.togglePlay();
                }
            }
        });
        binding.texThumb.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                binding.texThumb.seekToStart();
                binding.texThumb.start();
                progressController.startUpdates();
            }
        });
        binding.texThumb.setVideoPath(currentExportPath());
    }

    private void setupViews() {
        setupPreview();
        bindClicks();
    }

    /**
     * Slider index 0 is the photo tab; renderCapturedPhoto switches to index 1, which moves every
     * path lookup to videoPath and exportPath.
     */
    private boolean isPhotoTab() {
        return binding.cmtsvCameraSaveSlider.getSelectIndex() == 0;
    }

    /**
     * Makes sure the media is in the gallery, then hands the saved location to the import helper.
     * A content or file URI goes in uri and a plain path in path. The duration is divided by 1000
     * with integer division, so 5300 becomes 5.
     */
    private void openEditor() {
        trackEvent("编辑");
        requireSavedPath(ok -> {
            if (ok) {
                editor = new MediaImportHelper(activity);
                PhotoMedia photo = new PhotoMedia();
                photo.duration = media.duration / 1000;
                photo.mimeType = media.isVideo() ? "video/" : "image/";
                if (UriUtils.isContentOrFileUri(currentPath())) {
                    photo.uri = currentPath();
                } else {
                    photo.path = currentPath();
                }
                photo.width = media.width;
                photo.height = media.height;
                EnterEditManager.getInstance().setFunc(3, null);
                editor.importMedia(photo);
            }
        });
    }

    private void openHome() {
        trackEvent("首页");
        MainActivity.start(activity);
        recordAdShowCount();
    }

    /**
     * The save runs only once the listener invokes the runnable, so the host decides when saving
     * may proceed.
     */
    private void dispatchWhenReady(Consumer<Boolean> callback) {
        if (listener != null) {
            listener.requestAccess(() -> saveMedia(callback));
        }
    }

    /**
     * Reports the active effects, then saves. It saves every time, even when this tab already has
     * a saved location. On success it shows a toast and closes the overlay.
     */
    private void saveToAlbum() {
        trackEvent("保存");
        reportEffectUsage();
        dispatchWhenReady(granted -> {
            if (granted) {
                ToastUtil.showRes(R.string.toast1);
                dismiss();
            } else {
                ToastUtil.showRes(R.string.operation_failed);
            }
        });
    }

    /**
     * Blocks touches and shows a spinner, copies the current export source on a worker thread,
     * then returns to the main thread. Success means a non-empty location, which is stored for the
     * tab selected at that moment before the callback runs.
     */
    private void saveMedia(Consumer<Boolean> callback) {
        showSaveProgress();
        ThreadUtil.runOnWorker(() -> {
            String savedPath = media.isVideo() ? copyVideoToGallery(currentExportPath(), media.duration) : copyImageToGallery(currentExportPath());
            ThreadUtil.runOnMain(() -> {
                restoreControls();
                boolean success = !TextUtils.isEmpty(savedPath);
                if (!success) {
                    ToastUtil.showRes(R.string.operation_failed);
                } else {
                    setCurrentPath(savedPath);
                }
                callback.accept(success);
            });
        });
    }

    /**
     * Shares the saved gallery copy, not the export source, choosing the URI or file variant from
     * the location's scheme.
     */
    private void share() {
        trackEvent("分享");
        requireSavedPath(ok -> {
            if (!ok) {
                return;
            }
            String path = currentPath();
            if (media.isVideo()) {
                if (UriUtils.isContentOrFileUri(path)) {
                    new ShareHelper(activity).shareVideo(Uri.parse(path));
                } else {
                    new ShareHelper(activity).shareVideoFile(path);
                }
            } else {
                if (UriUtils.isContentOrFileUri(path)) {
                    new ShareHelper(activity).shareImage(Uri.parse(path));
                } else {
                    new ShareHelper(activity).shareImageFile(path);
                }
            }
        });
    }

    /**
     * Saves a fresh copy every time, then opens the album screen. A content or file URI is
     * converted to a file path for the extra, and CLEAR_TOP with SINGLE_TOP reuses an album screen
     * already on the stack.
     */
    private void openAlbum() {
        dispatchWhenReady(ok -> {
            if (ok) {
                Intent intent = new Intent(activity, AllPhotoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                String path = currentPath();
                if (UriUtils.isContentOrFileUri(path)) {
                    path = UriUtils.getFilePathFromUriString(MyApplication.appContext, path);
                }
                intent.putExtra("cameraMediaPath", path);
                activity.startActivity(intent);
            } else {
                ToastUtil.showRes(R.string.operation_failed);
            }
        });
    }

    /**
     * On Android 11 or newer, inserts a new gallery URI and copies the bytes into it, returning
     * the URI string. Older versions copy to a new file path. A successful copy is media-scanned.
     * Any failure, including an exception, returns null.
     */
    private String copyImageToGallery(String source) {
        String result = null;
        try {
            if (DeviceInfo.isAndroid11OrNewer()) {
                Uri target = MediaFileUtils.insertImageUri(activity);
                if (FileCopier.copyToUri(activity, source, target)) {
                    result = target.toString();
                }
            } else {
                result = MediaFileUtils.newImagePath();
                if (!FileUtils.copyFile(source, result)) {
                    result = null;
                }
            }
            if (!TextUtils.isEmpty(result)) {
                MediaFileUtils.scanMediaFile(activity, result);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = null;
        }
        return result;
    }


    /**
     * Same flow as copyImageToGallery, but the gallery entry also receives the duration divided by
     * 1000.
     */
    private String copyVideoToGallery(String source, long duration) {
        String result = null;
        try {
            if (DeviceInfo.isAndroid11OrNewer()) {
                Uri target = MediaFileUtils.insertVideoUri(activity, duration / 1000);
                if (FileCopier.copyToUri(activity, source, target)) {
                    result = target.toString();
                }
            } else {
                result = MediaFileUtils.newVideoPath();
                if (!FileUtils.copyFile(source, result)) {
                    result = null;
                }
            }
            if (!TextUtils.isEmpty(result)) {
                MediaFileUtils.scanMediaFile(activity, result);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Builds the event name from a fixed prefix, a label for recording or photo, and the action.
     * The action is prefixed with its own separator and becomes empty when the action is empty.
     */
    private void trackEvent(String action) {
        EventLogger.logBeautyCamera("美颜相机_" + (media.isVideo() ? "录制" : "拍照") + "_" + (TextUtils.isEmpty(action) ? "" : "_" + action));
    }

    /**
     * Reads the shared camera parameter store and logs a separate save event for each of the
     * filter, beauty, makeup and effect categories whose check passes.
     */
    private void reportEffectUsage() {
        ParamStore store = CameraParamManager.getInstance().getStore();
        if (!store.filter.isDefault()) {
            trackEvent("滤镜_保存");
        }
        if (!store.beauty.isNonDefault()) {
            trackEvent("美颜_保存");
        }
        if (!store.makeup.isDefault()) {
            trackEvent("美妆_保存");
        }
        if (!store.effect.isEmpty()) {
            trackEvent("特效_保存");
        }
    }

    private void showEditTab() {
        binding.cmtsvCameraSaveSlider.setSelectIndex(1);
    }

    /**
     * Stores the location under whichever tab is selected when the save finishes.
     */
    private void setCurrentPath(String path) {
        if (isPhotoTab()) {
            photoPath = path;
        } else {
            videoPath = path;
        }
    }

    /**
     * setIntercept(true) makes the root layout take every touch, which locks the buttons during
     * the copy.
     */
    private void showSaveProgress() {
        if (CameraLauncher.getCameraConfig().isDefaultType()) {
            binding.ivLoading.showLoading();
        } else {
            binding.ivLoading2.showLoading();
        }
        binding.getRoot().setIntercept(true);
    }

    /**
     * Picks between the two control groups by config type 0, a different check from the
     * isDefaultType used for the loading buttons.
     */
    private void showMediaView() {
        if (CameraLauncher.getCameraConfig().getType() == 0) {
            binding.clExternal.setVisibility(View.VISIBLE);
        } else {
            binding.clInternal.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both outcomes start the intro, so the controls appear even if the preview image fails to
     * load. Returning false leaves it to Glide to put the result or error on the view.
     */
    private void loadPreview() {
        Glide.with(binding.ivThumb)
                .load(currentExportPath())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e,
                                                Object model, Target<Drawable> target, boolean isFirstResource) {
                        animateToPreview();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        animateToPreview();
                        return false;
                    }
                }).into(binding.ivThumb);
    }

    private void setupPreview() {
        layoutImage();
        if (media.isVideo()) {
            setupVideoPlayer();
        }
        binding.itvSave1t.setSelected(true);
    }

    /**
     * Fills a segment from the media record and the current export path and binds it to the
     * presenter.
     */
    private void bindVideoInfo() {
        VideoThumbPresenter.VideoSegment meta = new VideoThumbPresenter.VideoSegment();
        meta.duration = media.duration;
        meta.start = media.width;
        meta.end = media.height;
        meta.path = currentExportPath();
        player.bind(meta);
    }

    /**
     * Commands from the presenter, applied to the texture view. Play and stop also start and stop
     * the progress updater so the presenter's position stays in sync.
     */
    private VideoThumbPresenter.PlaybackControl playerCallback = new VideoThumbPresenter.PlaybackControl() {
        @Override
        public void seek(long position, boolean accurate) {
            binding.texThumb.seekTo((int) position);
        }

        @Override
        public boolean canPlay() {
            return binding.texThumb.canPlay();
        }

        @Override
        public void play() {
            binding.texThumb.start();
            progressController.startUpdates();
        }

        @Override
        public void onStop() {
            binding.texThumb.pause();
            progressController.stopUpdates();
        }
    };

    /**
     * Reports texture playback to the updater. Position updates go back to the presenter as a
     * fraction; for example, 1500 of 6000 gives 0.25.
     */
    private ProgressUpdater.PlaybackSource progressCallback = new ProgressUpdater.PlaybackSource() {
        @Override
        public void onPositionUpdated(int currentPosition) {
            player.seekTo(currentPosition * 1.0F / binding.texThumb.getDuration());
        }

        @Override
        public int getCurrentPosition() {
            return binding.texThumb.getCurrentPosition();
        }

        @Override
        public int getDuration() {
            return binding.texThumb.getDuration();
        }

        @Override
        public boolean isPlaying() {
            return binding.texThumb.isPlaying();
        }
    };

    /**
     * Does nothing until the intro has finished. After that it detaches the overlay from its
     * parent and then notifies the listener.
     */
    public void dismiss() {
        if (videoReady) {
            ViewParent parent = binding.getRoot().getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(binding.getRoot());
            }
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    public void setListener(SaveListener listener) {
        this.listener = listener;
    }

    /**
     * Inflates the overlay straight into the window's decor view so it covers the whole screen,
     * then wires it up. onShown fires after setup.
     */
    public void show() {
        binding = ViewCameraSaveBinding.inflate(activity.getLayoutInflater(), (ViewGroup) activity.getWindow().getDecorView(), true);
        setupViews();
        if (listener != null) {
            listener.onShown();
        }
    }

    /**
     * Re-renders the current export image through an offscreen EGL context on a worker thread. The
     * 2x2 surface exists only to make a GL context current. The bitmap is uploaded as a texture,
     * read back at the texture's size and written as a JPEG named after the current time under the
     * camera directory, and exportPath points to it. The main thread then switches to tab 1, so
     * later saves use this file. A null readback is turned into an exception, so it ends in the
     * failure toast. The finally block releases the renderer and EGL objects on both paths.
     */
    private void renderCapturedPhoto() {
        EnhanceLoadingDialog loadingDialog = new EnhanceLoadingDialog(activity);
        loadingDialog.show();
        ThreadUtil.runOnWorker(() -> {
            TextureLoader textureRenderer = null;
            EglCore eglCore = null;
            EGLSurface surface = null;
            try {
                eglCore = new EglCore();
                surface = eglCore.createOffscreenSurface(2, 2);
                eglCore.makeCurrent(surface);
                Bitmap bmp = BitmapFactory.decodeFile(currentExportPath());
                textureRenderer = new TextureLoader();
                textureRenderer.init();
                Texture texture = new Texture(bmp);
                BitmapUtil.recycle(bmp);
                int texId = textureRenderer.toTextureId(texture);
                texture.release();
                Bitmap result = GlUtil.readTextureBitmap(texId, 0, 0, texture.getWidth(), texture.getHeight());
                GlUtil.deleteTexture(texId);
                if (result == null) {
                    throw new IllegalArgumentException();
                }
                File target = DirectoryManager.getChildFile("camera/" + System.currentTimeMillis() + ".jpg");
                FileUtils.createFile(target);
                exportPath = target.getAbsolutePath();
                BitmapUtil.saveBitmap(result, exportPath);
                BitmapUtil.recycle(result);
                ThreadUtil.runOnMain(() -> {
                    binding.vLabel.setVisibility(View.GONE);
                    binding.cmtsvCameraSaveSlider.setVisibility(View.VISIBLE);
                    showEditTab();
                    loadingDialog.dismiss();
                });
            } catch (Exception ex) {
                ThreadUtil.runOnMain(() -> {
                    loadingDialog.dismiss();
                    ToastUtil.showRes(R.string.operation_failed);
                });
            } finally {
                if (textureRenderer != null) {
                    textureRenderer.release();
                }
                if (eglCore != null) {
                    eglCore.releaseSurface(surface);
                    eglCore.release();
                }
            }
        });
    }
}
