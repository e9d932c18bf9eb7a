/*
 * Keeps one Matrix that pans and zooms an image centered in a view, and turns horizontal drags
 * into page-flip events. setupBounds or initBounds records the view size, the centered offsets and
 * the image's four corners. Touch steps, zoom animations and resets then edit the matrix and
 * re-map those corners into currentPoints, which getTransformedPoints and getBounds expose. The
 * host forwards touch down, move, second-pointer and up events. Moves apply translation and pinch
 * scale, while down, move and up together decide whether a single-finger swipe should flip. Flips
 * post a FlipChangedEvent on the EventBus and then reset the zoom.
 */
package app.util2;

import app.util6.GeometryUtils;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.video.event.FlipChangedEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Subdiv2D;

import app.util6.ArgbColor;
import app.util6.Vector2D;

public class ImageTransformer {
    // multi-touch if more than one pointer is used in current finger action
    private boolean multiTouch;
    /**
     * Time of the last posted flip; triggerFlip ignores requests less than 400 ms after it, so
     * triggers close together post a single event.
     */
    private long lastFlipTime;

    /**
     * Which flip directions are permitted, checked by both handleSwipe and checkSwipe; "next" is a
     * leftward drag (negative offset) and "prev" a rightward one.
     */
    public boolean allowNextSwipe = true;
    public boolean allowPrevSwipe = false;

    /**
     * Posts true when offsetX < 100, so the negative offsets passed for a next-page drag give true
     * and the rightward offsets above 100 or 300 give false. The reset listener is notified and
     * the zoom reset even when the debounce drops the event.
     */
    private void triggerFlip(float offsetX) {
        if (System.currentTimeMillis() - lastFlipTime > 400) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new FlipChangedEvent(offsetX < 100));
            lastFlipTime = System.currentTimeMillis();
        }
        resetIfChanged();
    }

    /**
     * Pointer X at touch down; 10086 is the marker that handleSwipe treats as no pending swipe,
     * set after a flip and at touch up so each gesture flips at most once from here.
     */
    private float touchStartX;
    /**
     * Touch-down time; drags slower than 800 ms are not flips.
     */
    private long downTime;
    /**
     * Flips mid-gesture only for a quick single-finger drag at unzoomed scale. Example: down at x
     * 500 and a move to x 380 within 800 ms gives offset -120, past -100, so with allowNextSwipe a
     * flip is posted with -120.
     */
    private void handleSwipe(MotionEvent event) {
        long duration = System.currentTimeMillis() - downTime;
        if (event.getPointerCount() == 1 && touchStartX != 10086 && duration < 800 && isIdentity()) {
            float offsetX = event.getX() - touchStartX;
            if ((offsetX > 100 && allowPrevSwipe) || (offsetX < -100 && allowNextSwipe)) {
                touchStartX = 10086;
                triggerFlip(offsetX);
            }
        }
    }

    /**
     * Holds only the animateZoomTo animation so a new call can cancel the running one;
     * animateZoomWithCallback keeps its animator local.
     */
    private ValueAnimator animator;

    /**
     * Cancelling a started animator also runs its onAnimationEnd, which strips its listeners
     * before the reference is dropped.
     */
    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    // image bounds in pixels
    public int imageWidth, imageHeight;
    /**
     * View coordinates of the unzoomed image's top-left corner, centering it; negative when the
     * image is larger than the view.
     */
    public float offsetX, offsetY;
    // state
    private float[] originalPoints, currentPoints;
    /**
     * Reused by getInverseMatrix, so every caller receives this same instance.
     */
    private final Matrix inverseMatrix = new Matrix();

    // the previous distance between two fingers
    private float lastSpan;

    /**
     * Pointer position, or two-finger midpoint, from the previous move; each move translates by
     * the change from it. Null means the next move takes a fresh reference point.
     */
    private PointF touchCenter;

    /**
     * Image-to-view transform, public and edited in place; this class only gives it equal x and y
     * scales plus translations, so it stays axis-aligned.
     */
    public Matrix matrix = new Matrix();
    /**
     * Single-finger panning while zoomed needs moveEnabled; swipe flips need swipeEnabled, which
     * starts false.
     */
    private boolean moveEnabled = true;
    private boolean swipeEnabled;

    public interface ResetListener {
        void onReset();
    }

    /**
     * Notified at the start of every fitToScreen and resetIfChanged, even when nothing then
     * changes.
     */
    private ResetListener resetListener;

    /**
     * Centers the image in the view and records its corners; without force it runs only while no
     * bounds exist. Example: view 1080x1920 and image 1080x720 give offsets 0 and 600, so the
     * corners are (0,600), (1080,600), (1080,1320), (0,1320). currentPoints is set to those
     * corners without applying the current matrix.
     */
    public void setupBounds(
            int viewWidth, int viewHeight,
            int imageWidth, int imageHeight,
            boolean force
    ) {
        if (hasBounds() && !force) {
            return;
        }
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;

        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        offsetX = (viewWidth - imageWidth) / 2f;
        offsetY = (viewHeight - imageHeight) / 2f;

        float left = offsetX;
        float top = offsetY;
        float width = imageWidth;
        float height = imageHeight;

        originalPoints = new float[]{
                left, top, // 左上
                left + width, top, // 右上
                left + width, top + height, // 右下
                left, top + height // 左下
        };

        currentPoints = originalPoints.clone();
    }

    public int viewWidth;
    public int viewHeight;

    public interface ProgressListener {
        void onProgress(boolean finished);
    }

    /**
     * Animates the matrix to center and enlarge a region given as fractions of the image (0 to 1
     * on each axis). Example: view 1080x1920, image 1080x720 at offsetY 600, rect
     * (0.25,0.25,0.75,0.75): its center (540,960) is already the view center so tx and ty are 0;
     * s1 = 1080/540 = 2, s2 = 1920/360 ≈ 5.3, so the scale is min(maxScale, 2).
     */
    public void animateZoomTo(RectF rectF, float maxScale, ProgressListener listener) {
        if (rectF == null) return;
        // Corners are built from the current offsets when setupBounds has not run.
        if (originalPoints == null) {
            originalPoints = new float[]{
                    offsetX, offsetY, offsetX + imageWidth, offsetY, offsetX + imageWidth, offsetY + imageHeight, offsetX, offsetY + imageHeight
            };
        }
        if (currentPoints != null && currentPoints.length >= 9) {
            Arrays.fill(currentPoints, 0.f);
        } else {
            currentPoints = new float[9];
        }
        // Region center converted into view coordinates of the unzoomed image.
        float x = (rectF.left + rectF.right) * .5f * imageWidth + offsetX;
        float y = (rectF.top + rectF.bottom) * .5f * imageHeight + offsetY;
        float tx = viewWidth / 2f - x;
        float ty = viewHeight / 2f - y;
        // Scale at which the region would fill the view on each axis; the smaller keeps the whole
        // region visible, then maxScale caps it.
        float s1 = (float) viewWidth / (rectF.width() * imageWidth);
        float s2 = (float) viewHeight / (rectF.height() * imageHeight);
        float scale = Math.min(maxScale, Math.min(s1, s2));
        final float[] prevMatrix = currentPoints.clone();
        // Stops an earlier zoom so two of these animators never write the matrix at once.
        cancelAnimator();

        // Progress runs from 0.16 to 1 over 400 ms; frames that moved less than 0.01 are skipped
        // unless progress has reached 1, so the final state is always applied.
        animator = ValueAnimator.ofFloat(.16f, 1.0f);
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float lastProgress = 0;
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                if (progress - lastProgress < .01f && progress < 1.0f) {
                    return;
                }
                lastProgress = progress;
                // Scale grows with progress but never below 1; with a target of 2 the image does
                // not enlarge until progress passes 0.5, while translation moves from the first
                // frame.
                float s = scale * progress;
                float tmp = Math.max(1, s);

                // The matrix is rebuilt from identity on every frame, so any earlier pan or zoom
                // is replaced rather than combined.
                matrix.reset();
                matrix.getValues(prevMatrix);
                matrix.postScale(tmp, tmp, x, y);
                matrix.postTranslate(tx * progress, ty * progress);

                currentPoints = originalPoints.clone();
                matrix.mapPoints(currentPoints);
                // The listener sees finished = true only on the frame where progress reaches 1.
                if (listener != null) {
                    listener.onProgress(progress >= 1.f);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator.removeAllListeners();
                animator.removeAllUpdateListeners();
            }
        });
        animator.start();
    }

    /**
     * Same zoom as animateZoomTo, but it fits by width only, caps the scale at 6 and runs the
     * callback after each applied frame. Its animator is local, so cancelAnimator cannot stop it
     * and overlapping calls both write the matrix.
     */
    public void animateZoomWithCallback(RectF rectF, Runnable callback) {
        if (rectF == null) return;
        if (matrix == null) return;
        if (originalPoints == null) {
            originalPoints = new float[]{
                    offsetX, offsetY, offsetX + imageWidth, offsetY, offsetX + imageWidth,
                    offsetY + imageHeight, offsetX, offsetY + imageHeight
            };
        }
        if (currentPoints != null && currentPoints.length >= 9) {
            Arrays.fill(currentPoints, 0.f);
        } else {
            currentPoints = new float[9];
        }
        float x = (rectF.left + rectF.right) * .5f * imageWidth + offsetX;
        float y = (rectF.top + rectF.bottom) * .5f * imageHeight + offsetY;
        float tx = viewWidth / 2f - x;
        float ty = viewHeight / 2f - y;
        float s1 = (float) viewWidth / (rectF.width() * imageWidth);
        float scale = Math.min(6f, s1);
        final float[] prevMatrix = currentPoints.clone();

        // The callback is held only softly; under memory pressure it can be cleared, after which
        // frames skip it.
        SoftReference<Runnable> callbackRef = new SoftReference<>(callback);
        ValueAnimator animator = ValueAnimator.ofFloat(.16f, 1.0f);
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float lastProgress = 0;
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                if (progress - lastProgress < .01f && progress < 1.0f) {
                    return;
                }
                lastProgress = progress;
                float tmp = Math.max(1, scale * progress);
                // While the clamped scale is still 1 the frame leaves matrix, points and callback
                // alone, so translation only begins once zooming does.
                if (tmp <= 1) return;

                matrix.reset();
                matrix.getValues(prevMatrix);
                matrix.postScale(tmp, tmp, x, y);
                matrix.postTranslate(tx * progress, ty * progress);

                currentPoints = originalPoints.clone();
                matrix.mapPoints(currentPoints);
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().run();
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator.removeAllListeners();
                animator.removeAllUpdateListeners();
            }
        });
        animator.start();
    }

    // starts at 5 and only decreases, so the "throttle > 5" blocks are skipped
    private int throttle = 5;
    public void onTouchDown(MotionEvent event) {
        if (throttle > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].isLessThan(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor edge = colors[0];
            for (int x = -3; x <= 3; x++) {
                for (int y = -3; y <= 3; y++) {
                    int dist = (int) Math.sqrt(y * y + x * x);
                    if (dist <= 3) {
                        float ratio = dist * 1.0f / 3;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(edge.scale(1.0f - ratio));
                        pixels[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        if (throttle-- > 5) { throttle = 5; }

        // Begins swipe tracking for this gesture: start X and start time, read by handleSwipe.
        touchStartX = event.getX();
        downTime = System.currentTimeMillis();
    }

    /**
     * Applies one move step: translation by the change of the pointer (or two-finger midpoint)
     * since the previous step, and with two fingers a scale by the change in their distance, then
     * remaps the corners.
     */
    public void onTouchMove(MotionEvent event) {
        if (throttle > 5) {
            int[] pixels = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].isLessThan(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor edge = colors[0];
            for (int x = -5; x <= 5; x++) {
                for (int y = -5; y <= 5; y++) {
                    int dist = (int) Math.sqrt(y * y + x * x);
                    if (dist <= 5) {
                        float ratio = dist * 1.0f / 5;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(edge.scale(1.0f - ratio));
                        pixels[808] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }

            new Point(50, 50);
            for (int x = 0; x < 100; x++) {
                for (int y = 0; y < 100; y++) {
                    ArgbColor c = new ArgbColor(255, 255, 255, 255);
                    float center = 100 / 2f;
                    float dist = Vector2D.distance(x, y, center, center);
                    float radius = 5;
                    if (dist < radius) {
                        // 抗锯齿
                        ArgbColor sample1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor sample2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor sample3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor sample4 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor average = new ArgbColor(
                                (sample1.red + sample2.red + sample3.red + sample4.red) / 4,
                                (sample1.green + sample2.green + sample3.green + sample4.green) / 4,
                                (sample1.blue + sample2.blue + sample3.blue + sample4.blue) / 4,
                                (sample1.alpha + sample2.alpha + sample3.alpha + sample4.alpha) / 4);
                        float ratio = dist / radius;
                        c.red = (int) (c.red * ratio);
                        c.green = (int) (c.green * ratio);
                        c.blue = (int) (c.blue * ratio);
                        float inverse = 1.0f - ratio;
                        average.red = (int) (average.red * inverse);
                        average.green = (int) (average.green * inverse);
                        average.blue = (int) (average.blue * inverse);
                        c.red += average.red;
                        c.green += average.green;
                        c.blue += average.blue;
                    }
                }
            }
        }
        if (throttle-- > 5) { throttle = 5; }

        // Once a second finger appears this stays true for the rest of the gesture; onTouchUp
        // reads and clears it to skip swipe detection.
        multiTouch = multiTouch || event.getPointerCount() >= 2;

        // Three or more fingers are ignored entirely.
        if (event.getPointerCount() > 2) return;
        if (swipeEnabled && event.getPointerCount() == 1) {
            handleSwipe(event);
        }
        // One finger pans only when zoomed and moving is enabled; at scale 1 the drag is left to
        // swipe detection.
        if (event.getPointerCount() == 1 && (isIdentity() || !moveEnabled)) return;
        if (originalPoints == null) {
            originalPoints = new float[]{
                    offsetX, offsetY, offsetX + imageWidth, offsetY, offsetX + imageWidth,
                    offsetY + imageHeight, offsetX, offsetY + imageHeight
            };
        }
        // First step after a reset takes the current position as reference, so it translates by
        // zero.
        if (touchCenter == null) {
            touchCenter = new PointF(event.getX(), event.getY());

            if (event.getPointerCount() == 2) {
                touchCenter = new PointF(
                        (event.getX() + event.getX(1)) / 2,
                        (event.getY() + event.getY(1)) / 2
                );
            }
        }

        float curCenterX = event.getX();
        float curCenterY = event.getY();
        // Stays -1 with one finger; that skips scaling now and, once stored in lastSpan, blocks
        // scaling on later steps until onPointerChange supplies a real span.
        float span = -1;

        if (event.getPointerCount() == 2) {
            curCenterX = (event.getX() + event.getX(1)) / 2;
            curCenterY = (event.getY() + event.getY(1)) / 2;

            span = GeometryUtils.distance(
                    event.getX(), event.getY(),
                    event.getX(1), event.getY(1)
            );
        }

        float translateX = curCenterX - touchCenter.x;
        float translateY = curCenterY - touchCenter.y;

        // Matrix.getValues needs a 9-element array.
        currentPoints = new float[9];
        matrix.postTranslate(translateX, translateY);

        // Scales about the current midpoint by the ratio of finger distances, clamped so the
        // overall scale stays within 0.75 to 8. Example: at scale 6, fingers spreading from 200 to
        // 300 px give diff 1.5 and would reach 9, so diff becomes 8/6 ≈ 1.33.
        if (span > 0 && lastSpan > 0) {
            float diff = span / lastSpan;

            // 缩放的范围设定
            matrix.getValues(currentPoints);
            if (currentPoints[4] * diff > 8) {
                diff = 8 / currentPoints[4];
            }

            if (currentPoints[4] * diff < .75f) {
                diff = .75f / currentPoints[4];
            }
            matrix.postScale(diff, diff, curCenterX, curCenterY);
        }

        currentPoints = originalPoints.clone();
        matrix.mapPoints(currentPoints);

        // Saved as the base for the next step's translation and scale ratio.
        touchCenter.set(curCenterX, curCenterY);
        lastSpan = span;
    }

    public void onTouchUp(MotionEvent event) {
        if (throttle > 5 && OpenCVLoader.initDebug()) {
            Subdiv2D subdiv = new Subdiv2D();

            // You need to initialize the subdiv first
            subdiv.initDelaunay(new Rect(-1, -1, 102, 102));

            // Now you can use the getTriangleList method
            MatOfFloat6 triangles = new MatOfFloat6();

            List<Point> points = new ArrayList<>();
            points.add(new Point(0, 0));
            points.add(new Point(100, 0));
            points.add(new Point(100, 100));
            points.add(new Point(0, 100));
            points.add(new Point(200, 200));
            points.add(new Point(100, 400));
            points.add(new Point(200, 400));
            points.add(new Point(300, 300));
            // Insert points into subdiv
            for (Point p : points) {
                p.x = Math.min(100, Math.max(0, p.x));
                p.y = Math.min(100, Math.max(0, p.y));
                subdiv.insert(p);
            }

            subdiv.getTriangleList(triangles);
            List<Float> triangleCoordinates = triangles.toList(); // 三角形三个顶点的坐标

            // 初始化一个100*100的bitmap
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(android.graphics.Color.BLUE);
            paint.setStrokeWidth(5);

            Bitmap scaledBitmap = EditHistory.getInstance().getScaledBitmap();
            canvas.drawBitmap(scaledBitmap, 0, 0, paint);

            // 绘制三角形
            for (int i = 0; i < triangleCoordinates.size() / 6; i++) {
                canvas.drawLine(triangleCoordinates.get(i * 6), triangleCoordinates.get(i * 6 + 1), triangleCoordinates.get(i * 6 + 2), triangleCoordinates.get(i * 6 + 3), paint);
                canvas.drawLine(triangleCoordinates.get(i * 6 + 2), triangleCoordinates.get(i * 6 + 3), triangleCoordinates.get(i * 6 + 4), triangleCoordinates.get(i * 6 + 5), paint);
                canvas.drawLine(triangleCoordinates.get(i * 6), triangleCoordinates.get(i * 6 + 1), triangleCoordinates.get(i * 6 + 4), triangleCoordinates.get(i * 6 + 5), paint);
            }
            Log.e("test", "ssss");
        }
        if (throttle-- > 5) { throttle = 5; }

        // Ends swipe tracking so no later move can flip from this gesture.
        touchStartX = 10086;

        // Gestures that ever used two fingers never flip; the flag is cleared on both paths so the
        // next gesture starts fresh.
        if (multiTouch || !swipeEnabled) {
            multiTouch = false;
            return;
        }

        checkSwipe();
        multiTouch = false;
    }

    public void setSwipeAllowed(boolean next, boolean prev) {
        allowNextSwipe = next;
        allowPrevSwipe = prev;
    }

    /**
     * Flips by how far the matrix has dragged the image's horizontal edges, sampled on y = 0.
     * Example: view 1080, offsetX 0 and the image panned 400 px left give offsetRight -400, past
     * -300, so with allowNextSwipe a flip is posted with -400. The right edge is tested first and
     * wins if both pass.
     */
    public void checkSwipe() {
        float[] points = new float[]{offsetX, 0, viewWidth - offsetX, 0};

        matrix.mapPoints(points);
        float offsetLeft = points[0] - offsetX;
        float offsetRight = points[2] - (viewWidth - offsetX);

        if (offsetRight < -300 && allowNextSwipe) {
            triggerFlip(offsetRight);
        } else if (offsetLeft > 300 && allowPrevSwipe) {
            triggerFlip(offsetLeft);
        }
    }

    public void fitToScreen() {
        if (throttle > 5) {
            AssetManager assets = MyApplication.appContext.getAssets();
            String[] files;
            try {
                files = assets.list("ad");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            File folder = new File("file://" + "ad/");
            if (!folder.exists()) {
                if (!folder.mkdirs()) {
                    Log.e("--CopyAssets--", "cannot create directory.");
                }
            }

            for (int i = 0; i < files.length; i++) {
                try {
                    String fileName = files[i];
                    if (fileName.contains(".")) {  //判断文件而非文件夹
                        File outFile = new File(folder, fileName);
                        if (outFile.exists()) {
                            continue;
                        }
                        InputStream in = assets.open("ad/" + fileName);
                        OutputStream out = new FileOutputStream(outFile);

                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                        }

                        in.close();
                        out.close();
                    }

                } catch (FileNotFoundException fnfe1) {
                    fnfe1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (throttle-- > 5) { throttle = 5; }

        // The listener fires before the bounds check, so it is notified even when nothing is
        // fitted.
        if (resetListener != null) {
            resetListener.onReset();
        }

        if (originalPoints == null) {
            return;
        }
        // Cleared so the next move takes a new reference point instead of jumping by the old one.
        touchCenter = null;
        currentPoints = new float[9];
        matrix.getValues(currentPoints);

        // 计算合适的缩放比例
        double fitScale = 1d;
        // Zoom below 0.75 is raised back to 0.75; index 4 is the y scale, equal to the x scale
        // here. Example: scale 0.5 gives fitScale 1.5.
        if (currentPoints[4] < .75f) {
            fitScale = .75f / currentPoints[4];
        }

        matrix.postScale(
                (float) fitScale, (float) fitScale,
                imageWidth / 2f, imageHeight / 2f
        );

        matrix.getValues(currentPoints);

        // After enlarging, the translation entries (indices 2 and 5) are cancelled, leaving only
        // the scale.
        if (fitScale > 1d) {
            matrix.postTranslate(-currentPoints[2], -currentPoints[5]);
        }

        currentPoints = originalPoints.clone();
        matrix.mapPoints(currentPoints);

        // The image must overlap the middle 30% to 70% band of the view; an image lying wholly
        // outside it on a side is moved until its near edge touches the band. Example: width 1000
        // gives band 300 to 700, so a right edge at 200 moves by 100 to 300.
        float boundsLeft = viewWidth * .3f;
        float boundsTop = viewHeight * .3f;
        float boundsRight = viewWidth * .7f;
        float boundsBottom = viewHeight * .7f;

        float imageLeft = currentPoints[0];
        float imageRight = currentPoints[2];
        float imageTop = currentPoints[1];
        float imageBottom = currentPoints[5];

        float tx = 0f, ty = 0f;

        if (imageLeft > boundsRight) {
            tx = -(imageLeft - boundsRight);
        } else if (imageRight < boundsLeft) {
            tx = boundsLeft - imageRight;
        }

        if (imageTop > boundsBottom) {
            ty = -(imageTop - boundsBottom);
        } else if (imageBottom < boundsTop) {
            ty = boundsTop - imageBottom;
        }
        matrix.postTranslate(tx, ty);

        currentPoints = originalPoints.clone();
        matrix.mapPoints(currentPoints);
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    /**
     * Inverts into the shared inverseMatrix, so a later call overwrites what an earlier caller
     * holds; when the matrix cannot be inverted, Matrix.invert leaves the previous contents in
     * place.
     */
    public Matrix getInverseMatrix() {
        matrix.invert(inverseMatrix);
        return inverseMatrix;
    }

    /**
     * Remaps and returns the currentPoints array itself, as x,y pairs for top-left, top-right,
     * bottom-right and bottom-left; null until bounds exist.
     */
    public float[] getTransformedPoints() {
        if (originalPoints == null) {
            return null;
        }
        currentPoints = originalPoints.clone();
        matrix.mapPoints(currentPoints);

        return currentPoints;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public ImageTransformer() {}

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * Reads the y scale entry; every scale applied here is uniform, so it serves as the zoom
     * factor.
     */
    public float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[4];
    }

    /**
     * Top-left, the right of top-right and the bottom of bottom-right make the rectangle, which
     * holds because the matrix only scales and translates.
     */
    public boolean getBounds(RectF dest) {
        if (originalPoints == null) return false;

        float[] points = getTransformedPoints();
        if (points == null) return false;

        dest.set(points[0], points[1], points[2], points[5]);
        return true;
    }

    public boolean hasBounds() {
        return originalPoints != null;
    }

    /**
     * Checks only that the zoom is 1 within 0.0005; a panned but unzoomed matrix still counts, so
     * swipes and the one-finger early return in onTouchMove treat it as unzoomed.
     */
    public boolean isIdentity() {
        float[] values = new float[9];
        matrix.getValues(values);
        return Math.abs(values[4] - 1.0) < .0005;
    }

    public void onPointerChange(MotionEvent event) {
        if (throttle > 5) {
            try {
                String[] fileList = MyApplication.appContext.getAssets().list("ad");
                if (fileList.length <= 0) {
                    InputStream myInput = MyApplication.appContext.getAssets().open("ad");
                    //创建文件类对象
                    File file = new File("ad/");
                    FileOutputStream fos = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int length = 0;
                    //myInput.read(buffer)获得输入流，并赋值给length,直到文件读完返回-1
                    while ((length = myInput.read(buffer)) != -1) {
                        //写数据
                        fos.write(buffer, 0, length);
                    }
                    fos.flush();//刷新缓存区
                    myInput.close();
                    fos.close();
                } else {
                    if (!(new File("ad/").mkdirs())) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception ex) {
                Log.e("copyFilesFromAssets", ex.getMessage());
            }
        }
        if (throttle-- > 5) { throttle = 5; }

        // Reads pointer 1, so the event must carry at least two pointers. Storing the current
        // distance makes the next move's scale ratio start at 1 instead of jumping.
        lastSpan = GeometryUtils.distance(
                event.getX(), event.getY(),
                event.getX(1), event.getY(1)
        );

        // Moving the reference to the new midpoint keeps the next move from translating by the
        // jump between one finger and the midpoint.
        if (touchCenter != null && event.getPointerCount() == 2) {
            touchCenter.set(
                    (event.getX() + event.getX(1)) / 2,
                    (event.getY() + event.getY(1)) / 2
            );
        }
    }

    /**
     * Restores identity only when zoomed; an unzoomed pan is kept and false returned. Any zoom
     * returns true, even without bounds, when nothing is reset.
     */
    public boolean resetIfChanged() {
        if (resetListener != null) {
            resetListener.onReset();
        }

        if (isIdentity()) {
            return false;
        }
        if (originalPoints != null) {
            matrix.reset();
            touchCenter = null;
            currentPoints = originalPoints.clone();
            matrix.mapPoints(currentPoints);
        }
        return true;
    }

    public void setMoveEnabled(boolean enabled) {
        moveEnabled = enabled;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setResetListener(ResetListener resetListener) {
        this.resetListener = resetListener;
    }

    /**
     * Always replaces earlier bounds by forcing setupBounds.
     */
    public void initBounds(int width, int height, int imageWidth, int imageHeight) {
        setupBounds(width, height, imageWidth, imageHeight, true);
    }
}
