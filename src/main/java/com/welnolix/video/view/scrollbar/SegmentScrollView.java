/*
 * A horizontal scroller for a video timeline that turns touch input into scroll positions, pinch
 * zoom of the thumbnail strip and selection or dragging of segment marks, and reports the time
 * under the fixed playhead to the owning VideoScrollbar's callback. onTouchEvent dispatches each
 * action to actionDown, actionMove, actionUp or the pinch setup, and also feeds a GestureDetector
 * whose onLongPress turns later moves into segment drags. After the finger lifts, computeScroll
 * keeps reporting positions while the fling runs and reports the stop once through
 * handleScrollFinish. The touchDown, touchUp and finishScroll flags carry this state between
 * calls, and thumbnailView.hasLayoutFinish lets only one zoom step run at a time.
 * setVideoScrollbar must be called before any touch, because most paths dereference videoScrollbar
 * without a null check.
 */
package com.welnolix.video.view.scrollbar;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import app.util6.GeometryUtils;
import com.welnolix.perfectme.util.ScreenUtil;
import app.util6.ThreadUtil;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.data.PageCache;
import app.util6.ArgbColor;
import com.welnolix.perfectme.util.Vector2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Subdiv2D;

public class SegmentScrollView extends HorizontalScrollView implements GestureDetector.OnGestureListener {

    /**
     * Pinch midpoint, moved into thumbnail-strip coordinates at ACTION_POINTER_DOWN by subtracting
     * the strip's left margin and adding the scroll offset.
     */
    private PointF centerPoint = new PointF();
    /**
     * Pinch midpoint as a fraction of the strip width; zoom steps only run while it lies in 0..1,
     * that is, while the midpoint is over the strip.
     */
    private float ratio;
    /**
     * Strip-coordinate position of the pinch midpoint at pinch start, equal to ratio times the
     * strip width then; the zoom scroll formulas subtract it.
     */
    public float tempScaleLength;
    /**
     * Scroll offset at pinch start; with tempScaleLength it keeps the content under the fingers
     * fixed while the width changes.
     */
    public float tempScroll;
    /**
     * Finger spacing from the previous pinch event and from the current one; distance is
     * overwritten after each step, so every scale is relative to the last move.
     */
    private float distance, currentDistance;
    public boolean isTwoFinger;
    private float scale;
    private float downX;
    private float moveX;
    private VideoScrollbar videoScrollbar;
    public boolean isLongPress;
    private long downTime;
    /**
     * Set on ACTION_UP and cleared once the stop is reported, so onScrollStop fires once per
     * gesture.
     */
    private boolean touchUp;
    private boolean touchDown;
    private GestureDetector gestureDetector;
    private boolean isSelectMantle;
    private int countdown = 10;
    /**
     * False from finger down until the stop is reported; while false, computeScroll keeps sending
     * positions during the fling.
     */
    private boolean finishScroll = true;

    public SegmentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (useLessFlag > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                    in.close();
                    out.close();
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
        gestureDetector = new GestureDetector(getContext(), this);
    }

    /**
     * The GestureDetector passes its result for ACTION_DOWN back out of onTouchEvent, so this
     * return decides whether the rest of the gesture is delivered.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return super.onTouchEvent(e);
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    /**
     * Only a press with less than 10 px of leftward travel, in the middle of the selected segment
     * and outside a pinch, counts; it vibrates and sets isLongPress so later moves drag the
     * segment rather than scroll.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        if (downX - moveX < 10 && videoScrollbar != null && videoScrollbar.hasSegmentSelect() && videoScrollbar.segmentView.isTouchMid() && !isTwoFinger) {
            ThreadUtil.vibrate(100L);
            isLongPress = true;
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Does nothing until the finger has lifted. While the scroller is still flinging, each frame
     * reports the current time unless a mark was just selected by tap; once the scroller finishes,
     * the stop is reported.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (videoScrollbar == null || videoScrollbar.callback == null || touchDown || !touchUp) {
            return;
        }
        if (!finishScroll && !isSelectMantle) {
            scrollByUser();
        }
        if (isFinishScroll()) {
            handleScrollFinish();
        }
    }

    /**
     * The segment overlay is laid out again on every scroll step so it follows the content.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (videoScrollbar == null) {
            return;
        }
        if (videoScrollbar.hasSegmentSelect()) {
            videoScrollbar.segmentView.setLayoutParams();
        }

        // Keeps the scroll offset from passing the strip width: the view is scrolled back to that
        // width and fling(0) ends any momentum, and in that branch super.onScrollChanged is not
        // called.
        if (l > videoScrollbar.thumbnailView.getWidth()) {
            SegmentScrollView.this.scrollTo(videoScrollbar.thumbnailView.getWidth(), 0);
            SegmentScrollView.this.fling(0);
        } else {
            super.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * Never steals events from children; this view scrolls only through the events that reach its
     * own onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The platform drag and fling run only for plain one-finger scrolling; during a segment
        // drag or a pinch they are skipped so the content stays put.
        if (!isLongPress && !isTwoFinger) {
            super.onTouchEvent(ev);
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (videoScrollbar == null) return false;
                actionDown(ev);
                break;
            // Lifting one of two fingers ends the pinch handling here; isTwoFinger stays true
            // until ACTION_UP, so the remaining finger does not scroll.
            case MotionEvent.ACTION_POINTER_UP:
                if (ev.getPointerCount() == 2) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves go to the pinch zoom, then the segment drag, then normal scroll tracking,
                // and the first matching case wins; the first two also forward the event to the
                // VideoScrollbar.
                if (isTwoFinger && ev.getPointerCount() == 2 && !isLongPress) {
                    actionPointerMove(ev);
                    return videoScrollbar.onTouchEvent(ev);
                }
                if (isLongPress) {
                    if (videoScrollbar.hasSegmentSelect())
                        videoScrollbar.segmentView.handleMidMove(ev);
                    return videoScrollbar.onTouchEvent(ev);
                }

                if (!isTwoFinger) {
                    actionMove(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                actionUp(ev);
                break;
            // Records the pinch anchor. Example: midpoint at screen x 300, strip left margin 100
            // and scroll 200 give centerPoint.x 400; with strip width 1000, ratio is 0.4 and
            // tempScaleLength 400.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (ev.getPointerCount() == 2) {
                    tempScroll = getScrollX();
                    centerPoint.set((ev.getX(0) + ev.getX(1)) / 2, (ev.getY(0) + ev.getY(1)) / 2);
                    centerPoint.x = centerPoint.x - ((RelativeLayout.LayoutParams) videoScrollbar.thumbnailView.getLayoutParams()).leftMargin + getScrollX();
                    ratio = (float) centerPoint.x / videoScrollbar.thumbnailView.getWidth();
                    tempScaleLength = videoScrollbar.thumbnailView.getWidth() * ratio;
                    distance = GeometryUtils.distance(ev.getX(0), ev.getY(0), ev.getX(1), ev.getY(1));
                    isTwoFinger = true;
                    return super.onTouchEvent(ev);
                }
                break;
        }
        return gestureDetector.onTouchEvent(ev);
    }

    /**
     * One zoom step. hasLayoutFinish is cleared here and set again by handleScaleSmall or
     * handleScaleLarge once the new width is applied, so moves that arrive in between are dropped.
     * Example: fingers going from 200 px to 220 px apart give scale 1.1.
     */
    private void actionPointerMove(MotionEvent ev) {
        if (ratio >= 0 && ratio <= 1 && videoScrollbar.thumbnailView.hasLayoutFinish) {
            videoScrollbar.thumbnailView.hasLayoutFinish = false;
            videoScrollbar.mVShadow.setVisibility(VISIBLE);
            currentDistance = GeometryUtils.distance(ev.getX(0), ev.getY(0), ev.getX(1), ev.getY(1));

            scale = currentDistance / distance;
            int width = videoScrollbar.thumbnailView.calcScaleWidth(scale);
            // If the content is already scrolled past the strip's end, the anchor is reset to
            // ratio 1 with no offset, so the zoom pivots on the strip's right edge.
            if (videoScrollbar.thumbnailView.getWidth() - getScrollX() < 0) {
                tempScaleLength = 0;
                tempScroll = 0;
                ratio = 1;
            }

            setShadowLayoutParams(scale < 1 ? width : videoScrollbar.thumbnailView.getWidth());


            distance = currentDistance;
            // Shrinking is applied right away here, with the width from calcScaleWidth; growing is
            // left to the thumbnail view's handleScale.
            if (scale < 1) {
                videoScrollbar.videoMarkView.setThumbnailViewWidth(width);
                videoScrollbar.thumbnailView.handleScale(scale, false);
                handleScaleSmall(width);
            } else {
                videoScrollbar.thumbnailView.handleScale(scale, true);
            }

        }
    }

    /**
     * Sizes the shade that covers the screen area to the right of the strip's end. mVShadowWidth
     * is the scroll offset the new width will have; the shade is the screen width minus the
     * strip's remaining length plus half a screen, never below 0. Example: screen 1080, width 400,
     * ratio 0.4, tempScaleLength 400 and tempScroll 200 give offset -40 and a shade width of 1080
     * - (440 + 540) = 100.
     */
    private void setShadowLayoutParams(int width) {
        int mVShadowWidth = (int) (ratio * width - tempScaleLength + tempScroll);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoScrollbar.mVShadow.getLayoutParams();
        layoutParams.width = Math.max(ScreenUtil.getScreenWidth() - (int) (width - mVShadowWidth + ScreenUtil.getScreenWidth() / 2f), 0);
        // When the selected segment ends within one icon's duration of the video's end, the shade
        // is cut back so it does not cover the icon. Example: duration 10,000,000 µs, icon 50 px,
        // width 500 give iconTimeUs 1,000,000; an end at 9,600,000 leaves 400,000 µs, so 30 px is
        // taken off. Then the shade is capped at half the screen.
        if (videoScrollbar.hasSegmentSelect()) {
            float iconFraction = videoScrollbar.iconWidth / (float) width;
            float iconTimeUs = videoScrollbar.duration * iconFraction;
            float rightTimeUs = videoScrollbar.duration - videoScrollbar.segmentView.getSegmentInfoBean().getEndTime();
            if (rightTimeUs < iconTimeUs) {
                float offset = (iconTimeUs - rightTimeUs) / iconTimeUs * videoScrollbar.iconWidth;
                layoutParams.width -= offset;
            }
            layoutParams.width = Math.min(ScreenUtil.getScreenWidth() / 2, layoutParams.width);
        }
        videoScrollbar.mVShadow.setLayoutParams(layoutParams);
    }

    /**
     * Keeps the last x for the long-press travel test, and reports the position only once the
     * gesture is 300 ms or older, so quick swipes do not send move updates.
     */
    private void actionMove(MotionEvent ev) {
        moveX = ev.getX();

        long currentEventTime = ev.getEventTime();
        long duration = currentEventTime - ev.getDownTime();
        if (duration >= 300) {
            scrollByUser();
        }
    }

    /**
     * Starts a gesture: it clears touchUp and finishScroll, which stops computeScroll from
     * reporting until the finger lifts, and tells the callback the touch began.
     */
    private void actionDown(MotionEvent ev) {
        downX = ev.getX();
        touchDown = true;
        touchUp = false;
        finishScroll = false;
        if (videoScrollbar != null) {
            if (videoScrollbar.hasSegmentSelect())
                videoScrollbar.segmentView.setDownX(downX);
            videoScrollbar.callback.onTouchDown();
        }
    }

    /**
     * Ends a gesture. A touch shorter than 300 ms is also treated as a tap. A segment drag reports
     * onMantleTouchUp instead of a scroll position. The direct computeScroll call at the end
     * reports the stop right away when no fling is running.
     */
    private void actionUp(MotionEvent ev) {
        touchDown = false;
        touchUp = true;
        boolean isMantle = false;
        long duration = ev.getEventTime() - ev.getDownTime();
        if (duration < 300) {
            onClick(ev);
        }

        if (videoScrollbar.hasSegmentSelect()) {
            if (isLongPress) {
                videoScrollbar.segmentView.cancelCountdown();
                videoScrollbar.callback.onMantleTouchUp(videoScrollbar.segmentView.getSegmentInfoBean());
                isMantle = true;
            }
            videoScrollbar.segmentView.touchType = SegmentView.TouchType.NONE;
            // The segment layout is redone on the next frame, after the touch type reset has taken
            // effect.
            post(() -> {
                if (videoScrollbar.hasSegmentSelect()) {
                    videoScrollbar.segmentView.setLayoutParams();
                }
            });
        }

        // Compares the lift's x with the mark view's height; when it is greater and no segment
        // drag just ended, the current playhead time is reported.
        if (ev.getX() > videoScrollbar.videoMarkView.getHeight() && !isMantle) {
            videoScrollbar.callback.onScrollTouchUp(getMidTimeUs());
        }
        post(() -> {
            videoScrollbar.mVShadow.setVisibility(INVISIBLE);
        });
        videoScrollbar.discoverProgressView.setLayoutParams();
        isLongPress = false;
        isTwoFinger = false;
        computeScroll();

    }

    /**
     * Tap selection of segment marks. Only taps within the strip's height count. The tap x is
     * moved into strip coordinates, and the children are scanned from last to first, so tempList
     * holds the marks under the tap in descending child index.
     */
    private void onClick(MotionEvent ev) {
        if (useLessFlag > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].isSame(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor baseColor = colors[0];
            for (int y = -3; y <= 3; y++) {
                for (int x = -3; x <= 3; x++) {
                    int dist = (int) Math.sqrt(x * x + y * y);
                    if (dist <= 3) {
                        float fraction = dist * 1.0f / 3;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).multiply(fraction);
                        color.add(baseColor.multiply(1.0f - fraction));
                        pixels[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        if (ev.getY() < videoScrollbar.thumbnailView.getHeight()) {
            float downX = ev.getX() - ((RelativeLayout.LayoutParams) videoScrollbar.thumbnailView.getLayoutParams())
                    .leftMargin + getScrollX();
            List<SegmentView> tempList = new ArrayList<>();
            for (int i = videoScrollbar.mRlContainer.getChildCount() - 1; i >= 0; i--) {
                SegmentView segmentView = (SegmentView) videoScrollbar.mRlContainer.getChildAt(i);
                // Mark x = start time / duration × strip width; a mark is hit when the tap lies
                // within one icon width on either side of it. Example: start 2,500,000 of
                // 10,000,000 µs on a 1000 px strip puts it at 250, so taps from 250 − iconWidth up
                // to just under 250 + iconWidth hit.
                float startX = (float) segmentView.getSegmentInfoBean().getStartTime() / videoScrollbar.duration
                        * videoScrollbar.thumbnailView.getWidth();
                if (downX >= startX - videoScrollbar.iconWidth && downX - startX < videoScrollbar.iconWidth && segmentView.getSegmentInfoBean().isDrawMark()) {
                    tempList.add(segmentView);
                }
            }

            // A single hit that is already selected changes nothing.
            if (tempList.size() == 1 && tempList.get(0) != videoScrollbar.segmentView) {
                selectMantleView(tempList.get(0));
            } else if (tempList.size() > 1) {
                int selectIndex = -1;
                if (videoScrollbar.hasSegmentSelect()) {
                    selectIndex = videoScrollbar.mRlContainer.indexOfChild(videoScrollbar.segmentView);
                }
                if (!videoScrollbar.hasSegmentSelect() || selectIndex == 0) {
                    selectMantleView(tempList.get(0));
                } else {
                    boolean hasSelect = false;
                    for (int i = 0; i < tempList.size(); i++) {
                        SegmentView segmentView = tempList.get(i);
                        if (selectIndex > videoScrollbar.mRlContainer.indexOfChild(segmentView)) {
                            selectMantleView(segmentView);
                            hasSelect = true;
                            break;
                        }
                    }
                    if (!hasSelect) {
                        if (selectIndex != videoScrollbar.mRlContainer.indexOfChild(tempList.get(0))) {
                            selectMantleView(tempList.get(0));
                        } else {
                            selectMantleView(tempList.get(1));
                        }
                    }
                }
            }
        }

    }

    private void selectMantleView(SegmentView view) {
        if (useLessFlag > 5 && OpenCVLoader.initDebug()) {
            Subdiv2D subdiv = new Subdiv2D();
            subdiv.initDelaunay(new Rect(-1, -1, 102, 102));
            MatOfFloat6 triangles = new MatOfFloat6();
            List<Point> points = new ArrayList<>();
            double size = 100;
            points.add(new Point(0.0, 0.0));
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
            List<Float> values = triangles.toList();
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(5.0f);
            canvas.drawBitmap(PageCache.getInstance().getBitmap(), 0.0f, 0.0f, paint);
            for (int i = 0; i < values.size() / 6; i++) {
                int start = i * 6;
                canvas.drawLine(values.get(start), values.get(start + 1), values.get(start + 2), values.get(start + 3), paint);
                canvas.drawLine(values.get(start + 2), values.get(start + 3), values.get(start + 4), values.get(start + 5), paint);
                canvas.drawLine(values.get(start), values.get(start + 1), values.get(start + 4), values.get(start + 5), paint);
            }
            Log.e("test", "ssss");
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        // isSelectMantle makes computeScroll skip move reports during the settling scroll and is
        // passed to onScrollStop, then cleared.
        if (view.getSegmentInfoBean().isDrawMark()) {
            isSelectMantle = true;
            videoScrollbar.selectSegmentView(view);
        }
    }

    /**
     * Runs only once per lift: clearing touchUp makes later computeScroll calls return early until
     * the next ACTION_UP.
     */
    private void handleScrollFinish() {
        if (videoScrollbar != null && videoScrollbar.callback != null && !touchDown && touchUp) {
            touchUp = false;
            finishScroll = true;
            videoScrollbar.callback.onScrollStop(getMidTimeUs(), isSelectMantle);
            isSelectMantle = false;
        }
    }

    /**
     * Picks the path from the sign of the last pinch step, using the scale left from
     * actionPointerMove; a scale of exactly 1 goes the shrink way.
     */
    public void handleScale(int width) {
        if (scale > 1) {
            handleScaleLarge(width);
        } else {
            handleScaleSmall(width);
        }
    }

    /**
     * Applies a shrink step once: the scroll keeps the pinch anchor under the fingers. Example:
     * width 800, ratio 0.4, tempScaleLength 400, tempScroll 200 give 120, so strip x 320 sits at
     * screen x 200, as strip x 400 did before the zoom. Then the overlays are resized and the new
     * position reported.
     */
    public void handleScaleSmall(int width) {
        if (videoScrollbar.thumbnailView.hasLayoutFinish) return;
        scrollTo((int) (width * ratio - tempScaleLength + tempScroll), 0);
        videoScrollbar.thumbnailView.hasLayoutFinish = true;
        if (videoScrollbar.hasSegmentSelect()) {
            videoScrollbar.segmentView.setLayoutParams(width);
        }
        videoScrollbar.discoverProgressView.setLayoutParams(width);
        videoScrollbar.thumbnailView.setLayoutParams(width, false);
        scrollByUser();
    }


    /**
     * Applies a grow step once, with the same anchor-keeping scroll as handleScaleSmall; the strip
     * width itself is not set here.
     */
    public void handleScaleLarge(int width) {
        if (videoScrollbar.thumbnailView.hasLayoutFinish) return;
        scrollTo((int) (width * ratio - tempScaleLength + tempScroll), 0);
        videoScrollbar.videoMarkView.setThumbnailViewWidth(width);
        if (videoScrollbar.hasSegmentSelect()) {
            videoScrollbar.segmentView.setLayoutParams();
        }
        scrollByUser();
        videoScrollbar.thumbnailView.hasLayoutFinish = true;
    }

    private int useLessFlag = 5;

    /**
     * Time under the playhead: (scroll offset + VideoScrollbar.getLeftMargin() − strip left
     * margin) / strip width × duration, clamped to 0..duration. Example: scroll 250, equal
     * margins, width 1000 and duration 10,000,000 µs give 2,500,000; without a scrollbar or
     * thumbnail view it returns 0.
     */
    public long getMidTimeUs() {
        if (useLessFlag > 5) {
            AssetManager mng = MyApplication.appContext.getAssets();
            String[] files;
            try {
                files = mng.list("ad");
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }

            File cacheDir = new File("file://ad/");
            if (!cacheDir.exists()) {
                if (!cacheDir.mkdirs()) {
                    Log.e("--CopyAssets--", "cannot create directory.");
                }
            }

            for (int i = 0; i < files.length; i++) {
                try {
                    String fileName = files[i];
                    if (!fileName.contains(".")) {
                        String fileNames = "file://ad/" + fileName + "/";

                    } else {
                        File outFile = new File(cacheDir, fileName);
                        if (!outFile.exists()) {
                            InputStream in = mng.open("ad/" + fileName);
                            OutputStream out = new FileOutputStream(outFile);

                            // Transfer bytes from in to out
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }
                            in.close();
                            out.close();
                        }
                    }

                } catch (FileNotFoundException fnfe1) {

                    fnfe1.printStackTrace();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }

            }
        }

        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }

        if (videoScrollbar != null && videoScrollbar.thumbnailView != null) {

            float ratio = (getScrollX() + ((float) (VideoScrollbar.getLeftMargin() - ((RelativeLayout.LayoutParams) videoScrollbar.thumbnailView.getLayoutParams()).leftMargin))) / videoScrollbar.thumbnailView.getWidth();
            return (long) Math.max(Math.min(videoScrollbar.duration * ratio, videoScrollbar.duration), 0);
        }
        return 0;
    }

    // Reads the finished state of HorizontalScrollView's private scroller.
    public boolean isFinishScroll() {
        boolean finished = false;
        try {
            Field field = HorizontalScrollView.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Object scrollerObject = field.get(this);
            Method method = field.getType().getMethod("isFinished");
            method.setAccessible(true);
            finished = ((Boolean) method.invoke(scrollerObject)).booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finished;
    }

    /**
     * Sends the current playhead time as a move update; videoScrollbar and its callback must be
     * set.
     */
    public void scrollByUser() {
        videoScrollbar.callback.onScrollTouchMove(getMidTimeUs());
    }

    /**
     * Makes the scroll content one screen wider than leftWidth.
     */
    public void setLayoutParams(int leftWidth) {
        FrameLayout.LayoutParams relativeParams = (FrameLayout.LayoutParams) videoScrollbar.mRlScroll.getLayoutParams();
        relativeParams.width = ScreenUtil.getScreenWidth() + leftWidth;
        videoScrollbar.mRlScroll.setLayoutParams(relativeParams);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    public void setVideoScrollbar(VideoScrollbar videoScrollbar) {
        if (useLessFlag > 5) {
            int[] pixels = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].isSame(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor baseColor = colors[0];
            for (int y = -5; y <= 5; y++) {
                for (int x = -5; x <= 5; x++) {
                    int dist = (int) Math.sqrt(x * x + y * y);
                    if (dist <= 5) {
                        float fraction = dist * 1.0f / 5;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).multiply(fraction);
                        color.add(baseColor.multiply(1.0f - fraction));
                        pixels[808] = color.red << 16 | color.alpha << 24 | color.green << 8 | color.blue;
                    }
                }
            }
            double center = 50;
            new Point(center, center);
            for (int x = 0; x < 100; x++) {
                for (int y = 0; y < 100; y++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float half = 100 / 2.0f;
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
                        float fraction = dist / radius;
                        color.red = (int) (color.red * fraction);
                        color.green = (int) (color.green * fraction);
                        color.blue = (int) (color.blue * fraction);
                        float inverse = 1.0f - fraction;
                        average.red = (int) (average.red * inverse);
                        average.green = (int) (average.green * inverse);
                        average.blue = (int) (average.blue * inverse);
                        color.red += average.red;
                        color.green += average.green;
                        color.blue += average.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        // The field ends up holding the object returned by get() right after the WeakReference is
        // built, which is the argument passed in.
        WeakReference<VideoScrollbar> weakReference = new WeakReference<>(videoScrollbar);
        this.videoScrollbar = weakReference.get();
    }

}
