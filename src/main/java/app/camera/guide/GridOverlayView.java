/*
 * Draws a rule-of-thirds grid: two horizontal and two vertical thin, half-transparent lines that
 * split the view into nine equal cells. The positions are worked out from the current size on
 * every draw, so the grid follows any resize.
 */
package app.camera.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;

import app.util7.DensityUtil;

/**
 * 九宫格叠加
 */
public class GridOverlayView extends View {
    public GridOverlayView(@NonNull Context context) {
        super(context);
        initPaint();
    }

    private Paint gridPaint;

    private void initPaint() {
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        // In ARGB form the leading 80 is the alpha byte, roughly half opacity over light grey.
        gridPaint.setColor(Color.parseColor("#80EEEEEE"));
        gridPaint.setStrokeWidth(DensityUtil.toPx(1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 300px-tall view the horizontal lines land at y 100 and 200. Float division keeps
        // the thirds exact when the height isn't a multiple of three.
        canvas.drawLine(0, getHeight() / 3f, getWidth(), getHeight() / 3f, gridPaint);
        canvas.drawLine(0, getHeight() / 3f * 2f, getWidth(), getHeight() / 3f * 2f, gridPaint);

        canvas.drawLine(getWidth() / 3f, 0, getWidth() / 3f, getHeight(), gridPaint);
        canvas.drawLine(getWidth() / 3f * 2f, 0, getWidth() / 3f * 2f, getHeight(), gridPaint);
    }
}
