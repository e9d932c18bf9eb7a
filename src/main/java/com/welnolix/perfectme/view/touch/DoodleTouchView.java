/*
 * Lets the user doodle on a picture: touch down starts a stroke on the DoodleMeshView, moves
 * extend it and lift commits it to the mesh's action list, while an AIDoodleActivity magnifier
 * shows a zoomed patch around the finger. The context must be an AIDoodleActivity, because the
 * touch handlers cast it. setSourceBitmap and setLandmark must come before the window gains focus.
 * onWindowFocusChanged then sizes this view, meshView, sourceView and overlayView to the bitmap's
 * aspect ratio, and zooms once so the face spans the view width. cropLeft and cropTop carry the
 * magnifier window position from the touch handlers to getMagnifierBm.
 */
package com.welnolix.perfectme.view.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welnolix.perfectme.activity.edit.AIDoodleActivity;
import app.util7.DensityUtil;
import com.welnolix.perfectme.view.mesh.DoodleMeshView;

public class DoodleTouchView extends BaseTouchView {

    private Paint strokePaint;

    private Bitmap sourceBitmap;

    /**
     * View-sized scratch bitmap that sourceView and meshView are rendered into; created once and
     * reused.
     */
    private Bitmap magnifierSource;
    /**
     * Final 100 dp square handed to the activity; reused across calls.
     */
    private Bitmap magnifierBitmap;

    /**
     * Top-left corner of the 100 dp magnifier window in view pixels, clamped so the window stays
     * inside the view.
     */
    private int cropLeft = 0;
    private int cropTop = 0;
    private boolean dragging = false;
    /**
     * Set by onTouchEnd so onTouchUp knows currentAction was already cleared and must not be
     * added.
     */
    private boolean released = false;
    /**
     * Brush radius; the magnifier ring is drawn at 1.3 times this value.
     */
    public float radius = 15f;

    /**
     * Raw landmark array, consumed once by onWindowFocusChanged.
     */
    private int[] landmarks;

    public DoodleTouchView(Context context) {
        super(context);
    }

    public DoodleTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        strokePaint = new Paint();
        strokePaint.setStrokeWidth(6f);
        strokePaint.setColor(Color.parseColor("#eeeeee"));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setFilterBitmap(true);
    }


    public void setSourceBitmap(Bitmap source) {
        sourceBitmap = source;
    }

    /**
     * Reads raw entries 0 and 24 as the face's left and right x, and entry 115 as a y. The scale
     * makes the face span the bitmap width. The offsets move the face centre and that y to the
     * view centre, converted from bitmap pixels to mesh pixels and multiplied by the scale.
     * Example: bitmap 1000 wide, meshWidth 500, face x 300..500 gives faceWidth 200, scale 5,
     * deltaX 100, offsetX 50 and a translation of 250. Needs meshWidth/meshHeight already set by
     * resizeViews.
     */
    private void fitToLandmarks() {
        float leftOfFace = landmarks[0];
        float rightOfFace = landmarks[24];
        float noseY = landmarks[115];

        float faceWidth = rightOfFace - leftOfFace;
        float faceCenterX = (leftOfFace + rightOfFace) / 2;

        float deltaX = sourceBitmap.getWidth() / 2 - faceCenterX;

        float offsetX = deltaX / sourceBitmap.getWidth() * meshWidth;
        float offsetY = (sourceBitmap.getHeight() / 2 - noseY) / sourceBitmap.getHeight() * meshHeight;

        float scale = sourceBitmap.getWidth() / faceWidth;

        setScale(scale);
        translate(offsetX * scale, offsetY * scale);
    }

    // Fits this view and its child views to the bitmap's aspect ratio
    private void resizeViews() {
        int bitmapWidth = sourceBitmap.getWidth();
        int bitmapHeight = sourceBitmap.getHeight();

        int rootWidth = getWidth();
        int rootHeight = getHeight();

        float bitmapRatio = Float.valueOf(bitmapWidth) / bitmapHeight;
        // A bitmap wider than the view fills the width and shrinks the height; otherwise it fills
        // the height. Example: a 4000 × 3000 bitmap (ratio 1.33) in a 1080 × 1600 view (0.675)
        // gives 1080 × 810.
        if (bitmapRatio > Float.valueOf(rootWidth) / rootHeight) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.width = rootWidth;
            layoutParams.height = (int) (rootWidth / bitmapRatio);
            setLayoutParams(layoutParams);

            // meshWidth/meshHeight become the fitted size and are applied to the mesh, source and
            // overlay views so all layers match.
            meshWidth = layoutParams.width;
            meshHeight = layoutParams.height;

            ViewGroup.LayoutParams overlayParams = meshView.getLayoutParams();
            overlayParams.width = meshWidth;
            overlayParams.height = meshHeight;
            meshView.setLayoutParams(overlayParams);

            ViewGroup.LayoutParams sourceParams = sourceView.getLayoutParams();
            sourceParams.width = meshWidth;
            sourceParams.height = meshHeight;
            sourceView.setLayoutParams(sourceParams);

            ViewGroup.LayoutParams touchLayoutParams = sourceView.getLayoutParams();
            touchLayoutParams.width = meshWidth;
            touchLayoutParams.height = meshHeight;
            overlayView.setLayoutParams(touchLayoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = rootHeight;
            layoutParams.width = (int) (rootHeight * bitmapRatio);
            setLayoutParams(layoutParams);

            meshWidth = layoutParams.width;
            meshHeight = layoutParams.height;

            ViewGroup.LayoutParams overlayParams = meshView.getLayoutParams();
            overlayParams.width = meshWidth;
            overlayParams.height = meshHeight;
            meshView.setLayoutParams(overlayParams);

            ViewGroup.LayoutParams sourceParams = sourceView.getLayoutParams();
            sourceParams.width = meshWidth;
            sourceParams.height = meshHeight;
            sourceView.setLayoutParams(sourceParams);

            ViewGroup.LayoutParams touchLayoutParams = sourceView.getLayoutParams();
            touchLayoutParams.width = meshWidth;
            touchLayoutParams.height = meshHeight;
            overlayView.setLayoutParams(touchLayoutParams);
        }
    }


    /**
     * Renders sourceView and then meshView into magnifierSource and cuts the 100 dp window at
     * cropLeft/cropTop. It then keeps the window's centre 1/scale part and scales it back up by
     * the view's scale, so the patch shows the picture at the same zoom as on screen. Example: a
     * 300 px window at scaleX 2 keeps the centre 150 px from offset 75 and scales it to 300 px.
     * Any exception, such as a window past the bitmap edge, yields a blank 100 dp bitmap.
     */
    private Bitmap getMagnifierBm() {
        try {
            if (magnifierSource == null) {
                magnifierSource = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas magnifierCavas = new Canvas(magnifierSource);
            // Clears the previous frame so transparent areas keep no old pixels.
            magnifierCavas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            sourceView.draw(magnifierCavas);
            meshView.draw(magnifierCavas);

            Bitmap croppedSource = Bitmap.createBitmap(magnifierSource, cropLeft, cropTop
                    , DensityUtil.INSTANCE.dp(100), DensityUtil.INSTANCE.dp(100));

            Matrix matrix = new Matrix();
            matrix.postScale(getScaleX(), getScaleY());
            croppedSource = Bitmap.createBitmap(croppedSource,
                    (int) (croppedSource.getWidth() * (1 - 1f / getScaleX()) / 2),
                    (int) (croppedSource.getHeight() * (1 - 1f / getScaleY()) / 2),
                    (int) (croppedSource.getWidth() / getScaleX()),
                    (int) (croppedSource.getHeight() / getScaleY()), matrix, true);


            if (magnifierBitmap == null) {
                magnifierBitmap = Bitmap.createBitmap(
                        DensityUtil.INSTANCE.dp(100), DensityUtil.INSTANCE.dp(100)
                        , Bitmap.Config.ARGB_8888);
            }
            Canvas cropCavas = new Canvas(magnifierBitmap);
            magnifierCavas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            cropCavas.drawBitmap(croppedSource, 0, 0, null);
            // A ring at the magnifier centre shows the brush size.
            cropCavas.drawCircle(DensityUtil.INSTANCE.dp(100) / 2
                    , DensityUtil.INSTANCE.dp(100) / 2, radius * 1.3f, strokePaint);

            return magnifierBitmap;
        } catch (Exception e) {
            return Bitmap.createBitmap(DensityUtil.INSTANCE.dp(100), DensityUtil.INSTANCE.dp(100)
                    , Bitmap.Config.ARGB_8888);
        }
    }

    @Override
    protected boolean onTouchDown(float nowX, float nowY) {
        // Without a mesh the gesture is not consumed.
        if (meshView == null) {
            return false;
        }

        dragging = true;
        released = false;

        // A hidden mesh still consumes the gesture but draws nothing and shows no magnifier.
        if (meshView.getVisibility() == GONE) {
            return true;
        }

        // Centres a 100 dp window on the finger, pinned to the view edges. Example with dp(50) =
        // 150 px in a 1080 px view: x = 100 gives 0, x = 1000 gives 780, x = 500 gives 350.
        cropLeft = nowX - DensityUtil.INSTANCE.dp(50) < 0 ? 0 : nowX + DensityUtil.INSTANCE.dp(50) > getWidth() ? getWidth() - DensityUtil.INSTANCE.dp(100) : (int) (nowX - DensityUtil.INSTANCE.dp(50));
        cropTop = nowY - DensityUtil.INSTANCE.dp(50) < 0 ? 0 : nowY + DensityUtil.INSTANCE.dp(50) > getHeight() ? getHeight() - DensityUtil.INSTANCE.dp(100) : (int) (nowY - DensityUtil.INSTANCE.dp(50));

        ((DoodleMeshView) meshView).createAction(nowX, nowY);
        ((DoodleMeshView) meshView).invalidate();

        ((AIDoodleActivity) getContext()).showMagnifier();
        ((AIDoodleActivity) getContext()).setMagnifierBitmap(getMagnifierBm());

        return true;
    }

    @Override
    protected void onTouchMove(float nowX, float nowY) {
        if (meshView == null || meshView.getVisibility() == View.GONE) {
            return;
        }
        ((DoodleMeshView) meshView).currentAction.moveTo(nowX, nowY);
        meshView.invalidate();

        cropLeft = nowX - DensityUtil.INSTANCE.dp(50) < 0 ? 0 : nowX + DensityUtil.INSTANCE.dp(50) > getWidth() ? getWidth() - DensityUtil.INSTANCE.dp(100) : (int) (nowX - DensityUtil.INSTANCE.dp(50));
        cropTop = nowY - DensityUtil.INSTANCE.dp(50) < 0 ? 0 : nowY + DensityUtil.INSTANCE.dp(50) > getHeight() ? getHeight() - DensityUtil.INSTANCE.dp(100) : (int) (nowY - DensityUtil.INSTANCE.dp(50));
        ((AIDoodleActivity) getContext()).setMagnifierBitmap(getMagnifierBm());
    }


    @Override
    public void onTouchEnd(MotionEvent event) {
        // Clears the stroke without adding it and marks the gesture released, so a later onTouchUp
        // skips committing.
        super.onTouchEnd(event);

        ((DoodleMeshView) meshView).currentAction = null;
        ((AIDoodleActivity) getContext()).hideMagnifier();

        released = true;
    }


    @Override
    protected void onTouchUp(float nowX, float nowY) {
        // Commits currentAction only if onTouchEnd has not run for this gesture.
        if (!released) {
            if (meshView == null || meshView.getVisibility() == View.GONE) {
                return;
            }

            ((DoodleMeshView) meshView).addAction(((DoodleMeshView) meshView).currentAction);
            ((DoodleMeshView) meshView).currentAction = null;
        }

        // Hides the magnifier in each case that reaches here.
        dragging = false;
        ((AIDoodleActivity) getContext()).hideMagnifier();
    }


    public float getRadius() {
        return radius;
    }

    /**
     * Only stores the value; nothing is redrawn.
     */
    public void setRadius(float mDoodleRadius) {
        this.radius = mDoodleRadius;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Runs on each focus change once a bitmap is set. The views are refitted each time, but
        // landmarks are cleared after first use, so the zoom happens once.
        if (this.sourceBitmap != null) {
            resizeViews();

            if (landmarks != null) {
                fitToLandmarks();
            }
            landmarks = null;
        }
    }

    public void setLandmark(int[] pos) {
        this.landmarks = pos;
    }
}
