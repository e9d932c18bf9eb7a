/*
 * Abstract base for the warp filters. Its constructor passes both shader arguments as source text,
 * and it declares the edit, draw, mask and readback operations a subclass provides on top of
 * GlFilter's program and quad.
 */
package app.reshape2;

import android.graphics.PointF;

public abstract class WarpFilterBase extends GlFilter {
    public WarpFilterBase(String vs, String fs) {
        super(vs, fs, true);
    }

    @Override
    public void release() {
        super.release();
    }

    public abstract void warpSoft(PointF pointF, PointF pointF2, float _Radius);

    public abstract void drawWarp(int texture);

    public abstract byte[] getResultBytes();

    public abstract void setPinch(PointF center, float scale, float radius);

    public abstract void setAspectRatio(int[] size);

    public abstract void setMaskTexture(int maskTexture);

    public abstract void setMaskBytes(byte[] maskBytes);

    public abstract void warpMove(PointF movePoint, PointF moveDist, float radius);

    public abstract void warpBrush(PointF movePoint, PointF moveDist, float radius);
}
