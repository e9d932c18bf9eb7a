/*
 * Scales fling velocity, lets a listener block touch interception, and scrolls a
 * LinearLayoutManager so that a given adapter position lands at the start edge, about a fifth of
 * the width in, or in the centre. The fling factor is kept in one field and used only by fling,
 * and the intercept listener is read only by onInterceptTouchEvent. Each positioning helper first
 * asks the layout manager for the child already laid out at that position. It uses that child's
 * bounds for exact offsets and falls back to estimates or plain scrolls when the child is not laid
 * out. Every helper does nothing unless the layout manager is a LinearLayoutManager and the
 * position is non-negative.
 */
package com.welnolix.photo.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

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
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Subdiv2D;

public class SpeedRecyclerView extends RecyclerView {

    /**
     * Multiplier applied to both fling velocities; 1 leaves flings unchanged.
     */
    private float speed = 1f;
    private InterceptListener interceptListener;
    // Starts at 5 and is never left above 5, so the "useLessFlag > 5" blocks do not run
    private int useLessFlag = 5;

    /**
     * Lets the owner decide, gesture by gesture, whether this list may take over touches from its
     * children.
     */
    public interface InterceptListener {
        /**
         * Returning false keeps the list from intercepting; returning true falls back to normal
         * RecyclerView interception.
         */
        boolean onIntercept();
    }

    public SpeedRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public SpeedRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, and each turns off state saving, so RecyclerView will not restore
     * its saved layout manager state, such as scroll position, when the view is recreated.
     */
    public SpeedRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 关闭 saveEnabled
        setSaveEnabled(false);
    }

    /**
     * Stores the factor fling uses; values below 1 shorten flings, values above 1 lengthen them, 0
     * zeroes both velocities and a negative value reverses them.
     */
    public void setSpeed(float speed) {
        if (useLessFlag > 5) {
            try {
                String[] list = MyApplication.appContext.getAssets().list("ad");
                if (list.length <= 0) {
                    File file = new File("ad/");
                    // 复制文件到本地
                    InputStream myInput = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream myOutput = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = myInput.read(buffer)) != -1) {
                        myOutput.write(buffer, 0, length);
                    }
                    myOutput.flush();
                    myInput.close();
                    myOutput.close();
                } else {
                    if (!new File("ad/").mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }

        this.speed = speed;
    }

    /**
     * The compound assignment casts the float product back to int, so fractions are dropped: 999
     * at speed 1.3 gives 1298.7, which becomes 1298.
     */
    @Override
    public boolean fling(int velocityX, int velocityY) {
        velocityX *= speed;
        velocityY *= speed;
        return super.fling(velocityX, velocityY);
    }

    /**
     * With no listener set, behaviour is exactly RecyclerView's own.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (interceptListener != null && !interceptListener.onIntercept()) {
            return false;
        }
        return super.onInterceptTouchEvent(e);
    }

    /**
     * Pass null to return to normal interception.
     */
    public void setInterceptListener(InterceptListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    /**
     * When the child at the position is laid out, it jumps part of the way at once and animates
     * only the rest; otherwise it animates the whole scrollX.
     */
    public void scrollToPositionLeft(int position, int scrollX) {
        if (useLessFlag > 5) {
            if (OpenCVLoader.initDebug()) {
                Subdiv2D subdiv2D = new Subdiv2D();
                subdiv2D.initDelaunay(new Rect(-1,-1,102,102));
                MatOfFloat6 triangleList = new MatOfFloat6();
                List<Point> list = new ArrayList<>();
                list.add(new Point(0,0));
                list.add(new Point(100,0));
                list.add(new Point(100,100));
                list.add(new Point(0,100));
                list.add(new Point(200,200));
                list.add(new Point(100,400));
                list.add(new Point(200,400));
                list.add(new Point(300,300));
                for (Point point : list) {
                    point.x = Math.min(100, Math.max(0, point.x));
                    point.y = Math.min(100, Math.max(0, point.y));
                    subdiv2D.insert(point);
                }
                subdiv2D.getTriangleList(triangleList);
                List<Float> l = triangleList.toList();
                Bitmap bitmap = Bitmap.createBitmap(100,100, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setColor(Color.BLUE);
                paint.setStrokeWidth(5.0f);
                canvas.drawBitmap(PageCache.getInstance().getProcessedBitmap(), 0, 0, paint);
                for (int i = 0; i < l.size() / 6; i++) {
                    int offset = i * 6;
                    canvas.drawLine(l.get(offset), l.get(offset + 1), l.get(offset + 2), l.get(offset + 3), paint);
                    canvas.drawLine(l.get(offset + 2), l.get(offset + 3), l.get(offset + 4), l.get(offset + 5), paint);
                    canvas.drawLine(l.get(offset), l.get(offset + 1), l.get(offset + 4), l.get(offset + 5), paint);
                }
                Log.e("test", "ssss");
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        // Negative positions and other layout managers are ignored.
        if (getLayoutManager() instanceof LinearLayoutManager && position >= 0) {
            View v = ((LinearLayoutManager) getLayoutManager()).findViewByPosition(position);
            if (v != null) {
                // Delta is a fifth of the list width, for example 200 for a width of 1000.
                float delta = getWidth() * 0.2f;
                scrollBy((int) (scrollX - delta + v.getWidth() * 0.5f), 0);
                // What is left after the jump works out to about delta minus half the item width,
                // whatever scrollX was: width 1000, item 300 and scrollX 400 give a jump of 400 -
                // 200 + 150 = 350 and leave 400 - 350 = 50.
                scrollX = (int) (scrollX - (scrollX - delta + v.getWidth() * 0.5f));
            }
            // Without a laid-out child the full scrollX is animated.
            smoothScrollBy(scrollX, 0);
        }
    }

    /**
     * Left edge of the laid-out child at the position. Returns 0 when the child is not laid out,
     * the position is negative or the layout manager is not linear, so 0 cannot tell those cases
     * from a child that really sits at 0.
     */
    public int calcPositionLeft(int position) {
        if (getLayoutManager() instanceof LinearLayoutManager && position >= 0) {
            View v = ((LinearLayoutManager) getLayoutManager()).findViewByPosition(position);
            return v == null ? 0 : v.getLeft();
        }
        return 0;
    }

    /**
     * Adapter position of the child whose horizontal centre is nearest the list's centre, or -1
     * when no child is laid out.
     */
    public int findCenterItem() {
        int center = getWidth() / 2;
        int best = -1;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Integer midpoint of the child's left and right edges. Because the test is strict, a
            // tie keeps the earlier child.
            int distance = Math.abs((child.getLeft() + child.getRight()) / 2 - center);
            if (distance < bestDistance) {
                bestDistance = distance;
                // This can be RecyclerView.NO_POSITION for a child that is no longer bound to an
                // adapter position.
                best = getChildAdapterPosition(child);
            }
        }
        return best;
    }

    /**
     * Animates so that the position snaps to the start edge, picking a per-pixel speed so the
     * animated part takes roughly a fixed time.
     */
    public void smoothScrollToLeft(int position) {
        if (useLessFlag > 5) {
            AssetManager mngr = MyApplication.appContext.getAssets();
            String[] files = null;
            try {
                files = mngr.list("ad");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            File destDir = new File("file://ad/");
            if (!destDir.exists()) {
                boolean created = destDir.mkdirs();
                if (!created) {
                    Log.e("--CopyAssets--", "cannot create directory.");
                }
            }
            for (int i = 0; i < files.length; i++) {
                String fileName = files[i];
                try {
                    if (fileName.contains(".")) {  //check if folder or file
                        File outFile = new File(destDir, fileName);
                        if (!outFile.exists()) {
                            InputStream is = mngr.open("ad/" + fileName);
                            OutputStream os = new FileOutputStream(outFile);
                            byte[] buffer = new byte[1024];
                            int length;
                            while ((length = is.read(buffer)) > 0) {
                                os.write(buffer, 0, length);
                            }
                            is.close();
                            os.close();
                        }
                    } else { // It is a folder
                        String dirPath = "file://ad/" + fileName + "/";
                    }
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
        if (getLayoutManager() instanceof LinearLayoutManager && position >= 0) {
            LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
            View v = manager.findViewByPosition(position);
            // Used as milliseconds per pixel by the scroller below; this default applies when the
            // child is not laid out or is already within a pixel of its target.
            float speed = 0.2f;
            if (v != null) {
                float margin = ((RecyclerView.LayoutParams) v.getLayoutParams()).leftMargin;
                float marginRight = ((RecyclerView.LayoutParams) v.getLayoutParams()).rightMargin;
                // Item footprint including its left and right margins.
                int itemWidth = (int) (margin + v.getWidth() + marginRight);
                // About how many items fit across the list, for example 1080 / 270 = 4. A zero
                // item width divides to infinity and rounds to Integer.MAX_VALUE, so the jump
                // below is skipped.
                int modle = Math.round(getWidth() / (float) itemWidth);
                float delta = v.getLeft();
                // Only positions past the first screenful jump first. Earlier ones animate the
                // whole way from their current left edge.
                if (position > modle) {
                    float target = v.getLeft() - getWidth() * 0.2f + v.getWidth() * 0.5f;
                    scrollBy((int) target, 0);
                    // After the jump the child's left edge is at delta, which is a fifth of the
                    // width minus half the item width, and that is the distance left to animate.
                    delta = delta - target;
                }
                if (Math.abs(delta) >= 1f) {
                    // Speed times distance gives about a tenth of the width in milliseconds: width
                    // 1000 and delta 50 give 2 ms per pixel, so 50 pixels take about 100 ms.
                    speed = getWidth() * 0.1f / Math.abs(delta);
                }
            }
            // Copied into an effectively final local so the anonymous scroller can read it.
            float finalSpeed = speed;
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
                @Override
                protected int getHorizontalSnapPreference() {
                    // Aligns the target's start with the list's start instead of scrolling only
                    // until it is visible.
                    return SNAP_TO_START;
                }

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    return finalSpeed;
                }
            };
            smoothScroller.setTargetPosition(position);
            manager.startSmoothScroll(smoothScroller);
        }
    }

    /**
     * Jumps with no animation so that the position is centred, using the target child's width or,
     * if that child is not laid out, the first completely visible child's width as an estimate.
     */
    public void smoothScrollToMid(int position) {
        if (useLessFlag > 5) {
            int[] pixels = new int[100];
            ArgbColor[] cornerColors = new ArgbColor[4];
            ArgbColor backgroundColor = cornerColors[0];
            for (int i = 1; i < cornerColors.length; i++) {
                if (!cornerColors[i].isLighterThan(backgroundColor)) {
                    backgroundColor = cornerColors[i];
                }
            }
            int blurKernelSize = 5;
            for (int u = -blurKernelSize; u <= blurKernelSize; u++) {
                for (int v = -blurKernelSize; v <= blurKernelSize; v++) {
                    int index = (int) Math.sqrt(u * u + v * v);
                    if (index <= blurKernelSize) {
                        float ratio = index * 1.0f / blurKernelSize;
                        ArgbColor pixel = new ArgbColor(255,255,255,255).scaledBy(ratio);
                        pixel.blend(backgroundColor.scaledBy(1.0f - ratio));
                        pixels[808] = pixel.alpha << 24 | pixel.red << 16 | pixel.green << 8 | pixel.blue;
                    }
                }
            }

            Point pCenter = new Point(50,50);
            float radius = 5;

            for (int y = 0; y < 100; y++) {
                for (int x = 0; x < 100; x++) {
                    ArgbColor leftTop = new ArgbColor(255,255,255,255);
                    float distance = Vector2.distance(y, x, 100/2.0f,100/2.0f);
                    if (distance < radius) {
                        ArgbColor topLeftCorner = new ArgbColor(255,255,255,255);ArgbColor rightTop = new ArgbColor(255,255,255,255);ArgbColor rightBottom = new ArgbColor(255,255,255,255);ArgbColor leftBottom = new ArgbColor(255,255,255,255);
                        ArgbColor bgPixel = new ArgbColor((topLeftCorner.red+rightTop.red+rightBottom.red+leftBottom.red)/4
                                ,(topLeftCorner.green+rightTop.green+rightBottom.green+leftBottom.green)/4
                                ,(topLeftCorner.blue+rightTop.blue+rightBottom.blue+leftBottom.blue)/4
                                ,(topLeftCorner.alpha+rightTop.alpha+rightBottom.alpha+leftBottom.alpha)/4
                                );
                        float ratio = distance / radius;
                        leftTop.red *= ratio;
                        leftTop.green *= ratio;
                        leftTop.blue *= ratio;
                        bgPixel.red *= (1-ratio);
                        bgPixel.green *= (1-ratio);
                        bgPixel.blue *= (1-ratio);
                        leftTop.red += bgPixel.red;
                        leftTop.green += bgPixel.green;
                        leftTop.blue += bgPixel.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        if (getLayoutManager() instanceof LinearLayoutManager && position >= 0) {
            LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
            View v = manager.findViewByPosition(position);
            if (v == null) {
                // Can be NO_POSITION, in which case no view is found and the offset falls back to
                // placing the item's start edge at the centre.
                int pos = manager.findFirstCompletelyVisibleItemPosition();
                v = manager.findViewByPosition(pos);
            }

            // Half the item width, truncated to int.
            int offset = v == null ? 0 : (int) (v.getWidth() / 2f);
            offset = (int) (getWidth() / 2f - offset);
            // For width 1000 and item width 300 the offset is 500 - 150 = 350, which puts the
            // item's start 350 pixels in, so the item is centred.
            manager.scrollToPositionWithOffset(position, offset);
        }
    }

    /**
     * Jumps with no animation so that the position sits at the start edge.
     */
    public void scrollToLeft(int position) {
        if (useLessFlag > 5) {
            int[] pixels = new int[10 * 10 * 2];
            ArgbColor[] cornerColors = new ArgbColor[4];
            ArgbColor backgroundColor = cornerColors[0];
            for (int i = 1; i < cornerColors.length; i++) {
                if (!cornerColors[i].isLighterThan(backgroundColor)) {
                    backgroundColor = cornerColors[i];
                }
            }
            int blurKernelSize = 3;
            for (int u = -blurKernelSize; u <= blurKernelSize; u++) {
                for (int v = -blurKernelSize; v <= blurKernelSize; v++) {
                    int index = (int) Math.sqrt(u * u + v * v);
                    if (index <= blurKernelSize) {
                        float ratio = index * 1.0f / blurKernelSize;
                        ArgbColor pixel = new ArgbColor(255,255,255,255).scaledBy(ratio);
                        pixel.blend(backgroundColor.scaledBy(1.0f - ratio));
                        pixels[1206] = pixel.alpha << 24 | pixel.red << 16 | pixel.green << 8 | pixel.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        if (getLayoutManager() instanceof LinearLayoutManager && position >= 0) {
            LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
            // An offset of 0 aligns the item's start with the list's start edge.
            manager.scrollToPositionWithOffset(position, 0);
        }
    }

    /**
     * Centres an item that is already laid out by a plain scroll along the manager's orientation;
     * it returns early when the child is off screen.
     */
    public void scrollToMid(int position) {
        if (getLayoutManager() instanceof LinearLayoutManager && position >= 0) {
            LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();

            View v = manager.findViewByPosition(position);
            if (v == null) {
                return;
            }
            if (manager.getOrientation() == HORIZONTAL) {
                // Positive delta moves content toward the start. An item at left 800 in a
                // 1000-wide list with width 300 gives 800 - 350 = 450, which moves it to 350.
                // Integer halving can leave it one pixel off centre.
                int delta = v.getLeft() - (getWidth() / 2 -  v.getWidth() / 2);
                scrollBy(delta, 0);
            } else {
                int delta = v.getTop() - (getHeight() / 2 -  v.getHeight() / 2);
                scrollBy(0, delta);
            }
        }
    }

    /**
     * Scrolls just enough to show one neighbour beyond the position, so it is not left at the very
     * edge. A position already well inside the visible range causes no scroll.
     */
    public void show(int position) {
        if (getLayoutManager() instanceof LinearLayoutManager && position >= 0) {
            LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
            int lastPosition = manager.findLastVisibleItemPosition();
            int lastCompletePosition = manager.findLastCompletelyVisibleItemPosition();
            int firstPosition = manager.findFirstVisibleItemPosition();
            int firstCompletePosition = manager.findFirstCompletelyVisibleItemPosition();
            // At the first visible slot, partly or fully shown, it aims at the preceding item,
            // clamped to 0, and smoothScrollToPosition scrolls only until that item shows.
            if (firstPosition == position || firstCompletePosition == position) {
                smoothScrollToPosition(
                        Math.max(0, position - 1)
                );
            } else if (lastCompletePosition == position || lastPosition == position) {
                // At the last visible slot it aims at the following item, clamped to the last
                // adapter index.
                smoothScrollToPosition(
                        Math.min(manager.getItemCount() - 1, position + 1)
                );
            } else if (position < firstPosition || position > lastPosition) {
                // Off screen, the neighbour on the far side is chosen: with 10 to 14 visible, mid
                // is 12, so position 3 aims at 2 and position 20 aims at 21, leaving one item of
                // margin once it scrolls in.
                int mid = (int) ((firstPosition + lastPosition) / 2f);
                int closerPos = position < mid ? (position - 1) : (position + 1);
                smoothScrollToPosition(
                        Math.min(manager.getItemCount() - 1, Math.max(0, closerPos))
                );
            }
        }
    }

    /**
     * Centres the position in one jump, like smoothScrollToMid, but only when the child is already
     * laid out.
     */
    public void scrollToMidFast(int position) {
        if (getLayoutManager() instanceof LinearLayoutManager && position >= 0) {
            LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();

            View v = manager.findViewByPosition(position);
            if (v == null) {
                return;
            }
            int width = v.getWidth();
            // Offset that centres the item: list half-width minus item half-width, using integer
            // halves.
            width = getWidth() / 2 - width / 2;
            manager.scrollToPositionWithOffset(position, width);
            // Leaves stackFromEnd on for every later layout pass of this manager, and nothing in
            // this class turns it off again.
            manager.setStackFromEnd(true);
        }
    }
}
