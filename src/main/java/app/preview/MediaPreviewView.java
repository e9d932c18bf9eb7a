/*
 * Full-screen overlay that opens a photo or video from a thumbnail. show adds the view to a
 * container; setup builds the backdrop, media container, close button and control bar, then
 * positionPhoto places the thumbnail over its source view and animateIn grows it to the fitted
 * size. When that animation ends, the real media loads: Glide for images, VideoTextureView for
 * .mp4 paths. ready then enables pinch and pan. close hides the thumbnail and releases controls,
 * and animateOut shrinks the media back to the stored origin before dismiss removes the view and
 * runs the callback.
 */
package app.preview;

import gesture.TouchGestureAdapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.video.view.video.VideoTextureView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.util7.DensityUtil;
import app.util6.RecyclerViewUtils;

public class MediaPreviewView extends FrameLayout {

    /**
     * Pixels subtracted twice from the container height when fitting the media, derived from 80
     * dp.
     */
    private final int controlPadding;
    /**
     * Upper bound on pinch zoom; there is no lower bound.
     */
    private final float maxScale;
    private final String videoSuffix;
    public String mediaPath;
    private int photoWidth;
    private int photoHeight;
    /**
     * True from the end of the opening animation until the closing one starts. Touches reach the
     * gesture handler only during that time.
     */
    private boolean ready;
    private ImageView imageView;
    /**
     * Package-visible so PhotoLoadListener can hide it when the full image arrives.
     */
    ImageView photoView;
    private VideoTextureView videoView;
    private FrameLayout mediaContainer;
    private View backdrop;
    private FrameLayout bottomBar;
    private ImageView closeButton;
    private Bitmap thumbnail;
    /**
     * Thumbnail transform at its start position, which the closing animation returns to.
     */
    private float originX;
    private float originY;
    private float originScale;
    private boolean showing;
    private Runnable dismissCallback;
    private TouchGestureAdapter touchHandler = new TouchGestureAdapter() {
        @Override
        protected void onUp(float x, float y, boolean flag) {
            // When TouchGestureAdapter reports the flag on finger up, the preview closes.
            if (flag) {
                MediaPreviewView.this.close();
            }
        }

        @Override
        protected void onTwoFingerTransform(float dx, float dy, float px, float py,
                                            float scale, float rotation) {
            // Scale multiplies by each gesture step. For example, 8 times 1.5 gives 12, which is
            // clamped to 10.
            float newScale = MediaPreviewView.this.imageView.getScaleX() * scale;
            if (newScale <= MediaPreviewView.this.maxScale) {
                MediaPreviewView.this.imageView.setScaleX(newScale);
                MediaPreviewView.this.imageView.setScaleY(newScale);
            } else {
                MediaPreviewView.this.imageView.setScaleX(MediaPreviewView.this.maxScale);
                MediaPreviewView.this.imageView.setScaleY(MediaPreviewView.this.maxScale);
            }
            // Pan deltas accumulate onto the current translation.
            MediaPreviewView.this.imageView.setTranslationX(MediaPreviewView.this.imageView.getTranslationX() + dx);
            MediaPreviewView.this.imageView.setTranslationY(MediaPreviewView.this.imageView.getTranslationY() + dy);
        }
    };
    private VideoController playerController;
    /**
     * Lets VideoController drive the video view that playVideo creates.
     */
    private VideoController.PlayerControl videoControl = new VideoController.PlayerControl() {
        @Override
        public int getCurrentPosition() {
            return videoView.getCurrentPosition();
        }

        @Override
        public int getDuration() {
            return videoView.getDuration();
        }

        @Override
        public boolean isPlaying() {
            return videoView.isPlaying();
        }

        @Override
        public void pause() {
            videoView.pause();
        }

        @Override
        public void seekTo(int pos) {
            videoView.seekTo(pos);
        }

        @Override
        public void start() {
            videoView.start();
        }
    };

    public MediaPreviewView(Context context) {
        super(context);
        this.videoSuffix = ".mp4";
        this.controlPadding = DensityUtil.dp(80.0F);
        this.maxScale = 10.0F;
    }

    /**
     * Refreshes the controls so they show the new playing state.
     */
    private void startVideo() {
        this.videoView.start();
        if (this.playerController != null) {
            this.playerController.updateControls();
        }

    }

    /**
     * The drawable is cleared before the bitmap is recycled, because drawing a recycled bitmap
     * fails.
     */
    private void clearPhoto() {
        if (this.photoView != null) {
            this.photoView.setImageDrawable(null);
        }

        BitmapUtil.recycle(this.thumbnail);
        this.thumbnail = null;
    }

    public static MediaPreviewView show(Bitmap bitmap, View source, String path, ViewGroup container) {
        MediaPreviewView view = new MediaPreviewView(source.getContext());
        // The view is added before setup. setup reads the container's size, so the container must
        // already be laid out.
        container.addView(view, -1, -1);
        view.setup(bitmap, source, path, container);
        return view;
    }

    private void showMedia() {
        // With an empty path only the thumbnail stays, and no media is loaded.
        if (TextUtils.isEmpty(this.mediaPath)) {
            return;
        }

        if (this.isVideo()) {
            this.playVideo();
        } else {
            this.loadImage();
        }
    }

    private void loadImage() {
        this.imageView = new ImageView(this.getContext());
        // Both Glide caches are skipped, so the file is read fresh each time. PhotoLoadListener
        // hides the thumbnail once the image is ready.
        this.mediaContainer.addView(this.imageView, this.createPhotoLayoutParams());
        ((RequestBuilder) ((RequestBuilder) Glide.with(this).load(mediaPath)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)).skipMemoryCache(true))
                .listener(new PhotoLoadListener(this)).into(this.imageView);
    }

    // Moves the thumbnail from its source position to the center while fading in the backdrop.
    private void animateIn() {
        // The start values come from positionPhoto. Progress runs from 1 to 0, so the thumbnail
        // moves from that state to unit scale at zero translation.
        final float translateX = this.photoView.getTranslationX();
        final float translateY = this.photoView.getTranslationY();
        final float scale = this.photoView.getScaleX();
        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{1.0F, 0.0F}).setDuration(200L);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                photoView.setScaleX(progress * (scale - 1.0F) + 1.0F);
                photoView.setScaleY((scale - 1.0F) * progress + 1.0F);
                photoView.setTranslationX(translateX * progress);
                photoView.setTranslationY(translateY * progress);
                // The backdrop stays transparent for the first 150 ms and then fades in. At
                // progress 0.1 its alpha is 0.6, reaching 1 at the end.
                if (progress < 0.25F) {
                    backdrop.setAlpha(1.0F - progress * 4.0F);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // If the activity is gone, the media is not loaded and ready stays false.
                if (!RecyclerViewUtils.isActivityAlive(MediaPreviewView.this)) {
                    return;
                }
                super.onAnimationEnd(animation);
                closeButton.setVisibility(View.VISIBLE);
                showMedia();
                ready = true;
            }
        });
        animator.start();
    }

    private void animateOut() {
        // The closing animation moves the loaded media view; if none was loaded, the view is
        // dismissed at once.
        final View target = this.isVideo() ? this.videoView : this.imageView;
        if (target == null) {
            this.dismiss();
            return;
        }

        final float translateX = target.getTranslationX();
        final float translateY = target.getTranslationY();
        final float scale = target.getScaleX();
        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F}).setDuration(200L);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                // Linear interpolation from the current transform to the origin. With scale 2,
                // origin 0.3 and progress 0.5, the scale is 1.15.
                target.setScaleX((originScale - scale) * progress + scale);
                target.setScaleY((originScale - scale) * progress + scale);
                target.setTranslationX((originX - translateX) * progress + translateX);
                target.setTranslationY((originY - translateY) * progress + translateY);
                // The backdrop fades out in the first 50 ms and stays clear for the rest.
                if (progress < 0.25F) {
                    backdrop.setAlpha(1.0F - progress * 4.0F);
                } else {
                    backdrop.setAlpha(0.0F);
                }

            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!RecyclerViewUtils.isActivityAlive(MediaPreviewView.this)) {
                    return;
                }
                ready = true;
                dismiss();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Clearing ready blocks gestures while the media shrinks.
                ready = false;
            }
        });
        animator.start();
    }

    private void playVideo() {

        this.videoView = new VideoTextureView(this.getContext());
        this.mediaContainer.addView(this.videoView, this.createPhotoLayoutParams());
        // Returning true marks errors as handled, so MediaPlayer does not call the completion
        // listener for them.
        this.videoView.setOnErrorListener((player, what, extra) -> true);
        // Playback start is posted and skipped if the view was detached in the meantime.
        this.videoView.setOnPreparedListener(player -> videoView.post(() -> {
            if (!MediaPreviewView.this.isAttachedToWindow()) {
                return;
            }
            MediaPreviewView.this.startVideo();
        }));
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // Restarting on completion makes the video loop.
                MediaPreviewView.this.startVideo();
            }
        });
        this.videoView.setVideoPath(this.mediaPath);
        // The controls attach to the bottom bar and read playback state through videoControl.
        this.playerController = VideoController.create(this.bottomBar, this.videoControl);

    }

    private void dismiss() {
        ViewParent parent = this.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }

        if (this.videoView != null) {
            this.videoView.setVisibility(View.INVISIBLE);
            this.videoView.stopPlayback();
        }

        this.clearPhoto();
        // The callback runs before showing is cleared, so isShowing still returns true inside it.
        if (this.dismissCallback != null) {
            this.dismissCallback.run();
        }
        this.showing = false;
    }

    /**
     * Every media view shares the fitted size from positionPhoto, centered in the container.
     */
    private FrameLayout.LayoutParams createPhotoLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.photoWidth, this.photoHeight);
        params.gravity = Gravity.CENTER;
        return params;
    }

    /**
     * Leaves only the media view visible for the closing animation.
     */
    private void hidePhoto() {
        if (this.photoView != null) {
            this.photoView.setVisibility(GONE);
        }

        this.clearPhoto();
    }

    private void stopMedia() {
        this.hidePhoto();
        // closeButton is dereferenced here, so this needs buildViews to have run.
        if (this.closeButton.getVisibility() == VISIBLE) {
            this.closeButton.setVisibility(INVISIBLE);
        }

        if (this.playerController != null) {
            this.playerController.release();
            this.playerController = null;
        }
    }

    private void setup(Bitmap thumb, View source, String path, ViewGroup container) {
        this.thumbnail = thumb;
        this.mediaPath = path;
        this.showing = true;
        this.buildViews();
        this.positionPhoto(source, container);
        this.animateIn();
    }

    private void buildViews() {
        // The backdrop starts transparent; animateIn fades it to opaque black.
        this.backdrop = new View(this.getContext());
        this.backdrop.setBackgroundColor(Color.BLACK);
        this.backdrop.setAlpha(0.0F);
        this.addView(this.backdrop, -1, -1);
        this.mediaContainer = new FrameLayout(this.getContext());
        this.addView(this.mediaContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.closeButton = new ImageView(this.getContext());
        // The button stays hidden until the opening animation finishes.
        this.closeButton.setVisibility(View.INVISIBLE);
        this.closeButton.setImageResource(R.drawable.gv_3d_25x25_btn_close);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtil.dp(19.0F);
        params.leftMargin = DensityUtil.dp(16.0F);
        this.addView(this.closeButton, params);
        this.closeButton.setOnClickListener((view) -> MediaPreviewView.this.close());
        this.bottomBar = new FrameLayout(this.getContext());
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = DensityUtil.dp(26.0F);
        params.rightMargin = params.leftMargin = DensityUtil.dp(20.0F);
        params.gravity = Gravity.BOTTOM;
        this.addView(this.bottomBar, params);
    }

    // Fits the media into the container (minus control padding) and starts the thumbnail over the source view.
    private void positionPhoto(View source, View container) {
        // Example: a 1080 by 1920 container with 160 px padding leaves 1600. A 300 by 300 source
        // is wider in ratio than 1080/1600, so the media becomes 1080 by 1080.
        int availableH = container.getHeight() - this.controlPadding * 2;
        int[] location = new int[2];
        source.getLocationInWindow(location);
        this.photoView = new ImageView(this.getContext());
        this.photoView.setImageBitmap(this.thumbnail);
        int containerWidth = container.getWidth();
        int containerHeight = container.getHeight();
        int sourceW = source.getWidth();
        int sourceH = source.getHeight();
        // A source relatively taller than the available area fills the available height; otherwise
        // it fills the width.
        if ((float) sourceW * 1.0F / (float) sourceH < (float) containerWidth * 1.0F / (float) availableH) {
            this.photoHeight = availableH;
            this.photoWidth = (int) ((float) availableH * ((float) sourceW * 1.0F / (float) sourceH));
        } else {
            this.photoWidth = containerWidth;
            this.photoHeight = (int) ((float) containerWidth * (1.0F * (float) sourceH / (float) sourceW));
        }

        // The translation moves the centered thumbnail onto the source's center. With the source
        // at (100, 500) in window coordinates, the shift is (-290, -310).
        float translateX = (float) location[0] + (float) sourceW / 2.0F - (float) containerWidth / 2.0F;
        float translateY = (float) location[1] + (float) sourceH / 2.0F - (float) containerHeight / 2.0F;
        this.photoView.setTranslationX(translateX);
        this.photoView.setTranslationY(translateY);
        // A scale of 300/1080, about 0.28, makes the thumbnail match the source width.
        float s = (float) sourceW * 1.0F / (float) this.photoWidth;
        this.photoView.setScaleX(s);
        this.photoView.setScaleY(s);
        this.mediaContainer.addView(this.photoView, this.createPhotoLayoutParams());
        // Stored so animateOut can return the media to the source position.
        this.originX = this.photoView.getTranslationX();
        this.originY = this.photoView.getTranslationY();
        this.originScale = this.photoView.getScaleX();
    }

    private boolean isVideo() {
        // Only the .mp4 suffix, case-sensitive, selects video; every other path is loaded as an
        // image.
        return this.mediaPath != null && this.mediaPath.endsWith(".mp4");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is consumed, so views beneath never receive it, even when gestures are off.
        return !this.isVideo() && this.ready && this.imageView != null ? this.touchHandler.onTouchEvent(event) : true;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (this.videoView != null) {
            // Video resumes when shown and pauses when hidden, and the controls are refreshed to
            // match.
            if (visibility == VISIBLE) {
                this.videoView.start();
            } else {
                this.videoView.pause();
            }

            if (this.playerController != null) {
                this.playerController.updateControls();
            }
        }

    }

    public void close() {
        this.hidePhoto();
        this.stopMedia();
        this.animateOut();
    }

    public void setDismissCallback(Runnable callback) {
        this.dismissCallback = callback;
    }

    /**
     * True from setup until dismiss finishes.
     */
    public boolean isShowing() {
        return this.showing;
    }
}
