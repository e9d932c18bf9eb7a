/*
 * Renders small preview thumbnails for sticker and filter resources on one background worker and
 * saves each as a JPEG named by the resource category. It announces each finished file with a
 * ThumbReadyEvent on the default EventBus. prepareCachedBitmap shrinks the current edit image into
 * the shared base bitmap, requestThumbnail queues one job per category against that bitmap, and
 * findCachedThumb returns a saved file if it exists. reset cancels queued jobs, drops the base
 * bitmap and deletes the saved files.
 */
package com.welnolix.perfectme.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.bean.StickerBean;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.util.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.util6.DebugViewHelper;
import app.util6.FileUtils;
import app.util6.ModelPaths;
import app.util6.PaletteFilter;
import app.util6.ThreadUtil;
import app.storage2.DirectoryManager;

public class StickerThumbCache {

    /**
     * Posted only after a thumbnail file has been saved; bean identifies which resource's file is
     * ready.
     */
    public static class ThumbReadyEvent {
        public StickerBean.ResourceBean bean;

        public ThumbReadyEvent(StickerBean.ResourceBean bean) {
            this.bean = bean;
        }
    }

    private static StickerThumbCache instance;

    public static StickerThumbCache getInstance() {
        if (instance == null) {
            synchronized (StickerThumbCache.class) {
                if (instance == null) {
                    instance = new StickerThumbCache();
                }
            }
        }
        return instance;
    }

    /**
     * Categories in this list always blend with ADD, whatever their blend setting.
     */
    private List categories = Arrays.asList("Fi5", "Fi6", "Fi7", "Fi8", "Fi9");

    private Context context;
    private Bitmap cachedBitmap;

    private ExecutorService executor;
    /**
     * Static and unbounded, so it outlives each executor; reset clears it to drop jobs that have
     * not started.
     */
    private static LinkedBlockingDeque workQueue = new LinkedBlockingDeque();

    /**
     * Holds the categories already requested; they are cleared in reset.
     */
    private Set<String> pendingCategories;

    private StickerThumbCache() {
        context = MyApplication.appContext;
        pendingCategories = new HashSet<>();
    }

    public void requestThumbnail(StickerBean.ResourceBean res) {
        if (pendingCategories.contains(res.getCategory())) {
            return;
        }

        pendingCategories.add(res.getCategory());

        ensureExecutor();
        // The bitmap reference is captured now, so a later reset that nulls the field does not
        // change what this job draws on.
        Bitmap bitmapClone = cachedBitmap;
        executor.execute(() -> generateThumbnail(res, bitmapClone));
    }

    private void ensureExecutor() {
        if (executor == null) {
            // Zero core threads, at most one thread and an unbounded queue mean jobs run one at a
            // time, and the thread exits after two idle seconds.
            executor = new ThreadPoolExecutor(0, 1, 2, TimeUnit.SECONDS, workQueue);
        }
    }

    private void clearThumbnails() {
        FileUtils.deletePath(getThumbDirPath());
    }

    private void generateThumbnail(StickerBean.ResourceBean res, Bitmap bitmap) {
        boolean isThumbSaved = false;
        String filter = res.getFilter();
        // A resource with an image name becomes a sticker composite; otherwise its filter image is
        // applied to the base as a palette.
        if (!TextUtils.isEmpty(res.getImageName())) {
            Bitmap stickerBmp = composeSticker(res, bitmap);
            if (stickerBmp != null) {
                isThumbSaved = saveThumbnail(res, stickerBmp);
            }
        } else {
            Bitmap filterBmp = loadFilterBitmap(filter);
            if (filterBmp != null) {
                Bitmap previewBmp = PaletteFilter.applyPalette(bitmap, filterBmp, true);
                if (previewBmp != null) {
                    isThumbSaved = saveThumbnail(res, previewBmp);
                }
            }
        }


        // If reset or a new prepare replaced the base bitmap after this job was queued, the job
        // holds the old bitmap and recycles it, because reset skips recycling while jobs are
        // pending.
        if (bitmap != cachedBitmap) {
            BitmapUtil.recycle(bitmap);
        }

        if (isThumbSaved) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new ThumbReadyEvent(res));
        }
    }

    private Bitmap composeSticker(StickerBean.ResourceBean res, Bitmap bitmap) {
        Context appContext = MyApplication.appContext;

        if (!BitmapUtil.isValid(bitmap)) {
            return null;
        }

        // Without an image name or a loadable sticker, the edit history's scaled bitmap is
        // returned undecorated in place of a composite.
        if (res == null || TextUtils.isEmpty(res.getImageName())) {
            return EditHistory.getInstance().getScaledBitmap();
        }

        Bitmap sticker = StickerBean.ResourceBean.getBitmapFromStickerName(res.getImageName());
        if (sticker == null) {
            return EditHistory.getInstance().getScaledBitmap();
        }

        // The base is drawn into a fresh RGB_565 copy, so the shared bitmap itself is never
        // painted on.
        Bitmap backup = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(backup);
        canvas.drawBitmap(bitmap, 0, 0, null);

        Paint paint = new Paint();
        //正常图层合并
        if (categories.contains(res.getCategory())) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        } else if ("screen".equals(res.getBlend())) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        } else if ("add".equals(res.getBlend())) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        }

        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        int dw = sticker.getWidth();
        int dh = sticker.getHeight();

        // Crops the sticker around its center to the base's aspect ratio. A 200x100 base (ratio 2)
        // with a 300x300 sticker takes the full width and rows 75 to 225; with a 600x200 sticker
        // it takes the full height and columns 100 to 500.
        final float bmpRatio = bmpWidth / (float) bmpHeight;

        int srcStartX, srcStartY;
        int srcEndX, srcEndY;
        if (dw / (float) dh < bmpRatio) {
            srcStartX = 0;
            srcEndX = dw;

            int rectHeight = (int) (dw / bmpRatio);
            srcStartY = (dh - rectHeight) / 2;
            srcEndY = srcStartY + rectHeight;
        } else {
            srcStartY = 0;
            srcEndY = dh;

            int rectWidth = (int) (dh * bmpRatio);
            srcStartX = (dw - rectWidth) / 2;
            srcEndX = srcStartX + rectWidth;
        }

        Rect srcRect = new Rect(srcStartX, srcStartY, srcEndX, srcEndY);
        Rect dstRect = new Rect(0, 0, bmpWidth, bmpHeight);
        canvas.drawBitmap(sticker, srcRect, dstRect, paint);
        return backup;
    }

    /**
     * Any exception while creating folders or writing is printed and reported as false, so no
     * event is posted.
     */
    private boolean saveThumbnail(StickerBean.ResourceBean res, Bitmap bitmap) {
        boolean isSaved = false;
        try {
            String path = getThumbPath(res);
            FileUtils.createParentDirs(new File(path));
            BitmapUtil.saveBitmap(bitmap, path);
            isSaved = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSaved;
    }

    private String getThumbDirPath() {
        String sep = File.separator;
        return DirectoryManager.getChildFile(
                "cache" + sep + "filterThumb"
        ).getAbsolutePath() + sep;
    }

    private String getThumbPath(StickerBean.ResourceBean res) {
        return getThumbDirPath() + res.getCategory() + ".jpg";
    }

    /**
     * Returns the category's file path only when the file already exists on disk, otherwise null.
     */
    public String findCachedThumb(StickerBean.ResourceBean bean) {
        String cached = getThumbPath(bean);
        if (new File(cached).exists()) {
            return cached;
        }

        return null;
    }

    /**
     * Tries the asset or alias lookup first, then falls back to a DirectoryManager child file
     * named by ModelPaths.getFileName.
     */
    private Bitmap loadFilterBitmap(String filter) {
        Bitmap filterBmp = FileUtils.loadBitmapFromAssetOrAlias(filter);
        if (!BitmapUtil.isValid(filterBmp)) {
            filterBmp = FileUtils.loadBitmapFromPath(DirectoryManager.getChildFile(ModelPaths.getFileName(filter)).getAbsolutePath());
        }
        return filterBmp;
    }

    public Bitmap getCachedBitmap() {
        return cachedBitmap;
    }

    /**
     * Resets first, which also deletes saved thumbnails, and then needs a non-null scaled bitmap
     * from EditHistory.
     */
    public void prepareCachedBitmap() {
        reset();

        Bitmap scaled = EditHistory.getInstance().getScaledBitmap();
        // Fits the image in a square a fifth of the screen width wide: a 1080 screen and a
        // 1080x1440 image give min(0.2, 0.15) = 0.15, so 162x216.
        float scale = Math.min(
                (DebugViewHelper.getScreenWidth() / 5.0f / scaled.getWidth()),
                (DebugViewHelper.getScreenWidth() / 5.0f / scaled.getHeight())
        );
        Matrix matrix = new Matrix();
        matrix.preScale(scale, scale);

        cachedBitmap = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, false);
    }

    public void reset() {
        if (pendingCategories.isEmpty()) {
            // 为空说明后台没有线程在使用这张图
            BitmapUtil.recycle(cachedBitmap);
        }
        cachedBitmap = null;

        pendingCategories.clear();
        // Clearing the shared queue drops jobs not yet started, and shutdown then lets a running
        // job finish.
        workQueue.clear();

        if (executor != null) {
            executor.shutdown();
            executor = null;
        }

        // reset的时候应该在后台执行
        ThreadUtil.runOnWorker(this::clearThumbnails);
    }
}
