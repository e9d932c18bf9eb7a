/*
 * Draws the given text at a position set by the layer's direction bit flags, then shifts it by
 * relX/relY and rotates it around that point. It draws an optional outline pass in the stroke
 * color under the fill pass. Sizes scale by canvas width over 1080. offsetX and offsetY are
 * protected so a subclass can change the anchoring.
 */
package text.effect;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.text.TextPaint;
import android.text.TextUtils;

import com.welnolix.perfectme.bean.effect.layer.TextEffectLayer;

import app.util7.DensityUtil;

public class PlainTextRenderer extends BaseTextRenderer {

    protected Paint paint;


    public PlainTextRenderer() {
        paint = new TextPaint();
        paint.setAntiAlias(true);
        // With FILL_AND_STROKE, a nonzero stroke width thickens the glyphs outward, and a width of
        // 0 draws plain filled glyphs.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    public void draw(Canvas canvas, String text, TextEffectLayer textEffectLayer) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        float scale = canvas.getWidth() / 1080f;
        applyTextStyle(paint, textEffectLayer, scale);

        // Replaces the size applyTextStyle set with the dp-converted layer size times scale.
        paint.setTextSize(DensityUtil.dpToPx(textEffectLayer.fontSize) * scale);

        if (!TextUtils.isEmpty(textEffectLayer.shadowColor)) {
            paint.setShadowLayer(textEffectLayer.shadowRadius * scale, textEffectLayer.shadowDx * scale, textEffectLayer.shadowDY * scale, Color.parseColor(textEffectLayer.shadowColor));
        }

        float textWidth = paint.measureText(text);
        float x = offsetX(canvas, textEffectLayer, textWidth);
        float y = offsetY(canvas, textEffectLayer, textWidth);
        x += textEffectLayer.relX * scale;
        y += textEffectLayer.relY * scale;

        // save/restore keeps the rotation from affecting later draws on this canvas.
        canvas.save();

        canvas.rotate(textEffectLayer.rotation, x, y);

        if (!TextUtils.isEmpty(textEffectLayer.strokeColor)) {
            paint.setStrokeWidth(DensityUtil.dpToPx(textEffectLayer.strokeWidth) * scale);
            paint.setColor(Color.parseColor(textEffectLayer.strokeColor));
            // The outline pass goes first so the fill pass lands on top and only the thickened
            // edge shows in the stroke color.
            canvas.drawText(text, x, y, paint);
            //描边
            paint.setStrokeWidth(0);
        }

        paint.setColor(Color.parseColor(textEffectLayer.color));
        canvas.drawText(text, x, y, paint);

        canvas.restore();
    }

    /**
     * Sums the flags, so they combine: direction 5 (bits 1 and 4) gives 1.5 times the canvas
     * height. y is the text baseline.
     */
    protected float offsetY(Canvas canvas, TextEffectLayer textEffectLayer, float textWidth) {
        float y = 0;
        if ((textEffectLayer.direction & 1) == 1) {
            y += canvas.getHeight();
        }
        if ((textEffectLayer.direction & 4) == 4) {
            y += (canvas.getHeight() / 2f);
        }

        if ((textEffectLayer.marginDir & 1) == 1) {
            // marginDir bit 1 subtracts the measured text width, not a height, from the vertical
            // position.
            y -= textWidth;
        }
        return y;
    }

    /**
     * Bit 2 anchors at the right edge and bit 8 centers the text. With marginDir bit 2 the text
     * ends at the anchor, e.g. direction 2 with marginDir 2 gives x = width - textWidth.
     */
    protected float offsetX(Canvas canvas, TextEffectLayer textEffectLayer, float textWidth) {
        float x = 0;
        if ((textEffectLayer.direction & 2) == 2) {
            x += canvas.getWidth();
        }
        if ((textEffectLayer.direction & 8) == 8) {
            x += (canvas.getWidth() / 2f - textWidth / 2f);
        }


        if ((textEffectLayer.marginDir & 2) == 2) {
            x -= textWidth;
        }
        return x;
    }
}
