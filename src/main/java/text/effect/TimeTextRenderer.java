/*
 * Draws one line reading "(WEEKDAY)  hh:mm am/pm    YYYY" just below the canvas center. The start
 * x comes from centering the given text at the layer's font size, and the segments are then drawn
 * left to right at their own smaller sizes.
 */
package text.effect;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.text.TextPaint;

import com.welnolix.perfectme.bean.effect.layer.TextEffectLayer;

import java.util.Calendar;
import java.util.Locale;

import app.util7.DensityUtil;

public class TimeTextRenderer extends BaseTextRenderer {
    private final TextPaint paint;

    public TimeTextRenderer() {
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void draw(Canvas canvas, String text, TextEffectLayer textEffectLayer) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        float scale = canvas.getWidth() / 1080f;
        applyTextStyle(paint, textEffectLayer, scale);
        paint.setTextSize(DensityUtil.dpToPx(textEffectLayer.fontSize) * scale);
        Calendar calendar = Calendar.getInstance();
        String w = "(" + calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US).toUpperCase(Locale.US) + ")  ";
        // Calendar.HOUR is the 12-hour field running 0 to 11, so half past noon shows as 00:30 pm.
        String t = String.format(Locale.US, "%02d:%02d ", calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE));
        String ampm = calendar.get(Calendar.AM_PM) == Calendar.AM ? "am" : "pm";
        String y = "    " + calendar.get(Calendar.YEAR);
        // The given text is never drawn; its width at the layer size only sets where the line
        // starts.
        float textW = paint.measureText(text);
        float x = (canvas.getWidth() / 2f) - textW / 2;
        // The segments' tops start 40*scale below the center; subtracting the ascent turns that
        // top into a baseline.
        float y0 = (canvas.getHeight() / 2f) + 40f * scale;
        paint.setTextSize(DensityUtil.dpToPx(16.67f) * scale);
        y0 -= paint.ascent();
        float wWidth = paint.measureText(w);
        float tWidth = paint.measureText(t);
        canvas.drawText(w, x, y0, paint);
        x += wWidth;
        canvas.drawText(t, x, y0, paint);
        x += tWidth;

        // am/pm and the year share the baseline of the larger segments at 10dp.
        paint.setTextSize(DensityUtil.dpToPx(10) * scale);
        float ampmWidth = paint.measureText(ampm);
        canvas.drawText(ampm, x, y0, paint);
        x += ampmWidth;
        canvas.drawText(y, x, y0, paint);

    }
}
