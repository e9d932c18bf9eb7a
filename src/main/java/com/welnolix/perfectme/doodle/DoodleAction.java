package com.welnolix.perfectme.doodle;

import android.graphics.Canvas;

/**
 * One stroke of the doodle editor (DoodleMeshView): its layer type (1 mask, 2 sketch, 3 color),
 * its colour and the view size it was drawn in.
 */
public abstract class DoodleAction {
    public int type;
    public int color;
    /**
     * The view size is not set by the constructor, so callers assign it after creating a stroke.
     */
    public int viewWidth;
    public int viewHeight;

    protected DoodleAction(int color, int type) {
        this.color = color;
        this.type = type;
    }

    /** The finger moved to (x, y) while this stroke is drawn. */
    public abstract void moveTo(float x, float y);

    public abstract void draw(Canvas canvas);
}
