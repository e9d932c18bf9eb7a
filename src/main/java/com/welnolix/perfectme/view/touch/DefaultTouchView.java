/*
 * A MeshTouchView subclass whose hooks add nothing of their own: it accepts every down event and
 * ignores moves, lifts, mesh translations and scale animations.
 */
package com.welnolix.perfectme.view.touch;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 默认的touchView
 */
public class DefaultTouchView extends MeshTouchView {
    public DefaultTouchView(Context context) {
        super(context);
    }

    public DefaultTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Returns true for any coordinates, so no down position is turned away here.
     */
    @Override
    protected boolean onDown(float downX, float downY) {
        return true;
    }

    @Override
    protected void onMove(float x, float y) {

    }

    @Override
    protected void onTouchUp(float x, float y) {

    }

    @Override
    protected void onPointerLift(float x, float y) {

    }

    @Override
    protected void onMeshTranslate(float dx, float dy) {

    }

    /**
     * Neither scale value is used, so a zoom reaction has to be added here.
     */
    @Override
    protected void onMeshAnimate(float currentScale, float expectScale) {

    }
}
