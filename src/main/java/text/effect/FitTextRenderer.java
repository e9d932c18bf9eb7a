/*
 * Draws the given text centered horizontally, scaled to fit the canvas shape. The text is measured
 * at a 26sp reference to get its width-to-height ratio, a target height is chosen from the canvas
 * aspect, and the layer's font size is scaled by targetHeight over referenceHeight. The baseline
 * sits at 12% of the canvas height plus the font's bottom metric.
 */
package text.effect;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.TextPaint;

import com.welnolix.perfectme.bean.effect.layer.TextEffectLayer;

import app.util7.DensityUtil;

public class FitTextRenderer extends BaseTextRenderer {
    private final Rect textBounds;
    private final TextPaint paint;

    public FitTextRenderer() {
        textBounds = new Rect();
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void draw(Canvas canvas, String text, TextEffectLayer textEffectLayer) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        paint.setColor(Color.parseColor(textEffectLayer.color));
        paint.setTypeface(loadTypeface(textEffectLayer.fontPack));
        paint.setTextSize(DensityUtil.spToPx(26f));
        paint.getTextBounds(text, 0, text.length(), textBounds);
        float baseRatio = (float) textBounds.width() / (float) textBounds.height();
        float viewRatio = (float) canvas.getWidth() / (float) canvas.getHeight();
        float baseOffset = canvas.getHeight() * 0.12f;
        // Wide canvas: since baseRatio / width equals 1 / height, the factor is 0.042H over the
        // reference height, e.g. H=1000 with a 50px reference height gives 0.84.
        if (viewRatio > 0.75f) {
            float maxWidth = canvas.getHeight() * 0.042f * baseRatio / textBounds.width();
            paint.setTextSize(DensityUtil.spToPx(textEffectLayer.fontSize) * maxWidth);
            paint.getTextBounds(text, 0, text.length(), textBounds);
        } else {
            // Narrow canvas: the target height makes the text span 70% of the canvas width at the
            // reference ratio.
            float maxWidth = (canvas.getWidth() * 0.7f / baseRatio) / textBounds.height();
            paint.setTextSize(DensityUtil.spToPx(textEffectLayer.fontSize) * maxWidth);
            paint.getTextBounds(text, 0, text.length(), textBounds);
        }
        float bottom = paint.getFontMetrics().bottom;
        // Uses the bounds re-measured at the final size, so centering matches what is drawn.
        float x = (canvas.getWidth() - textBounds.width()) / 2f;
        float y = bottom + baseOffset;
        canvas.drawText(text, x, y, paint);
    }

}
