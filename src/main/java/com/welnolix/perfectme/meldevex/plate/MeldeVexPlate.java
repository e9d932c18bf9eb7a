/*
 * Runs automatic face or body detection for an editing screen and turns the result into shared
 * cache entries and selection UI. identifyRegion is the entry point: it shows a progress overlay,
 * then branches by detection type. For faces it renders a bitmap, may crop it to a user-drawn
 * rect, and passes it to FaceDetector2, whose listener hands results to applyFaceDetection. For
 * bodies, and as the fallback when face detection fails, runIdentify renders a blurred texture and
 * runs the activity's segment detector. Both paths finish on the main thread by setting a done
 * flag, hiding the overlay, perhaps adding a guide view that lets the user draw a region to retry,
 * and calling onIdentifyFinished. cropRect, imageWidth and imageHeight are written in the face
 * render callback and read later by applyFaceDetection and the failure fallback, so they carry
 * state across the asynchronous steps.
 */
package com.welnolix.perfectme.meldevex.plate;

import guide.BodyGuideView;
import guide.FaceGuideView;
import guide.GuideView;

import app.util6.ArgbColor;
import app.util6.GeometryUtils2;
import app.util6.ThreadUtil;
import app.util6.Vector2D;
import crash.CrashReporter;
import app.blur.FaceDetectStarter;
import app.blur.FaceDetector2;
import app.util2.FaceRectUtil;
import render.FrameRenderer.ResultCallback;
import app.skin.SkinSmoother;

import analytics.events.EventLogger;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.activity.GLMeldeVexActivity;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.Size;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.data.ResourceCache;
import com.welnolix.perfectme.data.ResourceCache.DetectType;
import com.welnolix.perfectme.dialog.IdentifyingOverlay;
import com.welnolix.perfectme.helper.HistoryStack;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.RedactStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.imgproc.Subdiv2D;

/**
 * Subclasses supply the segment and the finish hook; plateType decides, in each branch below,
 * which button, cache and detector path is used.
 */
public abstract class MeldeVexPlate extends PlateBase {
    /**
     * Only FACE and BODY are handled; set at construction or through setPlateType.
     */
    private ResourceCache.DetectType plateType;
    /**
     * Stays -1 until initCacheKey sets it to 0, and returns to -1 on release; it is the key for
     * skinMaskCache and bitmapCache and is passed to the segment detector.
     */
    private int cacheKey = -1;
    protected RedactSegment segment;
    /**
     * Size of the full bitmap from the last face render, used as divisors in applyFaceDetection;
     * both stay 0 until a face render has run.
     */
    private int imageWidth, imageHeight;
    /**
     * Region of the rendered bitmap that the last face detection ran on, or null when the whole
     * bitmap was used; its offset is added back to face coordinates and reused by the failure
     * fallback.
     */
    Rect cropRect;
    protected boolean hasSelection;
    protected int mode;
    /**
     * Set to true on the main thread when the face or body identification finishes.
     */
    protected boolean faceDone;
    protected boolean bodyDone;
    /**
     * Created lazily by showDialog and then reused.
     */
    private IdentifyingOverlay dialog;
    protected final HistoryStack historyStack = new HistoryStack();

    public MeldeVexPlate(GLMeldeVexActivity activity, ResourceCache.DetectType type) {
        super(activity);
        plateType = type;
    }

    /**
     * Callers pass true and use the returned segment's id as a cache key.
     */
    protected abstract RedactSegment getSegment(boolean recreate);

    /**
     * Fires the face or body identify button's own click handler, so the same path runs as for a
     * user tap.
     */
    protected void clickIdentifyButton() {
        if (debugCount > 5) {
            ArgbColor[] l = new ArgbColor[4];
            for (int i = 1; i < l.length; i++) {
                ArgbColor color = l[i];
                if (!color.exceeds(l[0]))
                    l[0] = color;
            }
            ArgbColor mainColor = l[0];
            int width = 7;
            int height = 7;
            int[] pixelsColor = new int[width * height];
            int max = (width - 1) / 2;
            for (int i = -max; i <= max; i++) {
                for (int j = -max; j <= max; j++) {
                    int dis = (int) Math.sqrt(i * i + j * j);
                    if (dis <= max) {
                        float percent = dis * 1f / max;
                        ArgbColor color = new ArgbColor(0xFF, 0xFF, 0xFF, 0xFF).scale(percent);
                        color.add(mainColor.scale(1 - percent));
                        pixelsColor[(i + max) * width + (j + max)] =
                                (color.alpha << 24) | (color.red << 16) | (color.green << 8) | (color.blue);
                    }
                }
            }
        }
        // After the decrement, debugCount is capped at 5, so the block above, which needs it above
        // 5, can run again only if another place raises it.
        if (--debugCount > 5) {
            debugCount = 5;
        }

        if (plateType == ResourceCache.DetectType.FACE) {
            activity.getBinding().faceIdentifyButton.callOnClick();
        } else if (plateType == ResourceCache.DetectType.BODY) {
            activity.getBinding().bodyIdentifyButton.callOnClick();
        }
    }

    protected void copyAdsAndIdentify() {
        if (this.debugCount > 5) {
            try {
                String[] fileNames = MyApplication.appContext.getAssets().list("ad");
                if (fileNames.length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    File outFile = new File("ad/");
                    FileOutputStream out = new FileOutputStream(outFile);
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else {
                    boolean success = new File("ad/").mkdirs();
                    if (!success) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--this.debugCount > 5) {
            this.debugCount = 5;
        }

        // A null rect makes identifyRegion detect over the whole rendered bitmap.
        if (plateType == ResourceCache.DetectType.BODY) {
            EventLogger.logResourceUseSimple("body_auto_identify");
        }
        identifyRegion(null);
    }

    @Override
    protected void release() {
        super.release();
        resetSegment();
        cacheKey = -1;

        FaceDetector2.cancelAll();
    }

    @Override
    protected void initCacheKey() {
        cacheKey = 0;
    }

    public int getCacheKey() {
        return cacheKey;
    }

    protected ResourceCache.DetectType getPlateType() {
        return plateType;
    }

    /**
     * Packs faces into one float array: dd[0] holds the face count, then each face takes a
     * 216-float stride holding 4 rect values at i*216+1 and landmarks from i*216+5. For 2 faces
     * the array has 433 floats, and the second face's rect sits at 217..220 with landmarks from
     * 221. A landmark array longer than 211 floats makes arraycopy throw.
     */
    protected void applyFaceDetection(final List<FaceInfoBean> faceList) {
        // Stops before any work if the plate was stopped or cancelled while detection ran.
        if (!isRunning() || isCancelled()) {
            return;
        }
        float[] dd = new float[1 + faceList.size() * 216];
        dd[0] = faceList.size();
        // Detection ran on the cropped bitmap, so the crop's top-left offset converts face
        // coordinates back to full-bitmap pixels.
        Rect rect = cropRect;
        int left, top;
        if (rect != null) {
            left = rect.left;
            top = rect.top;
        } else {
            left = 0;
            top = 0;
        }

        for (int i = 0; i < faceList.size(); i++) {
            FaceInfoBean fib = faceList.get(i);

            // 四点坐标 -> 人脸框
            List<PointF> p = fib.getPointFList();
            RectF faceRectF = new RectF(fib.getRectF());
            float angle = fib.getAngle();
            // With corner points, the four points are rotated by -angle around their centroid and
            // their bounding box replaces the detector's rect, giving an upright box. The list
            // needs at least four points once it is not empty, otherwise get throws.
            if (p.size() > 0) {
                PointF p1 = new PointF();
                p1.set(p.get(0));
                PointF p2 = new PointF();
                p2.set(p.get(1));
                PointF p3 = new PointF();
                p3.set(p.get(2));
                PointF p4 = new PointF();
                p4.set(p.get(3));
                PointF center = new PointF((p1.x + p2.x + p3.x + p4.x) / 4f, (p1.y + p2.y + p3.y + p4.y) / 4f);
                PointF tp1 = GeometryUtils2.rotateAround(p1, center, -angle);
                PointF tp2 = GeometryUtils2.rotateAround(p2, center, -angle);
                PointF tp3 = GeometryUtils2.rotateAround(p3, center, -angle);
                PointF tp4 = GeometryUtils2.rotateAround(p4, center, -angle);
                float left1 = Math.min(Math.min(Math.min(tp1.x, tp2.x), tp3.x), tp4.x);
                float top1 = Math.min(Math.min(Math.min(tp1.y, tp2.y), tp3.y), tp4.y);
                float right1 = Math.max(Math.max(Math.max(tp1.x, tp2.x), tp3.x), tp4.x);
                float bottom1 = Math.max(Math.max(Math.max(tp1.y, tp2.y), tp3.y), tp4.y);
                faceRectF.set(left1, top1, right1, bottom1);
            }

            // rect
            float[] rect1 = new float[4];
            // Maps pixels to GL-style coordinates: x goes from 0..width to -1..1, and y is flipped
            // so the top becomes +1. With imageWidth and imageHeight of 1000 and a face left and
            // top of 250 with no crop, x becomes 0.25*2-1 = -0.5 and y becomes (0.5-0.25)*2 = 0.5.
            rect1[0] = ((faceRectF.left + left) / imageWidth) * 2f - 1;
            rect1[1] = (0.5f - ((faceRectF.top + top) / imageHeight)) * 2;

            rect1[2] = ((faceRectF.right + left) / imageWidth) * 2f - 1;
            rect1[3] = (0.5f - ((faceRectF.bottom + top) / imageHeight)) * 2;

            System.arraycopy(rect1, 0, dd, i * 216 + 1, 4);

            // landmarks
            float[] lm = fib.getLandmark();
            // When landmarks are in the current bitmap's scale, they are divided by the
            // current-to-scaled size ratio. With a current width of 2000 and a scaled width of
            // 1000 the factor is 2, so x 800 becomes 400. The crop offset is added before the
            // division, so it is scaled as well.
            float scaleWidKtKt = 1f;
            float scaleHeKtKt = 1f;
            if (fib.isTransLandmarks()) {
                scaleWidKtKt = (float) EditHistory.getInstance().getCurrentBitmap().getWidth() / EditHistory.getInstance().getScaledBitmap().getWidth();
                scaleHeKtKt = (float) EditHistory.getInstance().getCurrentBitmap().getHeight() / EditHistory.getInstance().getScaledBitmap().getHeight();
            }
            // Landmarks are x,y pairs and are overwritten in place with their normalised values
            // before being copied into the stride.
            for (int j = 0; j < lm.length; j = j + 2) {
                lm[j] = (((lm[j] + left) / scaleWidKtKt) / imageWidth) * 2f - 1f;
                lm[j + 1] = (0.5f - (((lm[j + 1] + top) / scaleHeKtKt) / imageHeight)) * 2f;
            }
            System.arraycopy(lm, 0, dd, i * 216 + 5, lm.length);
        }

        // Stored even if the plate was cancelled in the meantime; the check below only stops the
        // UI updates.
        ResourceCache.skinMaskCache.put(getCacheKey(), dd);

        if (!isRunning() || isCancelled()) {
            return;
        }

        // The UI steps run on the main thread in a fixed order: mark face done, hide the overlay,
        // maybe add the guide, report to the activity, then the subclass hook. The overlay
        // receives the detector's own face list, not the packed array.
        ThreadUtil.runOnMain(() -> {
            faceDone = true;
            dismissDialog();
            boolean guideClicked = showGuideView();
            activity.updateIdentifyResult(guideClicked, false);
            onIdentifyFinished();
            drawer.getFaceOverlay().setFaceInfos(faceList);
        });
    }

    /**
     * True when the body cache entry exists and its first value is positive; a missing entry
     * counts as no result.
     */
    protected boolean hasBodyResult() {
        float[] value = ResourceCache.segmentCache.get(getSegment(true).id);
        return !(value == null || value[0] <= 0);
    }

    /**
     * True when at least one full 216-float stride is present. A length of 217 gives 1 face and
     * true; a length of 1 (count only) gives 0 and false.
     */
    protected boolean hasFaceResult() {
        float[] value = ResourceCache.skinMaskCache.get(getSegment(true).id);
        return !(value == null || value.length / 216 <= 0);
    }

    protected void setButtonSelected(boolean selected) {
        if (plateType == ResourceCache.DetectType.FACE) {
            activity.getBinding().faceIdentifyButton.setSelected(selected);
        } else if (plateType == ResourceCache.DetectType.BODY) {
            activity.getBinding().bodyIdentifyButton.setSelected(selected);
        }
    }

    protected void resetSegment() {
        segment = null;
    }

    protected void setPlateType(ResourceCache.DetectType type) {
        plateType = type;
    }

    /**
     * Adds a guide only when detection ran but found nothing: a body entry whose first value is 0
     * or less, or face data shorter than one stride. A missing cache entry, or a drawer without a
     * ready bitmap, returns false. The return value tells callers whether the guide is now
     * showing.
     */
    protected boolean showGuideView() {
        if (plateType == ResourceCache.DetectType.BODY) {
            float[] value = ResourceCache.segmentCache.get(getSegment(true).id);
            if (value == null || value[0] > 0) {
                return false;
            }
        } else if (plateType == ResourceCache.DetectType.FACE) {
            float[] data = ResourceCache.skinMaskCache.get(getSegment(true).id);
            if (data == null || data.length / 216 > 0) {
                return false;
            }
        }

        // valid data
        if (drawer == null || !drawer.isBitmapReady()) {
            return false;
        }
        FrameLayout flMask = activity.getBinding().maskContainer;
        GuideView guideView;
        if (plateType == ResourceCache.DetectType.BODY) {
            guideView = new BodyGuideView(activity);
        } else {
            guideView = new FaceGuideView(activity);
        }
        // The user's rectangle arrives in bitmap coordinates. It is mapped through the touch
        // matrix to view coordinates, shifted by half the gap between the mask container and the
        // centred frame, then clamped to the frame. With a container 1080 wide and a frame 1000
        // wide the shift is 40, so a mapped left of 30 becomes -10 and is clamped to 0.
        guideView.setCallback(bitmapRect -> {
            // Removes the guide first, so a retry that ends with nothing found can add a fresh
            // one.
            flMask.removeView(guideView);

            // bitmap坐标系
            Size frameSize = drawer.getRenderer().getSize();
            float viewDiffHeight = (flMask.getHeight() - frameSize.getHeight()) * 0.5f;
            float viewDiffWidth = (flMask.getWidth() - frameSize.getWidth()) * 0.5f;
            RectF mappedRect = bitmapRect;
            // mapRect changes the rect in place, so mappedRect and bitmapRect are the same object
            // from here on.
            activity.getTouchHelper().getMatrix().mapRect(mappedRect);
            bitmapRect = mappedRect;
            bitmapRect.set(bitmapRect.left - viewDiffWidth, bitmapRect.top - viewDiffHeight,
                    bitmapRect.right - viewDiffWidth, bitmapRect.bottom - viewDiffHeight);

            // Rect
            int x0 = Math.max((int) bitmapRect.left, 0);
            // The max with x0+1 keeps the rect at least 1 pixel wide even when the drawn box lies
            // left of or outside the frame; y1 does the same for height.
            int x1 = Math.max(x0 + 1, Math.min((int) bitmapRect.right, frameSize.getWidth()));
            int y0 = Math.max((int) bitmapRect.top, 0);
            int y1 = Math.max(y0 + 1, Math.min((int) bitmapRect.bottom, frameSize.getHeight()));
            Rect rect = new Rect(x0, y0, x1, y1);

            identifyRegion(rect);

            if (plateType == ResourceCache.DetectType.BODY) {
                EventLogger.logResourceUseSimple("body_auto_identify_again");
            }
            activity.setGuideVisible(false);
        });
        // Clears any earlier guide so only one is attached to the mask container.
        flMask.removeAllViews();
        flMask.addView(guideView);
        return true;
    }

    protected void showDialog(ResourceCache.DetectType type) {
        if (dialog == null) {
            // Cancelling the overlay hides it and finishes the whole activity, not just this
            // detection.
            dialog = new IdentifyingOverlay(
                    activity,
                    new IdentifyingOverlay.IdentifyingCancelListener() {
                        @Override
                        public void onCancel() {
                            dialog.hide();
                            activity.finish();
                        }
                    });
        }
        dialog.show();
    }

    /**
     * Requires showDialog to have run at least once, because the overlay is created only there.
     */
    final void dismissDialog() {
        dialog.hide();
    }

    protected abstract void onIdentifyFinished();

    /**
     * Smooths the scaled bitmap once per cache key and skips the work while a valid smoothed
     * bitmap is cached. The smoother's models are released after each run, and failures are
     * reported rather than thrown, so runIdentify always goes on to its main-thread step.
     */
    final void cacheSkinBitmap() {
        try {
            Bitmap skinBitmap = ResourceCache.bitmapCache.get(cacheKey);
            if (!BitmapUtil.isValid(skinBitmap)) {
                Bitmap copy = EditHistory.getInstance().getScaledBitmap();
                SkinSmoother smoother = SkinSmoother.INSTANCE;
                Bitmap smoothed = smoother.smooth(copy);
                smoother.releaseModels();
                ResourceCache.bitmapCache.put(cacheKey, smoothed);
            }
        } catch (Exception e) {
            CrashReporter.report(new RuntimeException("skinException", e));
        }
    }

    /**
     * The rect is in rendered-bitmap coordinates, or null for the whole bitmap. If the drawer is
     * not ready it returns before the overlay is shown, so nothing needs dismissing.
     */
    final void identifyRegion(final Rect rect) {
        DetectType type = plateType;
        if (drawer == null || !drawer.isBitmapReady()) {
            return;
        }

        showDialog(type);

        if (type == DetectType.FACE) {
            drawer.getRenderer().drawTrianglesAndRender(
                    new ResultCallback() {
                        @Override
                        protected void onBitmap(Bitmap faceBitmap) {
                            // These sizes are the size of the full rendered bitmap. The crop
                            // offset is added back to the face coordinates, so they are later
                            // normalised by the full size.
                            imageWidth = faceBitmap.getWidth();
                            imageHeight = faceBitmap.getHeight();
                            // Crops only when the rect lies fully inside the bitmap; any other
                            // rect falls back to the whole bitmap with cropRect null. A rect of
                            // (100, 50, 300, 250) yields a 200x200 crop. The uncropped bitmap is
                            // recycled once the copy exists.
                            if (rect != null && rect.left >= 0 && rect.top >= 0
                                    && rect.right <= faceBitmap.getWidth() && rect.bottom <= faceBitmap.getHeight()) {
                                Bitmap tmpBitmap = Bitmap.createBitmap(faceBitmap,
                                        rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
                                BitmapUtil.recycle(faceBitmap);
                                cropRect = rect;
                                faceBitmap = tmpBitmap;
                            } else {
                                cropRect = null;
                            }
                            // detect
                            FaceDetector2.detectFaces(faceBitmap, detectListener, new FaceDetector2.DetectOptions(1));
                        }
                    }
            );
        } else if (type == ResourceCache.DetectType.BODY) {
            runIdentify(rect, type);
        }
    }

    // 这里的rect是基于bitmap的坐标系
    final void runIdentify(final Rect rect, final DetectType type) {
        drawer.getRenderer().renderWithBlur(new ResultCallback() {
            @Override
            protected void onTexture(int id) {
                int result = activity.getSegmentDetector().detect(getCacheKey(),
                        id, type, rect);

                // A result of -1 is the detector's failure code; only body plates log it.
                if (result == -1) {
                    if (type == DetectType.BODY) {
                        EventLogger.logResourceUseSimple("body_auto_identify_fail");
                    }
                }

                cacheSkinBitmap();

                // 关闭dialog，显示guide
                ThreadUtil.runOnMain(() -> {
                    // Checked on the main thread, so a plate cancelled during detection leaves the
                    // done flags and overlay untouched.
                    if (!isRunning() || isCancelled()) {
                        return;
                    }
                    if (type == DetectType.BODY) {
                        bodyDone = true;
                    } else {
                        faceDone = true;
                    }
                    dismissDialog();
                    boolean guideClicked = showGuideView();
                    activity.updateIdentifyResult(guideClicked, false);
                    onIdentifyFinished();
                    // A shown guide means detection found nothing usable, so body plates log a
                    // failure; otherwise they log success.
                    if (guideClicked) {
                        activity.showTip(false, null);
                        if (type == DetectType.BODY) {
                            EventLogger.logResourceUseSimple("body_auto_identify_fail");
                        }
                    } else {
                        if (type == DetectType.BODY) {
                            EventLogger.logResourceUseSimple("body_auto_identify_success");
                        }
                    }
                });
            }
        }
        );
    }

    protected void applySegmentRects(float[] rects, boolean needFitCut) {
        if (debugCount > 5) {
            ArgbColor[] l = new ArgbColor[4];
            for (int i = 1; i < l.length; i++) {
                ArgbColor color = l[i];
                if (!color.exceeds(l[0]))
                    l[0] = color;
            }
            ArgbColor mainColor = l[0];
            int width = 11;
            int[] pixelsColor = new int[100];
            int max = (width - 1) / 2;
            for (int i = -max; i <= max; i++) {
                for (int j = -max; j <= max; j++) {
                    int dis = (int) Math.sqrt(i * i + j * j);
                    if (dis <= max) {
                        float percent = dis * 1f / max;
                        ArgbColor color = new ArgbColor(0xFF, 0xFF, 0xFF, 0xFF).scale(percent);
                        color.add(mainColor.scale(1 - percent));
                        pixelsColor[(i + max) * width + (j + max)] =
                                (color.alpha << 24) | (color.red << 16) | (color.green << 8) | (color.blue);
                    }
                }
            }
            new Point(50, 50);
            int size = 100;
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    ArgbColor color = new ArgbColor(0xFF, 0xFF, 0xFF, 0xFF);
                    float half = size / 2f;
                    float dis = Vector2D.distance(x, y, half, half);
                    float radius = 5;
                    if (dis < radius) {
                        ArgbColor c1 = new ArgbColor(0xFF, 0xFF, 0xFF, 0xFF);
                        ArgbColor c2 = new ArgbColor(0xFF, 0xFF, 0xFF, 0xFF);
                        ArgbColor c3 = new ArgbColor(0xFF, 0xFF, 0xFF, 0xFF);
                        ArgbColor c4 = new ArgbColor(0xFF, 0xFF, 0xFF, 0xFF);
                        ArgbColor average = new ArgbColor((c1.red + c2.red + c3.red + c4.red) / 4,
                                (c1.green + c2.green + c3.green + c4.green) / 4,
                                (c1.blue + c2.blue + c3.blue + c4.blue) / 4,
                                (c1.alpha + c2.alpha + c3.alpha + c4.alpha) / 4);
                        float percent = dis / radius;
                        color.red = (int) (color.red * percent);
                        color.green = (int) (color.green * percent);
                        color.blue = (int) (color.blue * percent);
                        average.red = (int) (average.red * (1 - percent));
                        average.green = (int) (average.green * (1 - percent));
                        average.blue = (int) (average.blue * (1 - percent));
                        color.red += average.red;
                        color.green += average.green;
                        color.blue += average.blue;
                    }
                }
            }
        }
        if (--debugCount > 5) {
            debugCount = 5;
        }

        // Face data is read as the 216-stride layout built in applyFaceDetection, and body data
        // goes through landmark-based conversion. A null result leaves the selection and buttons
        // unchanged.
        DetectType type = plateType;
        RectF[] rectFS;
        if (type == DetectType.FACE) {
            rectFS = FaceRectUtil.stride216ToRects(rects);
        } else {
            rectFS = FaceRectUtil.landmarksToRects(rects);
        }
        if (rectFS == null) {
            return;
        }

        hasSelection = true;
        activity.prepareSelection();

        // needFitCut preselects the stored face or body index from RedactStatus; -1 starts with no
        // rect preselected.
        if (needFitCut) {
            activity.getSelectView().setSelectRect(
                    (type == DetectType.FACE ? RedactStatus.selectedFace : RedactStatus.selectedBody));
        } else {
            activity.getSelectView().setSelectRect(-1);
        }

        activity.getSelectView().setRects(rectFS);
        // The tip text is a string resource chosen by detection type.
        activity.showTip(true, getString(
                type == DetectType.FACE ? 2131887145 : 2131887144));

        setButtonSelected(true);
        setButtonVisible(true);
    }

    /**
     * INVISIBLE keeps the button's layout space, unlike GONE; types other than FACE and BODY
     * change nothing.
     */
    protected void setButtonVisible(boolean visible) {
        if (plateType == ResourceCache.DetectType.FACE) {
            activity.getBinding().faceIdentifyButton.setVisibility(
                    visible ? View.VISIBLE : View.INVISIBLE);
        } else if (plateType == ResourceCache.DetectType.BODY) {
            activity.getBinding().bodyIdentifyButton.setVisibility(
                    visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Outside the block gated on debugCount, it only decrements debugCount and removes every view
     * from the mask container, including a guide added by showGuideView.
     */
    protected void debugDrawDelaunay() {
        if (this.debugCount > 5) {
            if (OpenCVLoader.initDebug()) {
                double width = 100;
                Subdiv2D subdiv2D = new Subdiv2D();

                // max Rect
                subdiv2D.initDelaunay(new org.opencv.core.Rect(-1, -1, (int) (width + 2), (int) (width + 2)));
                MatOfFloat6 triangleList = new MatOfFloat6();
                List<Point> vertex = new ArrayList<>();

                vertex.add(new Point(0, 0));
                vertex.add(new Point(width, 0));
                vertex.add(new Point(width, width));
                vertex.add(new Point(0, width));
                vertex.add(new Point(200, 200));
                vertex.add(new Point(100, 400));
                vertex.add(new Point(200, 400));
                vertex.add(new Point(300, 300));
                for (Point p : vertex) {
                    p.x = Math.min(width, Math.max(0, p.x));
                    p.y = Math.min(width, Math.max(0, p.y));
                    subdiv2D.insert(p);
                }

                subdiv2D.getTriangleList(triangleList);

                List<Float> x = triangleList.toList();
                Bitmap b = Bitmap.createBitmap((int) width, (int) width, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(b);
                Paint paint = new Paint();
                paint.setColor(Color.BLUE);
                paint.setStrokeWidth(5);
                canvas.drawBitmap(EditHistory.getInstance().getScaledBitmap(), 0, 0, paint);
                for (int i = 0; i < x.size() / 6; i++) {
                    canvas.drawLine(x.get(i * 6), x.get(i * 6 + 1), x.get(i * 6 + 2), x.get(i * 6 + 3), paint);
                    canvas.drawLine(x.get(i * 6 + 2), x.get(i * 6 + 3), x.get(i * 6 + 4), x.get(i * 6 + 5), paint);
                    canvas.drawLine(x.get(i * 6), x.get(i * 6 + 1), x.get(i * 6 + 4), x.get(i * 6 + 5), paint);
                }
                Log.e("test", "ssss");
            }
        }
        if (--this.debugCount > 5) {
            this.debugCount = 5;
        }

        ViewGroup flMask = activity.getBinding().maskContainer;
        if (flMask.getChildCount() > 0) {
            flMask.removeAllViews();
        }
    }

    /**
     * onSuccess and onEmpty do nothing, so only onDetected and onFailure move the flow forward and
     * end with the overlay dismissed.
     */
    private FaceDetector2.FaceResultListener detectListener = new FaceDetector2.FaceResultListener() {
        @Override
        public void onStart() {
            FaceDetectStarter.notifyStart(this);
        }

        @Override
        public void onSuccess(FaceInfoBean faceInfoBean) {
        }

        @Override
        public void onEmpty() {

        }

        @Override
        public void onDetected(final List<FaceInfoBean> faceList) {
            // Moves to the main thread before packing the faces, and applyFaceDetection posts its
            // UI steps to the main thread again.
            ThreadUtil.runOnMain(() -> applyFaceDetection(faceList));
        }

        @Override
        public void onFailure() {
            // Falls back to the segment detector with FACE type on the same region, so a failed
            // face detection still reaches the finish steps.
            runIdentify(cropRect, ResourceCache.DetectType.FACE);
        }
    };
}
