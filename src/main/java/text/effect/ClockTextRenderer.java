/*
 * Draws the given text centered horizontally near the top of the canvas, sized to fit the canvas
 * shape. fitTextSize measures the text at a 132sp reference to get its width-to-height ratio,
 * chooses a target height and scales the layer's font size to it. It leaves the final size in the
 * shared paint and the final bounds in textBounds for draw to read. measureHeight runs the same
 * fit on the current HH:mm to report how much height the drawing needs.
 */
package text.effect;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.TextPaint;

import com.welnolix.perfectme.bean.effect.layer.TextEffectLayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util7.DensityUtil;

public class ClockTextRenderer extends BaseTextRenderer {

    private final Date now;
    private final SimpleDateFormat timeFormat;
    private final Rect textBounds;
    private final TextPaint paint;

    public ClockTextRenderer() {
        now = new Date();
        timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
        textBounds = new Rect();
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void draw(Canvas canvas, String text, TextEffectLayer textEffectLayer) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        paint.setColor(Color.parseColor(textEffectLayer.color));
        paint.setTypeface(loadTypeface(textEffectLayer.fontPack));
        fitTextSize(canvas.getWidth(), canvas.getHeight(), textEffectLayer.fontSize, text);
        // FontMetrics.top is negative, so negating it gives the distance from the top of the font
        // box to the baseline.
        float ascent = -paint.getFontMetrics().top;
        // textBounds holds the size fitTextSize just chose, so this centers the text at its final
        // size.
        float x = (canvas.getWidth() - textBounds.width()) / 2f;
        // The font box starts at 12% of the canvas height.
        float y = ascent + spacingFor(canvas.getHeight());
        canvas.drawText(text, x, y, paint);
    }

    /**
     * Returns 12% of its argument; every caller in this class passes the canvas height.
     */
    private float spacingFor(float width) {
        return width * 0.12f;
    }

    /**
     * Returns 33% of its argument; used with the canvas height, so the font box can end no lower
     * than 0.33H.
     */
    private float scaledOffset(int width) {
        return width * 0.33f;
    }

    private void fitTextSize(int canvasWidth, int canvasHeight, int baseFontSize, String timeText) {
        // Reference size; only its ratio and bounds height are used, so the result tracks the
        // layer size linearly.
        paint.setTextSize(DensityUtil.spToPx(132f));
        paint.getTextBounds(timeText, 0, timeText.length(), textBounds);
        // Because baseRatio / textBounds.width() equals 1 / textBounds.height(), both branches
        // reduce to targetHeight / referenceHeight.
        float baseRatio = (float) textBounds.width() / (float) textBounds.height();
        float spacing = spacingFor(canvasHeight);
        float limitByHeight = canvasWidth * 0.75f / baseRatio;
        // Height available between the 12% top spacing and the 33% line: 0.21H.
        float maxHeight = scaledOffset(canvasHeight) - spacing;
        // Wide canvas: min(0.11H, 0.21H) is always 0.11H, e.g. H=1000 with a 200px reference
        // height gives a factor of 0.55; the bounds match 110px only when baseFontSize is 132.
        if (canvasWidth / (float) canvasHeight > 0.75f) {
            float maxWidth = Math.min(canvasHeight * 0.11f, maxHeight) * baseRatio / textBounds.width();
            paint.setTextSize(DensityUtil.spToPx(baseFontSize) * maxWidth);
            paint.getTextBounds(timeText, 0, timeText.length(), textBounds);
        } else {
            // Narrow canvas: the target height makes the text 75% of the canvas width, capped at
            // 0.21H, e.g. W=600, ratio 3 gives 150, under a cap of 210 at H=1000.
            if (limitByHeight > maxHeight) {
                limitByHeight = maxHeight;
            }
            float whd = limitByHeight / textBounds.height();
            paint.setTextSize(DensityUtil.spToPx(baseFontSize) * whd);
            paint.getTextBounds(timeText, 0, timeText.length(), textBounds);
        }
    }

    public float measureHeight(int canvasWidth, int canvasHeight, int baseFontSize) {
        now.setTime(System.currentTimeMillis());
        String rendered = timeFormat.format(now);
        fitTextSize(canvasWidth, canvasHeight, baseFontSize, rendered);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Spacing plus -top plus bottom is the distance from the canvas top to the bottom of the
        // font box; the paint keeps this size until the next fit.
        return (spacingFor(canvasHeight) - metrics.top) + metrics.bottom;
    }
}
