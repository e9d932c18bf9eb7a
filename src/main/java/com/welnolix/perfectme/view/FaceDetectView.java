/*
 * Draws a full-view overlay that darkens the screen and cuts a rounded window where a face-frame
 * bitmap sits; the user drags the frame with one finger and pinch-scales it with two. imageMatrix
 * holds the bitmap-to-view transform. onDraw maps the bitmap bounds through it into faceRect,
 * which onTouchEvent then uses for hit tests. Bitmaps load on first draw or after a delayed call
 * once the window gains focus. While FaceDetectState reports paused, dragging stops, and onDraw
 * draws a shadow and a frame image whose position circles with rotateAngle, which the timer from
 * getRotateAngle advances. release() cancels that timer and recycles the bitmaps.
 */
package com.welnolix.perfectme.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welnolix.perfectme.R;
import app.blur.FaceDetectState;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util6.BackPressHelper;
import com.welnolix.perfectme.view.drawable.RingCrossDrawable;
import com.welnolix.perfectme.view.texture.BaseTextureView;

public class FaceDetectView extends View {

    /**
     * Only translate and scale are applied here, so MSCALE_X is the frame's uniform scale.
     */
    public Matrix imageMatrix = new Matrix();
    /**
     * A copy of imageMatrix shifted downward, used to place the shadow.
     */
    private Matrix shadowMatrix = new Matrix();
    private Paint paint = new Paint();
    /**
     * Previous finger position, or previous two-finger centre, in view pixels. Translation is the
     * delta from this point.
     */
    private PointF lastTouch = new PointF();
    private PointF pinchCenter = new PointF();
    /**
     * Pointer positions when the pinch began. The current finger distance divided by their
     * distance gives the pinch's cumulative scale.
     */
    private PointF firstPointer = new PointF(), secondPointer = new PointF();
    private boolean isPinching;
    private boolean firstMove = true; //手指刚走上
    /**
     * lastScale is the cumulative pinch scale as of the previous move, so current / lastScale is
     * the step to apply.
     */
    private float lastScale = 1, lastAngle = 0; //缩放比例和角度的记录

    private Paint outlinePaint;

    /**
     * Recomputed on every draw, so touch hit tests use the rectangle from the last frame drawn.
     */
    private RectF faceRect = new RectF();

    private boolean touchInFace = false;
    public Bitmap faceBitmap;
    private Bitmap faceFrameBitmap;
    private Bitmap shadowBitmap;
    private RingCrossDrawable hintDrawable;
    /**
     * Reused buffer for reading imageMatrix in onDraw without allocating.
     */
    private float[] matrixValues = new float[9];
    private boolean isInitialized;

    /**
     * When set, its offsetX/offsetY act as insets the whole frame must stay inside, and they also
     * cap the pinch scale.
     */
    private BaseTextureView textureBounds;
    private Rect viewBounds;

    /**
     * Degrees, kept in the range 0..359 and advanced in steps of 10.
     */
    private int rotateAngle;
    public CountDownTimer rotateTimer;

    public FaceDetectView(Context context) {
        super(context);
    }

    public FaceDetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The same paint is re-coloured and re-styled inside onDraw.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLUE);

        //圆角背景绘制画笔
        outlinePaint = new Paint();
        outlinePaint.setStyle(Paint.Style.FILL);
        outlinePaint.setColor(Color.parseColor("#ff000000"));
        //只显示new无outlinePaint的地方
        outlinePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public void release() {
        if (rotateTimer != null) {
            rotateTimer.cancel();
        }
        BitmapUtils.recycleBitmap(faceBitmap);
        BitmapUtils.recycleBitmap(faceFrameBitmap);
        BitmapUtils.recycleBitmap(shadowBitmap);
    }

    /**
     * Resets the angle and starts a 5 s timer ticking every 50 ms, at most 100 ticks. Each tick
     * adds 10° only while paused, so one full turn takes 36 ticks, or 1.8 s.
     */
    public void getRotateAngle() {
        rotateAngle = 0;
        rotateTimer = new CountDownTimer(5000, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (FaceDetectState.getInstance().isPaused()) {
                    rotateAngle += 10;
                    // Wraps back into range: 350 + 10 = 360 becomes 0.
                    if (rotateAngle >= 360) {
                        rotateAngle %= 360;
                    }
                    invalidate();
                }
            }

            @Override
            public void onFinish() {
                cancel();
            }
        }.start();
    }

    /**
     * Reads the current uniform scale from imageMatrix into a freshly allocated array.
     */
    public float getScale() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // loadBitmaps marks the view initialized only once it has a width, so drawing keeps
        // calling it until then.
        if (!isInitialized) {
            loadBitmaps();
        }
        if (faceBitmap == null) {
            return;
        }

        // The offscreen layer confines the DST_OUT erase to the dark fill drawn into it; the
        // result is then composited onto the window.
        int count = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);

        //背景
        paint.setColor(Color.parseColor("#80000000"));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(viewBounds, paint);

        paint.setColor(Color.parseColor("#ff6f96"));

        // Maps bitmap bounds into view coordinates. A 200 px bitmap at scale 1.5 translated to
        // (100, 300) gives faceRect (100, 300, 400, 600).
        faceRect.set(0, 0, faceBitmap.getWidth(), faceBitmap.getHeight());
        imageMatrix.mapRect(faceRect);
        if (!FaceDetectState.getInstance().isPaused()) {
            //画面上的面部的圆角
            int cornerRadius = (int) (faceRect.width() * 0.15f);
            canvas.drawRoundRect(faceRect, cornerRadius, cornerRadius, outlinePaint);

            hintDrawable.setBounds((int) faceRect.left, (int) faceRect.top, (int) faceRect.right, (int) faceRect.bottom);
            hintDrawable.setRadius(cornerRadius);
            hintDrawable.draw(canvas);

            BackPressHelper.getInstance().cancelTimer();
        } else {
            //在面部边缘的阴影
            imageMatrix.getValues(matrixValues);
            float scale = matrixValues[Matrix.MSCALE_X];

            shadowMatrix.set(imageMatrix);
            // The shadow is shifted down by a tenth of the bitmap width in screen pixels. A 200 px
            // bitmap at scale 1.5 moves it down 30 px.
            shadowMatrix.postTranslate(0, faceBitmap.getWidth() / 10f * scale);
            canvas.drawBitmap(shadowBitmap, shadowMatrix, paint);

            //画白框
            float faceFrameScale = scale / 2f;
            // The base point is 0.8 of the scaled face width right and down from the matrix
            // translation. It is then offset on a circle of radius 20·scale: at 0° the frame moves
            // up by 20·scale, and at 90° it moves left by that much. The offset is truncated to
            // int.
            float centerX = matrixValues[Matrix.MTRANS_X] - (int) (20 * scale * Math.sin(rotateAngle * Math.PI / 180))
                    + faceBitmap.getWidth() * scale * 0.8f;
            float centerY = matrixValues[Matrix.MTRANS_Y] - (int) (20 * scale * Math.cos(rotateAngle * Math.PI / 180))
                    + faceBitmap.getWidth() * scale * 0.8f;
            float width = faceFrameBitmap.getWidth() * faceFrameScale;
            float height = faceFrameBitmap.getHeight() * faceFrameScale;
            Rect src = new Rect(0, 0, faceFrameBitmap.getWidth(), faceFrameBitmap.getHeight());
            RectF dst = new RectF(centerX - width, centerY - height, centerX + width, centerY + height);
            canvas.drawBitmap(faceFrameBitmap, src, dst, paint);
        }

        canvas.restoreToCount(count);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base result is ignored; the switch below decides what is consumed.
        super.onTouchEvent(event);
        // Masking strips the pointer-index bits, so secondary pointer down and up events match
        // their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Lifting one of two fingers ends the pinch. Later single-finger moves then drag, and
            // firstMove makes the first of them re-anchor lastTouch, so the frame does not jump.
            case MotionEvent.ACTION_POINTER_UP: {
                //手指离去
                firstMove = true;
                lastScale = 1;
                isPinching = false;
                return false;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                invalidate();
                // A pinch starts only if both of the first two pointers are inside faceRect.
                // Otherwise touchInFace turns false and the following moves are ignored.
                touchInFace = faceRect.contains(event.getX(0), event.getY(0)) && faceRect.contains(event.getX(1), event.getY(1));
                if (touchInFace) {
                    firstMove = true;
                    isPinching = true;
                    firstPointer.set(event.getX(0), event.getY(0));
                    secondPointer.set(event.getX(1), event.getY(1));
                    pinchCenter.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    lastAngle = pointerAngle(event);
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                touchInFace = false;
                firstMove = true;
                lastScale = 1;
                lastAngle = 0;

                return true;
            }
            case MotionEvent.ACTION_DOWN: {
                invalidate();
                // A press outside the face is consumed and ignored. A press inside falls through
                // into the move handling, so dragging anchors at the press point.
                touchInFace = (faceRect.contains(event.getX(), event.getY()));
                isPinching = false;
                if (!touchInFace) {
                    return true;
                }
            }
            // 按下且在面部内时继续按移动处理
            case MotionEvent.ACTION_MOVE: {

                //暂停时不能拖拽和缩放
                if (FaceDetectState.getInstance().isPaused()) {
                    return false;
                }
                if (!touchInFace) {
                    return true;
                }
                if (!isPinching && event.getPointerCount() == 1) {
                    // The first move anchors lastTouch at the current point, so the first delta is
                    // zero.
                    if (firstMove) {
                        lastTouch.set(event.getX(), event.getY());
                        firstMove = false;
                    }
                    imageMatrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                    float[] mv = new float[9];
                    imageMatrix.getValues(mv);
                    // Without texture bounds, X translation is clamped so at least half the bitmap
                    // stays in the view. For a 1000 px wide view and a 200 px bitmap at scale 1, X
                    // lies in [-100, 900].
                    if (textureBounds == null) {
                        mv[Matrix.MTRANS_X] = Math.max(Math.min(mv[Matrix.MTRANS_X], getWidth() - (faceBitmap.getWidth() / 2f) * mv[Matrix.MSCALE_X]), -(faceBitmap.getWidth() / 2f) * mv[Matrix.MSCALE_X]);
                        mv[Matrix.MTRANS_Y] = Math.max(Math.min(mv[Matrix.MTRANS_Y], getHeight() - (faceBitmap.getHeight() / 2f) * mv[Matrix.MSCALE_X]), -(faceBitmap.getWidth() / 2f) * mv[Matrix.MSCALE_X]);
                    } else {
                        // With texture bounds, the whole scaled bitmap stays inside the view inset
                        // by offsetX/offsetY. For a 1000 px wide view, offsetX 50 and a 200 px
                        // bitmap at scale 1, X lies in [50, 750].
                        mv[Matrix.MTRANS_X] = Math.max(Math.min(mv[Matrix.MTRANS_X], getWidth() - (faceBitmap.getWidth() * mv[Matrix.MSCALE_X]) - textureBounds.offsetX), textureBounds.offsetX);
                        mv[Matrix.MTRANS_Y] = Math.max(Math.min(mv[Matrix.MTRANS_Y], getHeight() - (faceBitmap.getHeight() * mv[Matrix.MSCALE_X]) - textureBounds.offsetY), textureBounds.offsetY);
                    }
                    imageMatrix.setValues(mv);

                    lastTouch.set(event.getX(), event.getY());

                    invalidate();
                } else if (event.getPointerCount() == 2) {
                    invalidate();

                    // Example: the fingers started 100 px apart and are now 150 px apart, so the
                    // cumulative scale is 1.5. If the previous value was 1.2, the step is 1.25,
                    // applied about the centre of the last-drawn faceRect.
                    float newScaleLeft = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) / distance(firstPointer.x, firstPointer.y, secondPointer.x, secondPointer.y);
                    float scaleStep = newScaleLeft / lastScale;
                    imageMatrix.postScale(scaleStep, scaleStep, faceRect.centerX(), faceRect.centerY());

                    //缩放最小值为0.7
                    float scale = getScale();
                    // Floor of 0.7. A scale of 0.56 is post-scaled by 1.25 back to 0.7.
                    if (scale < 0.7) {
                        imageMatrix.postScale(0.7f / scale, 0.7f / scale, faceRect.centerX(), faceRect.centerY());
                    }

                    lastScale = newScaleLeft;
                    lastAngle = pointerAngle(event);

                    // The first two-finger move anchors at the pinch's starting centre, so
                    // translation follows how far the centre has moved since the pinch began.
                    if (firstMove) {
                        //两根手指按下时的中心点
                        lastTouch.set((firstPointer.x+secondPointer.x) / 2, (firstPointer.y+secondPointer.y) / 2);

                        firstMove = false;
                    }
                    imageMatrix.postTranslate((event.getX(0) + event.getX(1)) / 2 - lastTouch.x, (event.getY(0) + event.getY(1)) / 2 - lastTouch.y);
                    float[] mv = new float[9];
                    imageMatrix.getValues(mv);
                    if (textureBounds == null) {
                        mv[Matrix.MTRANS_X] = Math.max(Math.min(mv[Matrix.MTRANS_X], getWidth() - (faceBitmap.getWidth() / 2f) * mv[Matrix.MSCALE_X]), -(faceBitmap.getWidth() / 2f) * mv[Matrix.MSCALE_X]);
                        mv[Matrix.MTRANS_Y] = Math.max(Math.min(mv[Matrix.MTRANS_Y], getHeight() - (faceBitmap.getHeight() / 2f) * mv[Matrix.MSCALE_X]), -(faceBitmap.getWidth() / 2f) * mv[Matrix.MSCALE_X]);
                    } else {
                        //寻找合适的scale
                        float minScale = Math.min((getWidth() - textureBounds.offsetX * 2f) / faceBitmap.getWidth(), (getHeight() - textureBounds.offsetY * 2f) / faceBitmap.getHeight());
                        if (mv[Matrix.MSCALE_X] > minScale || mv[Matrix.MSCALE_Y] > minScale) {
                            mv[Matrix.MSCALE_X] = minScale;
                            mv[Matrix.MSCALE_Y] = minScale;
                        }
                        mv[Matrix.MTRANS_X] = Math.max(Math.min(mv[Matrix.MTRANS_X], getWidth() - (faceBitmap.getWidth() * mv[Matrix.MSCALE_X]) - textureBounds.offsetX), textureBounds.offsetX);
                        mv[Matrix.MTRANS_Y] = Math.max(Math.min(mv[Matrix.MTRANS_Y], getHeight() - (faceBitmap.getHeight() * mv[Matrix.MSCALE_X]) - textureBounds.offsetY), textureBounds.offsetY);
                    }
                    imageMatrix.setValues(mv);
                    //lastTouch , 最后一次两根手指的中心点
                    lastTouch.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);

                    invalidate();
                }
                break;
            }
        }
        // Every other path consumes the event, so later events in the gesture keep arriving.
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (!isInitialized) {
                //尚未初始化，延迟1秒加载
                postDelayed(this::loadBitmaps, 1000);
            }
        }
    }

    public void setTextureView(BaseTextureView textureView) {
        textureBounds = textureView;
    }

    public void loadBitmaps() {
        // Each call decodes all bitmaps again and resets imageMatrix, whether or not the width is
        // known.
        if (getWidth() != 0) {
            isInitialized = true;
        }
        viewBounds = new Rect(0, 0, getWidth(), getHeight());
        faceBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.icon_neiwaikuang);
        faceFrameBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.image_lianbaokuang);
        shadowBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.image_lianbaokuang_s);
        hintDrawable = new RingCrossDrawable();
        // Centres the unscaled bitmap. In a 1000×2000 view, a 200×200 bitmap is translated to
        // (400, 900).
        imageMatrix.setTranslate(getWidth() / 2f - faceBitmap.getWidth() / 2f, getHeight() / 2f - faceBitmap.getHeight() / 2f);
        //初始化时触摸点放在中间的位置
        lastTouch.set(getWidth() / 2f, getHeight() / 2f);
        invalidate();
    }

    private float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }

    private float pointerAngle(MotionEvent e) {
        // Angle in degrees, in the range -180..180, of the line from pointer 1 to pointer 0.
        return (float) Math.toDegrees(Math.atan2(e.getY(0) - e.getY(1), e.getX(0) - e.getX(1)));
    }
}
