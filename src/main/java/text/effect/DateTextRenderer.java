/*
 * Draws the current date near the bottom of a cleared canvas. A year rotated 90 degrees runs down
 * the left edge. The large month and day share one baseline with an image from the layer's first
 * extra resource between them, and a short weekday sits above a 24-hour time on the right. Sizes
 * scale from a 414x736 reference canvas the same way as the calendar style.
 */
package text.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import com.welnolix.perfectme.bean.effect.layer.TextEffectLayer;

import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.video.manager.EffectConfigManager;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期
 */
public class DateTextRenderer extends BaseTextRenderer {

    TextPaint paint;

    public DateTextRenderer() {
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void draw(Canvas canvas, String text, TextEffectLayer textEffectLayer) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Calendar calendar = Calendar.getInstance();
        String y = String.valueOf(calendar.get(Calendar.YEAR));
        String m = String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1);
        String d = String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH));
        // Short English weekday with a trailing period, independent of the device locale.
        String w = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US) + ".";
        String t = String.format(Locale.US, "%02d", calendar.get(Calendar.HOUR_OF_DAY)) + ":" + String.format(Locale.US, "%02d", calendar.get(Calendar.MINUTE));


        float minScale = canvas.getHeight() / 736f;
        float scale = Math.max(canvas.getWidth() / 414f, minScale) * 0.5f * 2f;
        applyTextStyle(paint, textEffectLayer, scale);

        paint.setTextSize(14.67f * scale);
        float yearWidth = paint.measureText(y);
        // Despite its name, this holds the full line height (descent minus ascent) of the year
        // text.
        float ascent = paint.descent() - paint.ascent();
        // x is a vertical position: the canvas height minus 1.5 year widths.
        float x = canvas.getHeight() - yearWidth * 1.5f;
        float y0 = 1 * ascent;
        // restoreToCount undoes the rotation so only the year is drawn turned.
        int restore = canvas.saveLayer(null, null);
        // A 90-degree rotation about (y0, x) makes the year read downward, with its left edge one
        // line height from the canvas's left edge.
        canvas.rotate(90, y0, x);
        canvas.drawText(y, y0, x - paint.descent(), paint);
        canvas.restoreToCount(restore);
        // y0 is now a horizontal position: the month column starts past the rotated year.
        y0 += -paint.ascent();

        // m0 is the shared baseline of the month, day and time: half a year width above the canvas
        // bottom.
        float m0 = canvas.getHeight() - yearWidth * 0.5f;
        paint.setTextSize(37.33f * scale);
        float mw = paint.measureText(m);
        // The month moves right by 20% of its width and up by 5%.
        y0 += mw * 0.20f;
        m0 -= mw * 0.05f;
        canvas.drawText(m, y0, m0, paint);

        float m0Width = mw;

        float w0Width = 11.33f * scale;
        float w0Height = 19.67f * scale;
        float w0X = y0 + m0Width + w0Width * 0.5f;
        // The image's bottom edge is m0 + 0.05*mw, which cancels the earlier lift and lands at the
        // height minus half a year width.
        float w0Y = m0 + mw * 0.05f - w0Height;
        // extRes needs at least one entry; the bitmap is loaded on every draw.
        String path = EffectConfigManager.getMaterialFile(textEffectLayer.extRes[0]).getAbsolutePath();
        Bitmap w1 = BitmapUtil.loadBitmap(path);
        if (w1 != null) {
            Rect rect = new Rect(0, 0, w1.getWidth(), w1.getHeight());
            RectF rectF = new RectF(w0X, w0Y, w0X + w0Width, w0Y + w0Height);
            canvas.drawBitmap(w1, rect, rectF, paint);
        }
        // The position advances past the image slot even when no bitmap loaded, so the day's
        // position does not depend on it.
        w0X += w0Width;

        paint.setTextSize(37.33f * scale);
        float wordWidth = paint.measureText(d);
        w0X += wordWidth * 0.10f;
        canvas.drawText(d, w0X, m0, paint);

        float x0Width = wordWidth;
        // The right column starts 1.2 day widths past the day's left edge.
        float x0 = w0X + x0Width * 1.20f;
        float y0X = m0 + wordWidth * 0.05f + paint.ascent();
        paint.setTextSize(14.67f * scale);
        float wordHeight = paint.ascent();
        // Subtracting the small text's ascent after adding the large one's puts the weekday
        // baseline above the time row, whose baseline is m0.
        y0X -= wordHeight;
        paint.measureText(w);
        canvas.drawText(w, x0, y0X, paint);
        canvas.drawText(t, x0, m0, paint);

    }
}
