/*
 * Keeps the editor's working photo in three forms and an undo/redo history of numbered temp image
 * files. The three forms are the full bitmap, a scaled copy and a mutable preview copy. recordEdit
 * writes the pre-edit image as temp(historyIndex) and moves the index forward. undo and redo move
 * historyIndex, decode the matching file into the current and scaled bitmaps, and move SaveBean
 * entries between undoStack and redoStack. The getters rebuild a missing scaled or preview bitmap
 * from the current one, or relaunch the main screen and return a 1x1 placeholder when nothing is
 * left; reset empties the history and switches to the next cache directory.
 */
package com.welnolix.perfectme.data;

import app.blur.FaceDetectState;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.activity.MainActivity;
import com.welnolix.perfectme.bean.SaveBean;
import com.welnolix.perfectme.event.BaseEvent;
import com.welnolix.perfectme.manager.ProjectManager;
import com.welnolix.perfectme.util.BitmapUtil;

import analytics.events.EventLogger;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util6.DebugViewHelper;
import app.util6.PerfectMeSettings;
import app.util6.PreferenceStore;
import app.util6.StorageDirs;
import app.util6.ThreadUtil;
import body.shape.UserProfile;
import storage.FileUtils;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class EditHistory {
    public Bitmap previewBitmap;
    public int previewWidth;

    public final int maxSize;
    /**
     * Sized 72 here and zero-filled by reset; nothing else in this class reads or writes it.
     */
    public int[] slots;
    /**
     * Number of temp files in the current chain; it equals historyIndex after recordEdit and
     * becomes one larger when undo first saves the latest image.
     */
    public int historySize;
    public List redoStack;
    public int previewHeight;
    public float previewScale;
    public float scale;
    public boolean modified;
    public List undoStack;
    /**
     * Number of the next temp file recordEdit writes; after undo or redo it is the number of the
     * file just decoded into the current bitmap.
     */
    public int historyIndex;
    /**
     * True only while recordEdit runs; static, so it is shared by all instances.
     */
    public static boolean saving;
    public Rect cropRect;
    public boolean locked;
    public static boolean ready;
    /**
     * Position in cachePaths of the directory reset last switched to; it wraps 0, 1, 2, 0.
     */
    private int cacheIndex;

    private Bitmap scaledBitmap;
    private UserProfile config;
    private static EditHistory instance;
    private Bitmap currentBitmap;

    private final Map<String, Integer> toolIds;
    private static String cachePath;
    private static String altCachePath1;
    private static String altCachePath2;
    /**
     * The three directories reset rotates through; cachePath always holds one of them.
     */
    private static String[] cachePaths;
    private SaveBean saveBean;

    private String getTempSuffix() {
        return BitmapUtil.getImageSuffix(false);
    }

    static {
        cachePath = StorageDirs.INSTANCE.getSubDir("cache");
        altCachePath1 = StorageDirs.INSTANCE.getSubDir("cache1");
        altCachePath2 = StorageDirs.INSTANCE.getSubDir("cache2");
        EditHistory.cachePaths = new String[]{EditHistory.cachePath, EditHistory.altCachePath1, EditHistory.altCachePath2};
    }

    public EditHistory() {
        this.previewWidth = 0;
        this.previewHeight = 0;
        this.previewScale = 1.0f;
        this.maxSize = 1700;
        this.historyIndex = 0;
        this.historySize = 0;
        this.locked = false;
        this.slots = new int[72];
        this.cacheIndex = 0;
        this.undoStack = new ArrayList<>();
        this.redoStack = new ArrayList<>();
        // Shares ToolTypes' fixed name-to-id map; getToolId and getToolName both look up in it.
        this.toolIds = ToolTypes.getToolIds();
    }

    /**
     * Any exception from the relaunch is swallowed, and callers go on to return their 1x1
     * placeholder either way.
     */
    public static void restoreMainActivity() {
        try {
            final Context context = MyApplication.appContext;
            MainActivity.relaunch(context);
        } catch (final Exception ignored) {
        }
    }

    public static EditHistory getInstance() {
        if (EditHistory.instance == null) {
            // One store: PageCache is this class under the name most screens use.
            EditHistory.instance = PageCache.getInstance();
        }
        return EditHistory.instance;
    }

    /**
     * Replaces the current and scaled bitmaps but leaves previewBitmap as is, and ignores bitmaps
     * that fail isValid. clearFaces drops the detected face list, and the project snapshot is
     * saved on a worker thread.
     */
    public void updateBitmap(final Bitmap bitmap, final boolean clearFaces) {
        if (!BitmapUtil.isValid(bitmap)) {
            return;
        }
        this.setCurrentBitmap(bitmap);
        this.setScaledBitmap(bitmap);
        if (clearFaces) {
            FaceDetectState.getInstance().setFaceList(null);
        }
        ThreadUtil.runOnWorker(() -> ProjectManager.getInstance().saveCurrentSnapshot());
    }

    /**
     * Loads normalBitmap through applyBitmap first, so previewBitmap becomes a copy of it. Current
     * and scaled then point at reshapeBitmap when it is non-null, otherwise at normalBitmap; if
     * normalBitmap is null, applyBitmap does nothing and both come from reshapeBitmap.
     */
    public void replaceBitmap(final Bitmap normalBitmap, final Bitmap reshapeBitmap) {
        this.applyBitmap(normalBitmap, true);
        final Bitmap bitmap = reshapeBitmap != null || normalBitmap == null ? reshapeBitmap : normalBitmap;
        this.setScaledBitmap(bitmap);
        this.setCurrentBitmap(bitmap);
    }

    public void setCurrentBitmap(final Bitmap currentBitmap) {
        if (currentBitmap == this.currentBitmap) {
            return;
        }
        this.currentBitmap = currentBitmap;
    }

    public void setScaledBitmap(final Bitmap scaledBitmap) {
        this.scaledBitmap = this.scaleBitmap(scaledBitmap);
    }

    public void setConfig(final UserProfile config) {
        this.config = config;
    }

    public void setPreviewSize(final int width, final int height, final float scale) {
        this.previewWidth = width;
        this.previewHeight = height;
        this.previewScale = scale;
    }

    public void setPreviewBitmap(final Bitmap previewBitmap) {
        this.previewBitmap = previewBitmap;
    }

    public void setSaveBean(final SaveBean saveBean) {
        this.saveBean = saveBean;
    }

    /**
     * Never hands back null: when the bitmap is gone or invalid it logs an event, relaunches the
     * main screen and returns a new 1x1 ARGB_8888 bitmap so callers keep running.
     */
    public Bitmap getCurrentBitmap() {
        if (!BitmapUtil.isValid(this.currentBitmap)) {
            EventLogger.logEventPair("测试统计", "进入后台页面被销毁");
            restoreMainActivity();
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        return this.currentBitmap;
    }

    public Bitmap getBitmap() {
        return this.getCurrentBitmap();
    }

    /**
     * If only the scaled copy is invalid, it is rebuilt from currentBitmap through
     * applyBitmap(..., true), which also replaces previewBitmap and clears logged events. It falls
     * back like getCurrentBitmap only when currentBitmap is invalid too.
     */
    public Bitmap getScaledBitmap() {
        if (!BitmapUtil.isValid(this.scaledBitmap)) {
            if (BitmapUtil.isValid(this.currentBitmap)) {
                this.applyBitmap(this.currentBitmap, true);
                return this.scaledBitmap;
            }
            EventLogger.logEventPair("测试统计", "进入后台页面被销毁");
            restoreMainActivity();
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        else {
            return this.scaledBitmap;
        }
    }

    /**
     * Delegates to BitmapUtil.scaleDown with the screen width and 1700.0, the same value as
     * maxSize.
     */
    public Bitmap scaleBitmap(final Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return BitmapUtil.scaleDown(bitmap, DebugViewHelper.getScreenWidth(), 1700.0);
    }

    /**
     * A missing config yields a new default UserProfile on each call; it is not stored, so changes
     * to it are not kept.
     */
    public UserProfile getConfig() {
        final UserProfile config = this.config;
        return config == null ? new UserProfile() : config;
    }

    public Integer getToolId(final String key) {
        return this.toolIds.get(key);
    }

    /**
     * Creates and stores the list when null, so callers can add to it.
     */
    public synchronized List getUndoStack() {
        if (this.undoStack == null) {
            this.undoStack = new ArrayList();
        }
        return this.undoStack;
    }

    /**
     * Same recovery as getScaledBitmap, applied to the preview copy.
     */
    public Bitmap getPreviewBitmap() {
        if (!BitmapUtil.isValid(this.previewBitmap)) {
            if (BitmapUtil.isValid(this.currentBitmap)) {
                this.applyBitmap(this.currentBitmap, true);
                return this.previewBitmap;
            }
            EventLogger.logEventPair("测试统计", "进入后台页面被销毁");
            restoreMainActivity();
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        else {
            return this.previewBitmap;
        }
    }

    public String getCachePath() {
        return EditHistory.cachePath;
    }

    /**
     * Unlike getUndoStack, a null field gives a fresh list that is not stored, so additions to it
     * do not reach redoStack.
     */
    public synchronized List getRedoStack() {
        final List redoStack = this.redoStack;
        if (redoStack == null) {
            return new ArrayList();
        }
        return redoStack;
    }

    public SaveBean getSaveBean() {
        if (this.saveBean == null) {
            this.saveBean = new SaveBean();
        }
        return this.saveBean;
    }

    /**
     * Reverse lookup by a linear scan of the map; an id with no name gives null. Example: 10 gives
     * "Crop".
     */
    public String getToolName(final int id) {
        for (final String key : this.toolIds.keySet()) {
            if (this.toolIds.get(key) != null && this.toolIds.get(key) == id) {
                return key;
            }
        }
        return null;
    }

    public void loadBitmap(final Bitmap bitmap) {
        this.applyBitmap(bitmap, false);
    }

    /**
     * Ignores null bitmaps and those whose getConfig() is null. The preview is a separate mutable
     * copy, so drawing on it leaves the current image untouched. With normalOnly false, as from
     * loadBitmap, it also clears the project and saves the new image as the original snapshot on a
     * worker thread.
     */
    public void applyBitmap(final Bitmap bitmap, final boolean normalOnly) {
        if (bitmap == null || bitmap.getConfig() == null) {
            return;
        }
        final Bitmap argbBitmap = BitmapUtils.toArgb8888(bitmap);
        PerfectMeSettings.getInstance().setShowRate(false);
        this.setCurrentBitmap(argbBitmap);
        this.setScaledBitmap(argbBitmap);
        this.setPreviewBitmap(argbBitmap.copy(argbBitmap.getConfig(), true));
        EventLogger.clearEvents();
        if (!normalOnly) {
            ThreadUtil.runOnWorker(() -> {
                ProjectManager.getInstance().clearProject();
                ProjectManager.getInstance().saveOriginalSnapshot();
            });
        }
    }

    /**
     * Needs a temp file above historyIndex (index < size - 1) and a SaveBean on redoStack.
     * Example: after two edits and one undo, index is 1 and size 3, and 1 < 2 passes.
     */
    public boolean canRedo() {
        return this.historyIndex < this.historySize - 1 && this.redoStack.size() != 0;
    }

    public boolean canUndo() {
        return this.historyIndex != 0;
    }

    public boolean isSupported(final int type) {
        return false;
    }

    /**
     * True while the matching first-click counter is still 0. 55 and 71 are the ids ToolTypes
     * gives HDPhoto and EDIT_AI_STUDIO, and every other type returns false.
     */
    public boolean shouldShowGuide(final int type) {
        if (type == 55) {
            return PreferenceStore.prefs.getInt("first_enhance_click", 0) == 0;
        }
        if (type == 71) {
            return PreferenceStore.getPrefs().getInt("first_ai_edit_click", 0) == 0;
        }
        return false;
    }

    public void undo() {
        if (!this.canUndo()) {
            return;
        }
        // On the first undo after an edit, the latest image has no file yet, so it is saved as
        // temp(historyIndex) and historySize grows so redo can reach it. Example: index 2, size 2
        // writes temp2 and size becomes 3.
        if (this.historySize == this.historyIndex) {
            final String filename = "temp" + this.historyIndex + this.getTempSuffix();
            final String saveFilePath = EditHistory.cachePath + filename;
            try {
                ProjectManager.getInstance().saveImageProject(this.getCurrentBitmap(), filename);
                BitmapUtil.saveBitmap(this.currentBitmap, saveFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ++this.historySize;
        }
        --this.historyIndex;
        final String saveFilePath2 = EditHistory.cachePath + "temp" + this.historyIndex + this.getTempSuffix();
        // A SaveBean moves to redoStack only if undoStack has one; otherwise canRedo stays false
        // even though the temp files exist.
        if (this.undoStack.size() > 0) {
            this.redoStack.add(this.undoStack.get(this.undoStack.size() - 1));
            this.undoStack.remove(this.undoStack.size() - 1);
        }
        try {
            // decodeFile returns null rather than throwing when the file cannot be read, which
            // leaves both bitmaps null and sends later getters into their fallback.
            final Bitmap bitmap = BitmapFactory.decodeFile(saveFilePath2);
            this.setCurrentBitmap(bitmap);
            this.setScaledBitmap(bitmap);
            ProjectManager.getInstance().saveImageProject(null, null);
            ProjectManager.getInstance().saveCurrentSnapshot();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Saves the image before the edit as file temp(index); only when that file is written does it
     * advance the index and truncate the history size to it, which drops any redo steps. onFinish runs after the pre-edit bitmap
     * is captured, so it can apply the edit.
     */
    public void recordEdit(final OnFinishCallback onFinish) {
        final String filename = "temp" + this.historyIndex + this.getTempSuffix();
        final String saveFilePath = EditHistory.cachePath + filename;
        EditHistory.saving = true;
        try {
            // If the callback edits this same bitmap in place instead of setting a new one, the
            // saved file holds the edited pixels.
            final Bitmap currentBitmap = this.getCurrentBitmap();
            if (onFinish != null) {
                onFinish.onFinish();
            }
            if (BitmapUtil.saveBitmap(currentBitmap, saveFilePath)) {
                // Both fields take the new index, so canRedo then fails. Example: after an undo
                // with index 1 and size 3, temp1 is overwritten and both become 2.
                this.historySize = ++this.historyIndex;
            }
            ProjectManager.getInstance().saveImageProject(currentBitmap, filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared after the catch, so an exception in the save cannot leave it set; the event with
        // code 1000 is posted in every case.
        EditHistory.saving = false;
        EventBus.getDefault().post(new BaseEvent(1000));
    }

    public void redo() {
        if (!this.canRedo()) {
            return;
        }
        // The file one above the current index holds the image that undo stepped away from.
        ++this.historyIndex;
        final String saveFilePath = EditHistory.cachePath + "temp" + this.historyIndex + this.getTempSuffix();
        // canRedo has already checked that redoStack is non-empty; the bean moves back to
        // undoStack.
        final SaveBean saveBean = (SaveBean) this.redoStack.get(this.redoStack.size() - 1);
        this.redoStack.remove(this.redoStack.size() - 1);
        this.undoStack.add(saveBean);
        try {
            final Bitmap bitmap = BitmapFactory.decodeFile(saveFilePath);
            this.setCurrentBitmap(bitmap);
            this.setScaledBitmap(bitmap);
            ProjectManager.getInstance().saveImageProject(null, null);
            ProjectManager.getInstance().saveCurrentSnapshot();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        this.undoStack = new ArrayList();
        this.redoStack = new ArrayList();
        // Switch to the next cache directory and clear the old one's temp files in the background.
        final String oldPath = EditHistory.cachePath;
        // Example: cacheIndex 0 on cache gives cacheIndex 1 and cache1; the third reset comes back
        // to cache.
        EditHistory.cachePath = EditHistory.cachePaths[this.cacheIndex = (this.cacheIndex + 1) % EditHistory.cachePaths.length];
        // oldPath was captured before the switch, so the worker deletes only under the previous
        // directory while new temp files go to the new one.
        ThreadUtil.runOnWorker(() -> {
            final File file = new File(oldPath);
            if (file.exists()) {
                final List<File> allFiles = FileUtils.listAllFiles(file);
                final List<String> fileNames = new ArrayList<>();
                for (final File temp : allFiles) {
                    fileNames.add(temp.getAbsolutePath());
                }
                for (final String name : fileNames) {
                    // Matches the same cachePath + "temp" prefix the file names were built with,
                    // so other files in the directory stay.
                    if (name.contains(oldPath + "temp")) {
                        FileUtils.delete(new File(name));
                    }
                }
            }
        });
        final File dir = new File(EditHistory.cachePath);
        if (!dir.exists()) {
            // mkdir creates only the last directory level, and its result is not checked.
            dir.mkdir();
        }
        // With both back at 0, the next recordEdit writes temp0 in the new directory.
        this.historyIndex = 0;
        this.historySize = 0;
        this.scale = 0.0f;
        Arrays.fill(this.slots, 0);
    }

    public interface OnFinishCallback {
        void onFinish();
    }
}
