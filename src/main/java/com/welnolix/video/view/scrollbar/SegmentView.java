/*
 * A draggable segment marker over a video thumbnail strip: a left handle, a middle region and a
 * right handle whose layout positions are kept in step with the start and end times of a
 * SegmentInfoBean. Touch events set touchType on down. Move handlers then shift the left handle's
 * margin or this view's width by the finger delta within clamps, and refreshTime turns the new
 * layout back into times, which refreshMantleInfoBean reports through Callback. When the finger
 * comes within 50dp of a screen edge, a CountDownTimer ticks every 10 ms, scrolling the strip and
 * stepping the times by a fixed stride, after which setLayoutParams rebuilds the layout from the
 * times. setVideoScrollbar and setSegmentInfoBean must be called before any touch, since nearly
 * every path reads both.
 */
package com.welnolix.video.view.scrollbar;

import com.welnolix.perfectme.util.BitmapUtils;
import app.util2.DisplayUtils;
import app.util2.ViewGeometry;
import app.util6.ArgbColor;
import app.util6.ThreadUtil;
import app.util6.Vector2D;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.video.bean.SegmentInfoBean;
import com.welnolix.video.view.scrollbar.segment.SegmentLeftView;
import com.welnolix.video.view.scrollbar.segment.SegmentMidView;
import com.welnolix.video.view.scrollbar.segment.SegmentRightView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Subdiv2D;

/**
 * Mantle View
 */

public class SegmentView extends FrameLayout {
    /**
     * Left handle; its RelativeLayout leftMargin is the segment's start position in strip pixels
     * and is the value getLeftMargin returns.
     */
    @BindView(R.id.segment_left_view)
    SegmentLeftView segmentLeftView;
    @BindView(R.id.segment_mid_view)
    SegmentMidView segmentMidView;
    /**
     * Right handle; refreshTime takes its right edge minus two of its widths as the end position.
     */
    @BindView(R.id.segment_right_view)
    SegmentRightView segmentRightView;

    /**
     * Last finger x in the touched child; each move applies event.getX() - downX and then stores
     * the new x, so deltas are per event, not measured from the down point.
     */
    private float downX;
    private long downTime;
    private float midMoveX;

    /**
     * Which part the current gesture grabbed; read by the timer to pick a move handler and reset
     * to NONE on up.
     */
    public TouchType touchType = TouchType.NONE;
    private VideoScrollbar videoScrollbar;
    private SegmentInfoBean segmentInfoBean;
    /**
     * Edge auto-scroll timer: ticks every 10 ms for up to 500 s, each tick running one step of the
     * current move handler; onRelease sets it to null.
     */
    private CountDownTimer countDownTimer;
    /**
     * Pixels per auto-scroll tick: -AUTO_STRIDE near the left edge and +AUTO_STRIDE near the
     * right, chosen when the timer starts.
     */
    private int scrollStride;
    private final int AUTO_STRIDE = 10;
    /**
     * True while the edge timer runs; the drag handlers then skip finger-delta layout changes, so
     * only the timer moves the segment.
     */
    private boolean autoAdjustTime;
    /**
     * Smallest start-to-end gap in duration units (100 * 1e3 = 100000); the drag clamps convert it
     * to strip pixels as MIN_INTERVAL / duration * thumbnail width.
     */
    private final long MIN_INTERVAL = (long) (100 * 1e3);
    private Callback callback;
    private Paint paint;
    /**
     * Child that received ACTION_DOWN through onTouch; handleDown sets touchType only when this is
     * non-null, and actionUp clears it.
     */
    private View view;
    /**
     * Width and left margin captured on a mid-region down; handleMidMove adds the margin's change
     * to tempWidth so the span between the handles stays fixed.
     */
    private float tempWidth;
    private float tempOffset;
    /**
     * False from each setLayoutParams call until a runnable posted to the view's queue runs, so
     * timer ticks that arrive in between do nothing.
     */
    boolean canAutoScroll;
    // Never rises above 5, so the blocks guarded by "useLessFlag > 5" never run
    private int useLessFlag = 5;

    /**
     * init inflates and binds the children; the scrollbar and bean still have to be supplied
     * through their setters.
     */
    public SegmentView(@NonNull Context context) {
        super(context);
        init();
    }

    /**
     * Maps the touch point into scrollView coordinates and tests it against 50dp bands at both
     * edges of the cached display width. Inside a band it starts the timer, choosing the stride
     * sign from the side; outside, it syncs the times from the layout with refreshTime and stops
     * the timer. Example: on a 1080 px screen where 50dp is 150 px, x = 100 starts a -10 stride
     * and x = 1000 a +10 stride.
     */
    private void checkAutoAdjust(MotionEvent event) {
        if (useLessFlag > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].isGreaterThan(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int y = -3; y <= 3; y++) {
                for (int x = -3; x <= 3; x++) {
                    int distance = (int) Math.sqrt(x * x + y * y);
                    if (distance <= 3) {
                        float ratio = distance * 1.0F / 3;
                        ArgbColor blended = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        blended.add(base.scale(1.0F - ratio));
                        pixels[1206] = blended.alpha << 24 | blended.red << 16 | blended.green << 8 | blended.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        PointF curPosition = new PointF(event.getX(), event.getY());
        ViewGeometry.mapPointToAncestor(curPosition, this, videoScrollbar.scrollView);
        if (curPosition.x < DisplayUtils.dpToPx(50) || DisplayUtils.getCachedWidth() - curPosition.x < DisplayUtils.dpToPx(50)) {
            // The timer starts only on the move into a band, so holding the finger there does not
            // restart the countdown.
            if (!autoAdjustTime) {
                scrollStride = curPosition.x < DisplayUtils.dpToPx(50) ? -AUTO_STRIDE : AUTO_STRIDE;
                autoAdjustTime = true;
                countDownTimer.start();
            }
        } else {
            refreshTime();
            autoAdjustTime = false;
            countDownTimer.cancel();
        }
    }

    /**
     * Inflates widget_segment_view into this view, binds the three children and builds the edge
     * timer; the timer is only created here and is started by checkAutoAdjust or handleMidMove.
     */
    private void init() {
        if (useLessFlag > 5) {
            int[] pixels = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].isGreaterThan(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int y = -5; y <= 5; y++) {
                for (int x = -5; x <= 5; x++) {
                    int distance = (int) Math.sqrt(x * x + y * y);
                    if (distance <= 5) {
                        float ratio = distance * 1.0F / 5;
                        ArgbColor blended = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        blended.add(base.scale(1.0F - ratio));
                        pixels[808] = blended.alpha << 24 | blended.red << 16 | blended.green << 8 | blended.blue;
                    }
                }
            }
            double center = 50;
            new Point(center, center);
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float half = 100 / 2.0F;
                    float dist = Vector2D.distance(i, j, half, half);
                    float radius = 5;
                    if (dist < radius) {
                        ArgbColor sample1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor sample2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor sample3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor sample4 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor average = new ArgbColor((sample1.red + sample2.red + sample3.red + sample4.red) / 4,
                                (sample1.green + sample2.green + sample3.green + sample4.green) / 4,
                                (sample1.blue + sample2.blue + sample3.blue + sample4.blue) / 4,
                                (sample1.alpha + sample2.alpha + sample3.alpha + sample4.alpha) / 4);
                        float weight = dist / radius;
                        color.red = (int) (color.red * weight);
                        color.green = (int) (color.green * weight);
                        color.blue = (int) (color.blue * weight);
                        float averageRed = average.red;
                        float inverse = 1.0F - weight;
                        int addRed = average.red = (int) (averageRed * inverse);
                        int addGreen = average.green = (int) (average.green * inverse);
                        int addBlue = average.blue = (int) (average.blue * inverse);
                        color.red += addRed;
                        color.green += addGreen;
                        color.blue += addBlue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        LayoutInflater.from(getContext()).inflate(R.layout.widget_segment_view, this);
        ButterKnife.bind(this);
        // FrameLayout skips onDraw by default; this turns drawing on.
        setWillNotDraw(false);
        paint = new Paint();
        paint.setColor(Color.BLACK);
        countDownTimer = new CountDownTimer(500 * 1000, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick is re-posted to the main thread, where the handlers change views; the
                // null event tells a handler to take one stride step rather than apply a finger
                // delta.
                ThreadUtil.runOnMain(() -> {
                    // Skips the tick while the previous step's layout is still pending (see
                    // canAutoScroll).
                    if (canAutoScroll) {
                        switch (touchType) {
                            case NONE:

                                break;
                            case LEFT_ICON:
                                handleLeftMove(null);
                                break;
                            case RIGHT_ICON:
                                handleRightMove(null);
                                break;
                            case MID_REGION:
                                handleMidMove(null);
                            default:
                                break;
                        }
                    }
                });
            }

            @Override
            public void onFinish() {

            }
        };

    }

    /**
     * Supplies the scrollbar whose duration, thumbnailView width, scrollView, iconWidth and
     * callbacks every position-to-time conversion here uses.
     */
    public void setVideoScrollbar(VideoScrollbar videoScrollbar) {
        this.videoScrollbar = new WeakReference<>(videoScrollbar).get();
    }

    /**
     * Notifies the scrollbar, then sets touchType from the id of the child recorded by onTouch, if
     * there is one. For a handle it stores the down x for delta tracking; for the mid region it
     * instead snapshots the width and left margin for handleMidMove.
     */
    private void handleDown(View v, MotionEvent event) {
        videoScrollbar.callback.onTouchDown();
        if (view != null) {
            downTime = System.currentTimeMillis();
            switch (v.getId()) {
                case R.id.segment_left_view:
                    touchType = TouchType.LEFT_ICON;
                    downX = event.getX();
                    break;
                case R.id.segment_mid_view:
                    touchType = TouchType.MID_REGION;
                    tempWidth = getWidth();
                    tempOffset = getLeftMargin();
                    break;
                case R.id.segment_right_view:
                    touchType = TouchType.RIGHT_ICON;
                    downX = event.getX();
                    break;
            }

        }
    }

    /**
     * With an event, drags the left handle by the finger delta, clamped between 0 and the right
     * handle's left edge less the handle width and the minimum gap, then stores the x and checks
     * the edge bands. With a null event (a timer tick), it steps startTime instead and rebuilds
     * the layout from the times.
     */
    final void handleLeftMove(MotionEvent event) {
        if (event == null) {
            // One tick moves start by scrollStride pixels converted to time: stride 10, duration
            // 10,000,000 and a 1000 px strip give +100,000, which matches the 10 px the strip
            // scrolls on the next line.
            getSegmentInfoBean().setStartTime((long) Math.min(getSegmentInfoBean().getStartTime() + (float) (scrollStride * videoScrollbar.duration) / videoScrollbar.thumbnailView.getWidth(), videoScrollbar.duration));
            videoScrollbar.scrollView.scrollTo(videoScrollbar.scrollView.getScrollX() + scrollStride, 0);

            // Keeps start at least 100000 before end, and stops the timer when it reaches that
            // limit or 0.
            if (getSegmentInfoBean().getStartTime() > getSegmentInfoBean().getEndTime() - 100 * (long) 1e3) {
                countDownTimer.cancel();
                getSegmentInfoBean().setStartTime(getSegmentInfoBean().getEndTime() - 100 * (long) 1e3);
            }

            if (getSegmentInfoBean().getStartTime() < 0) {
                getSegmentInfoBean().setStartTime(0);
                countDownTimer.cancel();
            }

            // Rebuilds the handle margin and view width from the clamped times, then redraws the
            // marks.
            setLayoutParams();
            videoScrollbar.videoMarkView.invalidate();
            return;
        }
        if (!autoAdjustTime) {
            //左icon移动边界
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) segmentLeftView.getLayoutParams();
            layoutParams1.leftMargin += Math.round(event.getX() - downX);
            // Example: duration 10,000,000 and a 1000 px strip give a 10 px minimum gap.
            float minInterval = ((float) MIN_INTERVAL / videoScrollbar.duration) * videoScrollbar.thumbnailView.getWidth();
            layoutParams1.leftMargin = (int) Math.min(Math.max(layoutParams1.leftMargin, 0), segmentRightView.getLeft() - segmentLeftView.getWidth() - minInterval);
            segmentLeftView.setLayoutParams(layoutParams1);
        }
        downX = event.getX();
        checkAutoAdjust(event);
    }

    /**
     * Routes a move to the drag for the grabbed handle; the mid region is moved only by
     * handleMidMove. The callback is notified after every move, whatever the touch type.
     */
    private void handleMove(MotionEvent event) {
        midMoveX = event.getX();
        switch (touchType) {
            case LEFT_ICON:
                handleLeftMove(event);
                break;
            case RIGHT_ICON:
                handleRightMove(event);
                break;
            default:
                break;
        }
        refreshMantleInfoBean();
    }

    /**
     * Same scheme as handleLeftMove but for the end: a finger delta changes this view's width, and
     * a null event steps endTime by the stride.
     */
    final void handleRightMove(MotionEvent event) {
        if (event == null) {
            getSegmentInfoBean().setEndTime((long) Math.min(getSegmentInfoBean().getEndTime() + (float) (scrollStride * videoScrollbar.duration) / videoScrollbar.thumbnailView.getWidth(), videoScrollbar.duration));
            videoScrollbar.scrollView.scrollTo(videoScrollbar.scrollView.getScrollX() + scrollStride, 0);

            // Keeps end at least 100000 after start and no later than duration, stopping the timer
            // at either limit.
            if (getSegmentInfoBean().getEndTime() < getSegmentInfoBean().getStartTime() + 100 * (long) 1e3) {
                countDownTimer.cancel();
                getSegmentInfoBean().setEndTime(getSegmentInfoBean().getStartTime() + 100 * (long) 1e3);
            }

            if (getSegmentInfoBean().getEndTime() > videoScrollbar.duration) {
                getSegmentInfoBean().setEndTime(videoScrollbar.duration);
                countDownTimer.cancel();
            }

            setLayoutParams();
            videoScrollbar.videoMarkView.invalidate();
            return;
        }
        if (!autoAdjustTime) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            layoutParams.width += Math.round(event.getX() - downX);

            //右icon移动边界
            float minInterval = ((float) MIN_INTERVAL / videoScrollbar.duration) * videoScrollbar.thumbnailView.getWidth();
            // Width is capped at the strip width plus two right-handle widths and floored at two
            // left-handle widths plus the left margin plus the minimum gap: a 1000 px strip, 20 px
            // handles, margin 200 and gap 10 allow 250 to 1040.
            layoutParams.width = (int) Math.min(videoScrollbar.thumbnailView.getWidth() + 2 * segmentRightView.getWidth(), Math.max(layoutParams.width, 2 * segmentLeftView.getWidth() + ((RelativeLayout.LayoutParams) segmentLeftView.getLayoutParams()).leftMargin + minInterval));
            setLayoutParams(layoutParams);
        }
        downX = event.getX();
        checkAutoAdjust(event);
    }

    /**
     * Runs only when a callback is set: it tags the bean with the part that moved and calls
     * onProgress. Any touchType other than LEFT_ICON or MID_REGION, NONE included, is reported as
     * RIGHT.
     */
    private void refreshMantleInfoBean() {
        if (callback != null) {
            getSegmentInfoBean().setMoveType((touchType == TouchType.LEFT_ICON ? SegmentInfoBean.MoveType.LEFT
                    : (touchType == TouchType.MID_REGION ? SegmentInfoBean.MoveType.MID : SegmentInfoBean.MoveType.RIGHT)));
            callback.onProgress();
        }
    }

    /**
     * Converts the current layout back into times for the grabbed part. Start comes from the left
     * handle's margin, and end from the right handle's right edge minus two of its widths, each
     * taken as a fraction of the strip width times duration. Example: margin 200 on a 1000 px
     * strip with duration 10,000,000 gives start 2,000,000.
     */
    private void refreshTime() {
        if (useLessFlag > 5 && OpenCVLoader.initDebug()) {
            Subdiv2D subdiv = new Subdiv2D();
            subdiv.initDelaunay(new Rect(-1, -1, 102, 102));
            MatOfFloat6 triangles = new MatOfFloat6();
            List<Point> points = new ArrayList<>();
            points.add(new Point(0.0, 0.0));
            double size = 100;
            points.add(new Point(size, 0.0));
            points.add(new Point(size, size));
            points.add(new Point(0.0, size));
            points.add(new Point(200.0, 200.0));
            points.add(new Point(100.0, 400.0));
            points.add(new Point(200.0, 400.0));
            points.add(new Point(300.0, 300.0));
            for (Point point : points) {
                point.x = Math.min(size, Math.max(0.0, point.x));
                point.y = Math.min(size, Math.max(0.0, point.y));
                subdiv.insert(point);
            }
            subdiv.getTriangleList(triangles);
            List<Float> triangleList = triangles.toList();
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint linePaint = new Paint();
            linePaint.setColor(Color.BLUE);
            linePaint.setStrokeWidth(5.0F);
            canvas.drawBitmap(EditHistory.getInstance().getBitmap(), 0.0F, 0.0F, linePaint);
            for (int i = 0; i < triangleList.size() / 6; i++) {
                int start = i * 6;
                canvas.drawLine(triangleList.get(start), triangleList.get(start + 1),
                        triangleList.get(start + 2), triangleList.get(start + 3), linePaint);
                canvas.drawLine(triangleList.get(start + 2), triangleList.get(start + 3),
                        triangleList.get(start + 4), triangleList.get(start + 5), linePaint);
                canvas.drawLine(triangleList.get(start), triangleList.get(start + 1),
                        triangleList.get(start + 4), triangleList.get(start + 5), linePaint);
            }
            Log.e("test", "ssss");
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        // NONE matches no case, so the bean is left unchanged.
        switch (touchType) {
            case LEFT_ICON:
                getSegmentInfoBean().setStartTime((long) ((float) getLeftMargin() / this.videoScrollbar.thumbnailView.getWidth() * this.videoScrollbar.duration));
                break;
            case MID_REGION:
                getSegmentInfoBean().setStartTime((long) ((float) getLeftMargin() / this.videoScrollbar.thumbnailView.getWidth() * this.videoScrollbar.duration));
                // A mid drag updates both ends from the moved layout, so the stored length follows
                // the geometry.
                getSegmentInfoBean().setEndTime((long) ((float) (segmentRightView.getRight() - 2 * segmentRightView.getWidth()) / videoScrollbar.thumbnailView.getWidth() * this.videoScrollbar.duration));
                break;
            case RIGHT_ICON:
                getSegmentInfoBean().setEndTime((long) ((float) (segmentRightView.getRight() - 2 * segmentRightView.getWidth()) / videoScrollbar.thumbnailView.getWidth() * this.videoScrollbar.duration));
                break;
        }

    }

    /**
     * Stops and drops the timer and recycles the bean's mark bitmap; any exception, including one
     * from a second call on the now null timer, is swallowed. actionUp, cancelCountdown and the
     * edge checks all call the timer, so this has to be the view's last call.
     */
    public void onRelease() {
        try {
            countDownTimer.cancel();
            countDownTimer = null;
            BitmapUtils.recycleSafely(getSegmentInfoBean().getMarkBitmap());
        } catch (Exception e) {

        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Part of the segment grabbed by the current gesture.
     */
    public enum  TouchType {
        NONE,
        LEFT_ICON,
        RIGHT_ICON,
        MID_REGION,
    }

    /**
     * On down, sets touchType from the child recorded by onTouch and returns true for a handle,
     * which claims the rest of the gesture for this view; a mid or empty down goes straight to
     * actionMove. Moves go to actionMove and up goes to actionUp; other actions, such as cancel,
     * reach only the superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                handleDown(view, event);
                if (touchType == TouchType.LEFT_ICON || touchType == TouchType.RIGHT_ICON) {
                    return true;
                }
                actionMove(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                actionMove(event);
                break;
            }
            case MotionEvent.ACTION_UP: {
                actionUp(event);
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    public void actionDown(MotionEvent event) {

    }

    public void actionMove(MotionEvent event) {
        handleMove(event);
    }

    /**
     * Ends a gesture: clears the recorded child and stops auto-scroll. When the scrollbar has a
     * selected segment, it reports a handle drag through onMantleTouchUp with that segmentView's
     * bean and snaps that view's layout to its times. touchType is reset last so the checks above
     * still see the gesture's type.
     */
    public void actionUp(MotionEvent event) {
        view = null;
        countDownTimer.cancel();
        autoAdjustTime = false;
        if (videoScrollbar.hasSegmentSelect()) {
            if (videoScrollbar.segmentView.touchType == TouchType.LEFT_ICON ||
                    videoScrollbar.segmentView.touchType == TouchType.RIGHT_ICON) {
                videoScrollbar.callback.onMantleTouchUp(videoScrollbar.segmentView.getSegmentInfoBean());
            }
            videoScrollbar.segmentView.setLayoutParams();
        }
        touchType = TouchType.NONE;

    }

    /**
     * Stops the edge auto-scroll of a mid-region drag.
     */
    public void cancelCountdown() {
        countDownTimer.cancel();
        autoAdjustTime = false;
    }

    /**
     * Resets the x that the next move's delta is measured from.
     */
    public void setDownX(float downX) {
        this.downX = downX;
    }

    /**
     * Rebuilds the layout from the bean's times using the thumbnail strip width: the left margin
     * is start / duration * strip width, and this view's width is the span in pixels plus two
     * iconWidths plus that margin. Example: duration 10,000,000, a 1000 px strip, start 2,000,000,
     * end 5,000,000 and iconWidth 20 give margin 200 and width 300 + 40 + 200 = 540.
     */
    public void setLayoutParams() {
        canAutoScroll = false;
        int startMargin = (int) (getSegmentInfoBean().getStartTime() / (float) videoScrollbar.duration * videoScrollbar.thumbnailView.getWidth());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) SegmentView.this.segmentLeftView.getLayoutParams();
        layoutParams.leftMargin = startMargin;
        SegmentView.this.segmentLeftView.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams newLayoutParams = (RelativeLayout.LayoutParams) SegmentView.this.getLayoutParams();
        newLayoutParams.width = (int) ((getSegmentInfoBean().getEndTime() - getSegmentInfoBean().getStartTime()) / (float) videoScrollbar.duration * videoScrollbar.thumbnailView.getWidth())
                + videoScrollbar.iconWidth * 2 + getLeftMargin();
        SegmentView.this.setLayoutParams(newLayoutParams);
        // Timer ticks stay blocked until this runnable runs on the view's queue, after the new
        // params have been set.
        post(() -> canAutoScroll = true);
    }

    /**
     * Same mapping as setLayoutParams(), but against a width the caller passes in instead of the
     * thumbnail view's current width.
     */
    public void setLayoutParams(int viewWidth) {
        canAutoScroll = false;
        int startMargin = (int) ((getSegmentInfoBean().getStartTime() / (float) videoScrollbar.duration) * viewWidth);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) SegmentView.this.segmentLeftView.getLayoutParams();
        layoutParams.leftMargin = startMargin;
        SegmentView.this.segmentLeftView.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams newLayoutParams = (RelativeLayout.LayoutParams) SegmentView.this.getLayoutParams();
        newLayoutParams.width = (int) ((getSegmentInfoBean().getEndTime() - getSegmentInfoBean().getStartTime()) / (float) videoScrollbar.duration * viewWidth)
                + videoScrollbar.iconWidth * 2 + getLeftMargin();
        SegmentView.this.setLayoutParams(newLayoutParams);
        post(() -> canAutoScroll = true);
    }

    /**
     * Bound to all three children: it records the child hit on ACTION_DOWN, which handleDown uses
     * to pick touchType and actionUp clears.
     */
    @OnTouch({R.id.segment_left_view, R.id.segment_mid_view, R.id.segment_right_view})
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view = v;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Receives onProgress after moves and layout-to-time syncs, as long as a callback is set.
     */
    public interface Callback {
        void onProgress();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public SegmentInfoBean getSegmentInfoBean() {
        return segmentInfoBean;
    }

    /**
     * Stores the bean and colours the mid region's paint and both handles from its mark colour
     * string; Color.parseColor throws IllegalArgumentException on a colour string it does not
     * recognise.
     */
    public void setSegmentInfoBean(SegmentInfoBean segmentInfoBean) {
        if (useLessFlag > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream input = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream output = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = input.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        output.write(buffer, 0, read);
                    }
                    output.flush();
                    input.close();
                    output.close();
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
        this.segmentInfoBean = segmentInfoBean;
        segmentMidView.setPaintColor(Color.parseColor(segmentInfoBean.getSegmentMarkColorBean().getColor()));
        segmentLeftView.setBackgroundColor(Color.parseColor(getSegmentInfoBean().getSegmentMarkColorBean().getColor()));
        segmentRightView.setBackgroundColor(Color.parseColor(getSegmentInfoBean().getSegmentMarkColorBean().getColor()));
    }

    public int getLeftMargin() {
        if (useLessFlag > 5) {
            InputStream is = null;
            OutputStream os = null;
            String[] files = null;
            AssetManager mAssetManager = MyApplication.appContext.getAssets();
            try {
                files = mAssetManager.list("ad");

            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }
            File SDCardRoot = new File("file://ad/");
            if (!SDCardRoot.exists()) {
                boolean flag = SDCardRoot.mkdirs();
                if (!flag) {
                    Log.e("--CopyAssets--", "cannot create directory.");
                }
            }
            for (int i = 0; i < files.length; i++) {
                try {
                    String fileName = files[i];
                    // names without '.' are treated as folders and skipped
                    if (!fileName.contains(".")) {
                        continue;
                    }
                    File file = new File(SDCardRoot, fileName);
                    if (file.exists()) continue;
                    is = mAssetManager.open("ad/" + fileName);
                    os = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = is.read(buffer)) > 0) {
                        os.write(buffer, 0, length);
                    }
                    is.close();
                    os.close();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        // The left handle's leftMargin is the start position in strip pixels; both the layout code
        // and refreshTime read it.
        return ((RelativeLayout.LayoutParams) segmentLeftView.getLayoutParams()).leftMargin;
    }

    public boolean isTouchMid() {
        return touchType == TouchType.MID_REGION;
    }

    /**
     * Moves the whole segment. With an event, it shifts the left handle by the finger delta,
     * clamped to [0, right handle's left edge less the handle width] and to the strip width less
     * the mid view's width. It then resizes this view by how far the margin has moved since the
     * down. A null event (a timer tick) shifts both times by the stride instead.
     */
    public void handleMidMove(MotionEvent event) {
        if (event == null) {
            getSegmentInfoBean().setStartTime((long) Math.min(getSegmentInfoBean().getStartTime() + (float) (scrollStride * videoScrollbar.duration) / videoScrollbar.thumbnailView.getWidth(), videoScrollbar.duration));
            getSegmentInfoBean().setEndTime((long) Math.min(getSegmentInfoBean().getEndTime() + (float) (scrollStride * videoScrollbar.duration) / videoScrollbar.thumbnailView.getWidth(), videoScrollbar.duration));
            videoScrollbar.scrollView.scrollTo(videoScrollbar.scrollView.getScrollX() + scrollStride, 0);

            // If start went negative, end gains the same amount before start is pinned to 0, so
            // the length holds: start -50,000 and end 2,950,000 become 0 and 3,000,000.
            if (getSegmentInfoBean().getStartTime() <= 0) {
                getSegmentInfoBean().setEndTime(getSegmentInfoBean().getEndTime() - getSegmentInfoBean().getStartTime());
                getSegmentInfoBean().setStartTime(0);
                countDownTimer.cancel();
            }

            // Pins end to duration and moves start back by however far end went past it.
            if (getSegmentInfoBean().getEndTime() >= videoScrollbar.duration) {
                getSegmentInfoBean().setStartTime(getSegmentInfoBean().getStartTime() - (getSegmentInfoBean().getEndTime() - videoScrollbar.duration));
                getSegmentInfoBean().setEndTime(videoScrollbar.duration);
                countDownTimer.cancel();
            }

            setLayoutParams();
            videoScrollbar.videoMarkView.invalidate();
            return;
        }
        if (!autoAdjustTime) {
            RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) segmentLeftView.getLayoutParams();
            leftParams.leftMargin += Math.round(event.getX() - downX);
            leftParams.leftMargin = Math.min(Math.max(leftParams.leftMargin, 0), segmentRightView.getLeft() - segmentLeftView.getWidth());
            leftParams.leftMargin = Math.min(leftParams.leftMargin, videoScrollbar.thumbnailView.getWidth() - segmentMidView.getWidth());
            segmentLeftView.setLayoutParams(leftParams);


            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            int left = getLeftMargin();
            // The width changes by exactly as much as the left margin moved since the down:
            // tempWidth 540, tempOffset 200 and a new margin of 250 give 590.
            layoutParams.width = (int) (tempWidth + (left - tempOffset));

            setLayoutParams(layoutParams);
        }
        downX = event.getX();
        PointF curPosition = new PointF(event.getX(), event.getY());
        // Unlike the handles, the mid region starts edge scrolling only while the scroll view
        // reports a long press, and each move outside the bands also reports progress.
        if ((curPosition.x < DisplayUtils.dpToPx(50) || DisplayUtils.getCachedWidth() - curPosition.x < DisplayUtils.dpToPx(50))
                && videoScrollbar.scrollView.isLongPress) {
            if (!autoAdjustTime) {
                scrollStride = curPosition.x < DisplayUtils.dpToPx(50) ? -AUTO_STRIDE : AUTO_STRIDE;
                autoAdjustTime = true;
                countDownTimer.start();
            }
        } else {
            refreshTime();
            autoAdjustTime = false;
            countDownTimer.cancel();
            refreshMantleInfoBean();
        }
    }

}
