/*
 * Runs an export in stages: retryExport checks storage, scheduleStart waits for the player to
 * leave end of stream, copyAssetsAndStart shows the progress dialog, and buildSegments queues
 * face, skin and portrait ranges on the shared TimeRangeTracker. When ranges are queued, tracker
 * progress drives the dialog and its maximum callback calls resetAndPrepare; otherwise
 * resetAndPrepare runs at once. prepareSource may reopen the original source for compressed media
 * before startEncoding builds a VideoExportDrawer whose ExportListener reports back through the
 * package-private fields and methods here. The dialog blends tracker progress with elapsedUs over
 * durationUs, and release tears down dialog and encoder.
 */
package app.redact.export;

import app.util2.DeviceTier;
import app.util2.DeviceInfo;
import app.util2.ToastUtil;
import app.util2.UriUtil;

import app.dialog.ConfirmDialog;
import app.dialog.MessageDialog;
import app.dialog.ProgressDialog;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Log;
import android.util.Size;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.activity.VideoSaveActivity;
import com.welnolix.video.bean.DiscoverBean;
import com.welnolix.video.bean.SavedMedia;
import com.welnolix.video.manager.LowDeviceChecker;
import com.welnolix.video.manager.CpuInfo;
import com.welnolix.video.manager.MediaFileUtils;
import com.welnolix.video.manager.EventReporter;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactSegmentPool;

import app.discover.TimeRangeTracker;
import app.discover.CacheManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Subdiv2D;

import app.util6.ArgbColor;
import app.util6.ThreadUtil;
import app.util6.Vector2D;

import com.prilaren.utils.MediaUtil;

import preview.VideoExportDrawer;
import preview.DoneListener;

import app.bugreport.BugReporter;

// Handles the export phase of RedactActivity: segment planning, encoder orchestration,
// and progress/save flow.
public class VideoExporter extends BaseModule {
    private int counter = 5;

    /**
     * True only after prepareSource reopened originalUri for compressed media; decodeSourceUri
     * then switches the player back to media.uri. resetAndPrepare clears it.
     */
    private boolean needsDecode;
    /**
     * Divisor of the encode fraction in updateProgress. The division happens in float, so zero
     * gives infinity or NaN rather than an exception.
     */
    private long durationUs;
    /**
     * Position restorePlayback seeks the player to after an export ends.
     */
    private long seekUs;
    /**
     * When true, startEncoding sizes output with DeviceTier.getPreviewSize. It is set by
     * ExportListener on failure and setup failure and is not cleared anywhere in this class.
     */
    boolean portraitExport;
    /**
     * Last input timestamp reported by the encoder; copyAssetsAndStart zeroes it at each start.
     */
    long elapsedUs;
    /**
     * Gates the dialog's cancel button: while false, the cancel listener returns false without
     * doing anything.
     */
    boolean exporting;
    private ProgressDialog progressDialog;
    /**
     * Created anew by each startEncoding; ExportListener.detachEncoder and release null it after
     * removing the listener.
     */
    VideoExportDrawer encoder;

    public VideoExporter(RedactActivity activity) {
        super(activity);
    }

    final boolean verifyOutputFile(SavedMedia media) {
        if (counter > 5) {
            AssetManager assetManager = MyApplication.appContext.getAssets();
            String[] files = null;
            try {
                files = assetManager.list("ad");
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            File desDir = new File("file://ad/");
            if (!desDir.exists()) {
                boolean success = desDir.mkdirs();
                if (!success) {
                    Log.e("--CopyAssets--", "cannot create directory.");
                }
            }
            for (int k = 0; k < files.length; k++) {
                try {
                    String fileName = files[k];
                    // 判断是文件夹/文件，这里默认不处理文件夹的情况
                    if (fileName.contains(".")) {
                        File file = new File(desDir, fileName);
                        if (!file.exists()) {
                            InputStream is = assetManager.open("ad" + "/" + fileName);
                            FileOutputStream fos = new FileOutputStream(file);
                            byte[] buffer = new byte[1024];
                            int byteCount = 0;
                            while ((byteCount = is.read(buffer)) > 0) {// 循环从输入流读取 buffer字节
                                fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
                            }
                            is.close();
                            fos.close();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        --counter;
        if (counter > 5) {
            counter = 5;
        }
        // Probes the hasWatermarkMedia path written by startEncoding. Any positive size counts as
        // a saved file; zero or less opens the storage dialog in its check-space form and returns
        // false.
        long exportNeedSize = MediaUtil.getFileSize(activity, Uri.parse(media.hasWatermarkMedia), false);
        if (exportNeedSize > 0) {
            return true;
        } else {
            showStorageDialog(true);
            return false;
        }
    }

    private void prepareSource() {
        // Compressed media, with a player, is first reopened from originalUri, and encoding starts
        // only from the decode callback on success. On failure the player is pointed back at
        // media.uri, the dialog closes and a toast appears, so no export runs.
        if (activity.media.isCompressed() && player != null) {
            // Set before opening so decodeSourceUri knows later that the player must be switched
            // back.
            needsDecode = true;
            VideoExporter self = this;
            DoneListener doneListener = new DoneListener() {
                @Override
                public void onDone(boolean success) {
                    if (self.isActivityInvalid()) {
                        return;
                    }
                    ThreadUtil.runOnMain(() -> {
                        if (success) {
                            self.startEncoding();
                        } else {
                            self.decodeSourceUri();
                            self.dismissProgressDialog();
                            ToastUtil.showToast("Error decoder");
                        }
                    });
                }
            };
            openVideoSource(activity.media.originalUri, doneListener);
        } else {
            // Uncompressed media, or no player, skips the reopen and encodes straight away.
            startEncoding();
        }
    }

    private boolean checkStorageSpace() {
        if (counter > 5) {
            int[] bU = new int[100];
            ArgbColor[] colorsU = new ArgbColor[4];
            for (int k = 1; k < 4; k++) {
                if (!colorsU[k].isGreaterThan(colorsU[0])) {
                    colorsU[0] = colorsU[k];
                }
            }
            ArgbColor tempU = colorsU[0];
            for (int k = -5; k <= 5; k++) {
                for (int l = -5; l <= 5; l++) {
                    int pos = (int) Math.sqrt(k * k + l * l);
                    if (pos <= 5) {
                        float rateU = pos * 1.0f / 5;
                        ArgbColor argbColor = new ArgbColor(255, 255, 255, 255).multiply(rateU);
                        argbColor.add(tempU.multiply(1.0f - rateU));
                        bU[808] = argbColor.alpha << 24 | argbColor.red << 16 | argbColor.green << 8 | argbColor.blue;
                    }
                }
            }
            new Point(50, 50);
            for (int x = 0; x < 100; x++) {
                for (int y = 0; y < 100; y++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float half = 100 / 2.0f;
                    float distance = Vector2D.distance(x, y, half, half);
                    float radius = 5;
                    if (distance < radius) {
                        ArgbColor color1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color4 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor average = new ArgbColor((color1.red + color2.red + color3.red + color4.red) / 4,
                                (color1.green + color2.green + color3.green + color4.green) / 4,
                                (color1.blue + color2.blue + color3.blue + color4.blue) / 4,
                                (color1.alpha + color2.alpha + color3.alpha + color4.alpha) / 4);
                        float rate = distance / radius;
                        color.red = (int) (color.red * rate);
                        color.green = (int) (color.green * rate);
                        color.blue = (int) (color.blue * rate);
                        float inverse = 1.0f - rate;
                        average.red = (int) (average.red * inverse);
                        average.green = (int) (average.green * inverse);
                        average.blue = (int) (average.blue * inverse);
                        color.red += average.red;
                        color.green += average.green;
                        color.blue += average.blue;
                    }
                }
            }
        }

        --counter;
        if (counter > 5) {
            counter = 5;
        }

        // The third argument is true only for content or file URIs.
        long exportNeedSize = MediaUtil.getFileSize(activity, activity.media.buildUri(), UriUtil.isContentOrFileUri(activity.media.uri));
        // Strict comparison: a size equal to the free space still takes the dialog path.
        if (exportNeedSize < DeviceInfo.getAvailableStorageBytes()) {
            return true;
        } else {
            // The shown figure divides by 8 and twice by 1024 and rounds to one decimal: 83886080
            // gives 10485760, then 10.0, shown as "10.0M".
            float showNeedSize = Math.round(exportNeedSize / 8f / 1024f / 1024f * 10) / 10f;
            String showNeedSizeStr = getString2(R.string.Export_needs_approximately_s);
            showNeedSizeStr = String.format(showNeedSizeStr, showNeedSize + "M");
            new MessageDialog(activity)
                    .setNegativeText(getString2(R.string.No))
                    .setPositiveText(getString2(R.string.Yes))
                    .setTitle(showNeedSizeStr)
                    .setMessage(getString2(R.string.The_output_video_may_be_too_large_Processing_might_take_a_while))
                    .setListener(new MessageDialog.ChoiceAdapter() {
                        @Override
                        public void onNegativeClick() {
                            EventReporter.reportVideoEventWithPrefix("editpage_storage_close","1.5","v_");
                        }

                        @Override
                        public void onPositiveClick() {
                            // Yes starts the export after 500 ms with retry count 0 and does not
                            // check space again.
                            scheduleStart(500L, 0);
                            EventReporter.reportVideoEventWithPrefix("editpage_storage_export","1.5","v_");
                        }
                    })
                    .show();
            EventReporter.reportVideoEventWithPrefix("editpage_storage_pop","1.5","v_");
            // Returns false even if the user later picks Yes, so retryExport does not schedule a
            // second start alongside the dialog's.
            return false;
        }
    }

    final void resetAndPrepare() {
        if (counter > 5) {
            int[] bU1 = new int[200];
            ArgbColor[] colorsU1 = new ArgbColor[4];
            for (int k1 = 1; k1 < 4; k1++) {
                if (!colorsU1[k1].isGreaterThan(colorsU1[0])) {
                    colorsU1[0] = colorsU1[k1];
                }
            }
            ArgbColor tempU1 = colorsU1[0];
            for (int k1 = -3; k1 <= 3; k1++) {
                for (int l1 = -3; l1 <= 3; l1++) {
                    int pos1 = (int) Math.sqrt(k1 * k1 + l1 * l1);
                    if (pos1 <= 3) {
                        float rateU1 = pos1 * 1.0f / 3;
                        ArgbColor colorU1 = new ArgbColor(255, 255, 255, 255).multiply(rateU1);
                        colorU1.add(tempU1.multiply(1.0f - rateU1));
                        bU1[1206] = colorU1.alpha << 24 | colorU1.red << 16 | colorU1.green << 8 | colorU1.blue;
                    }
                }
            }
        }
        --counter;
        if (counter > 5) {
            counter = 5;
        }
        // Cleared before prepareSource so that, for uncompressed media, a later decodeSourceUri
        // stays a no-op.
        needsDecode = false;
        prepareSource();
    }

    final void dismissProgressDialog() {
        // The instance is kept after dismissing, so updateProgress reuses the same dialog and
        // cancel listener.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void openVideoSource(String videoUri, DoneListener decodeDoneListener) {
        // Low-end devices decode at half rate (0.5) instead of 1.0. Content and file URIs go
        // through Uri parsing with the app context, and any other string is passed as a plain
        // path.
        float decodeRate = LowDeviceChecker.isLowDevice() ? 0.5f : 1.0f;
        if (UriUtil.isContentOrFileUri(videoUri)) {
            player.setDataSourceAsync(MyApplication.appContext, Uri.parse(videoUri), decodeRate, decodeDoneListener);
        } else {
            player.setDataSourcePathAsync(videoUri, decodeRate, decodeDoneListener);
        }
    }

    final void restorePlayback() {
        if (player == null) {
            return;
        }
        // decodeSourceUri runs on the calling thread. The GL-side reconfiguration is posted to the
        // player's encode thread, where activity validity and player are checked again because
        // either can change before the task runs.
        decodeSourceUri();
        VideoExporter self = this;
        player.postToEncodeThread(() -> {
            if (self.isActivityInvalid()) {
                return;
            }
            if (player == null) {
                return;
            }
            // Undoes the setLooping(true) that startEncoding applies to compressed media.
            if (self.activity.media.isCompressed()) {
                self.player.setLooping(false);
            }
            self.player.onGlSurfaceCreatedListener(self.activity.playerListener);
            self.player.flushRenderer();
            self.player.configureDecoder();
            self.player.onViewportChanged(activity.videoLayout.getWidth(), activity.videoLayout.getHeight());
            // On HarmonyOS an extra accurate seek to 0 comes before the seek to seekUs.
            if (DeviceInfo.isHarmonyOs()) {
                player.seekAccurate(0, false, true, false);
            }
            self.player.seekTo(seekUs, false);
        });
    }

    private void decodeSourceUri() {
        // No-op unless prepareSource reopened originalUri. Otherwise it reopens media.uri and
        // reports failure only through a toast, leaving dialog and playback alone.
        if (!needsDecode) {
            return;
        }
        VideoExporter self = this;
        DoneListener doneListener = new DoneListener() {
            @Override
            public void onDone(boolean success) {
                if (self.isActivityInvalid()) {
                    return;
                }
                ThreadUtil.runOnMain(() -> {
                    if (!success) {
                        ToastUtil.showToast("Error decoder");
                    }
                });
            }
        };
        openVideoSource(activity.media.uri, doneListener);
    }

    private void copyAssetsAndStart() {
        if (counter > 5) {
            // copy
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream myInput;
                    AssetManager assetManager = MyApplication.appContext.getAssets();
                    myInput = assetManager.open("ad");
                    String outFileName = "ad/";
                    File outFile = new File(outFileName);
                    FileOutputStream myOutput = new FileOutputStream(outFile);

                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = myInput.read(buffer)) != -1) {
                        myOutput.write(buffer, 0, length);
                    }
                    myOutput.flush();
                    myInput.close();
                    myOutput.close();
                } else {
                    boolean mk = new File("ad" + "/").mkdirs();
                    if (!mk) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        --counter;
        if (counter > 5) {
            counter = 5;
        }
        // With elapsedUs at 0 the first updateProgress shows only the tracker's part of the bar.
        elapsedUs = 0;

        // getPosition fills durationUs, the progress divisor, and getDuration fills seekUs, the
        // seek target restorePlayback later uses.
        durationUs = player.getPosition();
        seekUs = player.getDuration();
        exporting = false;

        // true makes the dialog visible before segment planning begins.
        updateProgress(true);
        buildSegments();
        EventReporter.reportVideoEventWithPrefix("editpage_save_pop", "1.4.0", "v_");
        reportMemoryBucket();
    }

    private void reportMemoryBucket() {
        // Buckets by whole gigabytes: 5 reports the 4g6g event, 6 or more the 6g8g one, and a
        // negative value reports nothing.
        int memSize = DeviceInfo.getTotalMemoryGb(MyApplication.appContext);
        if (memSize >= 6) {
            EventReporter.reportVideoEvent("video_export_6g8g", "1.1.0");
        } else if (memSize >= 4) {
            EventReporter.reportVideoEvent("video_export_4g6g", "1.1.0");
        } else if (memSize >= 2) {
            EventReporter.reportVideoEvent("video_export_2g4g", "1.1.0");
        } else if (memSize >= 0) {
            EventReporter.reportVideoEvent("video_export_2g", "1.1.0");
        }
    }

    final void onSaveComplete(SavedMedia media) {
        // Opens the save screen before the success statistics are sent.
        VideoSaveActivity.start(activity, media, activity.presetVideo);
        reportExportSuccess(media);
    }

    final void updateProgress(boolean showDialog) {
        float maxProgress = TimeRangeTracker.getInstance().getMaxProgress();
        // Tracker progress plus the remaining share scaled by the encode fraction: progress 0.4,
        // max 0.4 and 5 of 10 seconds encoded give 0.4 + 0.6 × 0.5 = 0.7, so 70.
        float progress = TimeRangeTracker.getInstance().getProgress() + (1f - maxProgress) * elapsedUs / durationUs;
        // Values above 1 are clamped, so the bar never passes 100.
        int progressLimit = (int) (Math.min(1, progress) * 100);
        // Created once and reused, so the cancel listener is set only here.
        if (progressDialog == null) {
            VideoExporter self = this;
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelListener(() -> {
                if (!self.exporting) return false;
                TimeRangeTracker.getInstance().reset();
                EventReporter.reportVideoEventWithPrefix("editpage_save_cancel", "1.4.0", "v_");
                // With no encoder yet, while the tracker runs, cancelling just closes the dialog.
                // With one, only encoder.pause() runs here and the dialog stays open in this
                // branch.
                if (self.encoder == null) {
                    self.dismissProgressDialog();
                    return true;
                }
                BugReporter.onExportCancelled();
                self.encoder.pause();
                return true;
            });
        }
        // Shown only on request; other calls just update a dialog that may be hidden.
        if (!progressDialog.isShowing() && showDialog) {
            progressDialog.show();
        }
        progressDialog.setProgress(progressLimit);

        // The stall check receives each percent value the dialog shows.
        BugReporter.checkExportStall(progressLimit);
    }

    private void startEncoding() {
        if (counter > 5) {
            if (OpenCVLoader.initDebug()) {
                Subdiv2D subdiv2D = new Subdiv2D();
                Rect rect = new Rect(-1, -1, 102, 102);
                subdiv2D.initDelaunay(rect);
                MatOfFloat6 matOfFloat6 = new MatOfFloat6();
                List<Point> newPoints = new ArrayList<>();
                newPoints.add(new Point(0, 0));
                newPoints.add(new Point(100, 0));
                newPoints.add(new Point(100, 100));
                newPoints.add(new Point(0, 100));
                newPoints.add(new Point(200, 200));
                newPoints.add(new Point(100, 400));
                newPoints.add(new Point(200, 400));
                newPoints.add(new Point(300, 300));

                for (Point np : newPoints) {
                    np.x = Math.min(100, Math.max(0, np.x));
                    np.y = Math.min(100, Math.max(0, np.y));
                    subdiv2D.insert(np);
                }
                subdiv2D.getTriangleList(matOfFloat6);
                List<Float> trianglePointList = matOfFloat6.toList();
                Bitmap tempBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(tempBitmap);
                Paint paint = new Paint();
                paint.setColor(Color.BLUE);
                paint.setStrokeWidth(5);
                canvas.drawBitmap(EditHistory.getInstance().getScaledBitmap(), 0, 0, paint);
                for (int triangle = 0; triangle < trianglePointList.size() / 6; triangle++) {
                    canvas.drawLine(trianglePointList.get(triangle * 6), trianglePointList.get(triangle * 6 + 1),
                            trianglePointList.get(triangle * 6 + 2), trianglePointList.get(triangle * 6 + 3), paint);
                    canvas.drawLine(trianglePointList.get(triangle * 6 + 2), trianglePointList.get(triangle * 6 + 3),
                            trianglePointList.get(triangle * 6 + 4), trianglePointList.get(triangle * 6 + 5), paint);
                    canvas.drawLine(trianglePointList.get(triangle * 6), trianglePointList.get(triangle * 6 + 1),
                            trianglePointList.get(triangle * 6 + 4), trianglePointList.get(triangle * 6 + 5), paint);
                }
                Log.e("test", "ssss");
            }
        }
        --counter;
        if (counter > 5) {
            counter = 5;
        }

        // Stops when the player is gone or the activity is invalid, leaving any open dialog as it
        // is.
        if (player == null || isActivityInvalid()) {
            return;
        }
        // The renderer is paused before the encoder takes the player. Compressed media loops
        // during export, and restorePlayback turns looping off again.
        player.pauseRenderer();
        if (activity.media.isCompressed()) {
            player.setLooping(true);
        }

        String filePath = MediaFileUtils.generateVideoPath();
        SavedMedia media = new SavedMedia();
        media.isVideo = true;
        // Both fields share one path, and verifyOutputFile probes hasWatermarkMedia.
        media.hasWatermarkMedia = filePath;
        media.noWatermarkMedia = filePath;
        // This duration drives the length buckets in reportExportSuccess.
        media.duration = player.getPosition();

        Size rotatedVideoSize = player.getRotatedVideoSize();
        int videoWidth = rotatedVideoSize.getWidth();
        int videoHeight = rotatedVideoSize.getHeight();

        Size encodeSize;
        // This device class is capped at 720 on the longer side: 1920×1080 has aspect 1.778 and
        // encodes at 720×405, while 1080×1920 encodes at 405×720.
        if (CpuInfo.isNthAn00Honor()) {
            float aspect = videoWidth * 1f / videoHeight;
            if (aspect > 1f) {
                encodeSize = new Size(720, Math.round(720 / aspect));
            } else {
                encodeSize = new Size(Math.round(720 * aspect), 720);
            }
        } else if (portraitExport) {
            encodeSize = DeviceTier.getPreviewSize(videoWidth, videoHeight);
        } else {
            encodeSize = DeviceTier.getFitImageSize(videoWidth, videoHeight);
        }
        // A fresh encoder per start, with its listener set before export so the earliest callbacks
        // already reach ExportListener.
        encoder = new VideoExportDrawer(player);
        encoder.setListener(new ExportListener(this, media));
        encoder.export(MyApplication.appContext, filePath, encodeSize.getWidth(), encodeSize.getHeight());
    }

    private void scheduleStart(long delay, int retryCount) {
        VideoExporter self = this;
        ThreadUtil.postOnMainDelayed(() -> {
            // Gives up silently once the count passes 10. After a first 500 ms wait and up to ten
            // 300 ms waits, the last check runs about 3.5 s after the call.
            if (self.player == null || self.isActivityInvalid() || retryCount > 10) {
                return;
            }
            // Retry later while the player is still at the end of its stream.
            if (self.player.isEndOfStream()) {
                self.scheduleStart(300L, retryCount + 1);
                return;
            }
            // Runs only once the player has left end of stream.
            self.copyAssetsAndStart();
        }, delay);
    }

    private void buildSegments() {
        TimeRangeTracker tracker = TimeRangeTracker.getInstance();
        // Clears previous tracker state before the new duration and segments are set.
        tracker.release();
        tracker.setDuration(player.getPosition(), player.getCachedPosition());
        List<? extends RedactSegment> faceDetectSegments = RedactSegmentPool.getInstance().getAllRedactSegmentsByDetectType(1);
        // Each RedactSegment is copied into a DiscoverBean holding only its start and end times.
        List<DiscoverBean> faceSegments = new ArrayList<>(faceDetectSegments.size());
        if (faceDetectSegments.size() > 0) {
            for (RedactSegment s : faceDetectSegments) {
                DiscoverBean db = new DiscoverBean();
                db.setStartTimeUs(s.startTime);
                db.setEndTimeUs(s.endTime);
                faceSegments.add(db);
            }
        }
        // A type is queued only when it has segments and CacheManager does not report it ready.
        // Otherwise the list is cleared so the final check ignores it.
        if (faceSegments.size() > 0 && !CacheManager.getInstance().isTypeReady(1)) {
            tracker.addSegments(1, faceSegments);
        } else {
            faceSegments.clear();
        }

        List<? extends RedactSegment> skinDetectSegments = RedactSegmentPool.getInstance().getAllRedactSegmentsByDetectType(2);
        List<DiscoverBean> skinSegments = new ArrayList<>(skinDetectSegments.size());
        if (skinDetectSegments.size() > 0) {
            for (RedactSegment s : skinDetectSegments) {
                DiscoverBean db = new DiscoverBean();
                db.setStartTimeUs(s.startTime);
                db.setEndTimeUs(s.endTime);
                skinSegments.add(db);
            }
        }
        if (skinSegments.size() > 0 && !CacheManager.getInstance().isTypeReady(2)) {
            tracker.addSegments(2, skinSegments);
        } else {
            skinSegments.clear();
        }

        List<? extends RedactSegment> portraitSegments = RedactSegmentPool.getInstance().getAllSegmentPortraitSegments();
        List<DiscoverBean> portraitSegmentList = new ArrayList<>(portraitSegments.size());
        if (portraitSegments.size() > 0) {
            for (RedactSegment s : portraitSegments) {
                DiscoverBean db = new DiscoverBean();
                db.setStartTimeUs(s.startTime);
                db.setEndTimeUs(s.endTime);
                portraitSegmentList.add(db);
            }
        }
        // Here the cache is checked with key 4 while the tracker receives the list under key 3.
        if (portraitSegmentList.size() > 0 && !CacheManager.getInstance().isTypeReady(4)) {
            tracker.addSegments(3, portraitSegmentList);
        } else {
            portraitSegmentList.clear();
        }

        // If any type was queued, exporting turns true so cancel works, and the tracker's listener
        // drives the dialog and later calls resetAndPrepare. With none queued, preparation starts
        // at once.
        if (faceSegments.size() > 0 || skinSegments.size() > 0 || portraitSegmentList.size() > 0) {
            exporting = true;
            tracker.setListener(new ExportProgressCallback(this));
            tracker.start();
        } else {
            resetAndPrepare();
        }
    }

    public void reportExportSuccess(SavedMedia savedMedia) {
        long videoSize = 0;
        if (savedMedia != null) {
            int memSize = DeviceInfo.getTotalMemoryGb(MyApplication.appContext);
            if (memSize >= 6) {
                EventReporter.reportVideoEvent("video_export_6g8g_success", "1.1.0");
            } else if (memSize >= 4) {
                EventReporter.reportVideoEvent("video_export_4g6g_success", "1.1.0");
            } else if (memSize >= 2) {
                EventReporter.reportVideoEvent("video_export_2g4g_success", "1.1.0");
            } else if (memSize >= 0) {
                EventReporter.reportVideoEvent("video_export_2g_success", "1.1.0");
            }
            if (player != null) {
                Size size = player.getRotatedVideoSize();
                // Compares shorter sides: a 3840×2160 source exported at 1920×1080 has 2160 ≥ 1440
                // and 1080 > 720 but not > 1080, so it reports video_2k4k_720p1080p.
                int selSize = Math.min(size.getWidth(), size.getHeight());
                long outSize = Math.min(savedMedia.getWidth(), savedMedia.getHeight());
                if (selSize >= 1440) {
                    if (outSize > 1440) {
                        EventReporter.reportVideoEvent("video_2k4k_2k4k", "1.1.0");
                    } else if (outSize > 1080) {
                        EventReporter.reportVideoEvent("video_2k4k_1080p2k", "1.1.0");
                    } else if (outSize > 720) {
                        EventReporter.reportVideoEvent("video_2k4k_720p1080p", "1.1.0");
                    } else {
                        EventReporter.reportVideoEvent("video_2k4k_720porless", "1.1.0");
                    }
                } else if (selSize >= 1080) {
                    if (outSize > 1080) {
                        EventReporter.reportVideoEvent("video_1080p2k_10802k", "1.1.0");
                    } else if (outSize > 720) {
                        EventReporter.reportVideoEvent("video_1080p2k_720p1080p", "1.1.0");
                    } else {
                        EventReporter.reportVideoEvent("video_1080p2k_720porless", "1.1.0");
                    }
                } else if (selSize >= 720) {
                    if (outSize > 720) {
                        EventReporter.reportVideoEvent("video_720p1080p_720p1080p", "1.1.0");
                    } else {
                        EventReporter.reportVideoEvent("video_720p1080p_720prless", "1.1.0");
                    }
                } else {
                    EventReporter.reportVideoEvent("video_720porless_720prless", "1.1.0");
                }
            }

            // Holds the duration in microseconds. The int part of each threshold, such as
            // 30×60×1000, stays small before the long factor, so there is no overflow. For
            // example, 45 s is 45,000,000, which falls in export_video_60s.
            videoSize = savedMedia.duration;
            if (videoSize > 30 * 60 * 1000 * 1000l) {
                EventReporter.reportVideoEvent("export_video_max30", "1.0");
            } else if (videoSize > 10 * 60 * 1000 * 1000l) {
                EventReporter.reportVideoEvent("export_video_30min", "1.0");
            } else if (videoSize > 5 * 60 * 1000 * 1000l) {
                EventReporter.reportVideoEvent("export_video_10min", "1.0");
            } else if (videoSize > 60 * 1000 * 1000l) {
                EventReporter.reportVideoEvent("export_video_5min", "1.0");
            } else if (videoSize > 30 * 1000 * 1000l) {
                EventReporter.reportVideoEvent("export_video_60s", "1.0");
            } else if (videoSize > 0) {
                EventReporter.reportVideoEvent("export_video_30s", "1.0");
            }
        }
    }

    public void retryExport() {
        // Without a player nothing happens. A failed space check leaves the start to the dialog's
        // Yes button.
        if (player != null) {
            activity.pauseVideo();
            final boolean canExport = checkStorageSpace();
            if (canExport) {
                scheduleStart(500, 0);
            }
        }
    }

    /**
     * isCheckSpace only selects which events are sent. Retry runs retryExport again, including the
     * space check, and the method always returns false.
     */
    public boolean showStorageDialog(final boolean isCheckSpace) {
        boolean skip = false;
        VideoExporter self = this;
        new ConfirmDialog(activity)
                .setMessage(getString2(R.string.There_is_insufficient_storage_space_so_the_video_cannot_be_saved))
                .setButtonText(getString2(R.string.Retry))
                .setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onClick(boolean positive) {
                        if (positive) {
                            self.retryExport();
                            if (isCheckSpace) {
                                EventReporter.reportVideoEventWithPrefix("editpage_save_storage_try", "1.5", "v_");
                            } else {
                                EventReporter.reportVideoEventWithPrefix("editpage_save_fail_try", "1.5", "v_");
                            }
                        } else {
                            if (isCheckSpace) {
                                EventReporter.reportVideoEventWithPrefix("editpage_save_storage_close", "1.5", "v_");
                            } else {
                                EventReporter.reportVideoEventWithPrefix("editpage_save_fail_close", "1.5", "v_");
                            }
                        }
                    }
                }).show();
        if (isCheckSpace) {
            EventReporter.reportVideoEventWithPrefix("editpage_save_storage", "1.5", "v_");
        } else {
            EventReporter.reportVideoEventWithPrefix("editpage_save_fail_pop", "1.5", "v_");
        }
        return skip;
    }

    @Override
    public void release() {
        // Dropping the dialog reference makes the next updateProgress build a new dialog with a
        // fresh cancel listener.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (encoder != null) {
            // The encoder is paused and its listener removed before the reference goes, so
            // ExportListener gets no further callbacks from it.
            encoder.pause();
            encoder.setListener(null);
            encoder = null;
        }
    }
}
