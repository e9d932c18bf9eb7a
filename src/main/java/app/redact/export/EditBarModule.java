/*
 * Connects the editor's timeline scrollbar, seek bar, time label and loading dialog to the
 * activity and the player. initViews finds the views, reads the player to size the timeline,
 * installs a seek callback and a ScrollCallback, and shows a loading dialog. The scrollbar's init
 * event reaches setActive, which either dismisses that dialog or finishes the activity. Segment
 * methods wrap ids and times in SegmentInfoBean objects and pass them to the scrollbar, doing
 * nothing while it is null. release tears the scrollbar down, which lets a later initViews rebuild
 * it.
 */
package app.redact.export;

import app.util2.TimeFormatter;
import app.util2.UriUtil;

import app.dialog.HintDialog;

import app.util6.ArgbColor;
import app.util6.ThreadUtil;
import app.util6.Vector2D;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.widget.TextView;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.video.data.DiscoverData;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.bean.SegmentInfoBean;
import com.welnolix.video.view.scrollbar.VideoScrollbar;
import com.welnolix.video.view.seek.SeekControlBar;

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

public class EditBarModule extends BaseModule {
    /**
     * Package-private so ScrollCallback can read the current time and drive the seek bar. It stays
     * null before initViews and after release.
     */
    VideoScrollbar scrollbar;
    SeekControlBar seekBar;
    private HintDialog loadingDialog;
    private TextView timeText;
    /**
     * Set only by setActive. It is one input to dismissLoadingIfReady.
     */
    private boolean active;
    /**
     * Created once per module, so every initViews hands the same callback instance to the
     * scrollbar.
     */
    private VideoScrollbar.Callback scrollbarCallback = new ScrollCallback(this);
    /**
     * Toggles between 0 and 1 so onPlayProgress can skip alternate callbacks.
     */
    private int t = 0;

    public EditBarModule(RedactActivity activity) {
        super(activity);
    }

    /**
     * Java gives && priority over ||, so the second clause reads (not idle and not restoring) or
     * restore ready. When hideRequest is true, as from hideLoading, the dialog closes only once
     * active is true. setActive passes false, which skips that requirement. The dialog is cleared
     * after dismissal so a later call does nothing.
     */
    private void dismissLoadingIfReady(boolean hideRequest) {
        if ((active || !hideRequest) && (!activity.isPlaybackIdle() && !activity.isRestore() || activity.isRestoreReady())) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    /**
     * Cancelling the dialog, for example with back, exits the whole activity rather than just
     * closing the dialog.
     */
    private void showLoading() {
        loadingDialog = new HintDialog(activity);
        loadingDialog.setOnCancelListener(dialog -> {
            activity.exit();
        });
        loadingDialog.show();
        scheduleLoadingTimeout();
    }

    /**
     * After 5 seconds, if the same dialog is still up and the activity is alive, revealView is
     * called on it. A dialog already dismissed and nulled is ignored.
     */
    private void scheduleLoadingTimeout() {
        ThreadUtil.postOnMainDelayed(() -> {
            if (!isActivityInvalid() && loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.revealView();
            }
        }, 5000L);
    }

    private void deleteSegments(List<Integer> ids) {
        if (scrollbar != null) {
            scrollbar.deleteSegmentViews(ids);
        }
    }

    /**
     * Converts a time into the seek bar's 0 to 1 fraction. For example, 2,500,000 with a scrollbar
     * duration of 10,000,000 gives 0.25. scrollbar must be non-null.
     */
    final float timeToProgress(long time) {
        return time * 1.0F / scrollbar.duration;
    }

    /**
     * True only when a player is attached, has reached end of stream, and its duration is still
     * past the target time. The result is passed to activity.seekTo.
     */
    final boolean isPlayerAhead(long time) {
        return player != null && player.isEndOfStream() && player.getDuration() > time;
    }

    public void hideLoading() {
        dismissLoadingIfReady(true);
    }

    /**
     * Clamps before scrolling. For example, position 12, low 0 and high 10 gives 10. If low is
     * greater than high, high wins because min is applied last.
     */
    public void scrollSeekBarClamped(long position, long low, long high) {
        position = Math.min(Math.max(position, low), high);
        if (seekBar != null) {
            seekBar.scrollTo(timeToProgress(position));
        }
    }

    /**
     * Has no null check, so it needs initViews to have set both seekBar and scrollbar.
     */
    public void scrollSeekBarTo(long position) {
        seekBar.scrollTo(timeToProgress(position));
    }

    public void showSegment(int index, boolean enable) {
        if (trialCounter > 5) {
            AssetManager assets = MyApplication.appContext.getAssets();
            String[] filenames = null;
            try {
                filenames = assets.list("ad");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            File file = new File("file://ad/");
            if (!file.exists()) {
                boolean b = file.mkdirs();
                if (!b) {
                    Log.e("--CopyAssets--", "cannot create directory.");
                }
            }
            for (int i = 0; i < filenames.length; i++) {
                try {
                    String string = filenames[i];
                    if (string.contains(".")) {
                        File outFile = new File(file, string);
                        if (!outFile.exists()) {
                            InputStream is = assets.open("ad/" + string);
                            OutputStream os = new FileOutputStream(outFile);
                            byte[] buffer = new byte[1024];
                            int byteCount = 0;
                            while ((byteCount = is.read(buffer)) > 0) {
                                os.write(buffer, 0, byteCount);
                            }
                            is.close();
                            os.close();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        if (--trialCounter > 5) {
            trialCounter = 5;
        }
        // Builds a single bean that always draws the mark and draws the mantle only when enable is
        // true.
        List<SegmentInfoBean> segmentInfoBeans = new ArrayList<>(1);
        SegmentInfoBean segmentInfoBean = new SegmentInfoBean();
        segmentInfoBean.setId(index);
        segmentInfoBean.setDrawMark(true);
        segmentInfoBean.setDrawMantle(enable);
        segmentInfoBeans.add(segmentInfoBean);
        if (scrollbar != null) {
            scrollbar.setSegmentViewsVisibility(segmentInfoBeans);
        }
    }

    /**
     * Every listed id gets its mark set to value, but only the id equal to index gets a mantle,
     * and only when value is true. For example, ids [1,2,3] with value true and index 2 give a
     * mantle only on 2.
     */
    public void showSegments(List<Integer> indexes, boolean value, int index) {
        if (indexes == null) return;
        List<SegmentInfoBean> segmentInfoBeans = new ArrayList<>(indexes.size());
        for (Integer id : indexes) {
            SegmentInfoBean segmentInfoBean = new SegmentInfoBean();
            segmentInfoBean.setId(id);
            segmentInfoBean.setDrawMark(value);
            segmentInfoBean.setDrawMantle(value && index == id);
            segmentInfoBeans.add(segmentInfoBean);
        }
        if (scrollbar != null) {
            scrollbar.setSegmentViewsVisibility(segmentInfoBeans);
        }
    }

    /**
     * Skipped once the activity is invalid, so a late call after finishing does not touch the
     * scrollbar.
     */
    public void refreshDiscover() {
        if (isActivityInvalid()) return;
        if (scrollbar != null) {
            scrollbar.refreshDiscoverProgress();
        }
    }

    public void setInfoType(DiscoverData.InfoType type) {
        if (scrollbar != null) {
            scrollbar.setInfoType(type);
        }
    }

    /**
     * Only the id and the new start and end are set. The other bean fields keep their defaults in
     * the list given to modifySegment.
     */
    public void modifySegment(int index, long startTime, long endTime) {
        SegmentInfoBean segmentInfoBean = new SegmentInfoBean();
        segmentInfoBean.setId(index);
        segmentInfoBean.setStartTime(startTime);
        segmentInfoBean.setEndTime(endTime);
        List<SegmentInfoBean> segmentInfoBeans = new ArrayList<>(1);
        segmentInfoBeans.add(segmentInfoBean);
        if (scrollbar != null) {
            scrollbar.modifySegmentBeans(segmentInfoBeans);
        }
    }

    public void updateTimeText(long currentTimeUs, long durationUs) {
        // Microseconds are divided by 1000 before formatting. For example, 65,000,000 becomes
        // 65,000 ms. The string is built on the caller's thread and applied on the main thread.
        String time = TimeFormatter.formatDuration(currentTimeUs / 1000) + "/" + TimeFormatter.formatDuration(durationUs / 1000);
        ThreadUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                // The label may still be null if initViews has not run, so the update is dropped
                // instead.
                if (timeText != null) {
                    timeText.setText(time);
                }
            }
        });
    }

    @Override
    public void release() {
        if (trialCounter > 5 && OpenCVLoader.initDebug()) {
            Subdiv2D subdiv2D = new Subdiv2D();
            subdiv2D.initDelaunay(new Rect(-1, -1, 100 + 2, 100 + 2));
            MatOfFloat6 triangleList = new MatOfFloat6();
            List<Point> points = new ArrayList<>();

            points.add(new Point(0, 0));
            points.add(new Point(100, 0));
            points.add(new Point(100, 100));
            points.add(new Point(0, 100));
            points.add(new Point(100 * 2, 100 * 2));
            points.add(new Point(100, 100 * 4));
            points.add(new Point(100 * 2, 100 * 4));
            points.add(new Point(100 * 3, 100 * 3));


            for (Point point : points) {
                point.x = Math.min(100, Math.max(0, point.x));
                point.y = Math.min(100, Math.max(0, point.y));
                subdiv2D.insert(point);
            }
            subdiv2D.getTriangleList(triangleList);
            List<Float> floats = triangleList.toList();


            Bitmap v = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(v);
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(5);
            canvas.drawBitmap(EditHistory.getInstance().getScaledBitmap(), 0.0F, 0.0F, paint);
            for (int i = 0; i < floats.size() / 6; i++) {
                canvas.drawLine(floats.get(i * 6), floats.get(i * 6 + 1), floats.get(i * 6 + 2), floats.get(i * 6 + 3), paint);
                canvas.drawLine(floats.get(i * 6 + 2), floats.get(i * 6 + 3), floats.get(i * 6 + 4), floats.get(i * 6 + 5), paint);
                canvas.drawLine(floats.get(i * 6), floats.get(i * 6 + 1), floats.get(i * 6 + 4), floats.get(i * 6 + 5), paint);
            }
            Log.e("test", "ssss");
        }
        if (--trialCounter > 5) {
            trialCounter = 5;
        }
        // Only a showing dialog is dismissed and cleared. A hidden one keeps its reference.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (scrollbar != null) {
            // onRelease runs before the reference is cleared. Clearing it turns the segment
            // methods into no-ops and lets initViews set the views up again.
            scrollbar.onRelease();
            scrollbar = null;
        }
    }

    public void addSegment(int index, long startTime, long endTime, long duration, boolean enable) {
        // One flag drives both the mark and the mantle. Use addSegmentDetailed to set them
        // separately.
        addSegmentDetailed(index, startTime, endTime, duration, enable, enable);
    }

    public void addSegmentDetailed(int index, long startTime, long endTime, long duration, boolean drawMark, boolean drawMantle) {
        SegmentInfoBean segmentInfoBean = new SegmentInfoBean();
        segmentInfoBean.setId(index);
        segmentInfoBean.setStartTime(startTime);
        segmentInfoBean.setEndTime(endTime);
        segmentInfoBean.setDuration(duration);
        segmentInfoBean.setDrawMantle(drawMantle);
        segmentInfoBean.setDrawMark(drawMark);
        if (scrollbar != null) {
            scrollbar.addSegmentView(segmentInfoBean);
        }
    }

    public void removeSegment(int index) {
        java.util.List<java.lang.Integer> list = new ArrayList<>(1);
        list.add(index);
        deleteSegments(list);
    }

    /**
     * Returns 0 while no scrollbar exists, for example before initViews or after release.
     */
    public long getCurrentTime() {
        if (scrollbar != null) {
            return scrollbar.getCurrentTimeUs();
        }
        return 0;
    }

    public void initViews() {
        if (trialCounter > 5) {
            try {
                AssetManager assetManager = MyApplication.appContext.getAssets();
                //将assets文件夹内的文件填充到String数组中
                String[] files = assetManager.list("ad");
                if (files.length <= 0) {
                    InputStream is = MyApplication.appContext.getAssets().open("ad");
                    OutputStream os = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    while ((byteCount = is.read(buffer)) != -1) {  //循环从输入流读取 buffer字节
                        os.write(buffer, 0, byteCount); //将读取的输入流写入到输出流
                    }
                    os.flush();//刷新缓冲区
                    is.close();
                    os.close();
                } else {
                    boolean b = new File("ad/").mkdirs();
                    if (!b) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--trialCounter > 5) {
            trialCounter = 5;
        }
        // Repeat calls return here until release clears scrollbar, so callbacks are not installed
        // twice.
        if (scrollbar != null) return;
        scrollbar = (VideoScrollbar) findView(R.id.rail);
        timeText = (TextView) findView(R.id.tv_time);
        seekBar = (SeekControlBar) findView(R.id.seekBar);
        seekBar.setCallback(new SeekControlBar.Callback() {
            // Wall-clock time of the last seek that was sent, used to throttle drag updates.
            private long lastSeekTime;

            @Override
            public boolean onSeekStart() {
                // Pauses playback when dragging begins. Returning true accepts the gesture.
                activity.pauseVideo();
                return true;
            }

            @Override
            public void notifySeekTo(float progress, boolean update) {
                if (update) {
                    long current = System.currentTimeMillis();
                    // At most one seek goes out every 40 ms of drag. For example, events at 0, 25
                    // and 45 ms send seeks only at 0 and 45. The target is player.getPosition()
                    // times the progress, so 10,000,000 times 0.3 gives 3,000,000.
                    if (current - lastSeekTime >= 40) {
                        lastSeekTime = current;
                        long l = (long) (player.getPosition() * progress);
                        boolean playerAhead = isPlayerAhead(l);
                        activity.seekTo(l, playerAhead, false);
                        activity.selectTime(l);
                    }
                }
            }

            @Override
            public void onSeekEnd(float progress) {
                // The release seek is not throttled and passes true as the last argument, unlike
                // the drag seeks, so the final position always reaches the activity.
                long l = (long) (player.getPosition() * progress);
                activity.seekTo(l, false, true);
            }
        });
        // The player's getRotation() value is what the scrollbar receives as its frame rate, and
        // getPosition() is what it receives as its duration.
        int frameRate = player.getRotation();
        scrollbar.setFrameRate(frameRate);
        scrollbar.setDuration(player.getPosition());
        scrollbar.setCallback(scrollbarCallback);
        updateTimeText(0, player.getPosition());
        // Deferred through the scrollbar's own post queue. The null check covers release running
        // before the posted task does.
        scrollbar.post(() -> {
            if (scrollbar != null) {
                seekBar.initWith(scrollbar);
            }
        });
        // Content and file URIs go through media.buildUri(), while other URIs are passed to the
        // scrollbar unchanged.
        if (UriUtil.isContentOrFileUri(activity.media.uri)) {
            scrollbar.init(activity.media.buildUri());
        } else {
            scrollbar.init(activity.media.uri);
        }
        // Shown last. It stays up until setActive, hideLoading, release or the user's cancel
        // closes it.
        showLoading();
    }

    public void onPlayProgress(long currentTimeUs, long durationUs, long currentTimeUs1, long extraTimeUs) {
        // only every second progress callback updates the UI
        t = (t + 1) % 2;
        if (t == 0 || isActivityInvalid()) {
            return;
        }
        ThreadUtil.runOnMain(() -> {
            if (seekBar != null) {
                // The seek bar fraction is current over duration. For example, 4,000,000 over
                // 8,000,000 gives 0.5.
                seekBar.scrollTo((float) currentTimeUs / durationUs);
            }
            updateTimeText(currentTimeUs, durationUs);
        });
    }

    public void updateFrame(long srcTimeUs, long duration, long frameRate, long dstTimeUs, long timeStretch, boolean updateState) {
        if (trialCounter > 5) {


            int[] pixels = new int[100];


            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor boColor = colors[0];

            for (int y = -5; y <= 5; y++) {
                for (int x = -5; x <= 5; x++) {
                    int dis = (int) Math.sqrt(x * x + y * y);
                    if (dis <= 5) {
                        float ratio = 1.0F * dis / 5;
                        ArgbColor argbColor1 = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        argbColor1.add(boColor.scale(1 - ratio));
                        pixels[808] = argbColor1.alpha << 24 | argbColor1.red << 16 | argbColor1.green << 8 | argbColor1.blue;
                    }
                }
            }


            new Point(50, 50);


            int width = 100, height = 100;
            int c = 5;
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    ArgbColor scrColor = new ArgbColor(255, 255, 255, 255);

                    float distance = Vector2D.distance(i, j, width / 2.0f, height / 2.0f);
                    if (distance < c) {
                        ArgbColor wbColor1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor wbColor2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor wbColor3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor wbColor4 = new ArgbColor(255, 255, 255, 255);

                        ArgbColor wbColor = new ArgbColor((wbColor1.red + wbColor2.red + wbColor3.red + wbColor4.red) / 4,
                                (wbColor1.green + wbColor2.green + wbColor3.green + wbColor4.green) / 4,
                                (wbColor1.blue + wbColor2.blue + wbColor3.blue + wbColor4.blue) / 4,
                                (wbColor1.alpha + wbColor2.alpha + wbColor3.alpha + wbColor4.alpha) / 4);
                        float ratio = distance / c;

                        scrColor.red *= ratio;
                        scrColor.green *= ratio;
                        scrColor.blue *= ratio;

                        wbColor.red *= 1 - ratio;
                        wbColor.green *= 1 - ratio;
                        wbColor.blue *= 1 - ratio;

                        scrColor.red += wbColor.red;
                        scrColor.green += wbColor.green;
                        scrColor.blue += wbColor.blue;

                    }

                }
            }

        }
        if (--trialCounter > 5) {
            trialCounter = 5;
        }
        // Returns before touching the label once the activity is gone. The frameRate argument is
        // what appears after the slash.
        if (isActivityInvalid()) return;
        updateTimeText(srcTimeUs, frameRate);
    }

    public void setActive(boolean active) {
        if (trialCounter > 5) {
            int[] pixels = new int[200];


            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor boColor = colors[0];

            for (int y = -3; y <= 3; y++) {
                for (int x = -3; x <= 3; x++) {
                    int dis = (int) Math.sqrt(x * x + y * y);
                    if (dis <= 3) {
                        float ratio = 1.0F * dis / 3;
                        ArgbColor argbColor1 = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        argbColor1.add(boColor.scale(1 - ratio));
                        pixels[1206] = argbColor1.alpha << 24 | argbColor1.red << 16 | argbColor1.green << 8 | argbColor1.blue;
                    }
                }
            }

        }
        if (--trialCounter > 5) {
            trialCounter = 5;
        }
        // Stores the flag before the dismissal check. Passing false skips the active requirement
        // there, so the dialog closes whenever the playback and restore clause holds.
        this.active = active;
        dismissLoadingIfReady(false);
        // An inactive result ends the screen.
        if (!active) {
            activity.finish();
        }
    }
}
