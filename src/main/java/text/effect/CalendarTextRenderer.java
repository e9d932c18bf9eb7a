/*
 * Draws the current date and time as a stacked block on a cleared canvas. A small year sits at the
 * top, with a large month above the day and a dot between them. An image from the layer's first
 * extra resource comes next, then the weekday name and a 24-hour HH:mm to its right. All sizes
 * scale from a 414x736 reference canvas, and every value comes from the device clock.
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

public class CalendarTextRenderer extends BaseTextRenderer {
    private final TextPaint paint;

    public CalendarTextRenderer() {
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void draw(Canvas canvas, String text, TextEffectLayer textEffectLayer) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        float minScale = canvas.getHeight() / 736f;
        // Scale is the larger of the width and height ratios, e.g. 1080x1000 gives max(2.61, 1.36)
        // = 2.61; the trailing 0.5f * 2f leaves it unchanged.
        float scale = Math.max(canvas.getWidth() / 414f, minScale) * 0.5f * 2f;

        // Sets color, typeface and shadow; the text size it sets is replaced by each segment's own
        // size below.
        applyTextStyle(paint, textEffectLayer, scale);

        Calendar calendar = Calendar.getInstance();
        String y = "" + calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence +1; Locale.US keeps digits and the weekday name in
        // English.
        String m = String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1);
        String d = String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH));
        String w = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US).toUpperCase(Locale.US);
        String t = String.format(Locale.US, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));



        paint.setTextSize(10 * scale);
        float yearWidth = paint.measureText(y);
        // Here x is a vertical position: the first row starts 0.7 of the year's width down from
        // the top.
        float x = yearWidth * 0.7f;
        float y0 = x - paint.ascent();
        // Subtracting half the (negative) ascent puts bx half a line of year text below x; it is
        // the top of the image and the weekday row.
        float bx = x - paint.ascent() * 0.5f;

        canvas.drawText(y, scale * 0.5f + yearWidth, y0, paint);
        // Moves down half a line height of the year text before the month row.
        x += ((paint.descent() - paint.ascent()) * 0.5f);

        paint.setTextSize(23 * scale);
        float mWidth = paint.measureText(m);
        // The month starts at the year's left edge, shifted left by 5% of its own width.
        float mX = yearWidth - mWidth * 0.05f;
        y0 = x - paint.ascent();
        canvas.drawText(m, mX, y0, paint);

        x = y0;
        // The day baseline is 0.8 line heights of the 23*scale text below the month baseline.
        x += (paint.descent() - paint.ascent()) * 0.8f;
        canvas.drawText(d, mX, x, paint);

        // The dot sits 0.4 line heights above the day baseline and is centered on the month's
        // width.
        float dotY = x - (paint.descent() - paint.ascent()) * 0.4f;

        float dotWidth = paint.measureText("·");
        canvas.drawText("·", mX + mWidth * 0.5f - dotWidth * 0.5f, dotY, paint);

        float bWidth = scale * 2f;
        float bHeight = scale * 6f;
        // extRes must have at least one entry; the image is loaded from disk on every draw.
        String path = EffectConfigManager.getMaterialPath(textEffectLayer.extRes[0]);
        Bitmap w1 = BitmapUtil.loadBitmap(path);
        float curX = mX + (mWidth + bWidth);
        if (w1 != null) {
            Rect src = new Rect(0, 0, w1.getWidth(), w1.getHeight());
            // The image box runs vertically from bx down to the day baseline and is bHeight
            // (6*scale) wide; bWidth only serves as the gap before it.
            RectF dst = new RectF(curX, bx, curX + bHeight, x);
            canvas.drawBitmap(w1, src, dst, paint);
            // When the image fails to load, curX does not advance, so the weekday and time move
            // left by the image width.
            curX += bHeight;
        }
        curX += scale;

        paint.setTextSize(18 * scale);
        // The weekday baseline puts its ascent at bx, then lifts it by 6*scale.
        y0 = bx - paint.ascent() - 6 * scale;
        canvas.drawText(w, curX, y0, paint);
        x = bx + (paint.descent() - paint.descent()) + 3 * scale;

        paint.setTextSize(40 * scale);
        // The time's top is placed at x, and the time shares the weekday's left edge.
        y0 = x - paint.ascent();
        canvas.drawText(t, curX, y0, paint);
    }
}
