/*
 * Shows a before/after comparison: the primary bitmap is drawn left of a vertical line and the
 * secondary right of it, each center-cropped to the view, with labels beside the line. A
 * BitmapCreator supplies the bitmaps through bitmapListener. startAnimation waits for them through
 * runWhenReady and then plays an AnimatorSet. It moves progress from 1 to 0 and back to 1, and
 * each frame calls invalidate so onDraw places the line at that position. Repeated mode restarts
 * the set when it ends; otherwise the completion listener runs.
 */
package app.creator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import app.util7.DensityUtil;
import app.util6.GeometryUtils2;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.video.view.operate.utils.MathUtils;

public class LineSlideView extends View {
    private final int padding = DensityUtil.dpToPx(10);
    // animation params
    private final int fadeDuration = 2000;
    // const
    private final float lineWidthRatio = 0.005f;
    private final float textSize = DensityUtil.dpToPx(12);
    /**
     * Progress runs from 0 to this value, so a full sweep lasts exactly duration milliseconds.
     */
    private final float maxProgress = 1.0f;

    private Paint paint;
    private Rect srcRect;
    private Rect dstRect;
    private int textWidth;
    private int textHeight;
    private String leftText;
    private String rightText;
    private Bitmap secondaryBitmap;
    private Bitmap primaryBitmap;
    private BitmapCreator bitmapCreator;
    private AnimatorSet animatorSet;
    private float progress;
    private boolean lineSlideIn = true;
    private long duration = 2000;
    private boolean repeated = false;
    private Runnable completionListener;
    private boolean showText = true;
    private Interpolator interpolator;

    /**
     * Recycles the bitmaps it replaces, so the view owns whatever the creator delivers.
     * postProcess calls it on the main thread.
     */
    private BitmapCreator.ResultListener bitmapListener = new BitmapCreator.ResultListener() {
        @Override
        public void onResult(Bitmap secondaryBitmap, Bitmap primaryBitmap) {
            BitmapUtil.recycle(LineSlideView.this.secondaryBitmap);
            BitmapUtil.recycle(LineSlideView.this.primaryBitmap);
            LineSlideView.this.secondaryBitmap = secondaryBitmap;
            LineSlideView.this.primaryBitmap = primaryBitmap;
        }
    };

    public LineSlideView(Context context) {
        this(context, null);
    }

    public LineSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = maxProgress;
        initPaintAndText();
    }

    private Interpolator getUsedInterpolator() {
        if (interpolator == null) {
            interpolator = new EaseInterpolator();
        }
        return interpolator;
    }

    private long durationFor(float percent) {
        // Duration scales with the distance covered: with duration 2000, a sweep of 0.5 takes 1000
        // ms.
        return (long) (percent * duration);
    }

    private float currentPosition() {
        if (lineSlideIn) {
            // The 0.005 margin equals lineWidthRatio, so a line at an inner bound just touches the
            // view edge. The outer bounds used when not sliding in put it just outside.
            return GeometryUtils2.lerpFirstT(progress, 0.005f, 0.995f);
        } else {
            return GeometryUtils2.lerpFirstT(progress, -0.005f, 1.005f);
        }
    }

    private void drawPrimaryBitmap(Canvas canvas, int lineX) {
        float ratio = primaryBitmap.getWidth() * 1.0f / primaryBitmap.getHeight();
        // srcRect is reused. calcCenterCrop fills it, its width gives bitmap pixels per view
        // pixel, and it is then rebuilt as the view slice left of the line, shifted by the crop
        // offset and scaled into bitmap pixels.
        MathUtils.calcCenterCrop(srcRect, getWidth(), getHeight(), ratio);
        float scale = primaryBitmap.getWidth() * 1.0f / srcRect.width();
        srcRect.set(-srcRect.left, -srcRect.top, -srcRect.left + lineX, -srcRect.top + getHeight());
        MathUtils.scaleRect(srcRect, scale);
        dstRect.set(0, 0, lineX, getHeight());
        canvas.drawBitmap(primaryBitmap, srcRect, dstRect, paint);
    }

    private void drawSecondaryBitmap(Canvas canvas, int lineX) {
        float ratio = secondaryBitmap.getWidth() * 1.0f / secondaryBitmap.getHeight();
        MathUtils.calcCenterCrop(srcRect, getWidth(), getHeight(), ratio);
        float scale = secondaryBitmap.getWidth() * 1.0f / srcRect.width();
        // Same steps as for the primary bitmap, but the slice runs from the line to the right
        // edge, so the two halves meet at lineX.
        srcRect.set(-srcRect.left + lineX, -srcRect.top, -srcRect.left + getWidth(), -srcRect.top + getHeight());
        MathUtils.scaleRect(srcRect, scale);
        dstRect.set(lineX, 0, getWidth(), getHeight());
        canvas.drawBitmap(secondaryBitmap, srcRect, dstRect, paint);
    }

    private void cancelAnimator() {
        if (animatorSet != null) {
            // Listeners are removed before cancel because cancel fires onAnimationEnd, which would
            // otherwise restart a repeating set or run the completion listener.
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    private ValueAnimator createProgressAnimator(float start, float end) {
        long animationDuration = durationFor(Math.abs(end - start));
        ValueAnimator moveAnimator = ValueAnimator.ofFloat(start, end);
        moveAnimator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        moveAnimator.setInterpolator(getUsedInterpolator());
        moveAnimator.setDuration(animationDuration);
        return moveAnimator;
    }

    private void initPaintAndText() {
        rightText = getContext().getString(R.string.video_edit_after);
        leftText = getContext().getString(R.string.video_edit_before);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        paint.setStrokeWidth(1);
        Rect rect = new Rect();
        // Only the left label is measured; textWidth is used to right-align it against the line.
        paint.getTextBounds(leftText, 0, leftText.length(), rect);
        textWidth = rect.width();
        textHeight = rect.height();
        srcRect = new Rect();
        dstRect = new Rect();
    }

    private void runWhenReady(final Runnable runnable) {
        // ensureResources returns true while resources are pending; their download callbacks then
        // load them. False means the files are ready, so loading starts here.
        if (bitmapCreator != null && !bitmapCreator.ensureResources(runnable)) {
            bitmapCreator.loadResourcesAsync(runnable);
        }
    }

    private void playAnimators(Animator... animators) {
        cancelAnimator();
        animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (repeated) {
                    // The null check covers a set cleared by cancelAnimator or releaseBitmaps
                    // before this callback ran.
                    if (animatorSet != null) {
                        animatorSet.start();
                    }
                } else {
                    animatorSet = null;
                    if (completionListener != null) {
                        completionListener.run();
                    }
                }
            }
        });
        animatorSet.playSequentially(animators);
        animatorSet.start();
    }

    public void stop() {
        cancelAnimator();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until the view has a size and both bitmaps are valid, so the view stays
        // blank while loading.
        if (getWidth() == 0 || getHeight() == 0) return;
        if (!(BitmapUtil.isValid(secondaryBitmap) && BitmapUtil.isValid(primaryBitmap))) return;
        float progress = currentPosition();
        int lineX = (int) (progress * getWidth());
        // The line is 1% of the view width: a 1000 px view gives a 5 px half-width and a 10 px
        // bar.
        int halfLineWidth = (int) (lineWidthRatio * getWidth());
        // draw primary image
        drawPrimaryBitmap(canvas, lineX);
        // draw secondary image
        drawSecondaryBitmap(canvas, lineX);
        // draw line
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(lineX - halfLineWidth, 0, lineX + halfLineWidth, getHeight(), paint);
        if (showText) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // draw left text
            canvas.drawText(leftText, lineX - padding - textWidth, textHeight + padding, paint);
            // draw right text
            canvas.drawText(rightText, lineX + padding, textHeight + padding, paint);
        }
    }

    public void releaseBitmaps() {
        cancelAnimator();
        BitmapUtil.recycle(secondaryBitmap);
        BitmapUtil.recycle(primaryBitmap);
        secondaryBitmap = null;
        primaryBitmap = null;
        animatorSet = null;
    }

    public void setBitmapCreator(BitmapCreator creator) {
        if (bitmapCreator != null) {
            // Releasing the old creator makes any result it delivers later get recycled instead of
            // reaching this view.
            bitmapCreator.release();
            bitmapCreator = null;
        }
        releaseBitmaps();
        bitmapCreator = creator;
        // creator must be non-null, because the listener is set on it directly.
        bitmapCreator.setListener(bitmapListener);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setLineSlideIn(boolean lineSlideIn) {
        this.lineSlideIn = lineSlideIn;
    }

    public void setOnCompletionListener(Runnable listener) {
        completionListener = listener;
    }

    public void setRepeated(boolean repeated) {
        this.repeated = repeated;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    public void startAnimation() {
        final Runnable runnable = () -> {
            // Each sweep covers a distance of 1, so hiding and showing each take the full
            // duration, 2 × duration in total.
            progress = 1f;
            ValueAnimator hideAnimator = createProgressAnimator(1f, 0f);
            ValueAnimator showAnimator = createProgressAnimator(0f, 1f);
            playAnimators(hideAnimator, showAnimator);
        };
        runWhenReady(runnable);
    }

    /**
     * Piecewise easing: flat below 0.05 and above 0.95, parabolic ramps, and a steep linear
     * middle. The pieces meet: 0.05 gives 0, 0.45 gives 0.1 in both formulas, 0.55 gives 0.9 in
     * both, and 0.95 gives 1.0.
     */
    public static class EaseInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float input) {
            if (input < 0.05f) {
                return 0.0f;
            }

            if (input > 0.95f) {
                return 1.0f;
            }

            if (input < 0.45f) {
                return 0.50000006f * input * input - 0.0012500002f;
            } else if (input > 0.55f) {
                return 0.16666669f * input * input + 0.8495833f;
            } else {
                // Slope 8 here, so output moves from 0.1 to 0.9 while input moves only from 0.45
                // to 0.55. At 0.5 this gives 0.5.
                return input * 8 - 3.5f;
            }
        }
    }
}
