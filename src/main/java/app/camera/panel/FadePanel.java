/*
 * Fades a panel's root in over 400 ms on enter and out over 400 ms on leave, after BasePanel has
 * updated the shown flag.
 */
package app.camera.panel;

import com.welnolix.perfectme.camera.CameraActivity;

import app.util7.DensityUtil;

import app.util2.ViewAnimations;

public abstract class FadePanel extends BasePanel {

    protected final int offset = DensityUtil.dpToPx(20.0f);

    public FadePanel(CameraActivity activity) {
        super(activity);
    }

    @Override
    protected void onLeave() {
        super.onLeave();
        ViewAnimations.fadeOut(root, 400L);
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        ViewAnimations.fadeIn(root, 400L);
    }

    public boolean isOutside(float x, float y) {
        // Compares against root's left, top, right and bottom, which are in the parent's
        // coordinates; points on an edge count as inside.
        return x < root.getLeft() || x > root.getRight() || y < root.getTop() || y > root.getBottom();
    }
}
