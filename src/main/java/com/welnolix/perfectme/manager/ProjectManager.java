/*
 * Saves and restores an in-progress edit project as JSON in the project cache directory, with
 * image snapshots kept in its image_cache folder. load reads project_file.json, sets the image and
 * video availability flags, then runs the one callback queued through runWhenLoaded. The restore
 * methods copy the saved state into EditHistory or RedactSegmentPool and clear the matching flag,
 * so a second restoreProject call does nothing until the next load. The save methods rebuild the
 * bean from those same live singletons and keep only one of the image or video parts. A separate
 * camera project file is read and written on a lazily started background HandlerThread.
 */
package com.welnolix.perfectme.manager;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.welnolix.perfectme.bean.ImageProjectBean;
import com.welnolix.perfectme.bean.ProjectBean;
import com.welnolix.perfectme.bean.SegmentPoolBean;
import com.welnolix.perfectme.bean.StepStackerBean;
import com.welnolix.perfectme.bean.VideoProjectBean;
import com.welnolix.perfectme.camera.data.CameraProjectBean;
import com.welnolix.perfectme.camera.data.CameraSaveInfo;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.helper.ProjectUpgrader;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.video.bean.RedactLog;
import com.welnolix.video.bean.RedactMedia;
import com.welnolix.video.redact.RedactSegmentPool;
import com.alibaba.fastjson.JSON;

import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.File;
import java.util.ArrayList;

import app.storage2.DirectoryManager;
import app.util6.Assertions;
import app.util6.FileUtils;
import app.util6.ModelPaths;
import app.util6.PerfectMeSettings;
import app.util6.ThreadUtil;
import app.util2.KvStore;
import app.util7.JsonUtils;

public class ProjectManager {

    /**
     * Paths are built by plain string concatenation, so this value needs a trailing separator for
     * the files to land inside it.
     */
    private String projectDir;
    private String imageCacheDir;
    private String theme;

    /**
     * ready is only read and written under pendingLock; the two project flags are volatile so the
     * unsynchronized getters see load's and the restores' writes.
     */
    private volatile boolean ready;
    private volatile boolean hasImageProject;
    private volatile boolean hasVideoProject;

    /**
     * Holds at most one callback registered before load finished; a later runWhenLoaded call
     * before load replaces the earlier one, which then never runs.
     */
    private Runnable pendingRunnable;
    private final Object pendingLock = new Object();
    /**
     * Tags camera save posts so saveCameraInfoAsync can drop a still-queued earlier write before
     * posting the new one.
     */
    private final Object cameraSaveToken = new Object();

    /**
     * Created on first use by getSaveHandler and set back to null by releaseSaveThread.
     */
    private HandlerThread saveThread;
    private Handler saveHandler;

    /**
     * Null when no file was read, after clearProject, or after a failed save.
     */
    private ProjectBean projectBean;

    public static ProjectManager getInstance() {
        return ProjectManagerHolder.instance;
    }

    /**
     * Synchronized with the save and restore methods, so they never see a half-read bean.
     */
    public synchronized void load() {
        projectDir = CacheDirManager.getInstance().getProjectCacheDir();
        imageCacheDir = projectDir + "image_cache/";
        FileUtils.ensureDir(imageCacheDir);

        // A read or parse failure is printed and treated as no project, which makes both flags
        // false.
        try {
            String text = FileUtils.readFileText(projectDir + "project_file.json");
            projectBean = JSON.parseObject(text, ProjectBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            projectBean = null;
        }

        // Each flag needs both the matching type and a non-null part, so a type-1 bean with no
        // image part reports no project.
        hasImageProject = projectBean != null && projectBean.isImage() && projectBean.getImageProjectBean() != null;
        hasVideoProject = projectBean != null && projectBean.isVideo() && projectBean.getVideoProjectBean() != null;

        // Passes the video part through ProjectUpgrader only when hasVideoProject was just set;
        // upgrade errors are reported and loading continues.
        persistVideoProjectBean(projectBean);

        final Runnable pending;
        // Setting ready and taking the pending callback in one critical section with
        // runWhenLoaded's check means a callback is either queued before this point and picked up
        // here, or sees ready and runs itself; it cannot fall between the two.
        synchronized (pendingLock) {
            ready = true;
            pending = pendingRunnable;
            pendingRunnable = null;
        }

        if (pending != null) {
            // The queued callback is posted to the main thread, while runWhenLoaded runs a late
            // callback directly on the caller's thread.
            ThreadUtil.runOnMain(() -> {
                pending.run();
            });
        }
    }

    public void runWhenLoaded(Runnable runnable) {
        boolean runNow;
        synchronized (pendingLock) {
            runNow = ready;
            if (!runNow) {
                pendingRunnable = runnable;
            }
        }
        // Run outside the lock so the callback can call back into this manager without holding
        // pendingLock.
        if (runNow) {
            runnable.run();
        }
    }

    public boolean hasProject() {
        return hasImageProject() || hasVideoProject();
    }

    public boolean hasImageProject() {
        return hasImageProject;
    }

    public boolean hasVideoProject() {
        return hasVideoProject;
    }

    /**
     * Both the image flag and the video flag are reset here.
     */
    public void clearProject() {
        // ready stays true and the camera project file is not touched; only the image or video
        // project goes.
        synchronized (this) {
            hasImageProject = false;
            hasVideoProject = false;
            projectBean = null;
            FileUtils.deletePath(projectDir + "project_file.json");
            FileUtils.clearDirectory(imageCacheDir);
        }
    }

    public void restoreProject() {
        synchronized (this) {
            // The theme is pushed to EnterEditManager and cached even when neither flag is set.
            if (projectBean != null) {
                EnterEditManager.getInstance().setTheme(projectBean.getTheme());
                theme = projectBean.getTheme();
            }
            // If both flags were somehow true, only the image project is restored.
            if (hasImageProject()) {
                restoreImageProject();
            } else if (hasVideoProject()) {
                restoreVideoProject();
            }
        }
    }

    public void restoreImageProject() {
        synchronized (this) {
            if (projectBean == null || projectBean.getImageProjectBean() == null) {
                return;
            }
            // Clearing the flag first makes hasProject false from here on, so restoreProject will
            // not restore again for this load; a direct call still works because the guard above
            // checks only the bean.
            hasImageProject = false;

            // Copied into fresh ArrayLists so later pushes and pops on the live stacks do not
            // change the lists held by projectBean.
            EditHistory.getInstance().undoStack = new ArrayList<>(projectBean.getImageProjectBean().getHistoryList());
            EditHistory.getInstance().redoStack = new ArrayList<>(projectBean.getImageProjectBean().getReHistoryList());

            EditHistory.getInstance().setSaveBean(projectBean.getImageProjectBean().getSaveBean());
            // maxStep and stepNum map back to historySize and historyIndex, the reverse of
            // saveImageProject.
            EditHistory.getInstance().historySize = projectBean.getImageProjectBean().getMaxStep();
            EditHistory.getInstance().historyIndex = projectBean.getImageProjectBean().getStepNum();

            ModelPaths.setActivePath(projectBean.getImageProjectBean().getImagePath());
            PerfectMeSettings.getInstance().setLastPath(projectBean.getImageProjectBean().getImageUrl());

            // Copies every cached file into the EditHistory cache, then loads the two fixed names
            // written by saveOriginalSnapshot and saveCurrentSnapshot.
            FileUtils.copyDirectory(imageCacheDir, EditHistory.getInstance().getCachePath());
            Bitmap ori = BitmapUtil.loadBitmap(imageCacheDir + "ori_file");
            Bitmap cur = BitmapUtil.loadBitmap(imageCacheDir + "cur_file");
            EditHistory.getInstance().replaceBitmap(ori, cur);
        }
    }

    public void restoreVideoProject() {
        synchronized (this) {
            if (projectBean == null || projectBean.getVideoProjectBean() == null) {
                return;
            }
            hasVideoProject = false;

            // saveVideoProject always attaches a segment pool bean before writing, and this step
            // depends on that.
            SegmentPoolBean segmentPoolBean = projectBean.getVideoProjectBean().getSegmentPoolBean();
            RedactSegmentPool segmentPool = RedactSegmentPool.getInstance();
            // List-type segments are appended with addAll, so entries already in the pool stay and
            // are merged with the restored ones; the holders from getManualSlimFaceSegments onward
            // are overwritten with set instead.
            segmentPool.getFaceRedactSegmentList().addAll(segmentPoolBean.getFaceRedactSegmentList());
            segmentPool.getBeautyRedactSegmentList().addAll(segmentPoolBean.getBeautyRedactSegmentList());
            segmentPool.getSlimRedactSegmentList().addAll(segmentPoolBean.getSlimRedactSegmentList());
            segmentPool.getStretchRedactSegmentList().addAll(segmentPoolBean.getStretchRedactSegmentList());
            segmentPool.getLegsSlimRedactSegmentList().addAll(segmentPoolBean.getLegsSlimRedactSegmentList());
            segmentPool.getShrinkRedactSegmentList().addAll(segmentPoolBean.getShrinkRedactSegmentList());
            segmentPool.getBreastRedactSegmentList().addAll(segmentPoolBean.getBreastRedactSegmentList());
            segmentPool.getHipRedactSegmentList().addAll(segmentPoolBean.getHipRedactSegmentList());
            segmentPool.getNeckRedactSegmentList().addAll(segmentPoolBean.getNeckRedactSegmentList());
            segmentPool.getEyesRedactSegmentList().addAll(segmentPoolBean.getEyesRedactSegmentList());
            segmentPool.getBellyRedactSegmentList().addAll(segmentPoolBean.getBellyRedactSegmentList());
            segmentPool.getAutoSkinSegmentList().addAll(segmentPoolBean.getAutoSkinRedactSegmentList());
            segmentPool.getMakeupRedactSegmentList().addAll(segmentPoolBean.getMakeupRedactSegmentList());
            segmentPool.getAutoReshapeRedactSegmentList().addAll(segmentPoolBean.getAutoReshapeRedactSegmentList());

            segmentPool.getManualSlimFaceSegments().set(segmentPoolBean.getManualSlimFaceSegmentList());
            segmentPool.getEffectSegments().set(segmentPoolBean.getEffectRedactSegmentList());
            segmentPool.getBodySmoothSegments().set(segmentPoolBean.getBodySmoothSegments());
            segmentPool.getMeldeVexSegments().set(segmentPoolBean.getMeldeVexSegments());

            segmentPool.getNasSegments().set(segmentPoolBean.getNasSegments());
            segmentPool.getEyeBagSegments().set(segmentPoolBean.getEyeBagSegments());

            segmentPool.getSmoothSegment2().set(segmentPoolBean.getSmoothSegment2());

            segmentPool.getAcneSegment().set(segmentPoolBean.getAcneSegment());
            segmentPool.getMatteSegment().set(segmentPoolBean.getMatteSegment());
            segmentPool.getHighlightSegment().set(segmentPoolBean.getHighlightSegment());

            segmentPool.getArmSegment().set(segmentPoolBean.getArmSegment());
            segmentPool.getFacePlumpSegment().set(segmentPoolBean.getFacePlumSegment());
        }
    }

    /**
     * Reads the camera file on the save thread, runs the bean through the upgrader, then delivers
     * its saveInfo on the main thread; empty text or a null parse result delivers null.
     */
    public void loadCameraProject(Consumer<CameraSaveInfo> callback) {
        getSaveHandler().post(() -> {
            String json = FileUtils.readFileText(getCameraProjectPath());
            if (!TextUtils.isEmpty(json)) {
                CameraProjectBean bean = JsonUtils.fromJson(json, CameraProjectBean.class);
                // A null bean is skipped, and upgrade errors are reported without stopping the
                // callback.
                saveCameraProject(bean);
                ThreadUtil.runOnMain(() -> callback.accept(bean == null ? null : bean.saveInfo));
            } else {
                ThreadUtil.runOnMain(() -> callback.accept(null));
            }
        });
    }

    private void saveCameraProject(CameraProjectBean bean) {
        if (bean != null) {
            try {
                ProjectUpgrader.upgradeCameraProject(bean);
            } catch (Exception e) {
                Assertions.reportThrowable(e);
            }
        }
    }

    private void persistVideoProjectBean(ProjectBean bean) {
        if (bean == null) {
            return;
        }
        VideoProjectBean videoProjectBean = bean.getVideoProjectBean();
        if (videoProjectBean == null || !hasVideoProject) {
            return;
        }
        try {
            ProjectUpgrader.upgradeVideoProject(videoProjectBean);
        } catch (Exception e) {
            Assertions.reportThrowable(e);
        }
    }

    public void deleteCameraProject() {
        String path = getCameraProjectPath();

        FileUtils.deleteRecursively(new File(path));
    }

    /**
     * After releaseSaveThread both fields are null, so the next call starts a fresh thread and
     * handler.
     */
    public Handler getSaveHandler() {
        if (saveThread == null) {
            saveThread = new HandlerThread("cameraSaveHandler");
            saveThread.start();
        }
        if (saveHandler == null) {
            saveHandler = new Handler(saveThread.getLooper());
        }
        return saveHandler;
    }

    /**
     * quitSafely lets messages already due finish before the looper stops; the fields are cleared
     * whether or not a thread existed.
     */
    public void releaseSaveThread() {
        if (saveThread != null) {
            saveThread.quitSafely();
        }
        saveThread = null;
        saveHandler = null;
    }

    /**
     * Rebuilt on every call from DirectoryManager, independent of projectDir.
     */
    private String getCameraProjectPath() {
        String base = "project_cache";
        return DirectoryManager.getChildFile(base + "/camera_project_file.json").getAbsolutePath();
    }

    /**
     * The bean is built on the caller's thread; serializing and writing happen later on the save
     * thread.
     */
    public void saveCameraInfoAsync(CameraSaveInfo info) {

        CameraProjectBean projectBean = new CameraProjectBean();
        projectBean.version = CameraProjectBean.getNewestProjectVersion();
        projectBean.saveInfo = info;

        // Removing posts with the same token first makes a burst of saves collapse to the latest
        // one if the thread has not reached them yet; postAtTime with the current uptime makes the
        // new post due at once.
        getSaveHandler().removeCallbacksAndMessages(cameraSaveToken);
        getSaveHandler().postAtTime(() -> FileUtils.writeTextFile(JsonUtils.toJson(projectBean), getCameraProjectPath()),
                cameraSaveToken, SystemClock.uptimeMillis());
    }

    public synchronized void saveImageProject(Bitmap bitmap, String imageName) {
        // A new bean takes the theme cached by restoreProject or setTheme2.
        if (projectBean == null) {
            projectBean = new ProjectBean();
            projectBean.setTheme(theme);
        }

        ImageProjectBean imageProjectBean = projectBean.getImageProjectBean();
        if (imageProjectBean == null) {
            imageProjectBean = new ImageProjectBean();
            projectBean.setImageProjectBean(imageProjectBean);
        }
        // 清空视频工程文件,防止复用
        projectBean.setVideoProjectBean(null);

        // Type 1 marks an image project and type 2 a video project; both savers set it after
        // dropping the other part.
        projectBean.setType(1);

        // The live stack lists are stored by reference here, unlike the copies restoreImageProject
        // makes; they are serialized just below.
        imageProjectBean.setHistoryList(EditHistory.getInstance().undoStack);
        imageProjectBean.setReHistoryList(EditHistory.getInstance().redoStack);

        imageProjectBean.setSaveBean(EditHistory.getInstance().getSaveBean());
        imageProjectBean.setMaxStep(EditHistory.getInstance().historySize);
        imageProjectBean.setStepNum(EditHistory.getInstance().historyIndex);

        imageProjectBean.setImagePath(ModelPaths.getActivePath());
        imageProjectBean.setImageUrl(PerfectMeSettings.getInstance().getLastPath());

        try {
            // Serializing before the bitmap write means a serialization error skips both writes.
            String projectText = JSON.toJSONString(projectBean);

            if (bitmap != null) {
                FileUtils.saveBitmapAsJpeg(bitmap, imageCacheDir + imageName); // save snapshot to project cache
            }

            FileUtils.writeTextFile(projectText, projectDir + "project_file.json");
        } catch (Exception e) {
            // A failure discards the in-memory bean, so the next save starts from a fresh one; the
            // availability flags are not changed by saving.
            projectBean = null;
        }
    }

    public void saveCurrentSnapshot() {
        synchronized (this) {
            Bitmap snapshot = EditHistory.getInstance().getCurrentBitmap();
            // Overwrites cur_file, which restoreImageProject loads as the current bitmap.
            FileUtils.saveBitmapAsJpeg(snapshot, imageCacheDir + "cur_file");
        }
    }

    public void saveOriginalSnapshot() {
        synchronized (this) {
            // The preview bitmap becomes ori_file, the original that restoreImageProject loads.
            Bitmap snapshot = EditHistory.getInstance().getPreviewBitmap();
            FileUtils.saveBitmapAsJpeg(snapshot, imageCacheDir + "ori_file");
        }
    }

    public synchronized void saveVideoProject(RedactMedia redactMedia, RedactLog redactLog, StepStackerBean stepStackerBean) {
        if (projectBean == null) {
            projectBean = new ProjectBean();
            projectBean.setTheme(theme);
        }

        VideoProjectBean videoProjectBean = projectBean.getVideoProjectBean();
        if (videoProjectBean == null) {
            videoProjectBean = new VideoProjectBean();
            projectBean.setVideoProjectBean(videoProjectBean);
        }
        // Stamped with the newest version on every save, so a written video project never needs an
        // upgrade until the version changes.
        videoProjectBean.setNewestVersion();
        // 清空图片工程文件,防止复用
        projectBean.setImageProjectBean(null);

        projectBean.setType(2);

        videoProjectBean.setRedactMedia(redactMedia);
        videoProjectBean.setRedactLog(redactLog);
        videoProjectBean.setStepStackerBean(stepStackerBean);

        // segment
        SegmentPoolBean segmentPoolBean = videoProjectBean.getSegmentPoolBean();
        if (segmentPoolBean == null) {
            segmentPoolBean = new SegmentPoolBean();
            videoProjectBean.setSegmentPoolBean(segmentPoolBean);
        }
        RedactSegmentPool segmentPool = RedactSegmentPool.getInstance();
        segmentPoolBean.setFaceRedactSegmentList(segmentPool.getFaceRedactSegmentList());
        segmentPoolBean.setBeautyRedactSegmentList(segmentPool.getBeautyRedactSegmentList());
        segmentPoolBean.setSlimRedactSegmentList(segmentPool.getSlimRedactSegmentList());
        segmentPoolBean.setStretchRedactSegmentList(segmentPool.getStretchRedactSegmentList());
        segmentPoolBean.setLegsSlimRedactSegmentList(segmentPool.getLegsSlimRedactSegmentList());
        segmentPoolBean.setShrinkRedactSegmentList(segmentPool.getShrinkRedactSegmentList());
        segmentPoolBean.setBreastRedactSegmentList(segmentPool.getBreastRedactSegmentList());
        segmentPoolBean.setHipRedactSegmentList(segmentPool.getHipRedactSegmentList());
        segmentPoolBean.setNeckRedactSegmentList(segmentPool.getNeckRedactSegmentList());
        segmentPoolBean.setEyesRedactSegmentList(segmentPool.getEyesRedactSegmentList());
        segmentPoolBean.setBellyRedactSegmentList(segmentPool.getBellyRedactSegmentList());
        segmentPoolBean.setAutoSkinRedactSegmentList(segmentPool.getAutoSkinSegmentList());
        segmentPoolBean.setEffectRedactSegmentList(segmentPool.getEffectSegments());
        segmentPoolBean.setMakeupRedactSegmentList(segmentPool.getMakeupRedactSegmentList());
        segmentPoolBean.setAutoReshapeRedactSegmentList(segmentPool.getAutoReshapeRedactSegmentList());

        segmentPoolBean.setManualSlimFaceSegmentList(segmentPool.getManualSlimFaceSegments());
        segmentPoolBean.setMeldeVexSegments(segmentPool.getMeldeVexSegments());
        segmentPoolBean.setBodySmoothSegments(segmentPool.getBodySmoothSegments());
        segmentPoolBean.setNasSegments(segmentPool.getNasSegments());
        segmentPoolBean.setEyeBagSegments(segmentPool.getEyeBagSegments());

        segmentPoolBean.setAcneSegment(segmentPool.getAcneSegment());
        segmentPoolBean.setHighlightSegment(segmentPool.getHighlightSegment());
        segmentPoolBean.setMatteSegment(segmentPool.getMatteSegment());
        segmentPoolBean.setSmoothSegment2(segmentPool.getSmoothSegment2());

        segmentPoolBean.setArmSegment(segmentPool.getArmSegment());
        segmentPoolBean.setFacePlumSegment(segmentPool.getFacePlumpSegment());

        try {
            // WriteClassName records each object's type in the JSON so typed segment entries can
            // be rebuilt; DisableCircularReferenceDetect writes shared objects in full instead of
            // as $ref back-references.
            final SerializerFeature[] features = new SerializerFeature[]{
                    SerializerFeature.WriteClassName,
                    SerializerFeature.DisableCircularReferenceDetect};
            String projectText = JSON.toJSONString(projectBean, features);


            FileUtils.writeTextFile(projectText, projectDir + "project_file.json");
        } catch (Exception e) {
            e.printStackTrace();
            projectBean = null;
        }
    }

    public synchronized VideoProjectBean getVideoProjectBean() {
        return projectBean != null ? projectBean.getVideoProjectBean() : null;
    }

    public synchronized void setEditActivityLast(boolean value) {
        // Kept in the project_manager key-value store instead of in projectBean, so clearProject
        // leaves it unchanged.
        KvStore.getInstance("project_manager").put("editActivityLast", value);
    }

    public synchronized boolean isEditActivityLast() {
        Boolean bolV = KvStore.getInstance("project_manager").getBoolean("editActivityLast");
        // A missing entry reads as false.
        return bolV != null && bolV.booleanValue();
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme2(String theme) {
        // Only used when a save has to create a new bean; an existing projectBean keeps its own
        // theme.
        this.theme = theme;
    }

    private ProjectManager() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that thread-safe.
     */
    private static abstract class ProjectManagerHolder {
        private static final ProjectManager instance = new ProjectManager();
    }
}
