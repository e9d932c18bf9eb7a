/*
 * Lets the user pick a video from the album, or one of the preset model videos, and hands it to
 * RedactActivity, re-encoding it to a smaller size first when the device may not handle it. A
 * selection goes through onSingleSelect, which downloads a missing preset and then logs stats and
 * rejects over-long videos. checkVideoMetadata then reads the size on a background thread, and
 * calcExportQuality chooses an export tier and stores it in exportQuality. Small enough videos
 * open directly; others are transcoded by processVideo with an EncodingDrawer while a
 * ProgressDialog shows progress. The same activity adds a preset model folder to the album list,
 * shows an ad banner unless ads were bought, and dismisses its dialogs when it finishes.
 */
package com.welnolix.video.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.dialog.ProgressDialog;
import app.dialog.MessageDialog;
import com.welnolix.video.download.DownloadState2;
import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.manager.CpuInfo;
import com.welnolix.video.manager.MediaFileUtils;
import app.device.StatsReporter;
import preview.EncodeListener;
import preview.EncodingDrawer;
import app.util7.DensityUtil;
import app.util2.UriUtil;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.config.PathUtil;
import app.util6.ArgbColor;
import app.util7.MediaCopyUtil;
import app.util2.DeviceInfo;
import app.util6.GeometryUtils;
import app.util6.ThreadUtil;
import app.util6.ToastUtil;
import com.welnolix.photo.Photo;
import com.welnolix.photo.activity.PhotoListActivity;
import com.welnolix.photo.model.MediaType;
import com.welnolix.photo.model.PhotoFolder;
import com.welnolix.photo.model.PhotoMedia;
import com.welnolix.video.bean.RedactLog;
import com.welnolix.video.bean.RedactMedia;
import com.weltetec.moledetect.R;
import com.prilaren.ad.admob.banner.AdBannerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Point;

/**
 * Fills the PhotoListActivity hooks for a single-select video album; all video handling starts
 * from onSingleSelect.
 */
public class PhotoActivity extends PhotoListActivity {
    /**
     * Created only in onResume, and only while the remove-ads product is not purchased; paused in
     * onPause and destroyed in onDestroy.
     */
    private AdBannerView adView;

    private int guardCounter = 5;
    /**
     * Values of exportQuality; 1, which has no constant, means no re-encoding. COMPRESS_2K and
     * COMPRESS_2_5K cap the long side at 1920 and 2560, while COMPRESS_4K sets the short side to
     * 1080.
     */
    private static final int COMPRESS_2K = 2;
    private static final int COMPRESS_2_5K = 3;
    private static final int COMPRESS_4K = 4;
    /**
     * Created on first use by updateLoadingProgress and reused by later imports until
     * releaseResources clears it.
     */
    private ProgressDialog loadingDialog;
    private MessageDialog messageDialog;
    /**
     * Written by calcExportQuality on the background thread, then read on the UI thread by
     * processVideo for the target size and by updateLoadingProgress for the dialog text.
     */
    private int exportQuality;
    /**
     * Holds the current selection's work until a preset download ends. Download callbacks run it
     * only while it is still their own runnable, so cancelling (which nulls it) or a newer
     * selection makes an older download's result do nothing.
     */
    private Runnable pendingAction;
    /**
     * Set by readFolders when it adds the synthetic model folder; onStop then clears the
     * remembered folder.
     */
    private boolean hasModelFolder;

    /**
     * Runs on a background thread. If calcExportQuality returns 1 the original opens in the editor
     * with no export path; otherwise the rotation is read as well and processVideo transcodes it.
     * Any exception is only printed, so nothing opens, but the finally block still resets the
     * selection.
     */
    private void checkVideoMetadata(final PhotoMedia media) {
        ThreadUtil.runBackground(() -> {
            MediaMetadataRetriever retriever = null;
            try {
                retriever = new MediaMetadataRetriever();
                // On Android Q and later the media is read through a descriptor for its content
                // Uri instead of its file path.
                if (MediaCopyUtil.isAndroidQOrLater()) {
                    ParcelFileDescriptor fd = openUriDescriptor(this, media.buildUri());
                    retriever.setDataSource(fd.getFileDescriptor());
                    fd.close();
                } else {
                    retriever.setDataSource(media.getPath());
                }
                String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                // Missing width or height metadata makes parseInt throw NumberFormatException,
                // which the catch below swallows.
                int w = Integer.parseInt(widthStr);
                int h = Integer.parseInt(heightStr);
                // Besides returning the tier, calcExportQuality stores it in exportQuality, which
                // processVideo and the progress dialog read later.
                if (calcExportQuality(w, h) != 1) {
                    String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    int r = Integer.parseInt(rotationStr);
                    // The activity may have finished while the metadata was being read, so it is
                    // checked again before posting to the UI thread.
                    if (isDestroyedOrFinishing()) return;
                    runOnUiThread(() -> processVideo(media, w, h, r));
                } else {
                    if (isDestroyedOrFinishing()) return;
                    runOnUiThread(() -> openRedact(media, null));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (retriever != null) {
                    // release() declares IOException on this platform version.
                    try {
                        retriever.release();
                    } catch (java.io.IOException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on every path, success, failure or exception, so the album selection is
                // always reset when the activity is still alive.
                if (!isDestroyedOrFinishing()) {
                    runOnUiThread(() -> setSelectDefault());
                }
            }
        });
    }

    @Override
    public boolean isDestroyedOrFinishing() {
        // Each background callback below checks this before it touches views or posts to the UI
        // thread.
        return isDestroyed() || isFinishing();
    }

    @Override
    protected void runOnLoader(Runnable runnable) {
        // The base class's loader work runs on the shared background pool rather than on the UI
        // thread.
        ThreadUtil.runBackground(runnable);
    }

    @Override
    protected void takePicture(MediaType mediaType) {
        super.takePicture(mediaType);
        StatsReporter.logEvent("beautifyvideo_camera", "1.0");
    }

    @Override
    protected void onSingleResult(PhotoMedia photoMedia, View view) {
    }

    /**
     * Builds the RedactLog passed to RedactActivity, with playLog left null.
     */
    private RedactLog createRedactLog(PhotoMedia media) {
        RedactLog log = new RedactLog();
        log.playLog = null;
        return log;
    }

    /**
     * 上传统计
     */
    private void reportVideoStats(PhotoMedia media) {
        // Durations are in milliseconds. The first two checks stand apart from the chain below, so
        // a 40-minute video (2,400,000 ms) logs album_video_max30, album_video_30min and
        // album_video_10min.
        if (media.duration > 30 * 60000) {
            StatsReporter.logEvent("album_video_max30", "1.0");
        }
        if (media.duration > 10 * 60000) {
            StatsReporter.logEvent("album_video_30min", "1.0");
        }
        // This chain logs at most one event: for example 45,000 ms logs album_video_60s, and a
        // duration of zero or less logs none.
        if (media.duration > 5 * 60000) {
            StatsReporter.logEvent("album_video_10min", "1.0");
        } else if (media.duration > 60000) {
            StatsReporter.logEvent("album_video_5min", "1.0");
        } else if (media.duration > 30000) {
            StatsReporter.logEvent("album_video_60s", "1.0");
        } else if (media.duration > 0) {
            StatsReporter.logEvent("album_video_30s", "1.0");
        }

        if (media.isPreset()) {
            if (media.presetNum == 1) {
                StatsReporter.logEvent("beautifyvideo_model1", "1.0");
            } else if (media.presetNum == 2) {
                StatsReporter.logEvent("beautifyvideo_model2", "1.0");
            }
        } else {
            StatsReporter.logEvent("beautifyvideo_video", "1.0");
        }

        if (onCameraResult && isUsedCamera()) {
            StatsReporter.logEvent("beautifyvideo_camera_done", "1.0");
        }
    }

    @Override
    protected void onCancelLoadingDialog() {
        super.onCancelLoadingDialog();
        // With pendingAction null, a preset download that finishes later fails its identity check
        // and neither opens the video nor shows a toast.
        pendingAction = null;
    }

    @Override
    public void onBackPressed() {
        // When this activity is the task root, it is finished directly instead of going through
        // the base back handling.
        if (!isTaskRoot()) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        addAdBanner();
    }

    private void addAdBanner() {
        // Users who bought the remove-ads product get no banner container.
        if (ProPriceManager.isProductPurchased("com.welnolix.perfectme.removeads")) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.admob_banner_layout, null);
        // A 50 dp, full-width banner pinned to the bottom of the root view.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(50.0f));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        getRootView().addView(view, params);
    }

    private void dismissProgressDialog() {
        if (loadingDialog != null) {
            // Clears the cancel listener that processVideo set, so the dialog no longer refers to
            // the finished encoder; the dialog object is kept for reuse.
            loadingDialog.setCancelListener(null);
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        releaseResources();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        // When finishing, dialogs are dismissed already at pause; onDestroy calls releaseResources
        // again, but the dialog fields are null by then, so that call dismisses nothing.
        if (isFinishing()) {
            releaseResources();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!ProPriceManager.isProductPurchased("com.welnolix.perfectme.removeads")) {
            // An exception while creating or resuming the banner is only printed, so the album
            // still resumes.
            try {
                if (adView == null) {
                    adView = new AdBannerView(this);
                }
                adView.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clears the selection on every resume, including a return from RedactActivity.
        setSelectDefault();
    }

    @Override
    protected void onSingleSelect(PhotoMedia photoMedia, View view) {
        if (guardCounter > 5) {
            AssetManager assetManager = MyApplication.appContext.getAssets();
            String[] files;
            try {
                files = assetManager.list("ad");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            File fileOut = new File("file://ad/");
            if (!fileOut.exists()) {
                boolean res = fileOut.mkdirs();
                if (!res) {
                    Log.e("--CopyAssets--", "cannot create directory.");
                }
            }
            for (int i = 0; i < files.length; i++) {
                try {
                    if (!files[i].contains(".")) {
                        String childFilePath = "file://ad/" + files[i] + "/";
                    } else {
                        File outFile = new File(fileOut, files[i]);
                        if (!outFile.exists()) {
                            InputStream in = assetManager.open("ad/" + files[i]);
                            OutputStream out = new FileOutputStream(outFile);
                            byte[] buffer = new byte[1024];
                            int read;
                            while ((read = in.read(buffer)) > 0) {
                                out.write(buffer, 0, read);
                            }
                            in.close();
                            out.close();
                        }
                    }
                } catch (FileNotFoundException fnfe1) {
                    fnfe1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        guardCounter--;
        if(guardCounter > 5) {
            guardCounter = 5;
        }
        // pendingAction and the local runnable are the same lambda; the download callbacks compare
        // the two to tell whether this selection is still current.
        Runnable runnable = pendingAction = () -> {
            // Stats are logged before the duration check, so rejected videos are counted too.
            reportVideoStats(photoMedia);
            // Rejects videos at least 100 ms longer than five minutes: 300,100 ms shows the
            // warning, 300,099 ms goes on.
            if (photoMedia.duration - 5 * 60000 >= 100) {
                showMessage(getString(R.string.video_duration_warning));
                setSelectDefault();
                return;
            }
            checkVideoMetadata(photoMedia);
        };
        // 预设的，如果没有，需要下载
        if (photoMedia.preset && !new File(photoMedia.path).exists()) {
            File zipFile = new File(photoMedia.path);
            String folderName = PathUtil.funcIdOf(zipFile.getName());
            waitingForDownloadModel = true;
            showLoadingDialog();
            // Only SUCCESS and FAIL are handled; each one moves to the UI thread before it touches
            // pendingAction or the dialog.
            DownloadManager.getInstance().download(photoMedia.path, folderName, zipFile, (fileName, progress, writeSize, state) -> {
                if (state == DownloadState2.SUCCESS) {
                    ThreadUtil.runUi(() -> {
                        // Runs the work only if the activity is still waiting and this selection
                        // has not been cancelled or replaced; then clears it so it cannot run
                        // twice.
                        if (waitingForDownloadModel && pendingAction == runnable) {
                            dismissLoadingDialog();
                            pendingAction.run();
                            pendingAction = null;
                        }
                    });
                } else if (state == DownloadState2.FAIL) {
                    ThreadUtil.runUi(() -> {
                        // On failure the state is reset only for the current selection; a failure
                        // for a superseded selection is ignored.
                        if (pendingAction == runnable) {
                            pendingAction = null;
                            ToastUtil.show(getString(R.string.download_retry2));
                            waitingForDownloadModel = false;
                            dismissLoadingDialog();
                            setSelectDefault();
                        }
                    });
                }
            });
        } else {
            // Media already on disk is handled at once, with no loading dialog.
            pendingAction.run();
            pendingAction = null;
        }
    }

    @Override
    protected void onStop() {
        if(guardCounter > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream asylum = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream fileOutputStream = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int count;
                    while ((count = asylum.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, count);
                    }
                    fileOutputStream.flush();
                    asylum.close();
                    fileOutputStream.close();
                } else {
                    boolean res = new File("ad/").mkdirs();
                    if (!res) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        guardCounter--;
        if(guardCounter > 5) {
            guardCounter = 5;
    }
    super.onStop();
        // When the synthetic model folder was built, the remembered folder is cleared so the next
        // open does not restore it.
        if (hasModelFolder) {
        getAlbumLastData().lastSelectFolder = null;
    }
}

    @Override
    protected void readFolders(List<PhotoFolder> folders) {
        if(guardCounter > 5) {
            int[] pixelMatrix = new int[100];
            ArgbColor[] colorMatrix_mainColor = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colorMatrix_mainColor[i].isGreaterThan(colorMatrix_mainColor[0])) {
                    colorMatrix_mainColor[0] = colorMatrix_mainColor[i];
                }
            }
            ArgbColor lowerColor = colorMatrix_mainColor[0];
            for (int y = -5; y <= 5; y++) {
                for (int x = -5; x <= 5; x++) {
                    int n = (int) Math.sqrt(x * x + y * y);
                    if (n <= 5) {
                        float percent = n * 1.0f / 5;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).multiply(percent);
                        color.add(lowerColor.multiply(1 - percent));
                        pixelMatrix[808] = (color.alpha << 24) | (color.red << 16) | (color.green << 8) | color.blue;
                    }
                }
            }
            double center = 50;
            new Point(center, center);
            for (int y = 0; y < 100; y++) {
                for (int x = 0; x < 100; x++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float half = 100 / 2.0f;
                    float distance = GeometryUtils.distance(y, x, half, half);
                    float radius = 5;
                    if (distance < radius) {
                        ArgbColor sample1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor sample2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor sample3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor sample4 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor average = new ArgbColor(
                                (sample1.red + sample2.red + sample3.red + sample4.red) / 4,
                                (sample1.green + sample2.green + sample3.green + sample4.green) / 4,
                                (sample1.blue + sample2.blue + sample3.blue + sample4.blue) / 4,
                                (sample1.alpha + sample2.alpha + sample3.alpha + sample4.alpha) / 4);
                        float ratio = distance / radius;
                        color.red = (int) (color.red * ratio);
                        color.green = (int) (color.green * ratio);
                        color.blue = (int) (color.blue * ratio);
                        float inverse = 1.0f - ratio;
                        int red = average.red = (int) (average.red * inverse);
                        int green = average.green = (int) (average.green * inverse);
                        int blue = average.blue = (int) (average.blue * inverse);
                        color.red += red;
                        color.green += green;
                        color.blue += blue;
                    }
                }
            }
        }
        guardCounter--;
        if(guardCounter > 5) {
            guardCounter = 5;
    }
    // Preset model videos are listed even if their files have not been downloaded yet.
    List<PhotoMedia> modelMedias = readModelMedias();
        // The synthetic folder (id -1, empty path, first model as cover) is added only when the
        // device has no folders at all and models exist.
        if (folders.size() == 0 && modelMedias.size() > 0) {
        hasModelFolder = true;
        PhotoFolder folder = new PhotoFolder();
        folder.setId(-1);
        folder.setName(getString(R.string.model));
        folder.setPath("");
        folder.setFirstImagePath(modelMedias.get(0).path);
        folder.setFirstImageUri(Uri.parse(modelMedias.get(0).path).toString());
        folders.add(folder);
    }
        for (PhotoFolder folder : folders) {
        // The real media count is taken before any placeholder entries are inserted, so camera and
        // header entries are not counted.
        int imgSize = folder.getImages().size();
        folder.setImageNum(imgSize);
        if (photoConfig.useCamera) {
            folder.addImage(0, new PhotoMedia(PhotoMedia.MediaType.CAMERA));
        }
        // For users with no paid plan, the all-media folder gets entries that are each inserted at
        // index 0. The final order is the preset header, the models, the folder's own header, the
        // camera entry and then the real media. The count adds only the models.
        if (allFolderName.equals(folder.getName()) && !ProPriceManager.hasAnyPaidPlan()) {
            folder.setImageNum(imgSize + modelMedias.size());
            folder.addImage(0, new PhotoMedia(folder.getName(), false));
            if (modelMedias.size() > 0) {
                folder.addImage(0, modelMedias);
                folder.addImage(0, new PhotoMedia(getString(R.string.preset_model), true));
            }
        }
    }
}

    @Override
    protected List<PhotoMedia> readModelMedias() {
        // The preset list is found through the zip name for the current edit function code.
        String zipFileName = PathUtil.getInstance().funcNameOf(photoConfig.editFuncCode);
        List<PathUtil.PresetVideoInfo> models = PathUtil.getInstance().presetVideos(zipFileName);
        List<PhotoMedia> result = new ArrayList<>(models.size());
        for (int i = 0; i < models.size(); i++) {
            PathUtil.PresetVideoInfo e = models.get(i);
            String path = PathUtil.presetPath(e.name);
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            String uriPath = uri != null ? uri.toString() : "";
            // Every model becomes a preset video PhotoMedia with a file Uri and presetNum 1; its
            // path may not exist yet, and onSingleSelect downloads it when it is chosen.
            PhotoMedia media = new PhotoMedia(file.getPath(), uriPath, e.duration, "video/", e.width, e.height, e.rotation, true);
            media.preset = true;
            media.presetNum = 1;
            media.presetImg = e.name;
            result.add(media);
        }
        return result;
    }

    public static void start(Activity activity, boolean keepLastPosition) {
        // Unless the caller keeps the last position, the remembered folder and scroll offset for
        // this class are reset before the picker opens.
        if (!keepLastPosition) {
            getAlbumLastData(PhotoActivity.class.getName()).lastSelectFolder = null;
            getAlbumLastData(PhotoActivity.class.getName()).lastVisibilityPosition = 0;
            getAlbumLastData(PhotoActivity.class.getName()).lastVisibilityPositionOffset = 0;
        }
        // Opens this activity as a single-select video picker with a camera entry and no preview.
        Photo.create()
                .useCamera(true)
                .canPreview(false)
                .singleSelect(true)
                .mediaType(MediaType.VIDEO)
                .start(activity, PhotoActivity.class);
    }

    private boolean showImportFailDialog(PhotoMedia mediaData, int width, int height, int rotation) {
        StatsReporter.logEvent("album_import_fail_pop", "1.4.0", "v_");
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(getString(R.string.import_failed_dialog_title));
        dialog.setMessage(getString(R.string.import_failed_dialog_content));
        dialog.setListener(new MessageDialog.ChoiceListener() {
            @Override
            public void onPositiveClick() {
                // A retry calls processVideo again with the original size and rotation;
                // exportQuality still holds the earlier tier, so the target size is the same.
                processVideo(mediaData, width, height, rotation);
                StatsReporter.logEvent("album_import_fail_try", "1.4.0", "v_");
            }

            @Override
            public void onNegativeClick() {
                StatsReporter.logEvent("album_import_fail_close", "1.4.0", "v_");
            }
        });
        dialog.show();
        return false;
    }

    private void showMessage(String message) {
        // One message dialog is reused for every message until releaseResources clears it.
        if (messageDialog == null) {
            messageDialog = new MessageDialog(this);
        }
        messageDialog.setMessage(message);
        messageDialog.show();
    }

    private void releaseResources() {
        if(guardCounter > 5) {
            int[] pixelMatrix = new int[200];
            ArgbColor[] colorMatrix_mainColor = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colorMatrix_mainColor[i].isGreaterThan(colorMatrix_mainColor[0])) {
                    colorMatrix_mainColor[0] = colorMatrix_mainColor[i];
                }
            }
            ArgbColor lowerColor = colorMatrix_mainColor[0];
            for (int y = -3; y <= 3; y++) {
                for (int x = -3; x <= 3; x++) {
                    int n = (int) Math.sqrt(x * x + y * y);
                    if (n <= 3) {
                        float percent = n * 1.0f / 3;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).multiply(percent);
                        color.add(lowerColor.multiply(1 - percent));
                        pixelMatrix[1206] = (color.alpha << 24) | (color.red << 16) | (color.green << 8) | color.blue;
                    }
                }
            }

        }
        guardCounter--;
        if(guardCounter > 5) {
            guardCounter = 5;
    }
    // Both dialogs are dismissed and nulled only while showing, so later use creates new ones.
    if (messageDialog != null && messageDialog.isShowing()) {
        messageDialog.dismiss();
        messageDialog = null;
    }
    if (loadingDialog != null && loadingDialog.isShowing()) {
        loadingDialog.dismiss();
        loadingDialog = null;
    }
}

    private void processVideo(PhotoMedia media, int w, int h, int r) {
        // Shows the progress dialog at 0% first; this also makes sure loadingDialog exists before
        // the cancel listener is attached below.
        updateLoadingProgress(0);
        int rotateWidth;
        int rotateHeight;
        int newW;
        int newH;
        // At 90 or 270 degrees the displayed frame is portrait, so width and height are swapped:
        // 1920x1080 at 90 becomes 1080x1920.
        if (r % 180 != 0) {
            rotateWidth = h;
            rotateHeight = w;
        } else {
            rotateWidth = w;
            rotateHeight = h;
        }

        // Aspect ratio of the displayed frame; for example 1920/1080 gives about 1.778.
        float scale = rotateWidth * 1.0f / rotateHeight;
        // With COMPRESS_2K a 2560x1440 source (scale 1.778) becomes 1920x1080, and a rotated
        // 1080x1920 (scale 0.5625) becomes 1080x1920.
        if (exportQuality == COMPRESS_2K) {
            newH = (int) (1920 / scale);
            if (scale < 1) {
                newW = (int) (1920 * scale);
                newH = 1920;
            } else {
                newW = 1920;
            }
        } else if (exportQuality == COMPRESS_2_5K) {
            newH = (int) (2560 / scale);
            if (scale < 1) {
                newW = (int) (2560 * scale);
                newH = 2560;
            } else {
                newW = 2560;
            }
        } else if (exportQuality == COMPRESS_4K) {
            newH = 1080;
            if (scale > 1) {
                newW = (int) (1080 * scale);
            } else {
                newW = 1080;
                newH = (int) (1080 / scale);
            }
        } else {
            newW = rotateWidth;
            newH = rotateHeight;
        }

        // On Android Q and later the source is the content Uri string; the UriUtil check then
        // picks the Uri-based or path-based encode start.
        String importPath = MediaCopyUtil.isAndroidQOrLater() ? media.getUri() : media.getPath();
        String exportPath = MediaFileUtils.generateVideoPath();
        EncodingDrawer drawer = new EncodingDrawer();
        if (UriUtil.isContentOrFileUri(importPath)) {
            drawer.startEncodeFromUri(exportPath, MyApplication.appContext, Uri.parse(importPath), newW, newH, 1f);
        } else {
            drawer.startEncodeFromPath(exportPath, importPath, newW, newH, 1f);
        }

        int finalNewW = newW;
        int finalNewH = newH;
        // These copies are effectively final for the anonymous listener. A retry from the fail
        // dialog passes the original size and rotation back in.
        int finalr = r;
        drawer.setListener(new EncodeListener() {
            private long lastProgressTime;

            @Override
            public void onCancelled(long duration) {
                Log.d("AlbumActivity", "onDrawerStop: ");
                if (isDestroyedOrFinishing()) return;
                runOnUiThread(() -> {
                    dismissProgressDialog();
                    setSelectDefault();
                });
            }

            @Override
            public void onPrepared() {
                if (isDestroyedOrFinishing()) return;

                Log.d("AlbumActivity", "onDrawerPrepared: ");
                drawer.resetPlayback();
            }

            @Override
            public void onFailure() {
                StatsReporter.logEvent("album_import_fail", "1.4.0", "v_");
                Log.d("AlbumActivity", "onDrawerError: ");
                if (isDestroyedOrFinishing()) return;
                runOnUiThread(() -> {
                    setSelectDefault();
                    dismissProgressDialog();
                    // Passes the unswapped size and the rotation so that a retry recomputes the
                    // same target.
                    showImportFailDialog(media, w, h, finalr);
                });
            }

            @Override
            public void onProgress(long currentTime, long totalTime, long executeDuration, long executeCount) {
                if (isDestroyedOrFinishing()) return;

                long current = System.currentTimeMillis();
                // Limits UI progress updates to at most one every 200 ms; for example 1,500 of
                // 6,000 reaches the dialog as 25%.
                if (current - lastProgressTime < 200) {
                    return;
                }
                lastProgressTime = System.currentTimeMillis();
                runOnUiThread(() -> {
                    updateLoadingProgress((int) (currentTime * 100.0f / totalTime));
                });
            }

            @Override
            public void onSuccess() {
                if (isDestroyedOrFinishing()) return;
                runOnUiThread(() -> {
                    dismissProgressDialog();
                    // The editor gets the original source together with the path of the transcoded
                    // file.
                    openRedact(media, exportPath);
                    StatsReporter.logEvent("album_import_pop", "1.4.0", "v_");
                });
            }
        });
        if (loadingDialog != null) {
            // Cancelling the progress dialog releases the encoder of this import.
            loadingDialog.setCancelListener(() -> {
                if (drawer != null) {
                    drawer.release();
                }
                return true;
            });
        }
    }

    /**
     * Example tiers: 1920x1080 with 3 GB RAM gives COMPRESS_2K; 2560x1440 with 6 GB on a CPU that
     * is not high-end gives COMPRESS_2_5K; 3840x2160 with 8 GB gives COMPRESS_4K; 3840x720 with 8
     * GB gives 1 because the short side is under 1080.
     */
    private int calcExportQuality(int width, int height) {
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        int ram = DeviceInfo.getTotalMemoryGb(MyApplication.appContext);
        boolean highPerformance = CpuInfo.isHighEnd();
        if (ram < 4 && longSide >= 1920) {
            exportQuality = COMPRESS_2K;
        } else if (ram < 8 && !highPerformance && longSide >= 2560) {
            exportQuality = COMPRESS_2_5K;
        } else if (longSide >= 3840) {
            if (shortSide < 1080) {
                exportQuality = 1;
            } else {
                exportQuality = COMPRESS_4K;
            }
        } else {
            exportQuality = 1;
        }
        return exportQuality;
    }

    private ParcelFileDescriptor openUriDescriptor(Context context, Uri uri) throws Exception {
        ParcelFileDescriptor fileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        // A null descriptor is turned into an exception, so checkVideoMetadata's catch handles it
        // like any other read failure.
        if (fileDescriptor == null) {
            throw new IllegalArgumentException("Uri is invalid");
        }
        return fileDescriptor;
    }

    private void openRedact(PhotoMedia media, String path) {
        RedactLog log = createRedactLog(media);
        // path is null when the video was not transcoded; the source is the Uri on Android Q and
        // later and the file path before it.
        String importPath = MediaCopyUtil.isAndroidQOrLater() ? media.getUri() : media.getPath();
        RedactActivity.start(this, new RedactMedia(importPath, path, media.preset, false), log,
                photoConfig.editFuncCode, PhotoActivity.class);
    }

    /**
     * 视频处理进度弹窗
     */
    private void updateLoadingProgress(int percent) {
        // The message is chosen only when the dialog is created, from the exportQuality at that
        // moment: the 4K text for COMPRESS_4K, otherwise "2k" for COMPRESS_2K and "1080P" for
        // every other tier.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            String message = exportQuality == COMPRESS_4K ? getString(R.string.export_tip_processing_4K)
                    : getString(R.string.export_tip_processing, exportQuality == COMPRESS_2K ? "2k" : "1080P");
            loadingDialog.setMessage(message);
            loadingDialog.setCancelListener(() -> {
                StatsReporter.logEvent("album_import_cancel", "1.4.0", "v_");
                return true;
            });
            StatsReporter.logEvent("album_import_pop", "1.4.0", "v_");
        }
        // A reused dialog that was dismissed earlier is shown again before its progress is set.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setProgress(percent);
    }
}
