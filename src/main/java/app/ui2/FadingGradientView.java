/*
 * Briefly masks a target view with a radial gradient that is transparent at the centre and turns
 * white toward the edges, then fades out and removes itself. attachToRect adds this view to a
 * parent, sized either to the target or to a given rectangle, and posts fadeOut. fadeOut runs a
 * 400 ms alpha animation from 0.4 to 0, then removes the view from its parent and calls the
 * optional callback. The shader is rebuilt in onSizeChanged because its centre and radius depend
 * on the view's size. onDraw fills the whole view with it.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Consumer;

/**
 * 一个淡出的径向渐变遮罩效果
 */
public class FadingGradientView extends View {

    /**
     * Holds the radial shader built by updateGradient; it has no shader until the first size
     * change.
     */
    private Paint gradientPaint;

    public FadingGradientView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        gradientPaint = new Paint();
        gradientPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Called from onSizeChanged, so the gradient always matches the current width and height.
     */
    private void updateGradient() {
        float cx = getWidth() * 0.5f;
        float cy = getHeight() * 0.5f;
        // The radius is the shorter side. For a 300x200 view the centre is (150,100) and the
        // radius is 200, so the corners, about 180 px from the centre, are still short of full
        // white.
        float radius = Math.min(getWidth(), getHeight()) * 1f;
        // RadialGradient rejects a radius that is not positive, so a view with zero width or
        // height drops the shader instead of building one.
        if (radius <= 0f) {
            gradientPaint.setShader(null);
            return;
        }
        Shader radialGradient = new RadialGradient(
                cx, cy, radius,
                new int[]{0x00000000, 0xFFFFFFFF},
                null,
                Shader.TileMode.CLAMP);
        gradientPaint.setShader(radialGradient);
    }

    private void fadeOut(Consumer<Void> finishCallback) {
        // Cancels any running animation so that a repeated call starts the fade again from 0.4.
        clearAnimation();
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.4f, 0f);
        alphaAnimation.setDuration(400);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 最后移除GradientView自己
                FadingGradientView.this.removeFromParent();
                if (finishCallback != null) {
                    finishCallback.accept(null);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(alphaAnimation);
    }

    public void removeFromParent() {
        ViewParent parent = getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    public void attachTo(ViewGroup parent, View target) {
        attachToRect(parent, target, null, null);
    }

    /**
     * autoRect is read as left, top, right, bottom in the parent. For {10, 20, 110, 70} the
     * margins become 10 and 20 and the size becomes 100x50. Arrays shorter than four values, or
     * null, fall back to the target's size with no margins.
     */
    public void attachToRect(ViewGroup parent, View target, float[] autoRect, Consumer<Void> finishCallback) {
        int margin = 0;
        int mt = 0;
        int width = target.getWidth();
        int height = target.getHeight();
        if (autoRect != null && autoRect.length >= 4) {
            margin = (int) autoRect[0];
            mt = (int) autoRect[1];
            width = (int) (autoRect[2] - autoRect[0]);
            height = (int) (autoRect[3] - autoRect[1]);
        }
        // In a ConstraintLayout, all four edges are tied to the target and both biases are zero.
        // The view therefore sits at the target's top-left corner, shifted by the margins.
        if (parent instanceof ConstraintLayout) {
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(width, height);
            layoutParams.topToTop = target.getId();
            layoutParams.startToStart = target.getId();
            layoutParams.endToEnd = target.getId();
            layoutParams.bottomToBottom = target.getId();
            layoutParams.horizontalBias = 0f;
            layoutParams.verticalBias = 0f;
            layoutParams.leftMargin = margin;
            layoutParams.topMargin = mt;
            parent.addView(this, layoutParams);
        } else {
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(width, height);
            layoutParams.leftMargin = margin;
            layoutParams.topMargin = mt;
            parent.addView(this, layoutParams);
        }

        // Posting defers the fade until after the addView call has been processed, so the
        // animation starts on a view that is already in the hierarchy.
        post(() -> FadingGradientView.this.fadeOut(finishCallback));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), gradientPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateGradient();
    }

}
