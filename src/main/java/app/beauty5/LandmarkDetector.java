/*
 * Builds per-face mask bitmaps on a dedicated GL thread, one set for each time range. setSegments
 * defines the ranges as entries keyed by converted start and end times. A rescan walks every
 * cached tracking time, one queued message per time. For each range that covers a time,
 * updateMaskAt either stores a copy of each face's bitmap or merges it into the layer already
 * held, using two offscreen passes. getMask reads the entry for the whole [0, duration] range.
 * maskCache swaps and bitmap recycling are guarded by this object's lock, while the pending and
 * processed sets are touched only from GL-thread tasks. start5 must run first, because tasks
 * posted before it are dropped.
 */
package app.beauty5;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.video.redact.RedactSegment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.blur.FaceDetector2;
import app.discover.CacheManager;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.EglCore;
import app.util6.Assertions;
import app.util6.CollectionFilter;
import app.util6.LandmarkGeometry;
import facedata.FaceBox;
import facedata.TrackingResult;

public class LandmarkDetector {


    /**
     * The texture is a new Texture built from the layer bitmap on each lookup. The transform is
     * the layer's own matrix array, not a copy.
     */
    public static class MaskResult {
        public Texture texture;
        public float []transform;
    }

    public interface MaskUpdateListener {
        void onMaskUpdated();
    }

    /**
     * layers is keyed by face index within a frame. appliedTimes records which times have already
     * been folded into this entry, so a time is never merged twice.
     */
    private static class TimeRangeEntry {
        long startTime;
        long endTime;
        final Map<Integer, MaskLayer> layers = new ConcurrentHashMap<>();
        final Set<Long> appliedTimes = new HashSet<>();
        /**
         * The key joins the converted times with an underscore; for example, 0 and 90 give "0_90".
         */
        private static String keyOf(long startTime, long endTime) {
            return startTime + "_" + endTime;
        }
        /**
         * Inclusive at both ends, so times equal to startTime or endTime count as inside.
         */
        boolean containsTime(long time) {return time >= startTime && time <= endTime;}
    }


    /**
     * bitmap is the accumulated mask for one face index. matrix is the landmark placement from the
     * first time that created the layer, and later merges align to it.
     */
    private static class MaskLayer {
        Bitmap bitmap;
        float[] matrix;
        float[] cropMatrix;
    }

    /**
     * This is the raw duration last passed to setSegments; findMask converts it when building the
     * lookup key.
     */
    private long duration;
    private Map<String, TimeRangeEntry> maskCache = new HashMap<>();
    private HandlerThread glThread;
    private Handler glHandler;
    private EglCore eglCore;
    private EGLSurface eglSurface;
    private MaskUpdateListener callback;

    private RenderContext renderer;
    private AcneHelper acneFilter;
    private AcneRenderer mergeFilter;
    /**
     * The result has dst's size. Pass one draws src, mapped from srcMatrix to dstMatrix, into a
     * pooled offscreen target. Pass two blends dst with that target into a second target, which is
     * read back as a new Bitmap. Neither input is recycled here, and it must run on the GL thread
     * with the context current.
     */
    private Bitmap mergeBitmaps(Bitmap dstBitmap, float [] dstMatrix, Bitmap srcBitmap, float [] srcMatrix) {

        int width = dstBitmap.getWidth();
        int height = dstBitmap.getHeight();
        // Bind 1 render the src
        {
            Texture offScreenTarget1 = renderer.obtainCompact(width, height);
            Texture srcTexture = new Texture(srcBitmap);

            renderer.bindTarget(offScreenTarget1);
            acneFilter.draw(srcTexture, srcMatrix, dstMatrix);
            renderer.unbind();
            srcTexture.release();

            // Bind 2 merge the src and dst
            Texture dstTexture = new Texture(dstBitmap);
            Texture offScreenTarget2 = renderer.obtainCompact(width, height);
            renderer.bindTarget(offScreenTarget2);
            mergeFilter.draw(dstTexture.getId(), offScreenTarget1.getId());
            renderer.unbind();
            dstTexture.release();

            // Write to back to bitmap
            offScreenTarget1.release();
            Bitmap result = offScreenTarget2.readPixels(false);
            offScreenTarget2.release();
            // The pooled targets from obtainCompact are handed back here, after the read-back.
            renderer.releasePool();
            return result;
        }
    }

    private List<Long> pendingTimes = new LinkedList<>();
    private Set<Long> processedTimes = new HashSet<>();
    /**
     * Replaces the pending list with every cached time sorted ascending, so processing runs
     * earliest first. It drops any times queued by addTimestamp. processedTimes is cleared so each
     * time is checked again against the current entries.
     */
    private void loadPendingTimes() {
        // Get all the times
        Set<Long> times = (Set) CacheManager.getInstance().getAudioData().keySet();

        // Sort all the times
        List<Long> reversed = new LinkedList<>(times);
        Collections.sort(reversed);
        // Reset the pending
        pendingTimes = reversed;
        processedTimes = new HashSet<>();
        scheduleProcessing();
    }

    /**
     * Handles only one time per message and reschedules while times remain. This lets other GL
     * tasks queued between them run in the meantime.
     */
    private void processNextPending() {
        if (pendingTimes.isEmpty()) {
            return;
        }

        long usTime = pendingTimes.remove(0);
        updateMaskAt(usTime);
        if (pendingTimes.size() > 0) {
            scheduleProcessing();
        }
    }

    /**
     * Removing queued what=1 messages first keeps at most one processing message in the queue, so
     * repeated calls collapse into one. If there is no handler, postToThread drops the task.
     */
    private void scheduleProcessing() {
        // Post the task
        if (glHandler != null) {
            glHandler.removeMessages(1);
        }

        postToThread(1, this::processNextPending);
    }


    /**
     * Returns early when there is no tracking data or the time was already handled. The time is
     * marked processed before the range check, so a time that matches no entry is not tried again
     * until the next rescan.
     */
    private void updateMaskAt(long usTime) {
        TrackingResult data = CacheManager.getInstance().getAudioAt(usTime);
        if (data == null || processedTimes.contains(usTime)) {
            return;
        }
        processedTimes.add(usTime);

        // Keeps the entries whose range covers this time and that have not yet applied it.
        List<TimeRangeEntry> filter = (List) CollectionFilter.filter(new ArrayList<>(maskCache.values()), sou -> {
            TimeRangeEntry entry = (TimeRangeEntry) sou;
            return entry.containsTime(usTime) && !entry.appliedTimes.contains(usTime);
        });

        if (filter.isEmpty()) {
            return;
        }


        // Start with a 106-point (x, y) array as cache
        float [] buffer = new float[106 * 2];
        // The buffer holds 106 (x, y) points, 212 floats, and is reused for every face; copyFace
        // overwrites it each iteration.
        for (int index = 0; index < data.regions.length; index++) {
            FaceBox face = data.regions[index];

            // Load the bitmap
            Bitmap srcBitmap = BitmapFactory.decodeFile(face.label);
            // An undecodable file trips the assertion, and only that face is skipped.
            if(srcBitmap == null) {
                Assertions.assertTrue(false);
                continue;
            }

            // Create layer
            long start = System.currentTimeMillis();
            // This line is logged right after start is taken, so it marks the beginning; the line
            // after recycling gives the per-face elapsed time.
            Log.d("TAG", "updateAcneMaskAtIndex: 0 ====== Cost Time " + (System.currentTimeMillis() - start) + "ms ======");

            // Get the control points
            data.frame.copyFace(index, buffer, null);
            // Landmarks go from unit to pixel coordinates and are reordered, then normalized to
            // the face box. The result is the placement passed to mergeBitmaps.
            LandmarkGeometry.toPixelCoordsUnit(buffer);
            float[] matrix = FaceDetector2.reorderLandmarks(buffer);
            LandmarkGeometry.normalizeToRect(matrix, face.getBounds());

            for (TimeRangeEntry entry : filter) {

                // For each time range. combine them

                // Pull the layer from the entry
                MaskLayer layer = entry.layers.get(index);

                // For a first layer, the bitmap is copied as mutable ARGB_8888 because srcBitmap
                // is recycled after this loop. The matrix is cloned because the same array is
                // reused for every entry.
                if (layer == null) {
                    // New layer. Set the bitmap directly
                    layer = new MaskLayer();
                    layer.bitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    layer.matrix = matrix.clone();
                    layer.cropMatrix = face.coords.clone();

                    // Update the layer
                    entry.layers.put(index, layer);
                } else {

                    // Save the reference
                    Bitmap oldDstBitmap = layer.bitmap;
                    // The new face is aligned to layer.matrix, which is never updated, so every
                    // later frame merges into the first frame's placement.
                    Bitmap newDstBitmap = mergeBitmaps(oldDstBitmap, layer.matrix,
                            srcBitmap, matrix);
                    // The swap and recycle happen under the same lock findMask uses, so a lookup
                    // never builds a texture from a recycled bitmap.
                    synchronized (this) {
                        BitmapUtil.recycle(oldDstBitmap);
                        layer.bitmap = newDstBitmap;
                    }
                }

                entry.appliedTimes.add(usTime);
            }

            // Layers hold copies or merged results, so the decoded source can be freed once every
            // entry has used it.
            BitmapUtil.recycle(srcBitmap);
            Log.d("TAG", "updateAcneMaskAtIndex: 1 ====== Cost Time " + (System.currentTimeMillis() - start) + "ms ======");
        }
        // Called on the GL thread once per time that matched an entry, even if every face was
        // skipped.
        if (this.callback != null) {
            this.callback.onMaskUpdated();
        }
    }




    /**
     * Uses the whole-duration range, which setSegments always adds. It returns null when that
     * entry or the layer for this face index does not exist yet.
     */
    public MaskResult getMask(int index) {
        return findMask(0, duration, index);
    }

    /**
     * True from start5 until the release task runs on the GL thread.
     */
    public boolean isReady() {
        return this.glHandler != null;
    }

    /**
     * The handler is assigned before this method returns, so any task posted right after queues
     * behind the EGL setup. The tiny pbuffer surface only makes the context current, since all
     * drawing goes to offscreen textures.
     */
    public void start5() {
        glThread = new HandlerThread("AcneMaskMaker_GLThread");
        glThread.start();
        this.glHandler = new Handler(glThread.getLooper());
        postToGlThread(() -> {
            eglCore = new EglCore(null, 2);
            eglSurface = eglCore.createPbufferSurface(2, 2);
            eglCore.makeCurrent(eglSurface);
            renderer = new RenderContext();
            acneFilter = new AcneHelper();
            mergeFilter = new AcneRenderer();
        });
    }

    /**
     * The converted time is inserted at the front, so it is handled next. processedTimes keeps a
     * time already done from merging again.
     */
    public void addTimestamp(long usTime) {
        postToGlThread(()-> {
            long time = CacheManager.usToMinutes(usTime);
            pendingTimes.add(0, time);
            scheduleProcessing();
        });
    }

    /**
     * Runs after every task queued before it. Clearing glHandler inside the task makes later posts
     * drop, and the check inside each queued message skips work still waiting behind it.
     */
    public void release() {
        postToGlThread(() -> {
            if (eglCore != null) {
                eglCore.makeNothingCurrent();
                eglCore.releaseSurface(eglSurface);
                eglCore.release();
                eglCore = null;
                eglSurface = null;
            }

            if (renderer != null) {
                renderer.release();
                renderer = null;
            }
            if (acneFilter != null) {
                acneFilter.release();
                acneFilter = null;
            }
            if (mergeFilter != null) {
                mergeFilter.release();
                mergeFilter = null;
            }
            if (glThread != null) {
                glThread.quitSafely();
                glThread = null;
            }
            glHandler = null;
        });
    }
    /**
     * Ranges are built on the caller's thread: the whole [0, duration] range first, then each
     * segment with edit info. A segment with null editInfo trips the assertion and is left out.
     * The cache rebuild then runs on the GL thread.
     */
    public void setSegments(List<RedactSegment> segments, long duration) {
        this.duration = duration;
        // Analyze the segments, see which segments should be updated, which should be fetched
        List<Pair<Long, Long>> ranges = new ArrayList<>();
        ranges.add(new Pair<>(0L, duration));
        for (RedactSegment segment: segments) {
            if (segment.editInfo == null) {
                Assertions.assertTrue(false);
                continue;
            }
            ranges.add(new Pair<>(segment.startTime, segment.endTime));
        }

        postToGlThread(() -> {
            boolean needRefresh = false;

            // Update the timestamps
            Map<String, TimeRangeEntry> oldCache = new HashMap<>(this.maskCache);
            // For example, with old keys {0_100, 10_20} and new ranges (0,100) and (30,40): 0_100
            // keeps its layers, 30_40 is created and sets needRefresh, and 10_20 is left in
            // oldCache to be freed.
            Map<String, TimeRangeEntry> newCache = new HashMap<>();
            for (Pair<Long, Long> range : ranges) {

                long startTime = CacheManager.usToMinutes(range.first);
                long endTime = CacheManager.usToMinutes(range.second);
                String key = TimeRangeEntry.keyOf(startTime, endTime);
                // Ranges that convert to the same key share one entry, so duplicates are skipped.
                if (newCache.containsKey(key)) {
                    continue;
                }

                // See if the current cache contains the old entry
                TimeRangeEntry entry;
                if (!oldCache.containsKey(key)) {
                    entry = new TimeRangeEntry();
                    entry.startTime = startTime;
                    entry.endTime = endTime;
                    needRefresh = true;
                } else {
                    entry = oldCache.remove(key);
                }

                newCache.put(key, entry);
            }

            // Remove and clean up the removables
            synchronized (this) {
                // Entries left in oldCache were not requested again. Their bitmaps are recycled
                // under the lock so a concurrent findMask cannot read them.
                for (TimeRangeEntry entry : oldCache.values()) {
                    for (MaskLayer layer : entry.layers.values()) {
                        BitmapUtil.recycle(layer.bitmap);
                    }
                }
                maskCache = newCache;
            }

            // Refresh data
            if (needRefresh) {
                // A rescan is only needed when an entry is new; kept entries skip times they
                // already applied.
                loadPendingTimes();
            }
        });

    }

    public void setCallback(MaskUpdateListener listener) {
        this.callback = listener;
    }


    /**
     * Converts both ends the same way setSegments did, so the key matches the stored entry.
     */
    private MaskResult findMask(long start, long end, int index) {
        String key = TimeRangeEntry.keyOf(CacheManager.usToMinutes(start),
                CacheManager.usToMinutes(end));

        synchronized (this) {
            TimeRangeEntry entry = this.maskCache.get(key);
            if (entry != null) {
                MaskLayer layer = entry.layers.get(index);
                if (layer != null) {
                    MaskResult result = new MaskResult();
                    result.texture = new Texture(layer.bitmap);
                    result.transform = layer.matrix;
                    return result;
                }
            }
        }
        return null;
    }


    private void postToGlThread(Runnable task) {
        postToThread(0, task);
    }

    /**
     * Tasks are silently dropped when no handler exists. what tags each message, 0 for general
     * tasks and 1 for processing, so scheduleProcessing can cancel only processing messages.
     */
    private void postToThread(int what, Runnable task) {
        if (glHandler != null) {
            // Schedule a task
            Message message = Message.obtain(glHandler, () -> {
                // Checked again at run time, so tasks queued before release finished are skipped
                // once it has cleared the handler.
                if (glHandler != null) {
                    task.run();
                }
            });
            message.what = what;
            glHandler.sendMessage(message);
        }
    }
}
