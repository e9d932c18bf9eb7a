package com.welnolix.perfectme.view.mesh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A mesh view that the touch views move as a whole (stickers): the base mesh drawing and history,
 * plus ignoreTouch, the hook for a touch at a point that the view lets pass; it does nothing here.
 */
public class MeshTouchView extends MeshBaseView {

    public MeshTouchView(Context context) {
        super(context);
    }

    public MeshTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This is empty, so a touch passed here has no effect in this class.
     */
    public void ignoreTouch(float x, float y) {
    }
}
