/*
 * Lets the user paint or erase a soft-edged mask over an image shown in a MagnifierTextureView.
 * Strokes go into a view-sized ARGB_4444 bitmap and are kept as WidthPathBean history for undo and
 * redo. Single-finger moves go to drawSegment or eraseSegment according to the activity's
 * eraseMode, unless the activity reports canErase and a callback is set, in which case the moves
 * go to the callback instead. A release commits the stroke 100 ms later, and updateState pushes
 * the undo, redo and erase button states to the activity. When the magnifier is enabled, each
 * change is also copied into a preview-sized mask that is handed to the texture. initialize must
 * run before any drawing, because most drawing methods use the bitmaps, canvases and texture it
 * sets up.
 */
package com.welnolix.perfectme.view.gltouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.gledit.GLBasicsEraseActivity;
import com.welnolix.perfectme.bean.WidthPathBean;
import com.welnolix.perfectme.util.BitmapUtils;
import com.welnolix.perfectme.view.texture.MagnifierTextureView;

import java.util.ArrayList;
import java.util.List;

public class GLBaseEraseTouchView extends GLBaseTouchView {

    public boolean showCursor;

    private float mWidth, mHeight;

    public boolean blinking;

    /**
     * Draws into mBitmap, which holds the mask in view coordinates including the texture's offset
     * margins.
     */
    private Canvas mCanvas;
    private Paint mPaint = new Paint();

    /**
     * Draws into mMaskBitmap, the preview-sized copy of mBitmap's inner region that refreshMask
     * sends to the magnifier.
     */
    private Canvas mMaskCanvas;
    private Paint mMaskPaint = new Paint();
    private Bitmap mMaskBitmap;

    /**
     * A null xfermode paints with normal blending. DST_OUT removes destination alpha wherever the
     * stroke covers, which is how erasing works.
     */
    private PorterDuffXfermode mDrawXfermode;
    private PorterDuffXfermode mEraseXfermode;

    /**
     * mPaths holds committed strokes in drawing order. mRedoPaths is a stack of undone strokes and
     * is cleared on every new commit.
     */
    public List<WidthPathBean> mPaths = new ArrayList<>();
    /**
     * The stroke being built. It is null between strokes; the first segment creates it and
     * commitCurrentPath resets it.
     */
    private WidthPathBean mCurrentPath;
    public List<WidthPathBean> mRedoPaths = new ArrayList<>();

    private Bitmap mBitmap;
    public Bitmap mSourceBitmap;
    public boolean mShowSource = true;
    public String mSavedPath;
    private float mStrokeWidth = 1f;
    private boolean mDrawing;
    private MotionEventCallback mCallback;
    public MagnifierTextureView mEditTexture;
    private EraseListener mEraseListener;
    /**
     * Divisor for the blur radius; set from the scale argument in initialize.
     */
    private float mScale = 1f;

    private GLBasicsEraseActivity eraseActivity;


    public GLBaseEraseTouchView(@NonNull Context context) {
        super(context);
    }

    public GLBaseEraseTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GLBaseEraseTouchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initialize(GLBasicsEraseActivity activity, MagnifierTextureView texture, float scale, int previewWidth,
                           int previewHeight) {
        this.eraseActivity = activity;
        this.mEditTexture = texture;
        // for super.onDraw() work
        setWillNotDraw(false);

        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.colorD5));
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_4444);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mCanvas = new Canvas(mBitmap);

        mDrawXfermode = null;
        mEraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        lastPoint = new PointF();

        // Created at the image's size and then scaled to fit the preview size, so the magnifier
        // mask matches the preview rather than the full image.
        mMaskBitmap = Bitmap.createBitmap(texture.imageWidth, texture.imageHeight, Bitmap.Config.ARGB_4444);
        mMaskBitmap = BitmapUtils.scaleToFitSafe(mMaskBitmap, previewWidth, previewHeight);
        mMaskCanvas = new Canvas();
        mMaskCanvas.setBitmap(mMaskBitmap);
        mMaskPaint = new Paint(mPaint);
        mMaskPaint.setColor(Color.WHITE);

        isDragging = false;
        this.mScale = scale;
        // Initial blur of radius/scale; drawSegment, eraseSegment and drawPath each replace it
        // with one derived from the current stroke width.
        mPaint.setMaskFilter(new BlurMaskFilter(radius / scale, BlurMaskFilter.Blur.NORMAL));
        invalidate();
    }

    @Override
    protected boolean onTouchDown(MotionEvent motionEvent) {
        if (mCallback != null) {
            mCallback.onRefresh();
            mCallback.onUp();
        }
        return true;
    }

    @Override
    public void recycleBitmap() {
        super.recycleBitmap();
        BitmapUtils.recycleBitmap(mMaskBitmap);
        BitmapUtils.recycleBitmap(mBitmap);
        BitmapUtils.recycleBitmap(mSourceBitmap);
    }

    /**
     * @return if path size > 0, you can undo something.
     */
    public boolean canUndo() {
        return mPaths.size() > 0;
    }

    public boolean canRedo() {
        return !mRedoPaths.isEmpty();
    }


    @Override
    protected void updateTouchPosition(float x, float y) {
        // Three routes: hand the move to the callback when the activity can erase, ignore it
        // during a two-finger gesture, otherwise draw or erase on the mask.
        super.updateTouchPosition(x, y);
        if (eraseActivity != null && eraseActivity.canErase() && mCallback != null) {
            mCallback.onMove(x, y);
        } else if (twoFingerTouch) {
            return;
        } else {
            // Set whenever this branch is reached, even if eraseMode is neither 0 nor 1 and
            // nothing is drawn, so the release will still commit.
            mDrawing = true;
            if (eraseActivity != null) {
                if (eraseActivity.eraseMode == 0) {
                    drawSegment(lastPoint.x, lastPoint.y, x, y);
                    // lastPoint moves to the end of each segment, so consecutive moves join into
                    // one continuous line.
                    lastPoint.set(x, y);
                } else if (eraseActivity.eraseMode == 1) {
                    eraseSegment(lastPoint.x, lastPoint.y, x, y);
                    lastPoint.set(x, y);
                }
            }
            invalidate();
            if (mCallback != null) {
                mCallback.onRefresh();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            mWidth = getWidth() - baseSurface.offsetX * 2;
            mHeight = getHeight() - baseSurface.offsetY * 2;
        }
    }

    @Override
    protected void onTouchRelease(float x, float y) {
        super.onTouchRelease(x, y);
        // Only a gesture that went through the drawing branch commits. The 100 ms delay posts the
        // commit to the UI thread after the release has been processed.
        if (mDrawing && mBitmap != null) {
            mDrawing = false;
            postDelayed(this::commitCurrentPath, 100);

            isDragging = false;
        }
        invalidate();
        if (mCallback != null) {
            mCallback.onRefresh();
            mCallback.onStart();
        }
    }

    @Override
    protected void onTouchEnd() {
        if (mCallback != null) {
            mCallback.onCancel();
        }
    }

    @Override
    protected void onTouchUp(MotionEvent event) {
        invalidate();
        if (mCallback != null) {
            mCallback.onRefresh();
        }
    }

    @Override
    protected boolean onTouchStart(float x, float y) {
        super.onTouchStart(x, y);
        // If the view's height changed since the bitmap was made, the bitmap is stretched to the
        // new height. The canvas is rebuilt because the old one still targets the old bitmap.
        if (mBitmap != null && mBitmap.getHeight() != getHeight()) {
            mBitmap = BitmapUtils.stretchToHeight(mBitmap, getHeight());
            mCanvas = new Canvas(mBitmap);
        }
        refreshMask();
        if (eraseActivity != null && eraseActivity.canErase() && mCallback != null) {
            mCallback.onMove(x, y);
        } else {
            if (mCallback != null) {
                mCallback.onRefresh();
            }
        }
        return true;
    }

    @Override
    protected boolean onTouchReset(MotionEvent motionEvent) {
        super.onTouchReset(motionEvent);
        if (mCallback != null) {
            mCallback.onRefresh();
            mCallback.onDown();
        }
        return true;
    }

    public float getMHeight() {
        return mHeight;
    }

    public float getMWidth() {
        return mWidth;
    }

    public float getRadius() {
        return radius;
    }

    /**
     * draw line on bitmap
     */
    public void drawSegment(float oldX, float oldY, float newX, float newY) {
        if (mBitmap == null) {
            return;
        }
        // The base class may return null to skip this segment. Otherwise its result replaces only
        // the start point.
        float[] floats = computeDragOffset(oldX, oldY, newX, newY);
        if (floats == null) return;
        oldX = floats[0];
        oldY = floats[1];
        if (mEraseListener != null) {
            mEraseListener.onEraseStart();
        }

        // Maps view coordinates to bitmap coordinates by undoing the texture's translation and
        // zoom around the bitmap centre. For example, width 1000, getX 0, scale 2 and x 700 give
        // (700-500)/2+500 = 600.
        oldX = (oldX - mBitmap.getWidth() * 0.5f - mEditTexture.getX()) / mEditTexture.scale + mBitmap.getWidth() * 0.5f;
        oldY = (oldY - mBitmap.getHeight() * 0.5f - mEditTexture.getY()) / mEditTexture.scale + mBitmap.getHeight() * 0.5f;
        newX = (newX - mBitmap.getWidth() * 0.5f - mEditTexture.getX()) / mEditTexture.scale + mBitmap.getWidth() * 0.5f;
        newY = (newY - mBitmap.getHeight() * 0.5f - mEditTexture.getY()) / mEditTexture.scale + mBitmap.getHeight() * 0.5f;

        // Divides the brush radius by the zoom so the stroke looks the same size on screen; radius
        // 40 at scale 2 gives 20 bitmap pixels.
        mStrokeWidth = (float) radius / mEditTexture.scale;
        // The first segment of a stroke starts the path at its start point. It also stores a clone
        // of the cached landmarks, so later landmark changes do not alter the stored stroke.
        if (mCurrentPath == null) {
            Path path = new Path();
            float[] landmarks = null;
            if (mEditTexture != null && mEditTexture.cachedLandmarks != null) {
                landmarks = mEditTexture.cachedLandmarks.clone();
            }
            mCurrentPath = new WidthPathBean(path, mStrokeWidth, true, new ArrayList<>(), landmarks);
            path.moveTo(oldX, oldY);
        }
        mCurrentPath.path.lineTo(newX, newY);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setMaskFilter(new BlurMaskFilter(mStrokeWidth / mScale, BlurMaskFilter.Blur.NORMAL));
        mPaint.setXfermode(mDrawXfermode);
        // Each segment is also kept as a point pair; drawPath replays strokes from these pairs
        // rather than from the Path.
        mCurrentPath.getPointList().add(WidthPathBean.getPointFList(oldX, oldY, newX, newY));
        mCanvas.drawLine(oldX, oldY, newX, newY, mPaint);
        refreshMask();
    }

    public void eraseSegment(float oldX, float oldY, float newX, float newY) {
        // Mirrors drawSegment, but records addMode false and paints with DST_OUT so the stroke
        // clears mask alpha. It does not notify the erase listener.
        float[] floats = computeDragOffset(oldX, oldY, newX, newY);
        if (floats == null) return;
        oldX = floats[0];
        oldY = floats[1];

        oldX = (oldX - mBitmap.getWidth() * 0.5f - mEditTexture.getX()) / mEditTexture.scale + mBitmap.getWidth() * 0.5f;
        oldY = (oldY - mBitmap.getHeight() * 0.5f - mEditTexture.getY()) / mEditTexture.scale + mBitmap.getHeight() * 0.5f;
        newX = (newX - mBitmap.getWidth() * 0.5f - mEditTexture.getX()) / mEditTexture.scale + mBitmap.getWidth() * 0.5f;
        newY = (newY - mBitmap.getHeight() * 0.5f - mEditTexture.getY()) / mEditTexture.scale + mBitmap.getHeight() * 0.5f;

        mStrokeWidth = (float) radius / mEditTexture.scale;
        if (mCurrentPath == null) {
            Path path = new Path();
            float[] landmarks = null;
            if (mEditTexture != null && mEditTexture.cachedLandmarks != null) {
                landmarks = mEditTexture.cachedLandmarks.clone();
            }
            mCurrentPath = new WidthPathBean(path, mStrokeWidth, false, new ArrayList<>(), landmarks);
            path.moveTo(oldX, oldY);
        }
        mCurrentPath.path.lineTo(newX, newY);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setMaskFilter(new BlurMaskFilter(mStrokeWidth / mScale, BlurMaskFilter.Blur.NORMAL));
        mPaint.setXfermode(mEraseXfermode);
        mCurrentPath.getPointList().add(WidthPathBean.getPointFList(oldX, oldY, newX, newY));
        mCanvas.drawLine(oldX, oldY, newX, newY, mPaint);
        refreshMask();
    }

    public void commitCurrentPath() {
        // Stores a copy of the path in a new bean. When no stroke exists but landmarks do, it
        // pushes a bean with a null path that only carries the landmarks; drawPath skips such
        // beans, while applyLastParams still reports their params.
        if (mCurrentPath != null) {
            WidthPathBean bean = new WidthPathBean(new Path(mCurrentPath.path), mCurrentPath.radius,
                    mCurrentPath.addMode, mCurrentPath.getPointList(), mCurrentPath.getParams());
            mPaths.add(bean);
            mCurrentPath = null;
            mRedoPaths.clear();
        } else {
            if (mEditTexture != null && mEditTexture.cachedLandmarks != null) {
                WidthPathBean bean = new WidthPathBean(null, 0, false, null, mEditTexture.cachedLandmarks.clone());
                mPaths.add(bean);
                mRedoPaths.clear();
            }
        }

        updateState();
    }

    /**
     * undo path
     */
    public void undo() {
        if (!canUndo()) return;
        mRedoPaths.add(mPaths.get(mPaths.size() - 1));
        mPaths.remove(mPaths.size() - 1);
        // The whole bitmap is cleared and rebuilt from the source and every remaining path in
        // order, because erased alpha cannot be restored one stroke at a time.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (mShowSource && mSourceBitmap != null) {
            // The source fills the bitmap inset by the texture offsets on every side, matching the
            // region used by setSourceBitmap.
            mCanvas.drawBitmap(mSourceBitmap, new Rect(0, 0, mSourceBitmap.getWidth(), mSourceBitmap.getHeight()),
                    new Rect((int) mEditTexture.offsetX, (int) mEditTexture.offsetY, mBitmap.getWidth() - (int) mEditTexture.offsetX,
                            mBitmap.getHeight() - (int) mEditTexture.offsetY), null);
        }
        for (WidthPathBean w : mPaths) {
            drawPath(w);
        }
        updateState();
        applyLastParams();
    }

    /**
     * Sends the last committed bean's params to the activity, or null when the history is empty or
     * that bean has no params.
     */
    private void applyLastParams() {
        if (mPaths.size() > 0) {
            WidthPathBean bean = mPaths.get(mPaths.size() - 1);
            if (bean != null && bean.getParams() != null) {
                eraseActivity.onStrokeData(bean.getParams());
            } else {
                eraseActivity.onStrokeData(null);
            }
        } else {
            eraseActivity.onStrokeData(null);
        }
    }

    public void redo() {
        if (!canRedo()) {
            return;
        }
        WidthPathBean bean = mRedoPaths.get(mRedoPaths.size() - 1);
        mRedoPaths.remove(mRedoPaths.size() - 1);
        mPaths.add(bean);
        // Only the restored stroke is drawn, on top of the current bitmap, since the earlier
        // strokes are already in it.
        drawPath(bean);
        updateState();
        applyLastParams();
    }

    /**
     * Does nothing until initialize has set the activity.
     */
    public void updateState() {
        if (eraseActivity == null) {
            return;
        }
        eraseActivity.setUndoEnabled(mPaths.size() > 0);
        eraseActivity.setRedoEnabled(mRedoPaths.size() > 0);
        updateDrawMode();
        refreshMask();
        invalidate();
    }

    public void refreshMask() {
        // Runs only when the magnifier is enabled. The inner region of mBitmap, without the offset
        // margins, is scaled onto the whole mask bitmap at full alpha and sent to the texture with
        // the base class's params.
        if (mMaskBitmap != null && !mMaskBitmap.isRecycled() && mBitmap != null &&
                mEditTexture != null && mEditTexture.magnifierEnabled) {
            mMaskBitmap.eraseColor(Color.TRANSPARENT);
            mMaskPaint.setAlpha(255);
            mMaskCanvas.drawBitmap(mBitmap, new Rect((int) mEditTexture.offsetX, (int) mEditTexture.offsetY, (int) (mBitmap.getWidth() - mEditTexture.offsetX),
                    (int) (mBitmap.getHeight() - mEditTexture.offsetY)), new Rect(0, 0, mMaskBitmap.getWidth(), mMaskBitmap.getHeight()), mMaskPaint);
            mEditTexture.drawMagnified(mMaskBitmap, getParams());
        }
    }

    public void updateDrawMode() {
        // Erase is enabled only if some committed stroke is a drawing stroke. The loop returns
        // true at the first addMode path; otherwise the result is false, including for an empty
        // list. For example, [erase, draw] enables it at the second item.
        boolean hasPaths = mPaths.size() > 0;
        for (WidthPathBean p : mPaths) {
            if (p.addMode) {
                eraseActivity.setEraseEnabled(true);
                return;
            }
            hasPaths = false;
        }
        eraseActivity.setEraseEnabled(hasPaths);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // briefly show the mask over the image, then redraw without it
        if (mBitmap != null && blinking) {
            blinking = false;
            mMaskPaint.setAlpha(150);
            float cx = getWidth() / 2f + mEditTexture.getTranslationX();
            float cy = getHeight() / 2f + mEditTexture.getTranslationY();
            canvas.drawBitmap(mBitmap, new Rect((int) mEditTexture.offsetX, (int) mEditTexture.offsetY, (int) (mBitmap.getWidth() - mEditTexture.offsetX),
                            (int) (mBitmap.getHeight() - mEditTexture.offsetY)),
                    new Rect((int) (cx - mBitmap.getWidth() / 2 * mEditTexture.scale + mEditTexture.offsetX * mEditTexture.scale),
                            (int) (cy - mBitmap.getHeight() / 2 * mEditTexture.scale + mEditTexture.offsetY * mEditTexture.scale),
                            (int) (cx + mBitmap.getWidth() / 2 * mEditTexture.scale - mEditTexture.offsetX * mEditTexture.scale),
                            (int) (cy + mBitmap.getHeight() / 2 * mEditTexture.scale - mEditTexture.offsetY * mEditTexture.scale)),
                    mMaskPaint);
            postDelayed(this::invalidate, 300);
        }
        if (showCursor) {
            mMaskPaint.setAlpha(150);
            // The cursor circle is drawn at the view centre with 0.6 times the brush radius.
            canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, radius * 0.6f, mMaskPaint);
        }
        super.onDraw(canvas);
    }

    public void setEraseListener(EraseListener eraseListener) {
        mEraseListener = eraseListener;
    }

    public interface EraseListener {
        void onEraseStart();
    }


    /**
     * draw the given path onto the bitmap
     *
     * @param pathBean the path to draw
     */
    public void drawPath(WidthPathBean pathBean) {
        // Beans without a path, such as landmark-only entries, are skipped. The xfermode is chosen
        // by addMode so drawing and erasing strokes replay correctly.
        if (pathBean == null || pathBean.path == null) return;
        mPaint.setXfermode(pathBean.addMode ? mDrawXfermode : mEraseXfermode);
        mPaint.setStrokeWidth(pathBean.radius);
        mPaint.setMaskFilter(new BlurMaskFilter(pathBean.radius / mScale, BlurMaskFilter.Blur.NORMAL));
        mPaint.setStyle(Paint.Style.STROKE);
        // drawLines takes four floats per segment (x0, y0, x1, y1), so n stored point pairs become
        // an array of 4n.
        float[] fl = new float[pathBean.getPointList().size() * 4];
        for (int i = 0; i < pathBean.getPointList().size(); i++) {
            fl[i * 4] = pathBean.getPointList().get(i).get(0).x;
            fl[i * 4 + 1] = pathBean.getPointList().get(i).get(0).y;
            fl[i * 4 + 2] = pathBean.getPointList().get(i).get(1).x;
            fl[i * 4 + 3] = pathBean.getPointList().get(i).get(1).y;
        }
        mCanvas.drawLines(fl, mPaint);
        invalidate();
    }

    public void setSourceBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            int[] buff = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(buff, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            // opaque black pixels become transparent
            for (int i = 0; i < buff.length; i++) {
                int argb = buff[i];
                buff[i] = buff[i] == 0xff000000 ? 0 : argb;
            }
            bitmap.setPixels(buff, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            mSourceBitmap = bitmap;
            // Drawn into mBitmap inset by the texture offsets, then copied to the magnifier mask.
            mCanvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new Rect((int) mEditTexture.offsetX, (int) mEditTexture.offsetY, mBitmap.getWidth() - (int) mEditTexture.offsetX,
                            mBitmap.getHeight() - (int) mEditTexture.offsetY), null);
            refreshMask();
        }
    }

    public interface MotionEventCallback {

        void onStart();

        void onMove(float x, float y);

        void onUp();

        void onCancel();

        void onDown();

        void onRefresh();
    }

    public void setMotionEventCallback(MotionEventCallback motionEventCallback) {
        this.mCallback = motionEventCallback;
    }

    public void setRadius(int radius) {
        // Writes the inherited radius; new strokes use it for width and blur, and the cursor
        // circle is redrawn at once.
        this.radius = radius;
        invalidate();
    }
}
