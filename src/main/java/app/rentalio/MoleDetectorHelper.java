/*
 * Static front for mole and landmark work. One shared MoleDetector in CPU is created by init and
 * dropped by release; the texture methods return null while it is absent and turn exceptions into
 * null. Bitmap mole detection goes through the native YOLOXDetector, saveCroppedBitmap crops and
 * processes a bitmap into a file, and capturePortrait renders into a reused 320 by 320 bitmap
 * saved in the temp cache.
 */
package app.rentalio;

import beauty.BeautyProcessor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.welnolix.perfectme.manager.CacheDirManager;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.video.bean.PortraitBean;
import com.weltetec.moledetect.DetectedObj;
import com.weltetec.moledetect.YOLOXDetector;

import java.io.File;

import app.nativelib.NativeLoader;

import app.util6.Logger;

public abstract class MoleDetectorHelper {
    private static MoleDetector CPU;
    private static Bitmap portraitBitmap;

    /**
     * Synchronized so initialisation and detection from different threads don't interleave;
     * initNet runs on every call, and errors as well as exceptions end in null.
     */
    public static synchronized DetectedObj[] detectMoles(Bitmap src, String modelPath) {
        try {
            if (!YOLOXDetector.initNet(modelPath)) {
                Logger.logError("ImageDiscoverManager", "detectMole initNet failed");
                return null;
            }
            return YOLOXDetector.detectMole(src);
        } catch (Throwable e) {
            Logger.logError("ImageDiscoverManager", "detectMole failed: " + e.getMessage());
        }
        return null;
    }

    /**
     * region is in fractions of the source with y measured up from the bottom edge, e.g. left
     * 0.25, top 0.75, right 0.75, bottom 0.25 on a 400 by 400 source gives a 200 by 200 bitmap
     * drawn from source x 100, y 100.
     */
    public static boolean saveCroppedBitmap(Bitmap src, RectF region, String path) {
        try {
            Bitmap bitmap = region == null ? src : Bitmap.createBitmap((int) (src.getWidth() * region.width()),
                    (int) (src.getHeight() * Math.abs(region.height())), Bitmap.Config.ARGB_8888);
            if (region != null) {
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                canvas.drawBitmap(src,
                        -region.left * src.getWidth(),
                        -(1 - region.top) * src.getHeight(), paint);
            }

            Bitmap temp = BeautyProcessor.processAcneCopy(bitmap);
            // Only the intermediate crop is recycled here, never the caller's source; the
            // processed copy is recycled after saving.
            if (bitmap != src) {
                BitmapUtil.recycle(bitmap);
            }
            BitmapUtil.saveBitmap(temp, path);
            BitmapUtil.recycle(temp);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public static float[] detectLandmarks(int texture) {
        try {
            return CPU != null ? CPU.detectLandmarks(texture) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static float[] detectLandmarksInRect(int texture, Rect region) {
        try {
            if (CPU != null) {
                // Both rect variants wait 800 ms on the calling thread before detecting; an
                // interruption lands in the catch and yields null.
                Thread.sleep(800L);
                return CPU.detectLandmarksInRect(texture, region);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static float[] detectMolesInRect(int texture, Rect region) {
        try {
            if (CPU != null) {
                Thread.sleep(800L);
                return CPU.detectMolesInRect(texture, region);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static float[] detectMoles(int texture) {
        try {
            return CPU != null ? CPU.detectMoles(texture) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The native library is loaded first; an existing detector is reused, but init runs again and
     * creates new framebuffers and filter.
     */
    public static void init(int w, int h) {
        NativeLoader.load();

        if (CPU == null) {
            CPU = new MoleDetector();
        }
        CPU.init(w, h);
    }

    public static void release() {
        if (CPU != null) {
            CPU.release();
            CPU = null;
        }
    }

    public static PortraitBean capturePortrait(int texture) {
        try {
            // The bitmap is reused while valid and replaced after it was recycled.
            if (!BitmapUtil.isValid(portraitBitmap)) {
                portraitBitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
            }
            int[] dr = new int[4];
            // CPU is used without a null check, so before init the exception is caught silently
            // and null is returned, as it is when saving fails.
            CPU.saveToBitmap(texture, portraitBitmap, dr, false);
            String path = new File(CacheDirManager.getInstance()
                    .getBitmapTempDir(), System.currentTimeMillis() + ".png").getPath();
            if (BitmapUtil.saveBitmap(portraitBitmap, path)) {
                PortraitBean bean = new PortraitBean();
                bean.segmentPath = path;
                bean.segmentRect = dr;
                return bean;
            }
        } catch (Exception e) {
        }

        return null;
    }
}
