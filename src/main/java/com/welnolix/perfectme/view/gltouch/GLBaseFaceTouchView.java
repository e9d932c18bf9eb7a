/*
 * An overlay view drawn above the GL image surface that shows detected face boxes and landmark
 * dots, and turns taps into face selection or a new detection crop. setFaces stores the faces and,
 * for a single face, converts its landmarks to view coordinates. onDraw then draws the dots,
 * builds one RegionBean per face in view space, and auto-centres a lone face. While
 * FaceDetectState is flagged and several faces exist, the screen is dimmed with holes over each
 * face and plain touch is disabled. A tap then goes through handleRegionClick, which either
 * selects a face through the activity or crops part of the PageCache backup bitmap for
 * re-detection.
 */
package com.welnolix.perfectme.view.gltouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.gledit.GLBasicsFaceActivity;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.RegionBean;
import com.welnolix.perfectme.data.PageCache;
import app.blur.FaceDetectState;
import app.util6.BackPressHelper;
import com.welnolix.perfectme.util.ToastHelper;
import com.welnolix.perfectme.view.FaceDetectView;
import com.welnolix.perfectme.view.drawable.RingCrossDrawable;
import com.welnolix.perfectme.view.texture.BaseTextureView;

import java.util.ArrayList;
import java.util.List;

public class GLBaseFaceTouchView extends GLBaseTouchView {

    /**
     * Created at the view centre on the first touch start, or at the first move position. Later
     * moves update it only while followTouch is true.
     */
    public Point touchPoint;
    /**
     * Flat x,y pairs in view coordinates, set by setLandmark: even indexes hold x and odd indexes
     * hold y.
     */
    public int[] landmark;
    public List<FaceInfoBean> faces;

    private Paint strokePaint;
    private Paint fillPaint;
    private GLBasicsFaceActivity activity;

    private Bitmap detectBitmap;
    /**
     * Rebuilt on every drawFaceRegions pass and read by handleRegionClick for hit tests, so it is
     * null until the first draw with faces.
     */
    private List<RegionBean> regionBeans;
    /**
     * Spin angle in degrees, kept in 0..359 by the timer in getRotateAngle.
     */
    private int rotateAngle;
    /**
     * Centre of the last crop in bitmap pixels. It is created lazily by getDetectOnlineCenter.
     */
    private Point detectOnlineCenter;
    /**
     * Latches after the first auto-zoom so focusSingleFace zooms a lone face only once.
     */
    private boolean hasCentered;
    private FaceDetectView faceDetectView;
    /**
     * Radius in view pixels used by cropDetect to size the crop window.
     */
    private int focusRadius = 200;
    private RingCrossDrawable indicator = new RingCrossDrawable();
    /**
     * Index of the face whose indicator flashes; -1 matches no face.
     */
    private int selectIndex = -1;
    private boolean moveToCenterWhenSingle = true;
    private TouchCallback callback;

    private boolean followTouch;


    public GLBaseFaceTouchView(@NonNull Context context) {
        super(context);

        initPaints();
    }

    public GLBaseFaceTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    public GLBaseFaceTouchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    @Override
    public void onReset() {

    }

    @Override
    protected void onTouchRelease(float x, float y) {

    }

    @Override
    protected boolean onTouchDown(MotionEvent event) {
        // A pending face choice makes the down event return false.
        Log.e("touchPointerDown", FaceDetectState.getInstance().isFlagged() + "");
        return !FaceDetectState.getInstance().isFlagged();
    }

    @Override
    protected void onTouchMove(float x, float y) {
        // The first move creates the point even when followTouch is off, so a position always
        // exists after moving.
        if (touchPoint == null) {
            touchPoint = new Point((int) x, (int) y);
        }
        if (followTouch) {
            touchPoint.set((int) x, (int) y);
        }
        invalidate();
    }

    @Override
    protected void onTouchUp(MotionEvent event) {

    }

    protected boolean canStartTouch(MotionEvent event) {
        return !FaceDetectState.getInstance().isFlagged();
    }

    @Override
    protected boolean onTouchStart(float x, float y) {
        // While a face choice is pending, the tap is consumed here and the gesture is refused.
        super.onTouchStart(x, y);
        if (!handleRegionClick(activity, x, y)) {
            return false;
        }

        if (touchPoint == null) {
            touchPoint = new Point(getWidth() / 2, getHeight() / 2);
        }

        // Even an allowed tap starts no gesture while detection is paused.
        return !FaceDetectState.getInstance().isPaused();
    }

    public GLBasicsFaceActivity getActivity() {
        return activity;
    }

    public void setActivity(GLBasicsFaceActivity activity) {
        this.activity = activity;
    }

    public void setFaceInfoBeanList(List<FaceInfoBean> faceInfoBeanList) {

    }

    public void setFaceDetectView(FaceDetectView faceDetectView) {
        this.faceDetectView = faceDetectView;
    }

    /**
     * Maps the corners of the face-detect bitmap through its imageMatrix to screen space, then
     * through the inverse surface matrix back to image space. It then removes the surface offsets,
     * clamps the corners to the processed bitmap, and crops that area.
     */
    public void cropDetectFromSource() {
        try {
            int width = PageCache.getInstance().getProcessedBitmap().getWidth();
            int height = PageCache.getInstance().getProcessedBitmap().getHeight();
            float[] mappedPoints = new float[8];
            int faceBmpWidth = faceDetectView.faceBitmap.getWidth();
            int faceBmpHeight = faceDetectView.faceBitmap.getHeight();
            mappedPoints[0] = 0;
            mappedPoints[1] = 0;
            mappedPoints[2] = faceBmpWidth;
            mappedPoints[3] = 0;
            mappedPoints[4] = 0;
            mappedPoints[5] = faceBmpHeight;
            mappedPoints[6] = faceBmpWidth;
            mappedPoints[7] = faceBmpHeight;
            faceDetectView.imageMatrix.mapPoints(mappedPoints);
            // Works on a copy, so inverting does not alter the surface's own matrix.
            Matrix displayMatrix = new Matrix(baseSurface.matrix);
            displayMatrix.invert(displayMatrix);
            displayMatrix.mapPoints(mappedPoints);
            for (int i = 0; i < 4; i++) {
                mappedPoints[i * 2] -= baseSurface.offsetX;
                mappedPoints[i * 2 + 1] -= baseSurface.offsetY;
                // Clamps to the bitmap bounds: with a width of 1000, -20 becomes 0 and 1030
                // becomes 1000.
                mappedPoints[i * 2] = mappedPoints[i * 2] < 0 ? 0 :
                        mappedPoints[i * 2] > width ? width : mappedPoints[i * 2];
                mappedPoints[i * 2 + 1] = mappedPoints[i * 2 + 1] < 0 ? 0 :
                        mappedPoints[i * 2 + 1] > height ? height : mappedPoints[i * 2 + 1];
            }
            int x = (int) mappedPoints[0];
            int y = (int) mappedPoints[1];

            // The width comes from the top edge and the height from the left edge. The
            // bottom-right corner is mapped but not used.
            int w = (int) (mappedPoints[2] - mappedPoints[0]);
            int h = (int) (mappedPoints[5] - mappedPoints[1]);

            Point detectOnlineCenter = getDetectOnlineCenter();
            detectOnlineCenter.set(x + w / 2, y + h / 2);

            // A clamp that collapses w or h to 0 makes createBitmap throw, and the catch then
            // leaves detectBitmap null.
            detectBitmap = Bitmap.createBitmap(PageCache.getInstance().getProcessedBitmap(), x, y, w, h);
        } catch (Exception e) {
            detectBitmap = null;
        }
    }

    /**
     * Converts a view tap to backup-bitmap pixels and crops a window starting radius*ratio up and
     * left of it. Example: view 1080 wide, offsetX 40, bitmap 2000, scale 1 gives rw 2. A tap at
     * 540 gives rx 1000 and sx 600. w is 500 view px, which becomes 1000 bitmap px, so the centre
     * is set to x 1100.
     */
    public void cropDetect(float x, float y) {
        // Only acts while detection is running or a face choice is pending.
        if (!FaceDetectState.getInstance().isRunning() && !FaceDetectState.getInstance().isFlagged()) {
            return;
        }
        float rw = PageCache.getInstance().getBackupBitmap().getWidth() / ((getWidth() - baseSurface.offsetX * 2f));
        float rh = PageCache.getInstance().getBackupBitmap().getHeight() / ((getHeight() - baseSurface.offsetY * 2f));
        int rx = (int) ((x - baseSurface.offsetX) / (getWidth() - baseSurface.offsetX * 2f)
                * PageCache.getInstance().getBackupBitmap().getWidth());
        int ry = (int) ((y - baseSurface.offsetY) / (getHeight() - baseSurface.offsetY * 2f)
                * PageCache.getInstance().getBackupBitmap().getHeight());
        int radius = focusRadius;
        int sx = Math.min(Math.max((int) (rx - radius * rw), 0),
                PageCache.getInstance().getBackupBitmap().getWidth());
        int sy = Math.min(Math.max((int) (ry - radius * rh), 0),
                PageCache.getInstance().getBackupBitmap().getHeight());
        // The window shrinks as the surface zoom grows; it is counted in view pixels before
        // conversion to bitmap pixels.
        int w = (int) (2.5 * focusRadius / baseSurface.scale);
        w = (int) (w * PageCache.getInstance().getBackupBitmap().getWidth()
                / ((getWidth() - baseSurface.offsetX * 2f)));
        int h = (int) (2.5 * focusRadius / baseSurface.scale);
        h = (int) (h * PageCache.getInstance().getBackupBitmap().getHeight()
                / ((getHeight() - baseSurface.offsetY * 2f)));
        // Trims the window at the right and bottom edges. Because sx may equal the width, w can
        // drop to 0 here.
        if (w + sx > PageCache.getInstance().getBackupBitmap().getWidth()) {
            w = PageCache.getInstance().getBackupBitmap().getWidth() - sx;
        }
        if (h + sy > PageCache.getInstance().getBackupBitmap().getHeight()) {
            h = PageCache.getInstance().getBackupBitmap().getHeight() - sy;
        }
        // An empty window leaves detectBitmap and the centre unchanged.
        if (w > 0 && h > 0) {
            Point detectOnlineCenter = getDetectOnlineCenter();
            detectOnlineCenter.set(w / 2 + sx, h / 2 + sy);
            invalidate();

            detectBitmap = Bitmap.createBitmap(PageCache.getInstance().getBackupBitmap(), sx, sy, w, h);
        }
    }

    /**
     * Called from every constructor. strokePaint draws pink dashed outlines and landmark dots.
     * fillPaint uses DST_OUT, so anything it draws erases pixels in the current layer, punching
     * holes in the dim overlay.
     */
    public void initPaints() {
        // Lets the framework call onDraw for this view.
        setWillNotDraw(false);
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(6f);
        strokePaint.setColor(Color.parseColor("#ff6f96"));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setFilterBitmap(true);

        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        fillPaint.setXfermode(xfermode);

        setWillNotDraw(false);

        indicator.setSelected(true);
    }

    /**
     * Focus face view.
     * 当只有一张人脸时，此方法会自动聚焦人脸，子类不需要做处理
     */
    public void focusSingleFace() {
        if (faces == null) return;
        if (faces.size() == 1 && !hasCentered) {
            if (faces.get(0).getRegionBean() != null) {
                hasCentered = true;
                RegionBean regionBean = faces.get(0).getRegionBean();
                // The region scale from drawFaceRegions is at least 1.0 and is capped again at 3
                // here. Example: a face 180 px wide on a 1080 px surface gives 1080/180/3 = 2.
                float scale = Math.min(regionBean.getScale() / 1f, 3f);
                baseSurface.zoomAt(scale, regionBean.getRectF().centerX(), regionBean.getRectF().centerY());
                // After zooming, shifts the face centre to the surface centre; springBackToBounds
                // then pulls the image back inside its limits.
                baseSurface.translate(baseSurface.getWidth() / 2f - regionBean.getRectF().centerX(),
                        baseSurface.getHeight() / 2f - regionBean.getRectF().centerY());
                springBackToBounds();
            }
        }
    }

    /**
     * Converts bitmap-space points to view space in place, so the caller's array is changed.
     * Example: view 1080, offsetX 40, bitmap 2000: x 1000 becomes round(1000*0.5)+40 = 540.
     */
    public int[] scaleLandmarks(int[] landmark) {
        for (int i = 0; i < landmark.length; i += 2) {
            landmark[i] = (int) (Math.round(landmark[i] *
                    ((getWidth() - baseSurface.offsetX * 2f) /
                            PageCache.getInstance().getBackupBitmap().getWidth())) + baseSurface.offsetX);
            landmark[i + 1] = (int) (Math.round(landmark[i + 1] *
                    ((getHeight() - baseSurface.offsetY * 2f) /
                            PageCache.getInstance().getBackupBitmap().getHeight())) + baseSurface.offsetY);
        }
        return landmark;
    }

    /**
     * Maps a coordinate from a detection image detectWidth wide to view x and truncates it to a
     * whole pixel. Example: detectWidth 500, offsetX 40, view 1080: 250 becomes 540.
     */
    private float toViewX(float pointX, int detectWidth) {
        return (int) (pointX / detectWidth * (getWidth() - baseSurface.offsetX * 2f) + baseSurface.offsetX);
    }

    private float toViewY(float pointY, int detectHeight) {
        // Same mapping for y, using the view height and offsetY.
        return (int) (pointY / detectHeight * (getHeight() - baseSurface.offsetY * 2f) + baseSurface.offsetY);
    }

    /**
     * This returns true only when no face choice is pending, which lets onTouchStart go on. While a
     * choice is pending, a tap is consumed: a hit selects or refocuses that face and clears the
     * flag, and a miss does nothing.
     */
    public boolean handleRegionClick(GLBasicsFaceActivity context, float x, float y) {
        if (!FaceDetectState.getInstance().isFlagged()) {
            return true;
        }
        if (regionBeans == null) {
            return false;
        }
        for (int i = 0; i < regionBeans.size(); i++) {
            RegionBean regionBean = regionBeans.get(i);
            if (regionBean.getRectF().contains((int) x, (int) y)) {
                BaseTextureView.frameCount = i;
                // A face with landmarks is selected directly. Without landmarks, the region is
                // cropped and detection restarts on it.
                if (faces != null && faces.size() > i && faces.get(i) != null && faces.get(i).getLandmark() != null) {
                    ToastHelper.instance.showText(context.getString(R.string.tap_to_preview_face));
                    context.onSingleFaceSelected(faces.get(i));
                    // Starts the scale animation 200 ms after the selection call.
                    postDelayed(context::playScaleAnimation, 200);
                } else {
                    // Sets the crop radius to 0.75 of the box width: a 200 px box gives 150.
                    focusRadius = (int) (regionBean.getRectF().width() / 2f * 1.5f);
                    focusOnRegion(context, regionBean.getRectF().centerX(), regionBean.getRectF().centerY());
                }

                context.resetHintState();
                // Both branches zoom to the region scale and centre the face, this time without
                // the 3x cap used in focusSingleFace.
                float scale = regionBean.getScale() / 1f;
                baseSurface.zoomAt(scale, regionBean.getRectF().centerX(), regionBean.getRectF().centerY());
                baseSurface.translate(baseSurface.getWidth() / 2f - regionBean.getRectF().centerX(), baseSurface.getHeight() / 2f - regionBean.getRectF().centerY());
                // Clearing the flag makes the next draw drop the dimming and set touchEnabled back
                // to true.
                FaceDetectState.getInstance().setFlagged(false);
                invalidate();
                // Even a hit returns false, so the tap never starts a gesture.
                return false;
            }
        }
        return false;
    }

    public void focusOnRegion(GLBasicsFaceActivity context, float x, float y) {
        // Clearing detected hides the old landmark dots until new results arrive.
        FaceDetectState.getInstance().setDetected(false);
        cropDetect(x, y);
        if (getDetectBitmap() != null) {
            context.restartDetection();
        }
    }

    public Bitmap getDetectBitmap() {
        return detectBitmap;
    }

    public int[] getLandmark() {
        return landmark;
    }

    /**
     * Resets the angle and starts a 50 ms timer with an effectively unbounded duration. While
     * detection is paused, each tick adds 10 degrees and redraws: 350 becomes 360, which wraps to
     * 0, so one turn takes 36 ticks, or 1.8 s.
     */
    public void getRotateAngle() {
        rotateAngle = 0;
        BackPressHelper.getInstance().startTimer(Integer.MAX_VALUE, 50, new BackPressHelper.TickListener() {
            @Override
            public void onTick2(long millisUntilFinished) {
                if (FaceDetectState.getInstance().isPaused()) {
                    rotateAngle += 10;
                    if (rotateAngle >= 360) {
                        rotateAngle = rotateAngle % 360;
                    }
                    invalidate();
                }
            }

            @Override
            public void onFinish2() {

            }
        });
    }

    public Point getDetectOnlineCenter() {
        if (detectOnlineCenter == null) {
            setDetectOnlineCenter(new Point());
        }
        return detectOnlineCenter;
    }

    public void setDetectOnlineCenter(Point detectOnlineCenter) {
        this.detectOnlineCenter = detectOnlineCenter;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Landmarks are drawn before the face layer, so the dim overlay covers them in pick mode.
        canvas.drawColor(Color.TRANSPARENT);
        drawLandmarks(canvas);
        drawFaceRegions(canvas);
        if (faceDetectView != null) {
            faceDetectView.invalidate();
        }
        // Multi-face lists also reach focusSingleFace, but it only acts when exactly one face is
        // present.
        if (faces != null && ((moveToCenterWhenSingle && faces.size() < 2) || faces.size() > 1)) {
            focusSingleFace();
        }
    }

    /**
     * Applies the surface zoom to each view-space point: x' = x*s + centerX - contentW/2*s -
     * offsetX*s. With s 1, centerX 540, width 1080 and offsetX 40, the content width is 1000 and
     * x' equals x.
     */
    public void drawLandmarks(Canvas canvas) {
        if (!FaceDetectState.getInstance().isDetected()) {
            return;
        }

        if (landmark != null) {
            for (int i = 0; i < landmark.length; i += 2) {
                int x = (int) (landmark[i] * baseSurface.scale + (baseSurface.centerX -
                        (baseSurface.getWidth() - baseSurface.offsetX * 2f) / 2f * baseSurface.scale) -
                        baseSurface.offsetX * baseSurface.scale);
                int y = (int) (landmark[i + 1] * baseSurface.scale + (baseSurface.centerY -
                        (baseSurface.getHeight() - baseSurface.offsetY * 2f) / 2f * baseSurface.scale) -
                        baseSurface.offsetY * baseSurface.scale);
                canvas.drawPoint(x, y, strokePaint);
            }
        }

        // Each draw while detected queues a 500 ms callback that clears the flag, so the dots only
        // flash briefly.
        postDelayed(() -> {
            FaceDetectState.getInstance().setDetected(false);
            invalidate();
        }, 500);
    }

    public void drawFaceRegions(Canvas canvas) {
        if (faces == null || faces.size() <= 0) {
            return;
        }

        // The separate layer keeps DST_OUT from erasing the GL content below; only the dim colour
        // is cut.
        int save = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        regionBeans = new ArrayList<>();
        // The dash is removed at the end so later stroke drawing is solid.
        strokePaint.setPathEffect(new DashPathEffect(new float[]{20f, 10f}, 0f));
        for (int i = 0; i < faces.size(); i++) {
            FaceInfoBean faceInfoBean = faces.get(i);
            if (faceInfoBean == null || faceInfoBean.getRectF() == null) {
                continue;
            }
            RegionBean regionBean = new RegionBean();
            RectF rectF = faceInfoBean.getRectF();
            List<PointF> outlinePoints = faceInfoBean.getPointFList();

            RectF viewRect = new RectF(
                    toViewX(rectF.left, faceInfoBean.getDetectW()),
                    toViewY(rectF.top, faceInfoBean.getDetectH()),
                    toViewX(rectF.right, faceInfoBean.getDetectW()),
                    toViewY(rectF.bottom, faceInfoBean.getDetectH())
            );

            Path path = new Path();
            Region region = new Region(new Rect(0, 0, getWidth(), getHeight()));
            // When outline points exist, their bounding box in view space replaces the detector
            // rectangle.
            if (outlinePoints.size() > 0) {
                viewRect.set(Float.MAX_VALUE, Float.MAX_VALUE, Float.MIN_VALUE, Float.MIN_VALUE);
                for (PointF point : outlinePoints) {
                    viewRect.left = Math.min(viewRect.left, toViewX(point.x, faceInfoBean.getDetectW()));
                    viewRect.top = Math.min(viewRect.top, toViewY(point.y, faceInfoBean.getDetectH()));
                    viewRect.right = Math.max(viewRect.right, toViewX(point.x, faceInfoBean.getDetectW()));
                    viewRect.bottom = Math.max(viewRect.bottom, toViewY(point.y, faceInfoBean.getDetectH()));
                }
            }
            path.moveTo(viewRect.left, viewRect.top);
            path.lineTo(viewRect.right, viewRect.top);
            path.lineTo(viewRect.right, viewRect.bottom);
            path.lineTo(viewRect.left, viewRect.bottom);
            path.close();

            // Clips the face path to the view bounds.
            region.setPath(path, region);

            // Dimming happens only with several faces and a pending choice. It is painted once per
            // frame, at the first face, before any holes are cut.
            if (faces.size() > 1 && FaceDetectState.getInstance().isFlagged()) {
                if (i == 0) {
                    canvas.drawColor(Color.parseColor("#90000000"));
                }
                // The corner radius is 15% of the box width; the ring indicator uses the same
                // value.
                float r = viewRect.width() * 0.15f;
                canvas.drawRoundRect(viewRect, r, r, fillPaint);

                indicator.flashStroke(i == selectIndex);
                indicator.setBounds((int) viewRect.left, (int) viewRect.top, (int) viewRect.right, (int) viewRect.bottom);
                indicator.setRadius((int) r);
                indicator.draw(canvas);
                // touchEnabled and the callback are set for every face on every draw, so the last
                // face processed decides the final state.
                touchEnabled = false;
                if (callback != null) {
                    callback.onFaceSelectionChanged(true);
                }
            } else {
                touchEnabled = true;
                if (callback != null) {
                    callback.onFaceSelectionChanged(false);
                }
            }

            regionBean.setRectF(viewRect);
            regionBean.setRegion(region);

            // Faces wider than a third of the surface get scale 1.2. Otherwise the scale is the
            // width ratio divided by 3, capped at 3.
            if (((baseSurface.getWidth() / (viewRect.right - viewRect.left))) < 3) {
                regionBean.setScale(1.2f);
            } else {
                regionBean.setScale(Math.min((baseSurface.getWidth() / (viewRect.right - viewRect.left)) / 3f, 3f));
            }

            regionBeans.add(regionBean);

            // Keeps the region from the first draw, which is the one focusSingleFace zooms to.
            if (faces.get(i).getRegionBean() == null) {
                faces.get(i).setRegionBean(regionBean);
            }
        }
        strokePaint.setPathEffect(null);
        canvas.restoreToCount(save);
    }

    private void onFaceBound(FaceInfoBean infoBean) {
        FaceDetectState.getInstance().isFlagged();
    }

    /**
     * The list must be non-null because it is iterated. For a single face, the landmarks are
     * cloned before conversion, so the bean's own array stays in bitmap coordinates.
     */
    public void setFaces(List<FaceInfoBean> faces) {
        this.faces = faces;
        for (FaceInfoBean faceInfoBean : faces) {
            if (faceInfoBean.getRectF() != null) {
                onFaceBound(faceInfoBean);
            }
        }
        if (faces.size() == 1) {
            setLandmark(faces.get(0).getLandmarkInt().clone());
        }
        invalidate();
    }

    public void setLandmark(int[] landmark) {
        //缩放调整点坐标，点坐标原来是基于原图左上角，换算为视图坐标
        scaleLandmarks(landmark);

        this.landmark = landmark;
    }

    /**
     * Chooses which face's ring flashes in drawFaceRegions.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    /**
     * When false, a lone face is not auto-zoomed by onDraw.
     */
    public void setNeedMoveToCenterWhenSingle(boolean moveToCenterWhenSingle) {
        this.moveToCenterWhenSingle = moveToCenterWhenSingle;
    }

    public void setCallback(TouchCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives true while faces are drawn in pick mode and false otherwise, once per face per
     * draw.
     */
    public interface TouchCallback {
        void onFaceSelectionChanged(boolean isFaceSelect);
    }
}
