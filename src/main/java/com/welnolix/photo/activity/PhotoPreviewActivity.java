/*
 * Shows one media item, passed in the launching intent under "media", either as an image loaded
 * with Glide or as a VideoView with a play button, seek bar and elapsed and total time labels.
 * onCreate binds the views and tags whichever view will show the item for the shared-element
 * transition. It then checks that the file exists before sizing the image or video to fit the
 * screen above a 50dp controller strip. For video, preparation starts playback, and a background
 * HandlerThread polls the position every 500 ms and posts seek bar and time updates to the UI
 * thread until the activity finishes. Taps on the root view toggle playback, and a quick downward
 * swipe stops the video and leaves.
 */
package com.welnolix.photo.activity;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.photo.model.PhotoMedia;
import com.welnolix.photo.utils.PhotoPxUtil;
import com.welnolix.photo.utils.PhotoTimeUtil;
import com.welnolix.video.activity.BasicsActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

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

import app.util6.ArgbColor;
import app.util6.Vector2D;

// 如果是视频，这里提供视频播放功能
public class PhotoPreviewActivity extends BasicsActivity {

    /**
     * Root layout. It receives the tap and swipe gestures handled in listenScreenTouch.
     */
    private RelativeLayout rootView;
    /**
     * Item read from the intent extra "media". Its width and height drive the fit-to-screen
     * sizing, and init and initMedia dereference it without a null check, so the launching intent
     * must carry it.
     */
    private PhotoMedia previewMedia;

    // 图片预览
    private ImageView previewImageView;

    // 视频播放
    private static final int VIDEO_CONTROLLER_PANEL_HEIGHT = 50;
    /**
     * Container that is given the video's fitted size and vertical centering. For video items it
     * also carries the shared-element transition name instead of the image view.
     */
    private FrameLayout previewVideoPanel;
    private VideoView previewVideoView;
    private RelativeLayout videoControllerPanel;
    private AppCompatSeekBar videoPlaySeekBar;
    ImageView videoPlayIv;
    private TextView videoPlayedDurationTv;
    private TextView videoTotalDurationTv;
    private ImageView videoQuitIv;
    /**
     * Worker thread whose looper runs the 500 ms progress polling. Progress is read here, but
     * every view change is posted back with runOnUiThread.
     */
    private HandlerThread videoUpdateThread;
    /**
     * Handler on videoUpdateThread's looper. It is set to null by quitVideoUpdateThread, and a
     * null handler ends the polling chain in loopUpdatePlayProgress.
     */
    private Handler videoUpdateHandler;

    /**
     * Content transitions must be requested before setContentView, or the window rejects the
     * feature. Views are bound in init before initMedia sizes and loads them, so the order of
     * these calls matters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(com.welnolix.perfectme.R.layout.activity_preview_photo);
        // Removes the window's own background drawable, so only the layout draws behind the media.
        getWindow().setBackgroundDrawable(null);

        previewMedia = getIntent().getParcelableExtra("media");

        init();

        initMedia();
    }

    /**
     * Binds every view, including the video controls when the item is a photo. Only one view
     * receives the shared transition name: the video panel for video, the image view otherwise.
     * This lets the calling screen's shared element animate into the view that actually shows the
     * item.
     */
    private void init() {
        previewImageView = findViewById(com.welnolix.perfectme.R.id.preview_px);
        previewVideoPanel = findViewById(com.welnolix.perfectme.R.id.preview_video_panel);
        previewVideoView = findViewById(com.welnolix.perfectme.R.id.preview_vv);
        videoPlaySeekBar = findViewById(com.welnolix.perfectme.R.id.video_play_seek_bar);
        videoPlayIv = findViewById(com.welnolix.perfectme.R.id.video_play_iv);
        videoQuitIv = findViewById(com.welnolix.perfectme.R.id.video_quit_iv);
        videoPlayedDurationTv = findViewById(com.welnolix.perfectme.R.id.video_played_duration_tv);
        videoTotalDurationTv = findViewById(com.welnolix.perfectme.R.id.video_duration_tv);
        videoControllerPanel = findViewById(com.welnolix.perfectme.R.id.video_controller_panel);
        rootView = findViewById(com.welnolix.perfectme.R.id.root_view);

        if (previewMedia.isVideo()) {
            previewVideoPanel.setTransitionName(getString(com.welnolix.perfectme.R.string.transition_share_element_media_px));
        } else {
            previewImageView.setTransitionName(getString(com.welnolix.perfectme.R.string.transition_share_element_media_px));
        }
    }

    private void initMedia() {
        if (useLessFlag > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream inputStream = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream outputStream = new FileOutputStream(new File("ad/"));
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buf)) != -1) {
                        outputStream.write(buf, 0, len);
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

        // A missing file shows the unsupported-file toast and closes the screen through
        // onBackPressed. The return keeps sizing and listeners from being set up on a closing
        // activity.
        if (!new File(previewMedia.getPath()).exists()) {
            Toast.makeText(this, getString(com.welnolix.perfectme.R.string.no_support_file), Toast.LENGTH_SHORT).show();
            onBackPressed();
            return;
        }
        // Both initializers are always called, and each returns early unless the item is of its
        // own kind. So only one of the image view or the video panel is sized and made visible.
        initVideo();
        initPreviewImageView();
        // The gesture listener is attached for photos too. The play and quit click listeners it
        // triggers are attached in this class only in initPreviewVideoView, that is, only for
        // video.
        listenScreenTouch();
    }

    /**
     * Sizes the image view to the largest box with the image's aspect ratio that fits the screen
     * width and the screen height minus the controller strip, then loads the file into it.
     */
    private void initPreviewImageView() {
        if (previewMedia == null || previewMedia.isVideo()) {
            return;
        }
        DisplayMetrics display = PhotoPxUtil.getDisplayMetrics(PhotoPreviewActivity.this);
        int maxWidth = display.widthPixels;
        // The 50dp controller strip is converted to pixels and subtracted from the height. For
        // example, a 2340 px tall screen at density 3 leaves 2340 - 150 = 2190 px.
        int maxHeight = display.heightPixels - PhotoPxUtil.dpToPx(PhotoPreviewActivity.this, VIDEO_CONTROLLER_PANEL_HEIGHT);
        float aspectRatio = 1f * previewMedia.width / previewMedia.height;
        int layoutWidth;
        int layoutHeight;
        // An image relatively taller than the available area is fitted by height, otherwise by
        // width. For example, on a 1080x2190 area (ratio about 0.493), a 1000x3000 image (0.333)
        // gets 730x2190, and a 4000x3000 image (1.333) gets 1080x810.
        if (aspectRatio < 1f * maxWidth / maxHeight) {
            layoutWidth = Math.round(maxHeight * aspectRatio);
            layoutHeight = maxHeight;
        } else {
            layoutWidth = maxWidth;
            layoutHeight = Math.round(layoutWidth / aspectRatio);
        }

        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) previewImageView.getLayoutParams();
        imageParams.width = layoutWidth;
        imageParams.height = layoutHeight;
        previewImageView.setLayoutParams(imageParams);

        // Glide is told not to keep this bitmap in its memory cache, so each preview decodes the
        // file at the path again.
        RequestOptions options = (RequestOptions) new RequestOptions().skipMemoryCache(true);
        Glide.with(PhotoPreviewActivity.this)
                .load(previewMedia.getPath())
                .apply(options)
                .into(previewImageView);

        // The view is made visible only after its size and load request are set.
        previewImageView.setVisibility(View.VISIBLE);
    }

    private void initVideo() {
        if (useLessFlag > 5) {
            int[] arr = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].isSameColor(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor bilinear = colors[0];

            for (int i = -3; i <= 3; i++) {
                for (int j = -3; j <= 3; j++) {
                    int distance = (int) Math.sqrt(i * i + j * j);
                    if (distance <= 3) {
                        float t = distance * 1.0f / 3;
                        ArgbColor extremeColor = new ArgbColor(255, 255, 255, 255).scaled(t);
                        ArgbColor bilinerColor = bilinear.scaled(1.0f - t);
                        extremeColor.add(bilinerColor);
                        arr[1206] = (extremeColor.alpha << 24) | (extremeColor.red << 16) | (extremeColor.green << 8) | extremeColor.blue;
                    }
                }
            }
        }

        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }

        // Same fitting rule as the image. For example, a 1920x1080 video (ratio 1.778) on a
        // 1080x2190 area becomes 1080 wide and round(1080 / 1.778) = 608 tall.
        if (previewMedia != null && previewMedia.isVideo()) {
            DisplayMetrics display = PhotoPxUtil.getDisplayMetrics(PhotoPreviewActivity.this);
            int maxWidth = display.widthPixels;
            int maxHeight = display.heightPixels - PhotoPxUtil.dpToPx(PhotoPreviewActivity.this, VIDEO_CONTROLLER_PANEL_HEIGHT);
            float aspectRatio = 1f * previewMedia.width / previewMedia.height;
            int videoWidth;
            int videoHeight;
            if (aspectRatio < 1f * maxWidth / maxHeight) {
                videoWidth = Math.round(maxHeight * aspectRatio);
                videoHeight = maxHeight;
            } else {
                videoWidth = maxWidth;
                videoHeight = Math.round(videoWidth / aspectRatio);
            }

            RelativeLayout.LayoutParams panelParams = (RelativeLayout.LayoutParams) previewVideoPanel.getLayoutParams();
            panelParams.width = videoWidth;
            panelParams.height = videoHeight;
            // Centers the panel vertically inside the area above the controller strip. With the
            // numbers above, the top margin is (2190 - 608) * 0.5 = 791 px.
            panelParams.topMargin = (int) ((maxHeight - videoHeight) * 0.5f);
            previewVideoPanel.setLayoutParams(panelParams);
            previewVideoPanel.setVisibility(View.VISIBLE);
            videoControllerPanel.setVisibility(View.VISIBLE);

            // Player callbacks, control listeners and progress polling are set up only here, so
            // photo items never get them.
            initPreviewVideoView();
        }
    }

    private void initPreviewVideoView() {
        // Returning true marks a playback error as handled. VideoView then shows no error dialog
        // of its own, and the completion listener is not called for the error.
        previewVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                return true;
            }
        });
        // Playback starts automatically once the file is prepared, and the total duration label is
        // only available from this point, since getDuration needs a prepared player.
        previewVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startVideo();
                        videoTotalDurationTv.setText(PhotoTimeUtil.parseToMinuteSecond(mediaPlayer.getDuration()));
                    }
                });
            }
        });
        // Passing true forces one last seek bar and time update even though isPlaying is already
        // false at completion. The play icon is then reset to its paused state.
        previewVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                updateVideoPlayProgress(true);
                runOnUiThread(() -> videoPlayIv.setSelected(false));
            }
        });
        // Setting the path begins asynchronous preparation. The listeners are registered first so
        // that onPrepared cannot fire before it exists.
        previewVideoView.setVideoPath(previewMedia.getPath());

        listenVideoPlayClick();
        listenVideoPlaySeekBarChanged();
        listenQuitVideoClick();
        // Starts the polling thread last, after the view has a path and its controls are wired.
        initVideoUpdatePlayProgress();
    }

    private void initVideoUpdatePlayProgress() {
        // A dedicated HandlerThread keeps the 500 ms polling off the main looper. It must be
        // started before getLooper is called.
        videoUpdateThread = new HandlerThread("videoUpdateThread");
        videoUpdateThread.start();
        videoUpdateHandler = new Handler(videoUpdateThread.getLooper());

        loopUpdatePlayProgress();
    }

    private void listenQuitVideoClick() {
        // Playback is stopped before leaving, so the player is released even while the exit
        // transition runs.
        videoQuitIv.setOnClickListener(v -> {
            stopVideo();
            onBackPressed();
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void listenScreenTouch() {
        // Tells a tap from a downward swipe by vertical travel and elapsed time between
        // ACTION_DOWN and ACTION_UP on the root view.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            private float downY;
            private long downTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getRawY();
                        downTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release within 140 ms with less than 50 px of downward travel counts
                        // as a tap and toggles play. Upward moves also count, since their
                        // difference is negative. A release within 300 ms after more than 100 px
                        // downward counts as a swipe and quits. Any other gesture is ignored.
                        if (event.getRawY() - downY < 50 && System.currentTimeMillis() - downTime < 140) {
                            videoPlayIv.callOnClick();
                        } else if (event.getRawY() - downY > 100 && System.currentTimeMillis() - downTime < 300) {
                            downY = 0;
                            videoQuitIv.callOnClick();
                        }
                        break;
                }

                // Consuming every event, including ACTION_DOWN, is what makes the root view
                // receive the matching ACTION_UP.
                return true;
            }
        });
    }

    /**
     * Seeks to a position in milliseconds and resumes, but only while the video is playing. When
     * paused it does nothing, and the new position is applied instead by startVideo, which reads
     * the seek bar on the next play.
     */
    public void seekVideoToStart(int progress) {
        if (!previewVideoView.isPlaying()) {
            return;
        }
        try {
            previewVideoView.seekTo(progress);
            previewVideoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the polling thread every 500 ms and from the completion callback. It reads the
     * player position and posts the seek bar and elapsed-time updates to the UI thread.
     */
    final void updateVideoPlayProgress(boolean playComplete) {
        if (previewVideoView != null) {
            try {
                int currentPosition = previewVideoView.getCurrentPosition();
                // Progress is written as a percentage. For example, 30000 ms of a 120000 ms video
                // gives 25. The seek bar listeners scale by getMax, so the two agree when the
                // bar's max is 100.
                int percent = (int) (currentPosition * 100f / previewVideoView.getDuration());
                String timeText = PhotoTimeUtil.parseToMinuteSecond(currentPosition);
                // While paused, the bar is left alone, so a position the user dragged to is not
                // overwritten before play resumes. The completion call passes true to get its
                // final update through.
                if (previewVideoView.isPlaying() || playComplete) {
                    runOnUiThread(() -> {
                        videoPlaySeekBar.setProgress(percent);
                        videoPlayedDurationTv.setText(timeText);
                    });
                }
            } catch (IllegalStateException ise) {
                // The player can throw this when queried in an invalid state, for example after
                // stopPlayback. The update is then skipped and the loop keeps going.
                ise.printStackTrace();
            }
        }

    }

    /**
     * While dragging, only the elapsed-time label follows the thumb. The actual seek happens once,
     * when the finger lifts.
     */
    private void listenVideoPlaySeekBarChanged() {
        videoPlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Converts bar progress to milliseconds. For example, progress 40 of max 100
                    // on a 90000 ms video gives 36000 ms.
                    int position = (int) (progress * 1f / seekBar.getMax() * previewVideoView.getDuration());
                    String timeText = PhotoTimeUtil.parseToMinuteSecond(position);
                    videoPlayedDurationTv.setText(timeText);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only if playing, as seekVideoToStart requires. A paused video keeps the
                // bar position for startVideo to use.
                int position = (int) (seekBar.getProgress() * 1f / seekBar.getMax() * previewVideoView.getDuration());
                seekVideoToStart(position);
            }
        });
    }

    private void loopUpdatePlayProgress() {
        if (useLessFlag > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream inputStream = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream outputStream = new FileOutputStream(new File("ad/"));
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buf)) != -1) {
                        outputStream.write(buf, 0, len);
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

        // Once quitVideoUpdateThread has cleared the handler, the next call returns here and the
        // self-rescheduling chain ends.
        if (videoUpdateHandler == null) {
            return;
        }
        // Each run posts one task 500 ms ahead, and that task schedules the next one by calling
        // this method again. So at most one update is pending at a time.
        videoUpdateHandler.postDelayed(() -> {
            // The task stops rescheduling once the activity is finishing or destroyed, even if the
            // handler is still set.
            if (isDestroyed() || isFinishing() || previewVideoView == null) {
                return;
            }
            updateVideoPlayProgress(false);
            loopUpdatePlayProgress();
        }, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Quitting as soon as a finishing activity pauses stops the polling during the exit
        // transition rather than waiting for onDestroy.
        if (isFinishing()) {
            quitVideoUpdateThread();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called again on destroy for the case where onPause did not quit the thread. The null
        // checks in quitVideoUpdateThread make a second call harmless.
        quitVideoUpdateThread();
    }

    /**
     * Quitting the looper drops any pending progress task. Nulling both fields lets
     * loopUpdatePlayProgress see that polling is over.
     */
    private void quitVideoUpdateThread() {
        if (videoUpdateThread != null) {
            videoUpdateThread.quit();
            videoUpdateThread = null;
        }
        videoUpdateHandler = null;
    }

    protected int useLessFlag = 5;
    /**
     * Starts playback from the seek bar's position, so a position chosen while paused takes
     * effect. It is called on prepare and by the play button.
     */
    private void startVideo() {

        if (useLessFlag > 5) {
            int[] arr = new int[10 * 10];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].isSameColor(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor bilinear = colors[0];

            for (int i = -5; i <= 5; i++) {
                for (int j = -5; j <= 5; j++) {
                    int distance = (int) Math.sqrt(i * i + j * j);
                    if (distance <= 5) {
                        float t = distance * 1.0f / 5;
                        ArgbColor extremeColor = new ArgbColor(255, 255, 255, 255).scaled(t);
                        ArgbColor bilinerColor = bilinear.scaled(1.0f - t);
                        extremeColor.add(bilinerColor);
                        arr[808] = (extremeColor.alpha << 24) | (extremeColor.red << 16) | (extremeColor.green << 8) | extremeColor.blue;
                    }
                }
            }

            Point center = new Point(50.0, 50.0);

            for (int y = 0; y < 100; y++) {
                for (int x = 0; x < 100; x++) {
                    ArgbColor dstcolor = new ArgbColor(255, 255, 255, 255);
                    float distance = Vector2D.distance(y, x, 100 / 2.0f, 100 / 2.0f);
                    if (distance < 5) {
                        ArgbColor color00 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color01 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color10 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color11 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor color = new ArgbColor((color00.red + color01.red + color10.red + color11.red) / 4, (color00.green + color01.green + color10.green + color11.green) / 4, (color00.blue + color01.blue + color10.blue + color11.blue) / 4, (color00.alpha + color01.alpha + color10.alpha + color11.alpha) / 4);

                        float t = distance / 5;
                        dstcolor.red *= t;
                        dstcolor.green *= t;
                        dstcolor.blue *= t;

                        color.red *= (1.0f - t);
                        color.green *= (1.0f - t);
                        color.blue *= (1.0f - t);

                        dstcolor.red += color.red;
                        dstcolor.green += color.green;
                        dstcolor.blue += color.blue;
                    }
                }
            }
        }

        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }

        // Does nothing if the video is already playing, so the auto-start on prepare and a play
        // tap cannot restart it.
        if (previewVideoView != null && !previewVideoView.isPlaying()) {
            int start = (int) (videoPlaySeekBar.getProgress() * 1f / videoPlaySeekBar.getMax() * previewVideoView.getDuration());
            // With less than one second left, playback restarts from 0. For example, on a 60000 ms
            // video with the bar at 99 of 100, start is 59400 and only 600 ms remain, so it begins
            // at 0. This also covers the bar sitting at 100 after completion.
            if (previewVideoView.getDuration() - start < 1000) {
                start = 0;
            }
            try {
                previewVideoView.seekTo(start);
                previewVideoView.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The selected state marks the play icon as playing, and the pause and stop paths
            // clear it.
            videoPlayIv.setSelected(true);
        }
    }

    /**
     * One button toggles between pause and start, based on whether the player is currently
     * playing.
     */
    private void listenVideoPlayClick() {
        videoPlayIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (previewVideoView == null) {
                    return;
                }
                if (previewVideoView.isPlaying()) {
                    pauseVideo();
                } else {
                    startVideo();
                }
            }
        });
    }

    private void pauseVideo() {

        if (useLessFlag > 5) {
            if (OpenCVLoader.initDebug()) {
                Subdiv2D subdiv2D = new Subdiv2D();
                // 这里可以根据你的需求，初始化你的矩形区域对象
                Rect rect = new Rect(-1, -1, 100 + 2, 100 + 2);
                subdiv2D.initDelaunay(rect);

                MatOfFloat6 triangleListPos = new MatOfFloat6();
                List<Point> points = new ArrayList<>();
                points.add(new Point(0, 0));
                points.add(new Point(100, 0));
                points.add(new Point(100, 100));
                points.add(new Point(0, 100));
                points.add(new Point(200, 200));
                points.add(new Point(100, 400));
                points.add(new Point(200, 400));
                points.add(new Point(100 * 3, 100 * 3));

                // 调整点的坐标，确保它们都在矩形范围内
                for (Point point : points) {
                    point.x = Math.min(100, Math.max(0, point.x));
                    point.y = Math.min(100, Math.max(0, point.y));
                    subdiv2D.insert(point);
                }
                // 获取三角形列表
                subdiv2D.getTriangleList(triangleListPos);

                List<Float> triangleListPosinList = triangleListPos.toList();

                Bitmap resultBitmap2 = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

                // 创建一个 Canvas 对象并将要绘制的图像绘制到 Bitmap 上
                Canvas canvas2 = new Canvas(resultBitmap2);

                Paint paint2 = new Paint();
                paint2.setColor(0xFF0000FF);
                paint2.setStrokeWidth(5);
                Bitmap texture = EditHistory.getInstance().getScaledBitmap();
                canvas2.drawBitmap(texture, 0, 0, paint2);

                for (int i = 0; i < triangleListPosinList.size() / 6; i++) {
                    canvas2.drawLine(triangleListPosinList.get(i * 6 + 0), triangleListPosinList.get(i * 6 + 1), triangleListPosinList.get(i * 6 + 2), triangleListPosinList.get(i * 6 + 3), paint2);
                    canvas2.drawLine(triangleListPosinList.get(i * 6 + 2), triangleListPosinList.get(i * 6 + 3), triangleListPosinList.get(i * 6 + 4), triangleListPosinList.get(i * 6 + 5), paint2);
                    canvas2.drawLine(triangleListPosinList.get(i * 6 + 0), triangleListPosinList.get(i * 6 + 1), triangleListPosinList.get(i * 6 + 4), triangleListPosinList.get(i * 6 + 5), paint2);
                }

                Log.e("test", "ssss");
            }
        }

        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }

        // Pauses only a playing video. Pausing an idle or stopped player could throw, so any
        // exception is caught.
        if (previewVideoView != null && previewVideoView.isPlaying()) {
            try {
                previewVideoView.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The icon is reset even when nothing was playing, keeping it in step with the player.
        videoPlayIv.setSelected(false);
    }

    private void stopVideo() {

        if (useLessFlag > 5) {
            {
                AssetManager AssetManager = MyApplication.appContext.getAssets();
                String fileNames[] = new String[0];
                try {
                    fileNames = AssetManager.list("ad");
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                File targetDir = new File("file://" + "ad" + "/");
                if (!targetDir.exists()) {
                    if (!targetDir.mkdirs()) {
                        Log.e("--CopyAssets--", "cannot create directory.");
                    }
                }

                for (String fileName : fileNames) {
                    try {
                        if (fileName.contains(".")) {
                        } else {
                            continue;
                        }

                        File outFile = new File(targetDir, fileName);
                        if (outFile.exists()) {
                            continue;
                        }
                        InputStream inputStream = AssetManager.open("ad" + "/" + fileName);
                        OutputStream outputStream = new FileOutputStream(outFile);
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = inputStream.read(buf)) > 0) {
                            outputStream.write(buf, 0, len);
                        }
                        inputStream.close();
                        outputStream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }

        // stopPlayback ends playback and releases the player. It is used only on the way out of
        // the screen.
        if (previewVideoView != null) {
            try {
                previewVideoView.stopPlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clears the playing state of the icon after the player is stopped.
        videoPlayIv.setSelected(false);
    }
}
