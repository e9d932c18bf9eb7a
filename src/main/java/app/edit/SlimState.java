/*
 * Settings of one slimming stroke: strength, brush size, an optional SlimOperatePos and a bounding
 * rectangle, where copy duplicates the position and rectangle so the copy can change
 * independently.
 */
package app.edit;

import android.graphics.RectF;

import com.welnolix.video.view.operate.specific.SlimOperatePos;

import app.util6.GeometryUtils;

public class SlimState {
    private float strength;
    private float brushSize;
    private SlimOperatePos operatePos;
    /**
     * Never null; setRect writes into this object and getRect hands it out, so edits through
     * getRect change this state.
     */
    private RectF rect = new RectF();

    public SlimState copy() {
        final SlimState state = new SlimState();
        state.brushSize = brushSize;
        state.strength = strength;
        // A null position stays null in the copy.
        if (operatePos != null) {
            state.operatePos = operatePos.copy();
        }
        state.rect = new RectF(rect);
        return state;
    }

    public float getStrength() {
        return strength;
    }

    public float getBrushSize() {
        return brushSize;
    }

    public RectF getRect() {
        return rect;
    }

    public void setOperatePos(SlimOperatePos operatePos) {
        this.operatePos = operatePos;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public void setBrushSize(float brushSize) {
        this.brushSize = brushSize;
    }

    public void setRect(float left, float top, float right, float bottom) {
        rect.set(left, top, right, bottom);
    }

    public boolean hasStrength() {
        // Strength within GeometryUtils' epsilon of zero counts as none.
        return !GeometryUtils.FloatCompare.equalsEpsilon(strength, 0);
    }
}
