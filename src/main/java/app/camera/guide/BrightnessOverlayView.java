/*
 * Covers its parent in plain white and pushes the window brightness to full while attached, then
 * restores the earlier value when removed. attachTo has to run before removeFrom, because attachTo
 * stores the current window brightness that removeFrom writes back. The view's context must be an
 * Activity, since both brightness helpers cast it.
 */
package app.camera.guide;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

public class BrightnessOverlayView extends View {
    /**
     * -1 is the window's "no override" brightness value. removeFrom writes back whatever attachTo
     * saved, so this stays -1 if attachTo never ran.
     */
    private float savedBrightness = -1;

    public BrightnessOverlayView(Activity context) {
        super(context);
    }

    private float getWindowBrightness() {
        Activity activity = (Activity) getContext();
        Window window = activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        return attributes.screenBrightness;
    }

    private void setWindowBrightness(float brightness) {
        Activity activity = (Activity) getContext();
        Window window = activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.screenBrightness = brightness;
        window.setAttributes(attributes);
    }

    public void removeFrom(ConstraintLayout parent) {
        parent.removeView(this);
        setWindowBrightness(savedBrightness);
    }
    public void attachTo(ConstraintLayout parent, int guideIndex) {
        // guideIndex is the child position, so the full-size overlay sits at that depth among the
        // parent's children.
        parent.addView(this, guideIndex, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        savedBrightness = getWindowBrightness();
        // 1 is the highest screenBrightness value.
        setWindowBrightness(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xffffffff);
    }
}
