/*
 * Album picker built on PhotoListActivity that lists the device folders plus preset sample media
 * and turns a single pick into either an image edit or a video import. onSingleSelect wraps the
 * work for a pick in a Runnable kept in pendingAction. When a preset file is not yet on disk it is
 * downloaded first, and the download callbacks run the Runnable only if pendingAction still holds
 * that same object. Images are decoded through MainThreadExecutor.execute into PageCache,
 * face-detection state is reset, and finishAndNotify posts a BaseEvent, after face detection when
 * editFuncCode is 0. Videos are length-checked and probed with MediaMetadataRetriever.
 * computeResolutionLevel stores a level in resolutionLevel, which decides whether RedactActivity
 * opens the source directly or transcodeVideo and showProgress re-encode it first. The static
 * launch helpers clear or set importBuilder, which takes over any pick while it is set.
 */
package com.welnolix.video.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import common.stats.event.FaceEventLogHolder;
import app.dialog.MessageDialog;
import app.dialog.ProgressDialog;
import app.dialog.TimedDialog;
import com.welnolix.video.download.DownloadState2;
import com.welnolix.video.download.DownloadManager;
import app.blur.FaceDetectState;
import app.util2.DeviceTier;
import app.util2.UriUtil;
import app.util6.DeviceInfo;
import app.util6.PerfectMeSettings;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.video.manager.MediaFileUtils;
import preview.EncodeListener;
import preview.EncodingDrawer;
import app.device.StatsReporter;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.CollegeSaveActivity;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.config.ActionManager;
import com.welnolix.perfectme.config.PathUtil;
import com.welnolix.perfectme.report.CrashReporter;
import com.welnolix.perfectme.data.ColorPalette;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.dialog.LoadingDialog;
import com.welnolix.perfectme.event.BaseEvent;
import com.welnolix.perfectme.face.FaceDetector;
import com.welnolix.perfectme.helper.media.HelperBuilder;
import com.welnolix.perfectme.helper.media.MediaImportHelper;
import com.welnolix.perfectme.util.AlbumUtil;
import com.welnolix.perfectme.util.AppConfigManager;
import app.util6.ArgbColor;
import com.welnolix.perfectme.util.BitmapUtils;
import com.welnolix.perfectme.util.MainThreadExecutor;
import app.util6.ToastUtil;
import com.welnolix.perfectme.util.Vector2;
import com.welnolix.photo.Photo;
import com.welnolix.photo.activity.PhotoListActivity;
import com.welnolix.photo.model.MediaType;
import com.welnolix.photo.model.PhotoFolder;
import com.welnolix.photo.model.PhotoMedia;
import com.welnolix.video.bean.RedactLog;
import com.welnolix.video.bean.RedactMedia;
import com.prilaren.ad.admob.banner.AdBannerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.imgproc.Subdiv2D;

public class AllPhotoActivity extends PhotoListActivity {

    /**
     * Created lazily by showProgress, with its message fixed from resolutionLevel at creation;
     * transcodeVideo then sets its cancel listener. dismissDialogs nulls it only when it is
     * showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Created lazily by showTip and reused, with new text set on each call.
     */
    private TimedDialog tipDialog;
    /**
     * Written by computeResolutionLevel during prepareVideo, then read later by transcodeVideo and
     * showProgress on the UI thread; 1 means the video opens without transcoding.
     */
    private int resolutionLevel;
    /**
     * Shared by loadImage and detectFace. While face detection runs, its visibility acts as the
     * "still waiting" flag: the first callback or the timeout that finds it visible hides it, so
     * only that one calls finishAndNotify.
     */
    private LoadingDialog loadingDialog;
    /**
     * Created in onResume only for users who have not bought ad removal, so it can stay null for
     * the whole life of the activity.
     */
    private AdBannerView adBanner;
    /**
     * The deferred work for the latest pick. Download callbacks compare it by identity, and
     * clearing it, as onCancelLoadingDialog does, makes a late callback do nothing.
     */
    private Runnable pendingAction;
    /**
     * Set when readFolders adds the placeholder folder, so onStop knows to forget the remembered
     * folder selection.
     */
    private boolean addedAllFolder;
    private int loadCounter = 5;
    /** Set by the builder form of launch (builders aren't Parcelable); a pick then goes to its strategy. */
    private static HelperBuilder importBuilder;

    @Override
    public void onBackPressed() {
        // Only a screen that is not the root of its task uses the default back handling; as the
        // task root it calls finish directly.
        if (!isTaskRoot()) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    protected void onCancelLoadingDialog() {
        super.onCancelLoadingDialog();
        // Clearing pendingAction makes the download callbacks in onSingleSelect fail their
        // identity check, so cancelling the loading dialog stops the pick from running once the
        // preset file arrives.
        pendingAction = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both values are set before super.onCreate, so the base class has the three-column grid
        // and the all-folder name from the start; readFolders later matches folders against
        // allFolderName.
        columnNum = 3;
        allFolderName = MyApplication.appContext.getResources().getString(R.string.photo_menu_all_video);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (loadCounter > 5) {
            if (OpenCVLoader.initDebug()) {
                Subdiv2D subdiv2D = new Subdiv2D();
                subdiv2D.initDelaunay(new org.opencv.core.Rect(-1, -1, 102, 102));
                MatOfFloat6 triangleList = new MatOfFloat6();

                List<org.opencv.core.Point> points = new ArrayList<>();
                points.add(new org.opencv.core.Point(0, 0));
                points.add(new org.opencv.core.Point(100, 0));
                points.add(new org.opencv.core.Point(100, 100));
                points.add(new org.opencv.core.Point(0, 100));
                points.add(new org.opencv.core.Point(200, 200));
                points.add(new org.opencv.core.Point(100, 400));
                points.add(new org.opencv.core.Point(200, 400));
                points.add(new org.opencv.core.Point(300, 300));

                for (org.opencv.core.Point point : points) {
                    point.x = Math.min(100, Math.max(0, point.x));
                    point.y = Math.min(100, Math.max(0, point.y));
                    subdiv2D.insert(point);
                }

                subdiv2D.getTriangleList(triangleList);
                List<Float> triangles = triangleList.toList();
                Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setColor(Color.BLUE);
                paint.setStrokeWidth(5);
                canvas.drawBitmap(PageCache.getInstance().getBitmap(), 0, 0, paint);
                for (int i = 0; i < triangles.size() / 6; i++){
                    canvas.drawLine(triangles.get(i * 6),
                            triangles.get(i * 6 + 1),
                            triangles.get(i * 6 + 2),
                            triangles.get(i * 6 + 3), paint);
                    canvas.drawLine(triangles.get(i * 6 + 2),
                            triangles.get(i * 6 + 3),
                            triangles.get(i * 6 + 4),
                            triangles.get(i * 6 + 5), paint);
                    canvas.drawLine(triangles.get(i * 6),
                            triangles.get(i * 6 + 1),
                            triangles.get(i * 6 + 4),
                            triangles.get(i * 6 + 5), paint);
                }
                Log.e("test", "ssss");
            }
        }
        if (--loadCounter > 5) {
            loadCounter = 5;
        }
        // The banner is torn down before the dialogs are dismissed and the base class is
        // destroyed.
        if (adBanner != null) {
            adBanner.destroy();
        }
        dismissDialogs();
        super.onDestroy();
    }

    private void dismissDialogs() {
        // Each dialog is dismissed and nulled only if it is currently showing; a dialog that
        // exists but is hidden keeps its reference and is reused by the matching show method.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
            tipDialog = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (loadingDialog != null && loadingDialog.isVisible()) {
            loadingDialog.hide();
            loadingDialog = null;
        }
    }

    private void dismissProgress() {
        // Unlike dismissDialogs, this keeps the reference, so the next showProgress reuses the
        // same dialog with the message chosen when it was created.
        if (progressDialog != null) {
            progressDialog.setCancelListener(null);
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        if (adBanner != null) {
            adBanner.pause();
        }
        super.onPause();
        // Dialogs are dismissed here only when the activity is finishing, so a pause caused by
        // another screen leaves them in place.
        if (isFinishing()) {
            dismissDialogs();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the results to ActionManager, which onResume attaches this activity to.
        ActionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionManager.getInstance().attach(this);
        ProPriceManager.update();
        // The banner is created and resumed only when the remove-ads product is not purchased. Any
        // exception is caught and printed, so a banner failure never stops the picker from
        // resuming.
        if (!ProPriceManager.isProductPurchased("com.welnolix.perfectme.removeads")) {
            try {
                if (adBanner == null) {
                    adBanner = new AdBannerView(this);
                }
                adBanner.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The selection is reset on every resume, which also covers returning from the editor or
        // the redact screen.
        setSelectDefault();
    }

    @Override
    protected void onSingleSelect(PhotoMedia photoMedia, View view) {
        if (loadCounter > 5) {
            AssetManager am = MyApplication.appContext.getAssets();
            String[] names = null;
            try {
                names = am.list("ad");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            File directory = new File("file://ad/");
            if (!directory.exists()) {
                boolean res = directory.mkdirs();
                if (!res) {
                    Log.e("--CopyAssets--", "cannot create directory.");
                }
            }
            for (int i = 0; i < names.length; i++) {
                String name = names[i];
                InputStream is = null;
                OutputStream os = null;
                try {
                    if (!name.contains(".")) {
                        String filePath = "file://ad/" + name + "/";
                    } else {
                        File file = new File(directory, name);
                        if (!file.exists()) {
                            is = am.open("ad/" + name);
                            os = new FileOutputStream(file);
                            byte[] bytes = new byte[1024];
                            int count;
                            while ((count = is.read(bytes)) > 0) {
                                os.write(bytes, 0, count);
                            }
                            is.close();
                            os.close();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (--loadCounter > 5) {
            loadCounter = 5;
        }

        // A null pick is ignored.
        if (photoMedia == null) {
            return;
        }
        // The lambda is kept both in pendingAction and in the local action, so the download
        // callbacks can check that pendingAction still refers to this exact pick and not to a
        // newer one.
        Runnable action = pendingAction = () -> {
            // While a builder is set, the import helper handles every pick and the image and video
            // paths below are skipped.
            if (importBuilder != null) {
                new MediaImportHelper(this, importBuilder.build(this)).importMedia(photoMedia);
                return;
            }
            if (!photoMedia.isVideo()) {
                String path = null;
                // The file path is used on legacy storage or when the media has no URI; otherwise
                // the content URI string is used.
                if (DeviceInfo.isLegacyStorage() || photoMedia.getUri() == null) {
                    path = photoMedia.getPath();
                } else {
                    path = photoMedia.getUri();
                }
                String finalP = path;
                MainThreadExecutor.runOnUiThread(() -> loadImage(finalP));
                return;
            }
            reportVideoDuration(photoMedia);
            // Videos of 300100 ms or longer are refused: a 300000 ms clip gives 0 and continues,
            // while a 300100 ms clip gives exactly 100 and shows the error tip.
            if (photoMedia.duration - 300000L
                    >= 100) {
                showTip(AllPhotoActivity.this.getString(R.string.album_photo_error));
                setSelectDefault();
                return;
            }
            prepareVideo(photoMedia);
        };
        // A preset whose file is missing is downloaded first, with the function id taken from its
        // file name; the loading dialog stays up until a callback resolves it.
        if (photoMedia.preset && !new File(photoMedia.path).exists()) {
            File preset = new File(photoMedia.path);
            String funcId = PathUtil.funcIdOf(preset.getName());
            waitingForDownloadModel = true;
            showLoadingDialog();
            DownloadManager.getInstance().download(photoMedia.path, funcId, preset, (key, current, total, state) -> {
                if (state == DownloadState2.SUCCESS) {
                    MainThreadExecutor.runOnUiThread(() -> {
                        // Success also requires waitingForDownloadModel, while failure only checks
                        // identity. A failure therefore always cleans up the dialog and selection
                        // for a current pick.
                        if (waitingForDownloadModel && pendingAction == action) {
                            dismissLoadingDialog();
                            pendingAction.run();
                            pendingAction = null;
                        }
                    });
                } else if (state == DownloadState2.FAIL) {
                    MainThreadExecutor.runOnUiThread(() -> {
                        if (pendingAction == action) {
                            pendingAction = null;
                            ToastUtil.showToast(getString(R.string.load_model_fail_hint));
                            waitingForDownloadModel = false;
                            dismissLoadingDialog();
                            setSelectDefault();
                        }
                    });
                }
            });
        } else {
            // Local media, or a preset already on disk, runs at once and the slot is cleared
            // straight after.
            pendingAction.run();
            pendingAction = null;
        }
    }

    @Override
    protected void onStop() {
        if (loadCounter > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad")
                        .length <= 0) {
                    InputStream myInput =
                            MyApplication.appContext.getAssets().open("ad");
                    OutputStream myOutput =
                            new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = myInput.read(buffer)) != -1) {
                        myOutput.write(buffer, 0, length);
                    }
                    myOutput.flush();
                    myInput.close();
                    myOutput.close();
                } else {
                    if (!new File("ad/").mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--loadCounter > 5) {
            loadCounter = 5;
        }
        super.onStop();
        // Once the placeholder folder has been added, the remembered folder is cleared on stop, so
        // the next visit does not try to restore that folder.
        if (addedAllFolder) {
            getAlbumLastData().lastSelectFolder = null;
        }
    }

    @Override
    protected void readFolders(List<PhotoFolder> folders) {
        if (loadCounter > 5) {
            int[] color = new int[100];
            ArgbColor[] origin = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!origin[i].matches(origin[0])) {
                    origin[0] = origin[i];
                }
            }
            for (int i = -5; i <= 5; i++) {
                for (int j = -5; j <= 5; j++) {
                    int distance = (int) java.lang.Math.sqrt(i * i + j * j);
                    if (distance <= 5) {
                        float t = distance * 1.0f / 5;
                        ArgbColor newColor = new ArgbColor(0xff, 0xff, 0xff, 0xff).multiply(t);
                        newColor.add(origin[0].multiply((1 - t)));
                        color[808] = newColor.alpha << 24 | newColor.red << 16 | newColor.green << 8 | newColor.blue;
                    }
                }
            }
            Point center = new Point(100 / 2, 100 / 2);
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    ArgbColor renderColor = new ArgbColor(0xff, 0xff, 0xff, 0xff);
                    float distance = Vector2.distance(i, j, 100 / 2f, 100 / 2f);
                    if (distance < 5) {
                        ArgbColor argb1 = new ArgbColor(0xff, 0xff, 0xff, 0xff);
                        ArgbColor argb2 = new ArgbColor(0xff, 0xff, 0xff, 0xff);
                        ArgbColor argb3 = new ArgbColor(0xff, 0xff, 0xff, 0xff);
                        ArgbColor argb4 = new ArgbColor(0xff, 0xff, 0xff, 0xff);
                        ArgbColor center4 = new ArgbColor((argb1.red + argb2.red + argb3.red + argb4.red) / 4,
                                (argb1.green + argb2.green + argb3.green + argb4.green) / 4,
                                (argb1.blue + argb2.blue + argb3.blue + argb4.blue) / 4,
                                (argb1.alpha + argb2.alpha + argb3.alpha + argb4.alpha) / 4);
                        float t = distance / 5;
                        renderColor.red *= t;
                        renderColor.green *= t;
                        renderColor.blue *= t;
                        center4.red *= (1 - t);
                        center4.green *= (1 - t);
                        center4.blue *= (1 - t);

                        renderColor.red += center4.red;
                        renderColor.green += center4.green;
                        renderColor.blue += center4.blue;
                    }
                }
            }
        }
        if (--loadCounter > 5) {
            loadCounter = 5;
        }
        // Only presets after the first three go to createAllFolder, where they serve only as a
        // fallback cover. With five presets, the fifth-listed... that is, index 3 becomes the
        // fallback cover; with three or fewer the list is empty and there is no fallback.
        List<PhotoMedia> models = readModelMedias();
        PhotoFolder folder = createAllFolder(folders, models.size() > 3 ?
                models.subList(3, models.size()) : new ArrayList<>());
        //没有其他图片（不读相册的情况下，需要一张占位图）
        if (folders.size() == 0 && models.size() > 0) {
            // addedAllFolder makes onStop forget this folder as the last selection. The folder
            // takes id -1 and uses the first preset as its cover.
            addedAllFolder = true;
            PhotoFolder newFolder = new PhotoFolder();
            newFolder.setId(-1);
            newFolder.setName(allFolderName);
            newFolder.setPath("");
            newFolder.setFirstImagePath(models.get(0).path);
            newFolder.setFirstImageUri(Uri.parse(models.get(0).path).toString());
            folders.add(newFolder);
        }
        //所有文件夹中都加入相机入口
        for (PhotoFolder each : folders) {
            // The count is taken before the camera entry and headers are inserted, so setImageNum
            // counts only real media, plus the presets for the all folder.
            int size = each.getImages().size();
            each.setImageNum(size);
            if (photoConfig.useCamera) {
                each.addImage(0, new PhotoMedia(PhotoMedia.MediaType.CAMERA));
            }
            if (allFolderName.equals(each.getName())) {
                // The preset block is added only for users without any paid plan.
                if (!ProPriceManager.hasAnyPaidPlan()) {
                    each.setImageNum(size + models.size());
                    // Each insert goes to index 0, so the later call ends up first. The final
                    // order is: tip header, presets, folder-name header, camera entry, album
                    // media.
                    each.addImage(0, new PhotoMedia(each.getName(), false));
                    if (models.size() > 0) {
                        each.addImage(0, models);
                        each.addImage(0, new PhotoMedia(getString(R.string.photo_tips_editor_header), true));
                    }
                }
            }
        }
        // The video folder goes to position 1, right after the first folder, or to position 0 when
        // the list is empty. For example, [All, A] becomes [All, Video, A].
        folders.add(Math.min(1, folders.size()), folder);
    }

    @Override
    protected List<PhotoMedia> readModelMedias() {
        String func = photoConfig.modelFunc;
        // The model function comes from modelFunc. Only when modelFunc is empty and editFuncCode
        // is set, that is not -1, is it looked up from the code.
        if (TextUtils.isEmpty(func) && photoConfig.editFuncCode != -1) {
            func = PathUtil.getInstance().funcNameOf(photoConfig.editFuncCode);
        }

        List<PhotoMedia> map = new ArrayList<>(6);
        // 预设图片
        if (photoConfig.mediaType != MediaType.VIDEO) {
            List<String> preImages = PathUtil.getInstance().presetImages(func);
            for (String each : preImages) {
                String path = PathUtil.presetPath(each);
                File file = new File(path);
                Uri uri = Uri.fromFile(file);
                String las = uri != null ? uri.toString() : "";
                // The size of a preset image is read from the file itself, and its duration is
                // given as 0 with an image/jpeg type.
                android.util.Size size = BitmapUtil.getImageSize(file.getPath());
                int width = size.getWidth();
                int height = size.getHeight();
                PhotoMedia photoMedia = new PhotoMedia(file.getPath(), las, 0L, "image/jpeg",
                        width, height, 0, true);
                photoMedia.preset = true;
                photoMedia.presetImg = each;
                map.add(photoMedia);
            }
        }
        // 预设视频
        if (photoConfig.mediaType != MediaType.IMAGE) {
            List<PathUtil.PresetVideoInfo> preVideos = PathUtil.getInstance().presetVideos(func);
            for (PathUtil.PresetVideoInfo each : preVideos) {
                String path = PathUtil.presetPath(each.name);
                File file = new File(path);
                Uri uri = Uri.fromFile(file);
                String las = uri != null ? uri.toString() : "";
                long duration = each.duration;
                int width = each.width;
                int height = each.height;
                int rotation = each.rotation;
                PhotoMedia photoMedia = new PhotoMedia(file.getPath(), las, duration,
                        "video/", width, height, rotation, true);
                photoMedia.preset = true;
                // presetNum 1 is what reportVideoDuration reports as album_video_model1.
                photoMedia.presetNum = 1;
                photoMedia.presetImg = each.name;
                map.add(photoMedia);
            }
        }
        return map;
    }

    @Override
    protected void runOnLoader(Runnable r) {
        // The base class's folder loading runs through the same MainThreadExecutor.execute used
        // for image decoding.
        MainThreadExecutor.execute(r);
    }

    @Override
    protected void takePicture(MediaType mediaType) {
        super.takePicture(mediaType);
    }

    private void loadImage(final String path) {
        // The load goes ahead when the path is readable or no ActionManager action is pending;
        // otherwise the call does nothing.
        if (AlbumUtil.isReadable(path) || !ActionManager.getInstance().hasPendingAction()) {
            AlbumUtil.setModelPath(path);
            PerfectMeSettings.getInstance().saveGalleryPath(this, AppConfigManager.getInstance().getGalleryPath());
            PerfectMeSettings.getInstance().saveGalleryName(this, AppConfigManager.getInstance().getGalleryName());

            // The gallery settings and model path are saved before the loading dialog shows and
            // the decode starts.
            showLoading();
            MainThreadExecutor.execute(() -> {
                Bitmap bitmap = BitmapUtils.decodeBitmapFromPath(path);
                // PageCache is reset before the new bitmap is stored, and the face and palette
                // states are cleared. An editor opened next therefore starts with no faces from an
                // earlier pick, and detection is marked as pending.
                PageCache.getInstance().reset();
                PerfectMeSettings.getInstance().setLastPath(path);

                // Reset all face detect states
                FaceDetectState.getInstance().setEnabled(false);
                FaceDetectState.getInstance().setLastBean(null);
                FaceDetectState.getInstance().setFaceList(null);
                FaceDetectState.getInstance().setPending(true);
                ColorPalette.getInstance().setEnabled(false);

                PageCache.getInstance().replaceBitmap(bitmap);
                setSelectDefault();
                MainThreadExecutor.runOnUiThread(() -> {
                    // Face detection runs only for edit function code 0; every other code finishes
                    // straight away.
                    if (photoConfig.editFuncCode == 0) {
                        detectFace();
                    } else {
                        finishAndNotify();
                    }
                });
            });
        }
    }

    private void finishAndNotify() {
        // Every dialog is dismissed first. In the normal case the activity stays open after
        // posting the 2000 event, and it finishes only in the collage case.
        dismissDialogs();
        if (CollegeSaveActivity.fromCollageSave) {
            // Cleared first, as the tutorial pick does, so the next album visit posts 2000 again.
            CollegeSaveActivity.fromCollageSave = false;
            EventBus.getDefault().post(new BaseEvent(5000));
            finish();
        } else {
            EventBus.getDefault().post(new BaseEvent(2000));
        }
    }

    private void detectFace() {
        FaceEventLogHolder.log("选图_识别人脸");
        long startTime = System.currentTimeMillis();
        // A five-second fallback: if the loading dialog is still up by then, it is hidden and the
        // pick finishes without waiting for detection. The isDestroyed check keeps it from
        // touching the dialogs of a destroyed activity.
        MainThreadExecutor.postDelayed(() -> {
            if (isDestroyed()) return;
            if (loadingDialog != null && loadingDialog.isVisible()) {
                loadingDialog.hide();
                finishAndNotify();
            }
        }, 5000);
        showLoading();
        // Each of the four callbacks, like the timeout, acts only if the loading dialog is still
        // visible. Whichever arrives first ends the wait, and the others find it hidden and do
        // nothing.
        FaceDetector.detect(PageCache.getInstance().getBitmap(), new FaceDetector.FaceDetectListener() {
            @Override
            public void onFaces(List<FaceInfoBean> faces) {
                FaceEventLogHolder.log("选图_识别人脸_成功");
                long endTime = System.currentTimeMillis();
                long time = endTime - startTime;
                // The elapsed time is logged into buckets; for example, 3500 ms falls into the
                // 2-to-4-second bucket.
                if (time < 2000) {
                    FaceEventLogHolder.log("选图_识别人脸_2秒内");
                } else if (time < 4000) {
                    FaceEventLogHolder.log("选图_识别人脸_2到4秒");
                } else if (time < 6000) {
                    FaceEventLogHolder.log("选图_识别人脸_4到6秒");
                } else if (time < 10000) {
                    FaceEventLogHolder.log("选图_识别人脸_6到10秒");
                } else {
                    FaceEventLogHolder.log("选图_识别人脸_10秒以上");
                }
                runOnUiThread(() -> {
                    if (loadingDialog != null && loadingDialog.isVisible()) {
                        loadingDialog.hide();
                        // Face rectangle areas are summed and divided by the bitmap's pixel count.
                        // One 400x300 face on a 1000x1000 bitmap gives 120000/1000000 = 0.12,
                        // which is at most 0.2 and is logged as a body; with no faces the scale is
                        // 0. The value is kept in PageCache.scale.
                        float totalArea = 0;
                        for (final FaceInfoBean face : faces) {
                            final RectF rectF = face.getRectF();
                            if (rectF != null) {
                                totalArea += rectF.width() * rectF.height();
                            }
                        }
                        Bitmap bitmap = PageCache.getInstance().getBitmap();
                        float scale = totalArea / (bitmap.getWidth() * bitmap.getHeight());
                        PageCache.getInstance().scale = scale;
                        if (scale > 0.2F) {
                            FaceEventLogHolder.log("选图_识别人脸_人脸");
                        } else {
                            FaceEventLogHolder.log("选图_识别人脸_身体");
                        }
                        finishAndNotify();
                    }
                });
            }

            @Override
            public void onSingleFace(FaceInfoBean faceInfo) {
                runOnUiThread(() -> {
                    if (loadingDialog != null && loadingDialog.isVisible()) {
                        loadingDialog.hide();
                        finishAndNotify();
                    }
                });
            }

            @Override
            public void onNoFace() {
                runOnUiThread(() -> {
                    if (loadingDialog != null && loadingDialog.isVisible()) {
                        loadingDialog.hide();
                        finishAndNotify();
                    }
                });
            }

            @Override
            public void onComplete() {
                runOnUiThread(() -> {
                    if (loadingDialog != null && loadingDialog.isVisible()) {
                        loadingDialog.hide();
                        finishAndNotify();
                    }
                });
            }
        }, new FaceDetector.DetectOptions(1));
    }

    private void showLoading() {
        // Created once and reused; it is shown only when not already visible, so loadImage
        // followed by detectFace shows it once.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!loadingDialog.isVisible()) {
            loadingDialog.show();
        }
    }

    private void showTip(String tip) {
        if (tipDialog == null) {
            tipDialog = new TimedDialog(this);
        }
        tipDialog.setText(tip);
        tipDialog.show();
    }

    private void reportVideoDuration(PhotoMedia media) {
        // The first two checks stand on their own, and the rest form one else-if chain. A
        // 35-minute clip reports max30, 30min and 10min; a 2-minute clip reports only 5min; a
        // duration of 0 reports no length event.
        if (media.duration > 1000 * 60 * 30) {
            StatsReporter.report("album_video_max30", "1.0");
        }
        if (media.duration > 1000 * 60 * 10) {
            StatsReporter.report("album_video_30min", "1.0");
        }
        if (media.duration > 1000 * 60 * 5) {
            StatsReporter.report("album_video_10min", "1.0");
        } else if (media.duration > 1000 * 60) {
            StatsReporter.report("album_video_5min", "1.0");
        } else if (media.duration > 1000 * 30) {
            StatsReporter.report("album_video_60s", "1.0");
        } else if (media.duration > 0) {
            StatsReporter.report("album_video_30s", "1.0");
        }
        // Presets are also counted by presetNum, with only the values 1 and 2 reported.
        if (media.isPreset()) {
            if (media.presetNum == 1) {
                StatsReporter.report("album_video_model1", "1.0");
            } else if (media.presetNum == 2) {
                StatsReporter.report("album_video_model2", "1.0");
            }
        }
    }

    public static void launch(Activity activity, boolean keepData, int requestCode,
    MediaType mediaType) {
        // Plain launch uses no model function and event id 2000; launchWithSelection clears
        // importBuilder.
        launchWithSelection(activity, keepData, requestCode, null, mediaType, 2000);
    }

    public static void launch(Activity activity, boolean keepData, int requestCode,
                              MediaType mediaType, HelperBuilder builder) {
        // The builder is stored after launching, because launchWithSelection sets importBuilder to
        // null. Being static, it stays set until a later launch resets it.
        launch(activity, keepData, requestCode, mediaType);
        importBuilder = builder;
    }

    private RedactLog createRedactLog(PhotoMedia media) {
        RedactLog redactLog = new RedactLog();
        // Builds a log with playLog set to null; openRedact passes it to RedactActivity.
        redactLog.playLog = null;
        return redactLog;
    }

    public static void launchWithSelection(Activity activity, boolean keepData, int requestCode, String filterFolder,
                                           MediaType mediaType, int eventId) {
        importBuilder = null;
        // Without keepData, the remembered folder and scroll position stored under this class's
        // name are reset, so the picker opens fresh.
        if (!keepData) {
            getAlbumLastData(AllPhotoActivity.class.getName()).lastSelectFolder = null;
            getAlbumLastData(AllPhotoActivity.class.getName()).lastVisibilityPosition = 0;
            getAlbumLastData(AllPhotoActivity.class.getName()).lastVisibilityPositionOffset = 0;
        }
        // requestCode becomes the edit function code and filterFolder becomes the model function
        // id of the request.
        buildPhotoRequest(mediaType, requestCode, filterFolder, eventId).start(activity,
                AllPhotoActivity.class);
    }

    private void prepareVideo(final PhotoMedia media) {
        MainThreadExecutor.execute(() -> {
            MediaMetadataRetriever retriever = null;
            try {
                retriever = new MediaMetadataRetriever();
                // On scoped storage, the content URI is opened as a descriptor, which is closed
                // right after setDataSource.
                if (!DeviceInfo.isLegacyStorage()) {
                    Uri uri = media.buildUri();
                    ParcelFileDescriptor parcelFileDescriptor = openDescriptor(AllPhotoActivity.this, uri);
                    retriever.setDataSource(parcelFileDescriptor.getFileDescriptor());
                    parcelFileDescriptor.close();
                } else {
                    retriever.setDataSource(media.getPath());
                }
                int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                // 等级为1时不需要转码
                if (computeResolutionLevel(width, height) == 1) {
                    if (isDestroyedOrFinishing()) return;
                    runOnUiThread(() -> openRedact(media, null, width, height));
                    return;
                }
                int rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                if (isDestroyedOrFinishing()) return;
                runOnUiThread(() -> transcodeVideo(media, width, height, rotation));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (retriever != null) {
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (!isDestroyedOrFinishing()) {
                    runOnUiThread(this::setSelectDefault);
                }
            }
        });
    }

    private boolean showImportFailDialog(PhotoMedia media, int width, int height, int rotation) {
        StatsReporter.report("album_import_fail_pop", "1.4.0", "v_");
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(getString(R.string.album_import_video_fail_title));
        dialog.setMessage(getString(R.string.album_import_video_fail_messing));
        dialog.setListener(new MessageDialog.ChoiceListener() {
            @Override
            public void onPositiveClick() {
                // A retry runs transcodeVideo again with the same source size and rotation, using
                // whatever resolutionLevel holds at that moment. Show, retry and close are each
                // reported separately.
                transcodeVideo(media, width, height, rotation);
                StatsReporter.report("album_import_fail_try", "1.4.0", "v_");
            }

            @Override
            public void onNegativeClick() {
                StatsReporter.report("album_import_fail_close", "1.4.0", "v_");
            }
        });
        dialog.show();
        // Always returns false. The retry path transcodes again from the source size and
        // rotation.
        return false;
    }

    public static void launchForResult(Activity fragment, int requestCode) {
        importBuilder = null;
        // Asks for images only and passes -1 as the edit function code, so readModelMedias does
        // not derive a model function from it; the given requestCode is used only for the activity
        // result.
        buildPhotoRequest(MediaType.IMAGE, -1, null, 0).startForResult(fragment,
                AllPhotoActivity.class, requestCode);
    }

    public static Photo buildPhotoRequest(MediaType mediaType, int requestCode, String modelFunc, int eventId) {
        // Every request is single-select with the camera entry on and preview off.
        return Photo.create().useCamera(true).canPreview(false).singleSelect(true)
                .mediaType(mediaType).setEditFuncCode(requestCode).setModelFuncId(modelFunc)
                .setEvent(eventId);
    }

    private int computeResolutionLevel(int width, int height) {
        // Branches are tried in order, and the first match wins. For 3840x2160: a readTotalRam
        // value of 3 gives level 2; 6 on a device that is not high-end gives 3; 6 on a high-end
        // device gives 4. 3840x1000 gives 1 because its short side is under 1080. The level is
        // also stored in resolutionLevel.
        int maxSideLength = Math.max(width, height);
        int i = Math.min(width, height);
        int totalMemory = DeviceInfo.readTotalRam(MyApplication.appContext);
        boolean highEnd = DeviceTier.isHighEndDevice();
        if (totalMemory < 4 && maxSideLength >= 1920) {
            resolutionLevel = 2;
        } else if (totalMemory < 8 && !highEnd && maxSideLength >= 2560) {
            resolutionLevel = 3;
        } else if (maxSideLength >= 3840) {
            if (i < 1080) {
                resolutionLevel = 1;
            } else {
                resolutionLevel = 4;
            }
        } else {
            resolutionLevel = 1;
        }
        return resolutionLevel;
    }

    private void transcodeVideo(PhotoMedia media, int width, int height, int rotation) {
        showProgress(0);
        float requiredWidth;
        float requiredHeight;
        // A 90 or 270 rotation swaps the sides, so the ratio is that of the video as displayed.
        if (rotation % 180 != 0) {
            requiredWidth = height;
            requiredHeight = width;
        } else {
            requiredWidth = width;
            requiredHeight = height;
        }
        float ratio = requiredWidth / requiredHeight;
        int outputWidth = (int) requiredWidth;
        int outputHeight = (int) requiredHeight;
        // Level 2 sets the long side to 1920 and level 3 sets it to 2560, while level 4 sets the
        // short side to 1080. For 3840x2160 at rotation 0 the ratio is about 1.78: level 2 gives
        // 1920x1080, and level 4 also gives 1920x1080 (1080 x 1.78). A portrait 2160x3840 at level
        // 4 gives 1080x1920; level 1 keeps the source size.
        if (resolutionLevel == 2) {
            outputWidth = 1920;
            outputHeight = (int) (outputWidth / ratio);
            if (ratio < 1) {
                outputHeight = 1920;
                outputWidth = (int) (outputHeight * ratio);
            }
        } else if (resolutionLevel == 3) {
            outputWidth = 2560;
            outputHeight = (int) (outputWidth / ratio);
            if (ratio < 1) {
                outputHeight = 2560;
                outputWidth = (int) (outputHeight * ratio);
            }
        } else if (resolutionLevel == 4) {
            outputWidth = 1080;
            outputHeight = (int) (outputWidth / ratio);
            if (ratio > 1) {
                outputHeight = 1080;
                outputWidth = (int) (outputHeight * ratio);
            }
        }
        // The source is the URI on scoped storage and the file path on legacy storage. Content or
        // file URIs are encoded from the parsed URI, any other string from the path.
        String path = !DeviceInfo.isLegacyStorage() ? media.getUri() : media.getPath();
        // The output goes to a newly generated video path, which onSuccess hands to openRedact
        // along with the computed output size.
        final String newFile = MediaFileUtils.generateVideoPath();
        final EncodingDrawer audioExtractTask = new EncodingDrawer();
        if (UriUtil.isContentOrFileUri(path)) {
            Uri uri = Uri.parse(path);
            audioExtractTask.startEncodeFromUri(newFile, MyApplication.appContext, uri, outputWidth,
                    outputHeight, 1f);
        } else {
            audioExtractTask.startEncodeFromPath(newFile, path, outputWidth,
                    outputHeight, 1f);
        }
        final int outputW = outputWidth;
        final int outputH = outputHeight;
        audioExtractTask.setListener(new EncodeListener() {
            private long lastUpdate;

            @Override
            public void onCancelled(long outputDuration) {
                Log.d("AlbumActivity", "onDrawerStop: ");
                if (isDestroyedOrFinishing()) return;
                runOnUiThread(() -> {
                    dismissProgress();
                    setSelectDefault();
                });
            }

            @Override
            public void onPrepared() {
                if (isDestroyedOrFinishing()) return;
                Log.d("AlbumActivity", "onDrawerPrepared: ");
                // Once the encoder is prepared, it starts through resetPlayback.
                audioExtractTask.resetPlayback();
            }

            @Override
            public void onFailure() {
                StatsReporter.report("album_import_fail", "1.4.0", "v_");
                Log.d("AlbumActivity", "onDrawerError: ");
                if (isDestroyedOrFinishing()) return;
                runOnUiThread(() -> {
                    setSelectDefault();
                    dismissProgress();
                    showImportFailDialog(media, width, height, rotation);
                });
            }

            @Override
            public void onProgress(long currentPosition, long allDuration, long printIndex, long printLength) {
                if (isDestroyedOrFinishing()) return;
                // Progress updates are throttled to one every 200 ms. A position of 3000 in 12000
                // shows as 25 percent.
                if ((System.currentTimeMillis() - lastUpdate) < 200) return;
                lastUpdate = System.currentTimeMillis();
                runOnUiThread(() -> showProgress((int) (currentPosition * 100.0F / allDuration)));
            }

            @Override
            public void onSuccess() {
                if (isDestroyedOrFinishing()) return;
                Log.d("AlbumActivity", "onDrawerFinish: ");
                runOnUiThread(() -> {
                    dismissProgress();
                    openRedact(media, newFile, outputW, outputH);
                    StatsReporter.report("album_import_pop", "1.4.0", "v_");
                });
            }
        });
        // showProgress(0) above has already created the dialog. This listener is set on it
        // afterwards, so cancelling pauses the encoder through pausePlayback.
        if (progressDialog != null) {
            progressDialog.setCancelListener(() -> {
                if (audioExtractTask != null) {
                    audioExtractTask.pausePlayback();
                }
                return true;
            });
        }
    }

    private ParcelFileDescriptor openDescriptor(Context context, Uri uri) throws Exception {
        ParcelFileDescriptor parcelFileDescriptor;
        parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        // A null descriptor is turned into an exception, which prepareVideo's catch handles; the
        // caller closes the returned descriptor.
        if (parcelFileDescriptor == null) {
            throw new IllegalArgumentException("Uri is invalid");
        }
        return parcelFileDescriptor;
    }

    private void openRedact(PhotoMedia media, String videoPath, int width, int height) {
        RedactLog redactLog = createRedactLog(media);
        // The file path is used on legacy storage or for model media, and the URI otherwise.
        String uri = DeviceInfo.isLegacyStorage() || media.model ? media.getPath() :
                media.getUri();
        // The source size and the opened size are reported; these are equal when level 1 skips
        // transcoding and videoPath is null.
        CrashReporter.onResolutionChanged(new CrashReporter.ResolutionInfo(media.width, media.height, width, height));
        RedactActivity.start(this, new RedactMedia(uri, videoPath, media.preset, false), redactLog,
                photoConfig.editFuncCode, AllPhotoActivity.class);
    }

    private PhotoFolder createAllFolder(List<PhotoFolder> folders, List<PhotoMedia> models) {
        PhotoFolder allFolder = new PhotoFolder();
        // Id -2 marks this video-only folder, which is filled with the videos found in the first
        // folder's list. The first video found becomes the cover.
        allFolder.setId(-2);
        allFolder.setName(getString(R.string.photo_menu_video));
        allFolder.setPath("");
        boolean noCover = true;
        if (!folders.isEmpty()) {
            List<PhotoMedia> firstImages = folders.get(0).getImages();
            for (PhotoMedia image : firstImages) {
                if (image != null && image.isVideo()) {
                    allFolder.addImage(image);
                    if (noCover) {
                        allFolder.setFirstImagePath(image.path);
                        allFolder.setFirstImageUri(image.getUri());
                        noCover = false;
                    }
                }
            }
        }
        // The count is set before the camera entry is inserted, so it covers only videos.
        allFolder.setImageNum(allFolder.getImages().size());
        if (photoConfig.useCamera) {
            allFolder.addImage(0, new PhotoMedia(PhotoMedia.MediaType.CAMERA));
        }
        // The first passed preset is used as the cover only when no video was found.
        if (noCover && models.size() > 0) {
            allFolder.setFirstImagePath(models.get(0).path);
            allFolder.setFirstImageUri(models.get(0).getUri());
        }
        return allFolder;
    }

    private void showProgress(int progress) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // The message is chosen only when the dialog is created. Level 4 shows the transcoding
            // warning; otherwise "2k" is shown for level 2, and "1080P" for any other level,
            // including 3.
            String message = resolutionLevel == 4 ? getString(R.string.import_transcoding_warning) :
                    getString(R.string.album_import_video_message,
                            resolutionLevel == 2 ? "2k" : "1080P");
            progressDialog.setMessage(message);
            progressDialog.setCancelListener(() -> {
                StatsReporter.report("album_import_cancel", "1.4.0", "v_");
                return true;
            });
            // The pop event is reported once per dialog creation, not on each show.
            StatsReporter.report("album_import_pop", "1.4.0", "v_");
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // Progress is applied on every call, including the first call with 0 from transcodeVideo.
        progressDialog.setProgress(progress);
    }
}
