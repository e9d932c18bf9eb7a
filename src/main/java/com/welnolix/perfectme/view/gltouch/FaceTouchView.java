/*
 * Maps detected face data into view coordinates and turns taps into either a face selection or a
 * new detection pass on part of the image. setFaces computes a tap rectangle, a clipped Region and
 * a zoom scale for each face (updateRegionBeans through mapX/mapY), hands the faces to the mask
 * view and auto-zooms onto a lone face. While FaceDetectState is enabled, a touch-down goes to
 * handleRegionTap. That method either selects a face that already has landmarks, or cuts a patch
 * of the current bitmap around the region (cropDetectBitmap) and asks the activity to restart
 * detection. Either way it then zooms to the region and turns the enabled flag off. The cut patch
 * (detectBitmap) and its center in bitmap pixels (detectOnlineCenter) are the shared result,
 * exposed through getters. Landmarks given in bitmap pixels are converted to view pixels and drawn
 * as points for about half a second after detection becomes ready.
 */
package com.welnolix.perfectme.view.gltouch;

import app.blur.FaceDetectState;
import app.drawing.CheckBoxDrawable;
import app.util6.BackPressHelper;
import app.util6.ToastHolder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.gledit.GLBasicsFaceActivity;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.RegionBean;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.view.FaceDetectView;
import com.welnolix.perfectme.view.texture.BaseTextureView;

import java.util.List;

public abstract class FaceTouchView extends ZoomTouchView {
    /**
     * Flat x,y pairs in view pixels, offsets included, as produced by mapLandmarkToView;
     * drawLandmarkPoints reads them two at a time, so the length is expected to be even.
     */
    public int[] landmark;
    /**
     * Half-size in view pixels of the patch cut by cropDetectBitmap; handleRegionTap replaces it
     * with 0.75 of the tapped region's width (half the width times 1.5).
     */
    private int touchRadius = 200;
    public List<FaceInfoBean> faces;
    public Point touchPoint;
    private boolean pointFollowing;
    private boolean centerOnSingleFace = true;

    //识别的bitmap
    private Bitmap detectBitmap;
    /**
     * Center of the last cut patch in bitmap pixels; it is created lazily and then updated in
     * place, so anyone holding the returned Point sees later crops.
     */
    private Point detectOnlineCenter;

    private GLBasicsFaceActivity activity;
    private FaceTouchMaskView maskView;
    private OnStateChangeListener callback;
    private List<FaceInfoBean> faceInfoList;
    /**
     * Latch for focusSingleFace; it is private and only ever set to true, so a lone face is
     * auto-centered at most once per view instance.
     */
    private boolean faceCentered;

    private FaceDetectView faceDetectView;

    private Paint pointPaint;//脸部点位的画笔
    private Paint maskPaint;
    private CheckBoxDrawable touchHelper;

    /**
     * Spinner angle in degrees, kept between 0 and 350 in steps of 10 by getRotateAngle.
     */
    private int rotateAngle;

    public FaceTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        // A FrameLayout skips onDraw by default; clearing this flag lets onDraw draw the landmark
        // points.
        setWillNotDraw(false);
        pointPaint = new Paint();
        pointPaint.setStrokeWidth(6F);
        pointPaint.setColor(Color.parseColor("#ff6f96"));
        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.STROKE);
        pointPaint.setFilterBitmap(true);

        maskPaint = new Paint();
        //设置画笔颜色
        maskPaint.setColor(Color.WHITE);
        //设置画笔模式为填充
        maskPaint.setStyle(Paint.Style.FILL);
        //设置抗锯齿
        maskPaint.setAntiAlias(true);
        //设置图形重叠时的处理方式(取反)

        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        // DST_OUT keeps the destination only where this paint draws nothing, so shapes drawn with
        // it punch transparent holes instead of painting white.
        maskPaint.setXfermode(porterDuffXfermode);
        setWillNotDraw(false);

        touchHelper = new CheckBoxDrawable(getContext());
        touchHelper.setChecked(true);
    }

    /**
     * Builds a RegionBean for every face that has a rect: a rectangle in view pixels, a Region of
     * the same shape clipped to the view, and a zoom scale. It needs a laid-out view and
     * baseSurface set, since the mapping uses getWidth/getHeight and the surface offsets.
     */
    private void updateRegionBeans() {
        for (FaceInfoBean face : faces) {

            if (face == null || face.getRectF() == null) {
                continue;
            }

            RegionBean regionBean = new RegionBean();
            RectF rectF = face.getRectF();
            List<PointF> pointFList = face.getPointFList();
            //都映射完了
            RectF tempRect = new RectF(
                    mapX(rectF.left, face.getDetectW()),
                    mapY(rectF.top, face.getDetectH()),
                    mapX(rectF.right, face.getDetectW()),
                    mapY(rectF.bottom, face.getDetectH()));

            Path path = new Path();
            Region region = new Region(new Rect(0, 0, getWidth(), getHeight()));

            // When the face has landmark points, the bounding box of the mapped points replaces
            // the detector rectangle, so the tap target follows the points.
            if (pointFList.size() > 0) {
                tempRect.set(Float.MAX_VALUE, Float.MAX_VALUE, Float.MIN_VALUE, Float.MIN_VALUE);
                for (PointF point : pointFList) {
                    float x = mapX(point.x, face.getDetectW());
                    float y = mapY(point.y, face.getDetectH());
                    tempRect.left = Math.min(tempRect.left, x);
                    tempRect.top = Math.min(tempRect.top, y);
                    tempRect.right = Math.max(tempRect.right, x);
                    tempRect.bottom = Math.max(tempRect.bottom, y);
                }
            }

            path.moveTo(tempRect.left, tempRect.top);
            path.lineTo(tempRect.right, tempRect.top);
            path.lineTo(tempRect.right, tempRect.bottom);
            path.lineTo(tempRect.left, tempRect.bottom);
            path.close();
            // Passing the full-view region as the clip keeps the result inside the view bounds.
            region.setPath(path, region);

            regionBean.setRectF(tempRect);
            regionBean.setRegion(region);

            // The scale comes from how many times the face fits across the surface. Width 1080
            // with a 200-wide face gives 5.4, and 5.4/3 = 1.8. A 400-wide face gives 2.7, which is
            // below 3, so the fixed 1.2 applies. A 100-wide face gives 10.8/3 = 3.6, capped at 3.
            if (baseSurface.getWidth() / (tempRect.right - tempRect.left) < 3) {
                regionBean.setScale(1.2F);
            } else {
                regionBean.setScale(Math.min(baseSurface.getWidth() / (tempRect.right - tempRect.left) / (float) 3, 3));
            }

            face.setRegionBean(regionBean);
        }
    }

    /**
     * Scales a detector-space y by the content height (the view minus top and bottom offset), adds
     * the offset and truncates to whole pixels; y=50 of detectH=100 in a 1000 view with offset 40
     * gives 50/100*920+40 = 500.
     */
    private float mapY(float y, int detectH) {
        float vH = getHeight();
        float offset = baseSurface.offsetY;
        float vY = y / detectH * (vH - offset * 2) + offset;
        return (int) vY;
    }

    /**
     * The same mapping horizontally; x=50 of detectW=100 in a 1080 view with offset 40 gives
     * 0.5*1000+40 = 540.
     */
    private float mapX(float x, int detectW) {
        float vW = getWidth();
        float offset = baseSurface.offsetX;
        float vX = x / detectW * (vW - offset * 2) + offset;
        return (int) vX;
    }

    /**
     * Cuts from the scaled bitmap the area covered by faceDetectView's face bitmap. Its corners go
     * to the screen through imageMatrix, come back through the inverse of the surface matrix, lose
     * the surface offset and are clamped to the bitmap. Any failure, including a zero-size or
     * out-of-range crop that Bitmap.createBitmap rejects, leaves detectBitmap null.
     */
    public void updateDetectBitmap() {
        try {
            int origW = EditHistory.getInstance().getScaledBitmap().getWidth();
            int origH = EditHistory.getInstance().getScaledBitmap().getHeight();
            int detectW = faceDetectView.faceBitmap.getWidth();
            int detectH = faceDetectView.faceBitmap.getHeight();
            //检测图的位置在显示bitmap的上面
            // 计算出四个顶点坐标
            float[] dstPoints = new float[8];
            // Corners are stored as top-left, top-right, bottom-left, bottom-right; the width is
            // later taken from corners 1 and 0 (x) and the height from corners 2 and 0 (y).
            dstPoints[0] = 0;
            dstPoints[1] = 0;
            dstPoints[2] = detectW;
            dstPoints[3] = 0;
            dstPoints[4] = 0;
            dstPoints[5] = detectH;
            dstPoints[6] = detectW;
            dstPoints[7] = detectH;

            faceDetectView.imageMatrix.mapPoints(dstPoints);

            // 计算逆矩阵，将四个顶点映射到以origW,origH做为width,height的bitmap上
            Matrix invertMatrix = new Matrix(baseSurface.matrix);
            // Inverting a copy leaves the surface's own matrix untouched; the result undoes the
            // surface's pan and zoom.
            invertMatrix.invert(invertMatrix);
            invertMatrix.mapPoints(dstPoints);

            //有偏移的值
            for (int i = 0; i < 4; i++) {
                // Removes the letterbox offset, then clamps each coordinate into [0, origW] and
                // [0, origH] so the crop starts inside the bitmap.
                dstPoints[i * 2] -= baseSurface.offsetX;
                dstPoints[i * 2 + 1] -= baseSurface.offsetY;

                //防越界
                if (dstPoints[i * 2] < 0) {
                    dstPoints[i * 2] = 0;
                } else if (dstPoints[i * 2] > origW) {
                    dstPoints[i * 2] = origW;
                }

                //防越界
                if (dstPoints[i * 2 + 1] < 0) {
                    dstPoints[i * 2 + 1] = 0;
                } else if (dstPoints[i * 2 + 1] > origH) {
                    dstPoints[i * 2 + 1] = origH;
                }
            }


            int tW = (int) (dstPoints[2] - dstPoints[0]);
            int tH = (int) (dstPoints[5] - dstPoints[1]);

            // The center is in scaled-bitmap pixels: corners at x 100 and 500 give tW 400 and a
            // center x of 300.
            getDetectOnlineCenter().set(
                    (int) dstPoints[0] + tW / 2,
                    (int) dstPoints[1] + tH / 2);

            detectBitmap = Bitmap.createBitmap(
                    EditHistory.getInstance().getScaledBitmap(),
                    (int) dstPoints[0],
                    (int) dstPoints[1],
                    tW, tH);
        } catch (Exception e) {
            detectBitmap = null;
            return;
        }
    }

    /**
     * Each landmark is moved from view pixels onto the zoomed and panned surface. Subtracting the
     * offset gives a content-relative value, which is multiplied by scale. That result is placed
     * relative to the content's scaled left/top edge, which sits at the surface center minus half
     * the scaled content size.
     */
    public void drawLandmarkPoints(Canvas canvas) {
        if (FaceDetectState.getInstance().isReady()) {
            if (landmark != null) {

                for (int i = 0; i < landmark.length; i += 2) {
                    float centerX = (int) (
                            baseSurface.scale * landmark[i] + (baseSurface.centerX - (baseSurface.getWidth() - baseSurface.offsetX * 2) / 2f * baseSurface.scale) - baseSurface.offsetX * baseSurface.scale
                    );

                    float centerY = (int) (
                            baseSurface.scale * landmark[i + 1] + (baseSurface.centerY - (baseSurface.getHeight() - baseSurface.offsetY * 2) / 2f * baseSurface.scale) - baseSurface.offsetY * baseSurface.scale
                    );

                    canvas.drawPoint(centerX, centerY, pointPaint);
                }
            }

            // Every draw while ready schedules clearing ready and a redraw 500 ms later, so the
            // points show only briefly after detection becomes ready.
            postDelayed(() -> {
                FaceDetectState.getInstance().setReady(false);
                invalidate();
            }, 500);
        }
    }

    /**
     * Cuts a patch of the current bitmap around a view tap, and does nothing unless detection is
     * running or enabled. The top-left corner is the tap in bitmap pixels minus touchRadius
     * converted to bitmap pixels, clamped to the bitmap. The size is 2.5 touchRadius divided by
     * the zoom scale, in bitmap pixels, trimmed to fit. Example: a 2000-wide bitmap over 1000
     * content pixels, radius 200, scale 1 and a tap at content x 500 give realPX 1000, px 600, rw
     * 1000 and a center of 1100.
     */
    public void cropDetectBitmap(final float ctX, final float ctY) {
        if (!FaceDetectState.getInstance().isRunning() && !FaceDetectState.getInstance().isEnabled()) {
            return;
        }

        float ratioW = EditHistory.getInstance().getCurrentBitmap().getWidth() / (getWidth() - baseSurface.offsetX * 2);
        float ratioH = EditHistory.getInstance().getCurrentBitmap().getHeight() / (getHeight() - baseSurface.offsetY * 2);

        int realPX = (int) ((ctX - baseSurface.offsetX) / (getWidth() - baseSurface.offsetX * 2) * EditHistory.getInstance().getCurrentBitmap().getWidth());
        int realPY = (int) ((ctY - baseSurface.offsetY) / (getHeight() - baseSurface.offsetY * 2) * EditHistory.getInstance().getCurrentBitmap().getHeight());

        int px = Math.min(Math.max((int) (realPX - touchRadius * ratioW), 0), EditHistory.getInstance().getCurrentBitmap().getWidth());
        int py = Math.min(Math.max((int) (realPY - touchRadius * ratioH), 0), EditHistory.getInstance().getCurrentBitmap().getHeight());

        int rw = (int) (((int) (touchRadius * 2.5 / baseSurface.scale) * EditHistory.getInstance().getCurrentBitmap().getWidth()) / (getWidth() - baseSurface.offsetX * 2));
        int rh = (int) (((int) (touchRadius * 2.5 / baseSurface.scale) * EditHistory.getInstance().getCurrentBitmap().getHeight()) / (getHeight() - baseSurface.offsetY * 2));

        if (rw + px > EditHistory.getInstance().getCurrentBitmap().getWidth()) {
            rw = EditHistory.getInstance().getCurrentBitmap().getWidth() - px;
        }

        if (rh + py > EditHistory.getInstance().getCurrentBitmap().getHeight()) {
            rh = EditHistory.getInstance().getCurrentBitmap().getHeight() - py;
        }

        // A tap at the right or bottom edge can clamp px/py up to the bitmap size, leaving no
        // room; returning here avoids a zero-size createBitmap.
        if (rw <= 0 || rh <= 0) {
            return;
        }

        getDetectOnlineCenter().set(rw / 2 + px, rh / 2 + py);
        invalidate();
        detectBitmap = Bitmap.createBitmap(EditHistory.getInstance().getCurrentBitmap(), px, py, rw, rh);
    }

    /**
     * Returns true only when detection is not enabled, so the caller carries on; otherwise it
     * always returns false. The same index i picks the region in maskView.regionBeans and the face
     * in faces, so both lists must be in the same order. Either branch ends by zooming to the
     * region, centering it and turning detection off, so later touches go to normal gesture
     * handling.
     */
    public boolean handleRegionTap(GLBasicsFaceActivity activity, float ctx, float cty) {
        List<RegionBean> list = maskView != null ? maskView.regionBeans : null;
        if (!FaceDetectState.getInstance().isEnabled()) {
            return true;
        }

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                RegionBean regionBean = list.get(i);
                // The tap coordinates are truncated to int before testing them against the float
                // rectangle.
                if (regionBean.getRectF().contains((int) ctx, (int) cty)) {
                    BaseTextureView.defaultSize = i;
                    boolean skipDetect = faces != null && faces.size() > i &&
                            faces.get(i) != null &&
                            faces.get(i).getLandmark() != null;
                    if (skipDetect) {
                        ToastHolder.instance.showText(activity.getString(R.string.photo_editor_detected_face));
                        activity.onSingleFaceSelected(faces.get(i));
                        postDelayed(activity::playScaleAnimation, 200);
                    } else {
                        // A face without landmarks widens the crop radius to 0.75 of the region's
                        // width, then cuts around the region's center and restarts detection.
                        touchRadius = (int) (regionBean.getRectF().width() / 2f * 1.5f);
                        focusRegion(activity, regionBean.getRectF().centerX(), regionBean.getRectF().centerY());
                    }
                    activity.resetHintState();
                    baseSurface.zoomAt(regionBean.getScale() / 1, regionBean.getRectF().centerX(), regionBean.getRectF().centerY());
                    baseSurface.translate(
                            baseSurface.getWidth() / 2f - regionBean.getRectF().centerX(),
                            baseSurface.getHeight() / 2f - regionBean.getRectF().centerY()
                    );
                    FaceDetectState.getInstance().setEnabled(false);
                    invalidate();
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Converts bitmap-pixel x,y pairs into view pixels in place and returns the same array: each
     * value times content size over bitmap size, rounded, plus the offset. Example: x=1000 with a
     * 2000-pixel bitmap, 1000 content pixels and offset 40 gives 540. Pass a copy when the source
     * must stay unchanged, as setFaces does with clone().
     */
    public int[] mapLandmarkToView(int[] hardwarePoints) {
        for (int i = 0; i < hardwarePoints.length; i += 2) {
            hardwarePoints[i] = (int) (Math.round(hardwarePoints[i] * ((getWidth() - baseSurface.offsetX * 2) / (float) EditHistory.getInstance().getCurrentBitmap().getWidth())) + baseSurface.offsetX);
            hardwarePoints[i + 1] = (int) (Math.round(hardwarePoints[i + 1] * ((getHeight() - baseSurface.offsetY * 2) / (float) EditHistory.getInstance().getCurrentBitmap().getHeight())) + baseSurface.offsetY);
        }
        return hardwarePoints;
    }

    /**
     * Zooms to the only face's region, and only when enabled through setNeedMoveToCenterWhenSingle
     * and when updateRegionBeans has given that face a RegionBean.
     */
    public void focusSingleFace() {
        if (centerOnSingleFace) {
            if (faces != null && faces.size() == 1 && !faceCentered) {
                FaceInfoBean face = faces.get(0);
                if (face.getRegionBean() != null) {
                    faceCentered = true;
                    RegionBean regionBean = face.getRegionBean();
                    zoomToRect(regionBean.getRectF(), regionBean.getScale());
                }
            }
        }
    }

    public void focusRegion(GLBasicsFaceActivity activity, float ctx, float cty) {
        // Clearing ready first stops drawLandmarkPoints from drawing the previous points; restart
        // is requested only when a detect bitmap exists.
        FaceDetectState.getInstance().setReady(false);
        cropDetectBitmap(ctx, cty);
        if (getDetectBitmap() != null) {
            activity.restartDetection();
        }
    }

    public GLBasicsFaceActivity getActivity() {
        return activity;
    }

    /*------------------------检测bitmap------------------------*/

    public Bitmap getDetectBitmap() {
        return detectBitmap;
    }

    public Point getDetectOnlineCenter() {
        if (detectOnlineCenter == null) {
            setDetectOnlineCenter(new Point());
        }
        return detectOnlineCenter;
    }


    public int[] getLandmark() {
        return landmark;
    }

    /**
     * Resets rotateAngle to 0 and starts a BackPressHelper timer. On each tick while detection is
     * pending, the timer advances the angle by 10 degrees and redraws; 350+10 wraps to 0.
     */
    public void getRotateAngle() {
        rotateAngle = 0;
        BackPressHelper.getInstance().startTimer(Integer.MAX_VALUE, 50, new BackPressHelper.TickListener() {
            @Override
            public void onTick2(long millisUntilFinished) {
                if (FaceDetectState.getInstance().isPending()) {
                    rotateAngle += 10;
                    if (rotateAngle >= 360) {
                        rotateAngle %= 360;
                    }
                    invalidate();
                }

            }

            @Override
            public void onFinish2() {

            }
        });
    }

    @Override
    protected void onBounceEnd() {

    }

    @Override
    protected boolean onTouchDown(float touchX, float touchY) {
        // While detection is enabled, handleRegionTap returns false, so that tap sets up no touch
        // point.
        if (!handleRegionTap(activity, touchX, touchY)) {
            return false;
        }

        if (touchPoint == null) {
            // The first touch point defaults to the view center.
            touchPoint = new Point(getWidth() / 2, getHeight() / 2);
        }

        return !FaceDetectState.getInstance().isPending();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        // The mask and detect views are invalidated on each draw of this view, so they redraw
        // whenever it does.
        drawLandmarkPoints(canvas);
        if (maskView != null) {
            maskView.invalidate();
        }

        if (faceDetectView != null) {
            faceDetectView.invalidate();
        }
    }

    @Override
    protected void onTouchMove(float x, float y) {
        if (touchPoint == null) {
            touchPoint = new Point((int) x, (int) y);
        }
        if (pointFollowing) {
            touchPoint.set((int) x, (int) y);
        }
        invalidate();
    }

    @Override
    protected boolean canStartGesture(MotionEvent event) {
        Log.e("touchPointerDown", "" + FaceDetectState.getInstance().isEnabled());
        // Pinch gestures are refused while detection is enabled; ZoomTouchView then marks the
        // second pointer as pending.
        return !FaceDetectState.getInstance().isEnabled();
    }

    @Override
    protected void onTwoFingerMove(MotionEvent event) {

    }

    @Override
    protected void onTouchUp(float x, float y) {

    }

    @Override
    protected boolean canProcessTouchUp(MotionEvent event) {
        // Likewise, a two-pointer lift does not finalize the surface gesture while detection is
        // enabled.
        return !FaceDetectState.getInstance().isEnabled();
    }

    /*-------------------setter--------------------*/

    public void setActivity(GLBasicsFaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setBaseSurface(BaseTextureView baseSurface) {
        // This and setCallback forward only to a mask view that is already attached, so
        // setFaceTouchMaskView must be called first for the mask to receive them.
        super.setBaseSurface(baseSurface);
        if (maskView != null) {
            maskView.setBaseSurface(baseSurface);
        }
    }

    public void setCallback(OnStateChangeListener callback) {
        this.callback = callback;
        if (maskView != null) {
            maskView.setCallback(callback);
        }
    }

    public void setDetectOnlineCenter(Point detectOnlineCenter) {
        this.detectOnlineCenter = detectOnlineCenter;
    }

    public void setFaceDetectView(FaceDetectView faceDetectView) {
        this.faceDetectView = faceDetectView;
    }

    public void setFaceInfoBeanList(List<FaceInfoBean> faceInfoBeanList) {
        this.faceInfoList = faceInfoBeanList;
    }

    public void setFaceTouchMaskView(FaceTouchMaskView maskView) {
        this.maskView = maskView;
        if (maskView != null) {
            // The mask view switches this view's touchEnabled; ZoomTouchView restores the value
            // saved at touch-down when the finger lifts.
            maskView.setUpdateCanMove(canMove -> touchEnabled = canMove);
        }
    }

    public void setFaces(List<FaceInfoBean> faces) {
        // faces must be non-null, and the view must be laid out with baseSurface set. Only a
        // single face loads landmarks, and they are cloned so the in-place mapping leaves that
        // face's array untouched.
        this.faces = faces;
        updateRegionBeans();

        if (faces.size() == 1) {
            setLandmark(faces.get(0).getLandmarkInt().clone());
        }

        if (maskView != null) {
            maskView.setFaces(faces);
        }

        focusSingleFace();
        invalidate();
    }

    public void setLandmark(int[] hardwarePoints) {
        this.landmark = mapLandmarkToView(hardwarePoints);
    }

    public void setNeedMoveToCenterWhenSingle(boolean centerOnSingleFace) {
        this.centerOnSingleFace = centerOnSingleFace;
    }


    public void setSelectIndex(int index) {
        if (maskView != null) {
            maskView.setSelectIndex(index);
        }
    }

    public interface OnStateChangeListener {
        void onStateChanged(boolean enabled);
    }
}
