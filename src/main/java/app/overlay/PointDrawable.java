/*
 * Draws round dots for the crop region's grid points over the bound layer's quad. Only a layer
 * whose mask is a CropRegion gets dots; its flags pick which grid points are shown, each is
 * converted to a unit-square position and mapped onto the transformed corners, and a blurred dot
 * and a white dot are drawn there.
 */
package app.overlay;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import app.bean.copy.CropRegion;
import app.bean.copy.Mask;
import app.util7.DensityUtil;
import app.util6.Vector2D;
import image.transform.ImageMath;

public class PointDrawable extends OverlayDrawable {
    private Paint strokePaint = new Paint();
    private Paint glowPaint;

    {
        strokePaint.setStrokeWidth(DensityUtil.dpToPx(8));
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setAntiAlias(true);
        glowPaint = new Paint(strokePaint);
        glowPaint.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));
        glowPaint.setColor(Color.parseColor("#80000000"));
    }

    @Override
    public void draw(Canvas canvas) {
        Mask mask = item.mask;
        if (mask != null && mask instanceof CropRegion) {
            CropRegion region = (CropRegion) mask;
            // Indices into config.gridPoints, which stores points as consecutive x,y pairs.
            int[] regionIndices = ImageMath.getRegionIndices(region.flags);
            for (int index : regionIndices) {
                float x = config.gridPoints[index * 2];
                float y = config.gridPoints[index * 2 + 1];
                PointF topLeft = new PointF(points[0], points[1]);
                PointF topRight = new PointF(points[2], points[3]);
                PointF bottomLeft = new PointF(points[4], points[5]);
                PointF bottomRight = new PointF(points[6], points[7]);

                // Grid coordinates run -1..1 with y up; this maps them to 0..1 with y down.
                // Example: (0,0) becomes (0.5,0.5) and (1,1) becomes (1,0).
                // Vector2D.intersectLines then places that position within the four corners.
                PointF dotCenter = Vector2D.intersectLines(new PointF((x / 2) + 0.5f, 0.5f - (y / 2)), topLeft, topRight, bottomLeft, bottomRight);
                // Glow first so the white dot is painted over it.
                canvas.drawCircle(dotCenter.x, dotCenter.y, DensityUtil.dpToPx(5), glowPaint);
                canvas.drawCircle(dotCenter.x, dotCenter.y, DensityUtil.dpToPx(5), strokePaint);

            }
        }
    }
}
