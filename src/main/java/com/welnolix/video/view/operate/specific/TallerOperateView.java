/*
 * Draws two horizontal guide lines, each with a centered handle bitmap, inside a vertical band of
 * the view, and lets the user drag either line with touch. setSize centers the band (adjustHeight
 * tall) inside the view height and places the lines at 35% and 65% of it. A touch-down picks the
 * line whose handle is nearest, moves reposition it within the band and margin limits, and
 * touch-up releases it. OnOperateListener hears onOperateInit on placement, onOperateStart plus
 * onOperateUpdate on touch-down, onOperateUpdate on each accepted move and on setPos, and
 * onOperateFinish on touch-up. getLineTop and getLineBottom report the lines as fractions of the
 * band, and the handle bitmaps are freed on detach and decoded again on attach.
 */
package com.welnolix.video.view.operate.specific;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import app.util2.ViewGeometry;
import com.welnolix.perfectme.util.ScreenUtil;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.util.Vector2;
import app.util6.ArgbColor;
import com.welnolix.video.activity.RedactActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Subdiv2D;

/**
 * The view must be constructed with a RedactActivity as its context, because actionMove casts the
 * stored context to it.
 */
public class TallerOperateView extends View {
    private boolean showGuidelines = true;
    /**
     * Both line positions are y coordinates in this view's pixels, not offsets inside the band.
     */
    private float line1Y;
    private float line2Y;
    private Bitmap adjustBtnBottom;
    private Bitmap adjustBtnTop;
    /**
     * 0 means no line is being dragged, 1 means line1Y and 2 means line2Y; set on touch-down and
     * cleared on touch-up.
     */
    private int moveType = 0;
    private Paint paint;
    /**
     * Top edge of the adjustable band, so the band spans offsetY to offsetY + adjustHeight.
     */
    private int offsetY;
    private boolean initLine;
    /**
     * Distance from the top and bottom view edges inside which move events are ignored; set
     * through setAdjustBoundMargin and zero until then.
     */
    private float adjustBoundMargin;
    private Paint linePaint;
    /**
     * Snapshot of the line positions taken by the latest initPos, handed out by getOriginalPos.
     */
    private TallerPos originalPos;
    private OnOperateListener operateListener;
    private int viewHeight;
    private int viewWidth;
    private int adjustHeight;
    // never rises above 5, so the blocks guarded by "useLessFlag > 5" are skipped
    private int useLessFlag = 5;
    private Context context;

    public TallerOperateView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        if (useLessFlag > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream inputStream = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream outputStream = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(buffer, 0, read);
                    }
                    outputStream.flush();
                    inputStream.close();
                    outputStream.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        // Fill paint with anti-aliasing, used only to draw the two handle bitmaps.
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        // White stroke, 2 dp wide, used for both guide lines.
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#ffffff"));
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        float lineWidth = ScreenUtil.dpToPx(2.0F);
        linePaint.setStrokeWidth(lineWidth);

        // Decoded here so the first onDraw has handles even before the view is attached.
        adjustBtnBottom = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_adjust_btn_bottom);
        adjustBtnTop = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_adjust_btn_top);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onRelease recycles and nulls both handles on detach, so a view attached again decodes
        // them anew instead of drawing with null bitmaps.
        if (adjustBtnBottom == null) {
            adjustBtnBottom = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_adjust_btn_bottom);
        }
        if (adjustBtnTop == null) {
            adjustBtnTop = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_adjust_btn_top);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onRelease();
    }

    /**
     * Recycles each handle only when it still exists and is not recycled, so repeated detaches are
     * harmless; the nulls are what onAttachedToWindow checks.
     */
    private void onRelease() {
        if (adjustBtnBottom != null && !adjustBtnBottom.isRecycled()) {
            adjustBtnBottom.recycle();
            adjustBtnBottom = null;
        }
        if (adjustBtnTop != null && !adjustBtnTop.isRecycled()) {
            adjustBtnTop.recycle();
            adjustBtnTop = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!showGuidelines) {
            return;
        }
        // Places the lines lazily when nothing has called setSize yet; in that case viewHeight and
        // adjustHeight are still 0, so both lines land at y 0.
        if (!initLine) {
            initPos();
        }
        canvas.drawLine(0, line1Y, getWidth(), line1Y, linePaint);
        canvas.drawLine(0, line2Y, getWidth(), line2Y, linePaint);
        // Each handle is centered horizontally and vertically on its line; for a 60 x 40 handle in
        // a 1080-wide view with line1Y 380, it is drawn at (510, 360).
        canvas.drawBitmap(adjustBtnTop, getWidth() / 2f - adjustBtnTop.getWidth() / 2f, line1Y - adjustBtnTop.getHeight() / 2f, paint);
        canvas.drawBitmap(adjustBtnBottom, getWidth() / 2f - adjustBtnBottom.getWidth() / 2f, line2Y - adjustBtnBottom.getHeight() / 2f, paint);
    }

    private void initPos() {
        initLine = true;
        // With viewHeight 1000 and adjustHeight 800, offsetY is 100, line1Y is 100 + 280 = 380 and
        // line2Y is 100 + 520 = 620.
        offsetY = (int) ((viewHeight - adjustHeight) / 2f);
        line1Y = offsetY + adjustHeight * 0.35f;
        line2Y = offsetY + adjustHeight * 0.65f;
        // Taken after the default placement so getOriginalPos always reflects the 35%/65% layout
        // of the latest setSize.
        originalPos = getCurrentPos();
        if (operateListener != null) {
            operateListener.onOperateInit();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer index so multi-touch variants reduce to their base action;
        // only down, move and up are handled, and other actions are consumed without effect.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                actionDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                actionMove(event);
                break;
            case MotionEvent.ACTION_UP:
                actionUp(event);
                break;
        }
        // Returning true for every event keeps this view receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    private void actionDown(MotionEvent event) {
        // Both hit tests use the top handle's width plus 20 px as the radius around each handle's
        // center; with a 60 px handle a touch within 80 px selects a line, and line1Y wins when
        // both are in range.
        if (distance(getWidth() / 2f, line1Y, event.getX(), event.getY()) < adjustBtnTop.getWidth() + 20) {
            moveType = 1;
        } else if (distance(getWidth() / 2f, line2Y, event.getX(), event.getY()) < adjustBtnTop.getWidth() + 20) {
            moveType = 2;
        } else {
            moveType = 0;
        }
        if (operateListener != null) {
            operateListener.onOperateStart();
        }
        if (operateListener != null) {
            operateListener.onOperateUpdate();
        }
        invalidate();
    }

    private void actionMove(MotionEvent event) {
        // When the listener asks for it, the lower limit for moves rises by 40 dp, keeping the
        // dragged line further from the bottom edge.
        int bottomLimit = 0;
        if (operateListener != null && operateListener.needLimitBottom()) {
            bottomLimit = ScreenUtil.dpToPx(40.0F);
        }
        // A move is dropped when its y lies outside the band or inside the bound margins; with
        // height 1000, margin 30 and no bottom limit, y at or above 970 and y at or below 30 are
        // both ignored.
        if (event.getY() < offsetY ||
                event.getY() > adjustHeight + offsetY ||
                event.getY() >= getHeight() - adjustBoundMargin - bottomLimit ||
                event.getY() <= adjustBoundMargin - bottomLimit) {
            return;
        }
        // Keeps at least one handle height between the lines; with a 40 px handle and line2Y 620,
        // dragging line1 to y 590 is ignored because the gap would be 30.
        if (moveType == 1 && line2Y - event.getY() < adjustBtnBottom.getHeight()) {
            return;
        }
        if (moveType == 2 && event.getY() - line1Y < adjustBtnBottom.getHeight()) {
            return;
        }
        // Lines passed in through setPos can arrive inverted; swapping the values and the drag
        // target keeps line1Y above line2Y while the finger still moves the same line, so with
        // line1Y 600, line2Y 400 and moveType 1 the result is 400, 600 and moveType 2.
        if (line1Y > line2Y && moveType != 0) {
            float temp = line1Y;
            line1Y = line2Y;
            line2Y = temp;
            moveType = (moveType == 1) ? 2 : 1;
        }

        RedactActivity activity = (RedactActivity) context;
        float[] rawPoint = new float[]{event.getX(), event.getY()};
        // The touch point is mapped into the coordinates of the activity's contrast image view so
        // it can be tested against that view's height.
        ViewGeometry.convertPointBetweenViews(rawPoint, this, activity.getContrastIv());
        boolean pointIsInPicture = rawPoint[1] >= 0 && rawPoint[1] < activity.getContrastIv().getHeight();
        // The dragged line takes the touch y, reduced by the mapped y whenever the mapped point
        // falls inside the contrast image view's height.
        if (moveType == 2) {
            line2Y = event.getY();
            if (pointIsInPicture) {
                line2Y -= rawPoint[1];
            }
        } else if (moveType == 1) {
            line1Y = event.getY();
            if (pointIsInPicture) {
                line1Y -= rawPoint[1];
            }
        }
        if (operateListener != null) {
            operateListener.onOperateUpdate();
        }
        invalidate();
    }

    private void actionUp(MotionEvent event) {
        // Clearing moveType makes later moves ignored until a new touch-down picks a line.
        moveType = 0;
        invalidate();
        if (operateListener != null) {
            operateListener.onOperateFinish();
        }
    }

    /**
     * Plain Euclidean distance, used only for the handle hit tests.
     */
    private float distance(float x0, float y0, float x1, float y1) {
        float dx = x0 - x1;
        float dy = y0 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }


    public TallerPos getCurrentPos() {
        if (useLessFlag > 5) {
            int[] pixels = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].isSameAs(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor targetColor = colors[0];
            for (int c = -5; c <= 5; c++) {
                for (int r = -5; r <= 5; r++) {
                    int dist = (int) Math.sqrt(r * r + c * c);
                    if (dist <= 5) {
                        float fadeRatio = dist * 1.0F / 5;
                        ArgbColor validColor = new ArgbColor(255, 255, 255, 255).scale(fadeRatio);
                        validColor.blendWith(targetColor.scale(1.0F - fadeRatio));
                        int alpha = validColor.alpha << 24;
                        pixels[808] = validColor.red << 16 | alpha | validColor.green << 8 | validColor.blue;
                    }
                }
            }
            double center;
            new Point(center = 50, center);
            for (int x = 0; x < 100; x++) {
                for (int y = 0; y < 100; y++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float half = 100 / 2.0F;
                    float dist = Vector2.distance(x, y, half, half);
                    float radius = 5;
                    if (dist < radius) {
                        ArgbColor color1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color4 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor average = new ArgbColor((color1.red + color2.red + color3.red + color4.red) / 4,
                                (color1.green + color2.green + color3.green + color4.green) / 4,
                                (color1.blue + color2.blue + color3.blue + color4.blue) / 4,
                                (color1.alpha + color2.alpha + color3.alpha + color4.alpha) / 4);
                        float ratio = dist / radius;
                        color.red = (int) (color.red * ratio);
                        color.green = (int) (color.green * ratio);
                        color.blue = (int) (color.blue * ratio);
                        float averageRed = average.red;
                        float inverseRatio = 1.0F - ratio;
                        int red = average.red = (int) (averageRed * inverseRatio);
                        int green = average.green = (int) (average.green * inverseRatio);
                        int blue = average.blue = (int) (average.blue * inverseRatio);
                        color.red += red;
                        color.green += green;
                        color.blue += blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        // Each call returns a new TallerPos, so changing it does not move the lines; setPos is
        // needed for that.
        return new TallerPos(line1Y, line2Y);
    }

    public float getLineTop() {
        float line;
        if (line2Y > line1Y) {
            line = Math.max(line2Y - offsetY, 0);
        } else {
            line = Math.max(line1Y - offsetY, 0);
        }
        return Math.min(line, adjustHeight) / adjustHeight;
    }

    public float getLineBottom() {
        float line;
        // Same scale as getLineTop but for the line with the smaller y, so the example lines give
        // (380 - 100) / 800 = 0.35.
        if (line2Y > line1Y) {
            line = Math.max(line1Y - offsetY, 0);
        } else {
            line = Math.max(line2Y - offsetY, 0);
        }
        return Math.min(line, adjustHeight) / adjustHeight;
    }

    public void setShowGuidelines(boolean showGuidelines) {
        int W = 100;
        int H = 100;

        if (useLessFlag > 5 && OpenCVLoader.initDebug()) {
            Subdiv2D subdiv2D = new Subdiv2D();
            Rect rect = new Rect(-1, -1, W + 2, H + 2);
            subdiv2D.initDelaunay(rect);
            MatOfFloat6 triangleList = new MatOfFloat6();
            List<Point> points = new ArrayList<>();
            points.add(new Point(0, 0));
            points.add(new Point(W, 0));
            points.add(new Point(W, H));
            points.add(new Point(0, H));
            points.add(new Point(200, 200));
            points.add(new Point(100, 400));
            points.add(new Point(200, 400));
            points.add(new Point(300, 300));
            for (Point point : points) {
                point.x = Math.min(W, Math.max(0, point.x));
                point.y = Math.min(H, Math.max(0, point.y));
                subdiv2D.insert(point);
            }
            subdiv2D.getTriangleList(triangleList);

            List<Float> ts = triangleList.toList();
            Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(5);
            canvas.drawBitmap(PageCache.getInstance().getProcessedBitmap(), 0, 0, paint);
            for (int i = 0; i < ts.size() / 6; i++) {
                canvas.drawLine(ts.get(i * 6), ts.get(i * 6 + 1), ts.get(i * 6 + 2), ts.get(i * 6 + 3), paint);
                canvas.drawLine(ts.get(i * 6 + 2), ts.get(i * 6 + 3), ts.get(i * 6 + 4), ts.get(i * 6 + 5), paint);
                canvas.drawLine(ts.get(i * 6), ts.get(i * 6 + 1), ts.get(i * 6 + 4), ts.get(i * 6 + 5), paint);
            }
            Log.e("test", "ssss");
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        // Redraws only when the flag really changes; while hidden, onDraw returns early and does
        // not run the lazy placement.
        if (this.showGuidelines != showGuidelines) {
            this.showGuidelines = showGuidelines;
            invalidate();
        }
    }

    public void setSize(int width, int height, int mAdjustHeight) {
        viewHeight = height;
        viewWidth = width;
        adjustHeight = mAdjustHeight;
        // Each call resets both lines to the default 35%/65% placement, replaces originalPos and
        // fires onOperateInit, discarding any user adjustment.
        initPos();
    }

    public void setAdjustBoundMargin(float adjustBoundMargin) {
        if (useLessFlag > 5) {
            int[] array = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].isSameAs(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor targetColor = colors[0];
            for (int c = -3; c <= 3; c++) {
                for (int r = -3; r <= 3; r++) {
                    int distance = (int) Math.sqrt(r * r + c * c);
                    if (distance <= 3) {
                        float fadeMaxRatio = distance * 1.0f / 3;
                        ArgbColor validColor = new ArgbColor(255, 255, 255, 255).scale(fadeMaxRatio);
                        validColor.blendWith(targetColor.scale(1.0f - fadeMaxRatio));
                        array[1206] = validColor.alpha << 24 | validColor.red << 16 | validColor.green << 8 | validColor.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        // Read on every move in actionMove, so a new margin takes effect from the next move event.
        this.adjustBoundMargin = adjustBoundMargin;
    }

    public void setPos(TallerPos pos) {
        // A null position is ignored and no listener callback fires.
        if (pos == null) {
            return;
        }
        // Values are copied without any band or ordering check; an inverted pair is put right by
        // actionMove on the next drag.
        line1Y = pos.line1Y;
        line2Y = pos.line2Y;
        if (operateListener != null) {
            operateListener.onOperateUpdate();
        }
        invalidate();
    }

    /**
     * Returns the stored object itself, so a caller that writes its public fields changes the
     * snapshot; instanceCopy gives an independent copy.
     */
    public TallerPos getOriginalPos() {
        return originalPos;
    }

    public void setOperateListener(OnOperateListener operateListener) {
        this.operateListener = operateListener;
    }

    /**
     * Callbacks run on the thread delivering touch events and the calls above, in the order init,
     * start, update, finish; needLimitBottom is queried on every move.
     */
    public interface OnOperateListener {
        void onOperateInit();
        void onOperateStart();
        void onOperateUpdate();
        void onOperateFinish();
        boolean needLimitBottom();
    }

    /**
     * Mutable holder for the two line y values in view pixels, with no ordering between them
     * enforced.
     */
    public static class TallerPos {
        public TallerPos() {
        }

        public TallerPos(float line1Y, float line2Y) {
            this.line1Y = line1Y;
            this.line2Y = line2Y;
        }
        public float line1Y;
        public float line2Y;

        /**
         * Copies both values into a new instance, so later edits to either object leave the other
         * unchanged.
         */
        public TallerPos instanceCopy() {
            return new TallerPos(line1Y,line2Y);
        }
    }
}
