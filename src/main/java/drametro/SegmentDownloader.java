/*
 * Keeps a fixed list of segment files available on disk. prepareSegments first copies each bundled
 * asset into place, after deleting any existing copy whose length differs from its expected size,
 * and then starts a download for every segment still missing. Downloads go through
 * DownloadResHelper with a SegmentListener that feeds applyDownloadUpdate, which updates the
 * shared tasks map and pushes a copy of the state to the segment's callback. A task and its
 * callback stay in those maps only from startDownload until a SUCCESS or FAIL update arrives.
 * Callers read status through getStatus, bytes through loadSegmentBytes, and sizes through
 * getExpectedSize and formatTotalSize.
 */
package drametro;

import android.text.TextUtils;

import com.welnolix.video.download.DownloadState2;
import com.prilaren.utils.EncryptShaderUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.download.DownloadResHelper;
import app.storage2.AppDirs;
import app.storage2.DirectoryManager;
import app.util2.AssetUtils;
import app.util6.FileUtils;
import app.util6.PreferenceStore;
import analytics.events.EventLogger;
import com.welnolix.perfectme.manager.RemoveFlowManager;
import version.AppVersionHelper;

public class SegmentDownloader {
    /**
     * syncSegments and prepareSegments both walk this list in this order; each name also needs an
     * expectedSizes entry, or verification falls back to 1024 bytes.
     */
    private static final String[] SEGMENT_FILES = {
            "mole.bin",
            "8e24949ec68646e5.dat",
            "57819c536a01f74b.dat",
            "6afcc12aa499a0f7.dat",
            "b8ed3b3aa20dd00d.dat",
            "cac36801c62e8f18.dat",
            "e4344118c49d2081.dat",
            "5bf75466a1823585.dat",
            "f29ceb673b324607.dat",
            "c16cda7048908362_271.dat",
            "0768d5702357e8c7.dat",
            "e26942b578d936fc.dat",
            "5db50e6695623f72.dat",
            "b16dd5bbb7ea746e.dat",
            "1ad1353db27ae28d_271.dat"
    };

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile SegmentDownloader instance;

    /**
     * Holds at most one callback per segment; a later non-null listener replaces the earlier one.
     */
    private final Map<String, StateCallback> listeners = new HashMap<>();
    /**
     * In-flight download state keyed by segment name; an entry exists from startDownload until a
     * SUCCESS or FAIL update removes it.
     */
    private final Map<String, SegmentState> tasks = new HashMap<>();
    /**
     * Names passed to requestSegment; getStatus reports FAIL for names not in this set unless the
     * file already exists. Entries are never removed.
     */
    private final Set<String> pendingNames = new HashSet<>();
    /**
     * Exact byte lengths that verifySegment uses to keep or delete an existing copy, and that
     * formatTotalSize sums.
     */
    private final Map<String, Integer> expectedSizes = new HashMap<>();

    private SegmentDownloader() {
        init();
    }

    public static void applyDownloadUpdate(SegmentDownloader manager, String segmentName, String res, long nowSize, long fullSize, DownloadState2 state) {
        // Updates for a segment with no task, because it already finished or was never started,
        // are ignored.
        SegmentState task = manager.tasks.get(segmentName);
        if (task == null) return;

        task.status = state;
        if (state == DownloadState2.SUCCESS) {
            task.progress = 100;
        } else if (state == DownloadState2.ING && fullSize > 0) {
            // Progress is a whole percent truncated by the int cast, e.g. 512 of 2048 bytes gives
            // 25; when fullSize is 0 or less the previous progress is kept.
            task.progress = (int) ((1.0F * nowSize / fullSize) * 100);
        }
        // The listener is notified before the entry is removed below, so it receives the final
        // SUCCESS or FAIL state.
        manager.notifyListener(segmentName);

        if (state == DownloadState2.SUCCESS) {
            reportUpgradeStat(segmentName);
        }

        // Terminal states drop both the task and the callback, so a later startDownload creates a
        // new task and download.
        if (state == DownloadState2.FAIL || state == DownloadState2.SUCCESS) {
            manager.tasks.remove(segmentName);
            manager.listeners.remove(segmentName);
        }
    }

    private void init() {
        expectedSizes.put("8e24949ec68646e5.dat", 866348);
        expectedSizes.put("6afcc12aa499a0f7.dat", 382324);
        expectedSizes.put("c16cda7048908362_271.dat", 1371652);
        expectedSizes.put("b8ed3b3aa20dd00d.dat", 2355480);
        expectedSizes.put("e4344118c49d2081.dat", 384428);
        expectedSizes.put("5bf75466a1823585.dat", 384428);
        expectedSizes.put("f29ceb673b324607.dat", 393908);
        expectedSizes.put("mole.bin", 1794392);

        expectedSizes.put("0768d5702357e8c7.dat", 9585288);
        expectedSizes.put("e26942b578d936fc.dat", 12584140);

        expectedSizes.put("57819c536a01f74b.dat", 2200632);
        // 比较大
        expectedSizes.put("cac36801c62e8f18.dat", 9199296);
        expectedSizes.put("5db50e6695623f72.dat", 2126348);
        expectedSizes.put("b16dd5bbb7ea746e.dat", 754404);
        expectedSizes.put("1ad1353db27ae28d_271.dat", 1228788);
    }

    /**
     * Verification runs before the copy, so an existing copy with the wrong length is deleted
     * first; each asset is read from segment/ plus the name.
     */
    private void syncSegments() {
        for (String segment : SEGMENT_FILES) {
            verifySegment(segment);
            logStep(segment, "--------复制前-------");
            String segPath = "segment/" +  segment;
            File targetFile = getSegmentFile(segment);
            AssetUtils.copyAssetFile(segPath,targetFile.getAbsolutePath());
            logStep(segment, "--------复制后-------");
        }
    }

    private void verifySegment(String segment) {
        File destFile = getSegmentFile(segment);
        if (!destFile.exists()) return;

        long expectedSize = getExpectedSize(segment);
        long actualSize = destFile.length();
        if (expectedSize != actualSize) {
            FileUtils.deleteRecursively(destFile);
        }
    }

    /**
     * Three segments live under the tools directory and the rest under DirectoryManager;
     * SegmentResource uses this same path as the download target.
     */
    public static File getSegmentFile(String segment) {
        if (isSpecialSegment(segment)) {
            return new File(AppDirs.getToolsDir(), "segment/" + segment);
        }
        return DirectoryManager.getChildFile("segment/" + segment);
    }

    public static SegmentDownloader getInstance() {
        if (instance == null) {
            synchronized (SegmentDownloader.class) {
                if (instance == null) {
                    instance = new SegmentDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * Prefers the copy on disk and falls back to the bundled asset with the same relative path
     * when reading the disk copy returns null.
     */
    public static byte[] loadSegmentBytes(String segment) {
        EncryptShaderUtil encryptSM = EncryptShaderUtil.instance;
        String path = getSegmentFile(segment).getAbsolutePath();
        byte[] bin = encryptSM.getBinFromFullPath(path);
        if (bin == null) {
            bin = encryptSM.getBinFromAsset("segment/" + segment);
        }
        return bin;
    }

    /**
     * Checks only the bundled assets, not the copy on disk.
     */
    public static boolean isCached(String segment) {
        return AssetUtils.assetExists("segment/" + segment);
    }

    public static boolean segmentExists(String segment) {
        return getSegmentFile(segment).exists();
    }

    private static boolean isSpecialSegment(String name) {
        return "e26942b578d936fc.dat".equals(name) || "0768d5702357e8c7.dat".equals(name) || "5db50e6695623f72.dat".equals(name);
    }

    private void logStep(String segment, String step) {
    }

    private static void reportUpgradeStat(String segment) {
        // Nothing is logged when AppVersionHelper.isInstalledAtLeast(9) holds. Otherwise two
        // segments each log a success event once; the preference flag is set after logging so
        // later successes skip it, and other segments do nothing.
        if (AppVersionHelper.isInstalledAtLeast(9)) {
            return;
        }

        switch (segment) {
            case "e26942b578d936fc.dat": {
                if (!PreferenceStore.getPrefs().getBoolean("old_user_upgrade_download_body_8_5", false)) {
                    EventLogger.logEventPair("save_page", "旧版升级_单人体识别_下载成功");
                    PreferenceStore.edit2().putBoolean("old_user_upgrade_download_body_8_5", true).apply();
                }
                break;
            }

            case "5db50e6695623f72.dat": {
                if (!PreferenceStore.getPrefs().getBoolean("old_user_upgrade_download_vss_8_5", false)) {
                    EventLogger.logEventPair("save_page", "旧版升级_人脸分割模型_下载成功");
                    PreferenceStore.edit2().putBoolean("old_user_upgrade_download_vss_8_5", true).apply();
                }
                break;
            }
        }
    }

    private static boolean shouldDownload(String segment) {
        // Only this segment is gated by RemoveFlowManager; prepareSegments downloads every other
        // missing segment unconditionally.
        if (TextUtils.equals(segment, "cac36801c62e8f18.dat")) {
            return RemoveFlowManager.INSTANCE.shouldShowRemoveDialog();
        }
        return true;
    }

    private void notifyListener(String segment) {
        // The callback receives a copy, so it cannot change the stored task.
        SegmentState state = getTask(segment);
        StateCallback callback = listeners.get(segment);
        if (callback != null) {
            callback.onStateChanged(state.copy());
        }
    }

    // =================== Public methods ===================

    public DownloadState2 getStatus(String segment) {
        // A file on disk wins over any task state. Otherwise a segment started only by
        // prepareSegments, never through requestSegment, reports FAIL even while it downloads.
        if (segmentExists(segment)) {
            return DownloadState2.SUCCESS;
        }
        if (!pendingNames.contains(segment)) {
            return DownloadState2.FAIL;
        }

        SegmentState state = getTask(segment);
        if (state != null) {
            return state.status;
        }
        // Requested but with no task: either never started, or removed after a FAIL update.
        return DownloadState2.FAIL;
    }

    public boolean hasFile(String segment) {
        return getSegmentFile(segment).exists();
    }

    public void requestSegment(String segment, StateCallback callback) {
        // Marking the name as pending is what lets getStatus report the live task state.
        pendingNames.add(segment);
        startDownload(segment, callback);
    }

    public SegmentState getTask(String segment) {
        // Returns a copy, or null when no download is in flight.
        SegmentState task = tasks.get(segment);
        if (task != null) {
            return task.copy();
        }
        return null;
    }

    /**
     * Sums expected sizes, counting unknown names as 1024; with no arguments the result is
     * "0Byte". Example: one segment of 866348 bytes gives kb = 846 and then "0.83M" (846 / 1024
     * with two decimals, formatted in the default locale).
     */
    public String formatTotalSize(String... segments) {
        int total = 0;
        for (String seg : segments) {
            SegmentDownloader sb = SegmentDownloader.getInstance();
            total += sb.getExpectedSize(seg);
        }

        float totalF = total;
        if (totalF < 1000) {
            // <1K 显示 Byte
            return total + "Byte";
        }

        int kb = (int) (totalF / 1024);
        if (total > 1000) {
            return String.format(Locale.getDefault(), "%.2fM", kb / 1024F);
        }
        return kb + "K";
    }

    public int getExpectedSize(String segment) {
        Integer size = expectedSizes.get(segment);
        // With this default, verifySegment deletes any existing copy of an unlisted segment whose
        // length is not exactly 1024.
        return size == null ? 1024 : size;
    }

    public void prepareSegments() {
        // Bundled copies are put in place first, so the existence check below starts downloads
        // only for segments still missing afterwards.
        syncSegments();
        for (String segment : SEGMENT_FILES) {
            if (!shouldDownload(segment)) continue;
            if (!getSegmentFile(segment).exists()) {
                // No callback yet; setListener can attach one later and also pushes the current
                // state.
                startDownload(segment, null);
            }
        }
        RemoveFlowManager.INSTANCE.trackLegacyRemoveUsers();
    }

    public void setListener(String segment, StateCallback listener) {
        // A null listener keeps any existing callback; the current state is pushed only while a
        // download is in flight.
        if (listener != null) {
            listeners.put(segment, listener);
        }
        SegmentState task = tasks.get(segment);
        if (task != null) {
            notifyListener(segment);
        }
    }

    public void startDownload(String segment, StateCallback listener) {
        if (listener != null) {
            listeners.put(segment, listener);
        }
        // An in-flight task is not restarted; the possibly new callback just receives its current
        // state.
        if (tasks.get(segment) != null) {
            notifyListener(segment);
        } else {
            SegmentResource res = new SegmentResource(segment);
            // The task is stored before the download call so that updates reaching
            // applyDownloadUpdate find it; it starts with progress 0 and a null status.
            tasks.put(segment, new SegmentState());
            DownloadResHelper.downloadIfMissing(res, new SegmentListener(this, segment));
        }
    }

    public interface StateCallback {
        void onStateChanged(SegmentState state);
    }

    /**
     * Snapshot of one download; status stays null until the first update arrives.
     */
    public static class SegmentState {
        public int progress;
        public DownloadState2 status;

        public SegmentState copy() {
            SegmentState copy = new SegmentState();
            copy.progress = this.progress;
            copy.status = this.status;
            return copy;
        }
    }
}
