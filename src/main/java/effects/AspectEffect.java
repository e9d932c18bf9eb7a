/*
 * Adds to the effect base class a width ratio and a height ratio that subclasses use to scale
 * their blur radii.
 */
package effects;

import app.beauty4.Quad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

public abstract class AspectEffect extends EffectProcessor {
    protected float widthRatio;
    protected float heightRatio;

    public AspectEffect(Context context, Quad renderSize, Bitmap bitmapIn) {
        super(context, renderSize, bitmapIn);
    }

    public void setRatios(float textureWidth, float textureHeight, RectF rect, float f) {
        float rectWidth = rect.width();
        float rectHeight = rect.height();

        // Each ratio is rectangle size over texture size, so a rect 540 wide on a texture 1080
        // wide gives 0.5.
        this.widthRatio = rectWidth / textureWidth;
        this.heightRatio = rectHeight / textureHeight;
    }
}
