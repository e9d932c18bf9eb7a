/*
 * Shows a horizontal strip of video frame thumbnails whose width follows a zoom factor. init reads
 * the view height to size square slots, picks a time gap between frames of at least MIN_INTERVAL,
 * sets the strip width and draws. handleScale later multiplies the zoom, shrinks the gap toward
 * that floor, and resizes and redraws the strip. draw walks the slots and creates an ImageView for
 * each new index. It then asks getThumbBitmap for the frame at that slot's time, which comes from
 * the shared DiscoverData cache, this view's own cache, or a decode through the
 * MediaMetadataRetriever.
 */
package com.welnolix.video.view.scrollbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.util.BitmapUtil;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.data.PageCache;
import app.util6.ArgbColor;
import com.welnolix.perfectme.util.MainThreadExecutor;
import com.welnolix.perfectme.util.Vector2;
import com.welnolix.video.data.DiscoverData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Subdiv2D;

/**
 * 时间轴模块的缩略图
 */
public class ThumbnailView extends LinearLayout {
    /**
     * Number of slots to draw. It starts at 12; init recomputes it for short videos, and each
     * handleScale sets it to the duration divided by the current interval, rounded up.
     */
    private int thumbnailCount;
    /**
     * Cumulative zoom, kept between 1 and maxScale; the strip width is defaultWidth times this
     * value.
     */
    public float currentScale = 1.0f;
    /**
     * Slot width as a multiple of the view height; at 1 the slots are square.
     */
    private float ratio = 1.0f;

    /**
     * Set by handleScale to whether its last call resized the strip.
     */
    public boolean isLayout;
    private int thumbnailWidth;

    private int thumbnailHeight;
    /**
     * Strip width at zoom 1, which init sets to slot width times slot count.
     */
    private int defaultWidth;
    /**
     * Zoom at which the interval reaches MIN_INTERVAL. With a 10,000,000 us video and 12 slots it
     * is 10,000,000 / (100,000 * 12), about 8.33.
     */
    private float maxScale;
    /**
     * Interval chosen by init at zoom 1. handleScale divides this base by the zoom instead of
     * dividing the current interval, so the interval always follows directly from the zoom.
     */
    private long tempInterval;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Layouts skip onDraw by default; setWillNotDraw(false) lets this view's onDraw run.
     */
    public ThumbnailView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        thumbnailCount = 12;
        setWillNotDraw(false);
    }

    private VideoScrollbar videoScrollbar;
    private MediaMetadataRetriever retriever;
    private long duration;
    /**
     * Time between neighbouring slots; slot i shows the frame at i times this value. decodeBitmap
     * also compares against it to drop results for an older interval.
     */
    private long currentInterval;
    /**
     * Smallest gap between thumbnails, in the microseconds that getFrameAtTime takes; 100000 is a
     * tenth of a second.
     */
    private final long MIN_INTERVAL = 100000;
    /**
     * Frames decoded by this view, keyed by time. The keys are sorted, so a failed decode can fall
     * back to the nearest earlier frame.
     */
    private TreeMap<Long, Bitmap> treeMap = new TreeMap<>();

    private int useLessFlag = 5;

    /**
     * Only the width changes, and the cast requires the parent to hand out RelativeLayout params.
     */
    public void setLayoutParams(int w, boolean scrollUpdate) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        lp.width = w;
        setLayoutParams(lp);

        // Posting defers the scrollbar update until after the new width has been laid out, so
        // getWidth returns it. videoScrollbar must already be set by then.
        if (scrollUpdate) {
            post(() -> {
                videoScrollbar.scrollView.handleScale(getWidth());
                if (videoScrollbar.discoverProgressView != null) {
                    videoScrollbar.discoverProgressView.setLayoutParams();
                }
            });
        }
    }

    /**
     * scale is a factor relative to the current zoom. The width is computed before currentScale
     * changes, but from the same clamped product, so both agree. Example: at zoom 2 with a
     * 10,000,000 us video, tempInterval 833,333 and maxScale about 8.33, a factor of 1.5 gives
     * zoom 3, width 3 * defaultWidth and interval 277,777.
     */
    public void handleScale(float scale, boolean isLayout) {
        int scaleW = calcScaleWidth(scale);

        currentScale = currentScale * scale;
        currentScale = (float) Math.min(Math.max(1, currentScale), maxScale);
        // Clamping between MIN_INTERVAL and the zoom-1 interval keeps the gap within the range
        // init allowed, even at maxScale.
        currentInterval = (long) Math.min(Math.max(tempInterval / currentScale, MIN_INTERVAL), tempInterval);
        // Continuing the example, 10,000,000 / 277,777 is about 36.0001, which rounds up to 37
        // slots.
        thumbnailCount = (int) Math.ceil((float) duration / currentInterval);
        this.isLayout = isLayout;
        if (isLayout) {
            setLayoutParams(scaleW, true);
        }
        // redraw the thumbnails only on every REFRESH_STRIDE-th call
        if (countdown == REFRESH_STRIDE) {
            // Reached only when countdown equals REFRESH_STRIDE. With the stride at 1, the first
            // handleScale only moves countdown from 0 to 1. Each later call draws and leaves
            // countdown at 1 again.
            countdown = 0;
            draw();
        }
        countdown++;
    }

    private int currentIndex = 0;
    private int countdown = 0;
    private final int REFRESH_STRIDE = 1;

    /**
     * Gives the width the strip would have after multiplying the zoom by scale, without changing
     * currentScale. The product is clamped to 1..maxScale exactly as handleScale clamps it.
     */
    public int calcScaleWidth(float scale) {
        scale = currentScale * scale;
        scale = (float) Math.min(Math.max(1, scale), maxScale);
        return (int) (defaultWidth * scale);
    }

    public void init(MediaMetadataRetriever retriever, long duration) {
        if (useLessFlag > 5) {
            try {
                String[] assetList = MyApplication.appContext.getAssets().list("ad");
                if (assetList.length <= 0) {
                    InputStream prevInput = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream prevOutput = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int prevLength;
                    while ((prevLength = prevInput.read(buffer)) != -1) {
                        prevOutput.write(buffer, 0, prevLength);
                    }
                    prevOutput.flush();
                    prevInput.close();
                    prevOutput.close();
                } else {
                    String desFolder = "ad/";
                    boolean actualFolder = new File(desFolder).mkdirs();
                    if (!actualFolder) Log.d("mkdir", "can't make folder");
                }
            } catch (Exception ee) {
                String tag = "copyFilesFromAssets";
                Log.e(tag, ee.getMessage());
            }
        }
        if (--useLessFlag > 5) useLessFlag = 5;

        this.duration = duration;
        this.retriever = retriever;

        // getHeight is read here, so init needs the view to be laid out already; before that the
        // slots get zero size.
        thumbnailWidth = (int) (getHeight() * ratio);
        thumbnailHeight = getHeight();
        // Example: a 10,000,000 us video over 12 slots gives 833,333 per slot. A 500,000 us video
        // would give 41,666, which is raised to 100,000, and the count then becomes ceil(5) = 5.
        currentInterval = duration / thumbnailCount;
        currentInterval = Math.max(currentInterval, MIN_INTERVAL);
        if (currentInterval == MIN_INTERVAL) {
            thumbnailCount = (int) Math.ceil((float) duration / currentInterval);
        }

        defaultWidth = thumbnailWidth * thumbnailCount;
        // At maxScale, tempInterval divided by the zoom comes back to about MIN_INTERVAL. When
        // init already raised the interval to the floor, as in the 500,000 us case, maxScale is 1
        // and the zoom cannot grow.
        maxScale = duration / (MIN_INTERVAL * (float) thumbnailCount);
        tempInterval = currentInterval;
        setLayoutParams(defaultWidth, true);
        draw();
    }

    /**
     * Nothing is drawn until init has supplied a retriever. Slots already in imageViewMap are
     * reused. Views for indices beyond a later, smaller count stay where they are.
     */
    public void draw() {
        if (retriever == null) {
            return;
        }
        long offset = 0;
        for (int i = 0; i < Math.ceil(thumbnailCount); i++) {
            if (!imageViewMap.containsKey(i)) {
                addImageView(i);
            }
            final int finalIndex = i;
            // The callback may run at once from a cache or later after a decode. The loop variable
            // cannot be captured by the lambda, so finalIndex copies it.
            getThumbBitmap(offset, i, bitmap -> setImageViewBitmap(finalIndex, bitmap));
            offset += currentInterval;
        }
    }

    public void getThumbBitmap(final long timeUs, final int index, final Callback callback) {
        // A cached frame is reused only when it was stored for exactly this time. The shared
        // DiscoverData cache is checked first.
        Map.Entry<Long, Bitmap> entry = DiscoverData.thumbnailInfo.floorEntry(timeUs);
        if (entry != null && entry.getKey() == timeUs && entry.getValue() != null) {
            callback.onFinish(entry.getValue());
            return;
        }

        // floorEntry followed by the key check acts as an exact lookup, and a null value counts as
        // a miss and falls through to decoding.
        entry = treeMap.floorEntry(timeUs);
        if (entry != null && entry.getKey() == timeUs && entry.getValue() != null) {
            callback.onFinish(entry.getValue());
            return;
        }

        decodeBitmap(timeUs, index, callback);
    }

    public void decodeBitmap(final long timeUs, final int index, final Callback callback) {
        if (useLessFlag > 5) {
            int[] box = new int[100];
            ArgbColor[] items = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!items[i].matches(items[0])) items[0] = items[i];
            }
            ArgbColor base = items[0];
            for (int r = -5; r <= 5; r++) {
                for (int c = -5; c <= 5; c++) {
                    int distance = (int) Math.sqrt(r * r + c * c);
                    if (distance <= 5) {
                        float ratio = distance * 1.0f / 5;
                        ArgbColor ac1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor ac2 = ac1.multiply(ratio);
                        ArgbColor ac3 = base.multiply(1 - ratio);
                        ac2.add(ac3);
                        box[808] = ac2.alpha << 24 | ac2.red << 16 | ac2.green << 8 | ac2.blue;
                    }
                }
            }
            Point center = new Point(50, 50);
            for (int r = 0; r < 100; r++) {
                for (int c = 0; c < 100; c++) {
                    ArgbColor nowColor = new ArgbColor(255, 255, 255, 255);
                    float distance = Vector2.distance(r, c, 100 / 2f, 100 / 2f);
                    float brushMaxDis = 5;

                    if (distance < brushMaxDis) {
                        ArgbColor col1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor col2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor col3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor col4 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor delta = new ArgbColor((col1.red + col2.red + col3.red + col4.red) / 4,
                                (col1.green + col2.green + col3.green + col4.green) / 4,
                                (col1.blue + col2.blue + col3.blue + col4.blue) / 4,
                                (col1.alpha + col2.alpha + col3.alpha + col4.alpha) / 4);
                        float scale = distance / brushMaxDis;

                        nowColor.red *= scale;
                        nowColor.green *= scale;
                        nowColor.blue *= scale;

                        delta.red *= (1 - scale);
                        delta.green *= (1 - scale);
                        delta.blue *= (1 - scale);

                        nowColor.red += delta.red;
                        nowColor.green += delta.green;
                        nowColor.blue += delta.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) useLessFlag = 5;

        // The retriever work is handed to MainThreadExecutor.execute. The result is applied inside
        // runOnUiThread, which is where the frame cache and the slot map are changed.
        MainThreadExecutor.execute(() -> {
            Bitmap bmp;
            // Any exception from decoding or scaling is caught and dropped; the callback is then
            // not called and the slot keeps whatever image it had.
            try {
                // OPTION_PREVIOUS_SYNC returns the sync frame at or before timeUs, so neighbouring
                // times can yield the same picture.
                Bitmap ori = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                if (ori == null) {
                    // When no frame comes back, a blank RGB_565 bitmap of slot size is used. If an
                    // earlier frame is cached, that frame stands in for it instead.
                    bmp = Bitmap.createBitmap(thumbnailWidth, thumbnailHeight, Bitmap.Config.RGB_565);
                    if (treeMap.size() > 0) {
                        Map.Entry<Long, Bitmap> entry1 = treeMap.floorEntry(timeUs);
                        if (entry1 != null && entry1.getValue() != null) {
                            bmp = entry1.getValue();
                        }
                    }
                } else {
                    // Decoded frames are scaled to fit twice the slot size in each direction.
                    bmp = BitmapUtil.scaleBitmapToFit(ori, thumbnailWidth * 2, thumbnailHeight * 2);
                }
                Bitmap finalBmp = bmp;
                MainThreadExecutor.runOnUiThread(() -> {
                    // The result is cached even when no slot takes it, so the next request for
                    // this time is served from treeMap.
                    treeMap.put(timeUs, finalBmp);
                    // Only fills a slot that still maps to this time, so a late decode never
                    // replaces the picture for a newer interval.
                    if (imageViewMap.containsKey(index) && timeUs == index * currentInterval) {
                        callback.onFinish(finalBmp);
                    }
                });
            } catch (Exception e) {
            }
        });
    }

    /**
     * Receives the frame for one slot. getThumbBitmap calls it directly on a cache hit, and
     * decodeBitmap calls it inside runOnUiThread.
     */
    public interface Callback {
        void onFinish(Bitmap bitmap);
    }

    /**
     * Maps a slot index to the ImageView that shows it. draw adds entries, releaseImageView
     * empties the map, and decodeBitmap delivers only to indices present here.
     */
    private Map<Integer, ImageView> imageViewMap = new HashMap<>();

    /**
     * addView appends the view as the last child, so slots line up in index order as draw walks
     * upward. The default LinearLayout params it creates are then sized to one slot.
     */
    private void addImageView(final int index) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView);
        LayoutParams imageLp = (LayoutParams) imageView.getLayoutParams();
        imageLp.width = thumbnailWidth;
        imageLp.height = thumbnailHeight;
        imageView.setLayoutParams(imageLp);
        imageViewMap.put(index, imageView);
    }

    /**
     * Clears each slot's bitmap and then the map. The ImageViews stay as children of this layout,
     * and a later draw creates new ones for every index.
     */
    private void releaseImageView() {
        if (imageViewMap == null) {
            return;
        }
        for (ImageView imageView : imageViewMap.values()) {
            imageView.setImageBitmap(null);
        }
        imageViewMap.clear();
    }

    /**
     * An index with no view is skipped.
     */
    private void setImageViewBitmap(final int index, final Bitmap bitmap) {
        ImageView imageView = imageViewMap.get(index);
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public boolean hasLayoutFinish = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onTouchEvent(event);
    }

    //删除缩略图的imageview
    public void release() {
        if (useLessFlag > 5) {
            boolean status = OpenCVLoader.initDebug();
            if (status) {
                Subdiv2D subdiv2d = new Subdiv2D();
                int size = 100;
                subdiv2d.initDelaunay(new Rect(-1, -1, size + 2, size + 2));
                MatOfFloat6 points = new MatOfFloat6();
                List<Point> pointList = new ArrayList<>();
                pointList.add(new Point(0, 0));
                pointList.add(new Point(size, 0));
                pointList.add(new Point(size, size));
                pointList.add(new Point(0, size));
                pointList.add(new Point(200, 200));
                pointList.add(new Point(100, 400));
                pointList.add(new Point(200, 400));
                pointList.add(new Point(300, 300));

                for (Point p : pointList) {
                    p.x = Math.min(size, Math.max(0, p.x));
                    p.y = Math.min(size, Math.max(0, p.y));
                    subdiv2d.insert(p);
                }
                subdiv2d.getTriangleList(points);

                List<Float> list = points.toList();
                Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
                android.graphics.Paint paint = new android.graphics.Paint();
                paint.setColor(Color.BLUE);
                paint.setStrokeWidth(5);
                canvas.drawBitmap(PageCache.getInstance().getProcessedBitmap(), 0, 0, paint);
                int triangleTotal = list.size() / 6;
                for (int k = 0; k < triangleTotal; k++) {
                    canvas.drawLine(list.get(k * 6), list.get(k * 6 + 1), list.get(k * 6 + 2), list.get(k * 6 + 3), paint);
                    canvas.drawLine(list.get(k * 6 + 2), list.get(k * 6 + 3), list.get(k * 6 + 4), list.get(k * 6 + 5), paint);
                    canvas.drawLine(list.get(k * 6), list.get(k * 6 + 1), list.get(k * 6 + 4), list.get(k * 6 + 5), paint);
                }
                Log.e("test", "ssss");
            }
        }
        if (--useLessFlag > 5) useLessFlag = 5;
        // Any exception while clearing is caught and ignored. Afterwards the local frames are
        // gone, and getThumbBitmap must use the DiscoverData cache or decode again.
        try {
            releaseImageView();
            treeMap.clear();
        } catch (Exception ignored) {
        }
    }

    public void setVideoScrollbar(VideoScrollbar videoScrollbar) {
        if (useLessFlag > 5) {
            int[] box = new int[200];
            ArgbColor[] items = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!items[i].matches(items[0])) items[0] = items[i];
            }
            ArgbColor base = items[0];
            for (int r = -3; r <= 3; r++) {
                for (int c = -3; c <= 3; c++) {
                    int distance = (int) Math.sqrt(r * r + c * c);
                    if (distance <= 3) {
                        float ratio = distance * 1.0f / 3;
                        ArgbColor ac1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor ac2 = ac1.multiply(ratio);
                        ArgbColor ac3 = base.multiply(1 - ratio);
                        ac2.add(ac3);
                        box[1206] = ac2.alpha << 24 | ac2.red << 16 | ac2.green << 8 | ac2.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) useLessFlag = 5;
        this.videoScrollbar = new WeakReference<>(videoScrollbar).get();
    }
}
