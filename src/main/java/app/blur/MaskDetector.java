/*
 * Runs person segmentation on a background executor and turns the resulting mask into a tinted
 * overlay bitmap sized to the target area minus padding on each side. It also records, in region,
 * the bounding box of the strongly masked pixels. The singleton's public paddingX and paddingY are
 * read when the task runs, not when it is submitted. Success or failure reaches the callback on
 * the executor thread, and a failure also sets the static lastDetectFailed flag.
 */
package app.blur;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import analytics.events.EventLogger;
import app.util6.ExecutorHolder;
import app.util6.PerfectMeSettings;
import app.util6.StackBlur;
import beauty.BeautyProcessor;
import com.welnolix.perfectme.util.BitmapUtil;

public class MaskDetector {
    private static final MaskDetector INSTANCE;
    /**
     * Set to true on a failed detection that had a callback; nothing in this class sets it back to
     * false after the static initializer.
     */
    public static boolean lastDetectFailed;
    /**
     * Overwritten by each successful detection with bounds in the resized mask's pixel
     * coordinates.
     */
    private Rect region;
    /**
     * Subtracted from both sides, so w = 1080 with paddingX = 40 gives a mask 1000 pixels wide.
     */
    public int paddingX;
    public int paddingY;

    private MaskDetector() {
        this.region = new Rect();
    }

    public static MaskDetector getInstance() {
        return MaskDetector.INSTANCE;
    }

    static {
        INSTANCE = new MaskDetector();
        MaskDetector.lastDetectFailed = false;
    }

    public void detectAsync(final Bitmap bitmap, final int w, final int h, final StackBlur.BlurCallback finishCallback) {
        ExecutorHolder.getInstance().getExecutor().submit(() -> {
            if (PerfectMeSettings.getInstance().isShowFilter()) {
                EventLogger.logResourceUseSimple("backdrop_detect_local_total");
            } else {
                EventLogger.logResourceUseSimple("blur_detect_local_total");
            }
            // Fixed 640x640 buffer that processSegment fills; it is scaled to the padded target
            // size afterwards.
            final Bitmap maskBitmap = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
            BeautyProcessor.processSegment(bitmap, maskBitmap);
            // With a null callback the segmentation still runs, but no result, event or failure
            // flag follows.
            if (finishCallback != null && BitmapUtil.isBitmapValid(maskBitmap)) {
                final Bitmap resizeMask = BitmapUtil.scaleBitmapToSize(maskBitmap, w - 2 * this.paddingX, h - 2 * this.paddingY);
                final int size = resizeMask.getWidth() * resizeMask.getHeight();
                final int[] pixels = new int[size];
                resizeMask.getPixels(pixels, 0, resizeMask.getWidth(), 0, 0, resizeMask.getWidth(), resizeMask.getHeight());
                int minX = resizeMask.getWidth();
                int minY = resizeMask.getHeight();
                int maxX = 0;
                int maxY = 0;
                // Turn the mask into an inverted tinted overlay and track the bounds of its opaque pixels.
                for (int i = 0; i < size; ++i) {
                    // Shift then mask, so the sign-extended top byte yields 0..255 rather than a
                    // negative value.
                    final int alpha = pixels[i] >> 24 & 0xFF;
                    // Inverts alpha: a fully masked pixel (255) becomes fully transparent, and an
                    // unmasked one (0) becomes an opaque tint.
                    pixels[i] = Color.argb(255 - alpha, 255, 152, 137);
                    // Only pixels with at least 100 of 255 alpha count toward the bounds, so faint
                    // mask edges are left out.
                    if (alpha >= 100) {
                        // Row-major index to coordinates: with width 1000, i = 2505 gives y = 2
                        // and x = 505 - 1 = 504.
                        final int y = i / resizeMask.getWidth();
                        final int x = i % resizeMask.getWidth() - 1;
                        if (minY > y) {
                            minY = y;
                        }
                        if (maxY < y) {
                            maxY = y;
                        }
                        if (minX > x) {
                            minX = x;
                        }
                        if (maxX < x) {
                            maxX = x;
                        }
                    }
                }
                // If no pixel passed the threshold, each bound keeps its start value and falls
                // back to the full edge, so region covers the whole mask.
                if (minX == resizeMask.getWidth()) {
                    minX = 0;
                }
                if (maxX == 0) {
                    maxX = resizeMask.getWidth();
                }
                if (minY == resizeMask.getHeight()) {
                    minY = 0;
                }
                if (maxY == 0) {
                    maxY = resizeMask.getHeight();
                }
                this.region.set(minX, minY, maxX, maxY);
                // Writes the recoloured pixels back, so the bitmap passed to onFinish is the
                // overlay, not the raw mask.
                resizeMask.setPixels(pixels, 0, resizeMask.getWidth(), 0, 0, resizeMask.getWidth(), resizeMask.getHeight());
                if (PerfectMeSettings.getInstance().isShowFilter()) {
                    EventLogger.logResourceUseSimple("backdrop_detect_lcoal_success");
                } else {
                    EventLogger.logResourceUseSimple("blur_detect_lcoal_success");
                }
                // Returning here keeps the failure branch below from also running after a success.
                finishCallback.onFinish(resizeMask);
                return;
            }
            if (finishCallback != null) {
                MaskDetector.lastDetectFailed = true;
                if (PerfectMeSettings.getInstance().isShowFilter()) {
                    EventLogger.logResourceUseSimple("backdrop_detect_local_fail");
                } else {
                    EventLogger.logResourceUseSimple("blur_detect_local_fail");
                }
                finishCallback.onFailure();
            }
        });
    }
}
