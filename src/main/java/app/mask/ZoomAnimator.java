/*
 * Animates a BaseTextureView over 300 ms so that a rectangle given in 0..1 content fractions ends
 * up centered and enlarged. zoomToRect cancels any running animation, converts the rect to view
 * pixels and computes a target scale and translation. Each frame then interpolates linearly toward
 * those targets from the scale and translation the view had at the start.
 */
package app.mask;

import android.animation.ValueAnimator;
import android.graphics.RectF;

import com.welnolix.perfectme.view.texture.BaseTextureView;

public class ZoomAnimator {
    private BaseTextureView view;
    private ValueAnimator animator;

    public ZoomAnimator(BaseTextureView view) {
        this.view = view;
    }

    /**
     * rect is changed in place: its fractions become view pixels shifted by the view's offsets, so
     * callers should pass a copy.
     */
    public void zoomToRect(RectF rect, float zoomToViewScaleRatio) {
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        // The content area excludes the offset margin on both sides. Example: width 1080 with
        // offsetX 40 gives 1000, so left 0.2 becomes 200, then 240 after the offset.
        float viewWidth = view.getWidth() - view.offsetX * 2f;
        float viewHeight = view.getHeight() - view.offsetY * 2f;
        rect.left *= viewWidth;
        rect.right *= viewWidth;
        rect.top *= viewHeight;
        rect.bottom *= viewHeight;
        rect.offset(view.offsetX, view.offsetY);
        // The rect is scaled to span zoomToViewScaleRatio of the view's width, capped at 10.
        // Example: view width 1000, ratio 0.5 and rect width 100 give 5.
        float targetScale = Math.min(view.getWidth() * zoomToViewScaleRatio / rect.width(), 10f);
        // The translation moves the rect's center to the view's center, multiplied by targetScale.
        float targetTx = -(rect.centerX() - (view.getWidth() / 2f)) * targetScale;
        float targetTy = -(rect.centerY() - (view.getHeight() / 2f)) * targetScale;
        float startScale = view.scale;
        float startTx = view.getTranslationX();
        float startTy = view.getTranslationY();

        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                float scale = startScale + (targetScale - startScale) * value;
                // zoomBy takes a factor relative to the current scale, so dividing by view.scale
                // lands on the interpolated absolute scale.
                view.zoomBy(scale / view.scale);

                float tx = startTx + (targetTx - startTx) * value;
                float ty = startTy + (targetTy - startTy) * value;

                // translate receives the difference from the current translation, so the view
                // follows the interpolated tx and ty.
                float deltaX = tx - view.getTranslationX();
                float deltaY = ty - view.getTranslationY();

                view.translate(deltaX, deltaY);
            }
        });
        animator.start();
    }
}
