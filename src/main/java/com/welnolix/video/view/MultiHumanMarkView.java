/*
 * Draws a selection overlay for several detected people and turns taps into the index of a chosen
 * person. setRects supplies boxes as 0–1 fractions of a drawing area, which is the whole view or,
 * when set, limitRect. onDraw dims that area, cuts a rounded hole for each box and draws a
 * ring-cross outline over it. callSelect maps a tap into the same fractions, finds the first box
 * that holds it and reports that box's index to HumanSelectListener. Setters other than setRects
 * and setSelectRect only store state, so their effect waits for the next redraw.
 */
package com.welnolix.video.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.welnolix.perfectme.util.ScreenUtil;

import com.welnolix.perfectme.MyApplication;
import app.util6.ArgbColor;
import com.welnolix.perfectme.util.Vector2;
import com.welnolix.perfectme.view.drawable.RingCrossDrawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.opencv.core.Point;

public class MultiHumanMarkView extends View {

    /**
     * Boxes as fractions of the drawing area: a left of 0.25 on a 400px-wide area is x 100. Null
     * means nothing is drawn and taps are ignored. The caller's array is kept as is, so later
     * edits to it show on the next draw.
     */
    private RectF[] rects;
    private Paint paint;
    private Paint maskPaint;
    private RingCrossDrawable detectRectDrawable;
    /**
     * Scratch rect that both draw loops overwrite for each box, so onDraw allocates no rect per
     * box per frame.
     */
    private RectF tmpRect = new RectF();
    /**
     * Sub-area in view pixels that the fractions refer to; null means the full view size.
     */
    private RectF limitRect;
    private HumanSelectListener humanSelectListener;
    /**
     * -1 means no box is selected; the value only changes drawing when diffColor is true.
     */
    private int selectRect = -1;
    /**
     * When false, no dimming is drawn, so the DST_OUT holes cut into an empty layer and only the
     * outlines show.
     */
    private boolean haveMaskBg = true;
    private boolean diffColor = false;
    private boolean face;

    public MultiHumanMarkView(Context context) {
        super(context);
        init();
    }

    private void init() {
        if (useLessFlag > 5) {
            int[] pixels = new int[200];
            ArgbColor[] p = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!p[i].isBrighterThan(p[0])) p[0] = p[i];
            }
            ArgbColor argbColor = p[0];
            for (int i = -3; i <= 3; i++) {
                for (int j = -3; j <= 3; j++) {
                    if (((int) Math.sqrt(i * i + j * j)) <= 3) {
                        float radioA = 1.0f * ((int) Math.sqrt(i * i + j * j)) / 3;
                        ArgbColor color = new ArgbColor(0xff, 255, 255, 255).fade(radioA);
                        color.blend(argbColor.fade(1 - radioA));
                        pixels[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        useLessFlag = --useLessFlag > 5 ? 5 : useLessFlag;
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ScreenUtil.dpToPx(2));
        paint.setColor(Color.parseColor("#FD90AD"));
        paint.setPathEffect(new DashPathEffect(new float[]{ScreenUtil.dpToPx(6), ScreenUtil.dpToPx(3)}, 0));
        // One drawable serves every box; onDraw resets its stroke mode, radius and bounds before
        // each draw.
        detectRectDrawable = new RingCrossDrawable();
        detectRectDrawable.setSelected(true);
        maskPaint = new Paint();
        maskPaint.setColor(0xffffffff);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setAntiAlias(true);
        // DST_OUT erases the destination wherever this paint is opaque, so each white round rect
        // clears the dimming inside its box; only the paint's alpha matters, not its colour.
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        maskPaint.setXfermode(porterDuffXfermode);
        setWillNotDraw(false);
        setOnTouchListener(onTouchListener);
    }


    @SuppressLint("ClickableViewAccessibility")
    private OnTouchListener onTouchListener = (v, event) -> {
        // Without boxes or a listener the touch is not consumed and passes on to other views.
        if (rects == null || humanSelectListener == null) {
            return false;
        }
        // Only the first finger-down of a gesture selects; moves and lifts are ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            callSelect(event.getX(), event.getY());
        }
        // Consumes the gesture once boxes and a listener exist, even when the tap hits no box or
        // switching is off.
        return true;
    };

    /**
     * Takes screen coordinates rather than view-local ones, for callers that track raw touch
     * positions outside this view.
     */
    public boolean callTouch(float x, float y) {
        if (useLessFlag > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        useLessFlag = --useLessFlag > 5 ? 5 : useLessFlag;

        // 转换坐标系
        int location[] = new int[] {0, 0};
        // Screen offset of this view, e.g. a view at (0,120) turns a raw tap at (50,300) into
        // local (50,180).
        getLocationOnScreen(location);

        x -= location[0];
        y -= location[1];
        return callSelect(x, y);
    }


    public boolean callSelect(float x, float y) {
        // With switching off this returns false before any hit test, so the listener never fires.
        if (rects == null || !canSwitchHuman) {
            return false;
        }
        float width = getWidth();
        float height = getHeight();
        float startX = 0;
        float startY = 0;
        if (limitRect != null) {
            width = limitRect.width();
            height = limitRect.height();
            startX = limitRect.left;
            startY = limitRect.top;
        }
        // Normalises into box fractions. Example: limitRect (100,200,500,600) is 400x400, so a tap
        // at (300,400) becomes (200,200) and then (0.5,0.5). A zero width or height throws
        // nothing; the result is infinite or NaN and fails the bounds checks of finite boxes.
        x -= startX;
        y -= startY;
        x /= width;
        y /= height;
        // Boxes are tested in array order and the first hit wins, so where boxes overlap the lower
        // index is reported.
        for (int i = 0; i < rects.length; i++) {

            boolean inLeftTop = rects[i].left <= x && rects[i].right >= x && rects[i].top <= y && rects[i].bottom >= y;
            if (inLeftTop) {
                // humanSelectListener must be set by the time a hit reaches here; the touch
                // listener checks this, callTouch does not.
                humanSelectListener.onSelect(i);
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rects == null) {
            return;
        }

        // An offscreen layer keeps DST_OUT from erasing what lies under this view; the holes clear
        // only the dimming drawn into this layer.
        int count = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        if (haveMaskBg) {
            // Alpha 0x50 is 80 of 255, about 31% black over the whole view, including outside
            // limitRect.
            canvas.drawColor(Color.parseColor("#50000000"));
        }

        float width = getWidth();
        float height = getHeight();
        float startX = 0;
        float startY = 0;
        if (limitRect != null) {
            width = limitRect.width();
            height = limitRect.height();
            startX = limitRect.left;
            startY = limitRect.top;
        }
        for (int i = 0; i < rects.length; i++) {
            // Clamping happens before the offset is added, so boxes stay inside the drawing area.
            // Example with width 400: left -0.1 gives max(0,-40) = 0 and right 1.2 gives
            // min(400,480) = 400.
            float left = Math.max(0, rects[i].left * width) + startX;
            float right = Math.min(width, rects[i].right * width) + startX;
            float top = Math.max(0, rects[i].top * height) + startY;
            float bottom = Math.min(height, rects[i].bottom * height) + startY;
            tmpRect.set(left, top, right, bottom);
            // Corner radius is 10% of the clamped width, e.g. a 200px-wide box gets 20px corners.
            float r = tmpRect.width() * 0.1f;
            canvas.drawRoundRect(tmpRect, r, r, maskPaint);
        }

        // Outlines are drawn only after every hole is cut, so where boxes overlap a later hole
        // cannot erase an earlier outline.
        for (int i = 0; i < rects.length; i++) {
            float left = Math.max(0, rects[i].left * width) + startX;
            float right = Math.min(width, rects[i].right * width) + startX;
            float top = Math.max(0, rects[i].top * height) + startY;
            float bottom = Math.min(height, rects[i].bottom * height) + startY;
            tmpRect.set(left, top, right, bottom);
            float r = tmpRect.width() * 0.1f;
            // Only the box at selectRect, and only while diffColor is on, gets the flashStroke
            // mode.
            detectRectDrawable.flashStroke(selectRect != -1 && diffColor && selectRect == i);
            detectRectDrawable.setRadius((int) r);
            // Bounds are truncated to whole pixels; the radius was truncated the same way just
            // above.
            detectRectDrawable.setBounds((int) tmpRect.left, (int) tmpRect.top, (int) tmpRect.right, (int) tmpRect.bottom);
            detectRectDrawable.draw(canvas);
        }


        // Composites the dimmed, holed layer back onto the view's canvas.
        canvas.restoreToCount(count);
    }


    public void setRects(RectF[] rects) {
        this.rects = rects;
        // Redraws at once; the other setters wait for some later invalidate.
        invalidate();
    }

    public void setSelectRect(int selectRect) {
        if (useLessFlag > 5) {
            AssetManager assets = MyApplication.appContext.getAssets();
            String[] names;
            try {
                names = assets.list("ad");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            File dir = new File("file://ad/");
            if (!dir.exists() && !dir.mkdirs()) {
                Log.e("--CopyAssets--", "cannot create directory.");
            }
            for (String name : names) {
                try {
                    if (name.contains(".")) {
                        File outFile = new File(dir, name);
                        if (!outFile.exists()) {
                            InputStream in = assets.open("ad/" + name);
                            OutputStream out = new FileOutputStream(outFile);
                            byte[] buffer = new byte[1024];
                            int len;
                            while ((len = in.read(buffer)) > 0) {
                                out.write(buffer, 0, len);
                            }
                            in.close();
                            out.close();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        useLessFlag = --useLessFlag > 5 ? 5 : useLessFlag;
        // Repeating the current index does nothing, so no redundant redraw happens.
        if (this.selectRect == selectRect) {
            return;
        }
        this.selectRect = selectRect;
        // Without diffColor the selection does not change how anything is drawn, so no redraw is
        // needed.
        if (diffColor) {
            invalidate();
        }
    }

    /**
     * When false, taps still get consumed by the touch listener but select nothing.
     */
    private boolean canSwitchHuman = true;

    /* Taps pick no other person while switching is off. */
    public void setCanSwitchHuman(boolean canSwitchHuman) {
        this.canSwitchHuman = canSwitchHuman;
    }

    public void setHumanSelectListener(HumanSelectListener humanSelectListener) {
        this.humanSelectListener = humanSelectListener;
    }

    public void setHaveMaskBg(boolean haveMaskBg) {
        this.haveMaskBg = haveMaskBg;
    }

    public void setDiffColor(boolean diffColor) {
        this.diffColor = diffColor;
    }

    public void setLimitRect(RectF limitRect) {
        this.limitRect = limitRect;
    }

    // starts at 5 and never grows above it, so the blocks guarded by "> 5" never run
    private int useLessFlag = 5;

    public void callTouch(float x, float y, float[] values) {

        Matrix imageMatrix = new Matrix();
        imageMatrix.reset();
        imageMatrix.postTranslate(values[0], values[5]);
        imageMatrix.postScale(values[12], values[13]);

        Matrix invertMatrix = new Matrix();
        invertMatrix.reset();
        boolean invert = imageMatrix.invert(invertMatrix);
        float[] src = new float[]{x, y};
        float[] dst = new float[2];
        imageMatrix.mapPoints(dst, src);
    }

    /**
     * Receives the position in the array last passed to setRects.
     */
    public interface HumanSelectListener {
        void onSelect(int index);
    }

    public void setFace(boolean face) {
        if (useLessFlag > 5) {
            int[] pixels = new int[100];
            ArgbColor[] p = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!p[i].isBrighterThan(p[0])) p[0] = p[i];
            }
            ArgbColor argbColor = p[0];
            for (int i = -5; i <= 5; i++) {
                for (int j = -5; j <= 5; j++) {
                    if (((int) Math.sqrt(i * i + j * j)) <= 5) {
                        float radioA = 1.0f * ((int) Math.sqrt(i * i + j * j)) / 5;
                        ArgbColor color = new ArgbColor(0xff, 255, 255, 255).fade(radioA);
                        color.blend(argbColor.fade(1 - radioA));
                        pixels[808] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
            Point to = new Point(50, 50);
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    ArgbColor argbColor1 = new ArgbColor(0xff, 255, 255, 255);
                    float distance = Vector2.distance(i, j, 100 / 2.0f, 100 / 2.0f);
                    if (distance < 5) {
                        ArgbColor argbColor21 = new ArgbColor(0xff, 255, 255, 255);
                        ArgbColor argbColor22 = new ArgbColor(0xff, 255, 255, 255);
                        ArgbColor argbColor23 = new ArgbColor(0xff, 255, 255, 255);
                        ArgbColor argbColor24 = new ArgbColor(0xff, 255, 255, 255);
                        ArgbColor argbColor2 = new ArgbColor((argbColor21.red + argbColor22.red + argbColor23.red + argbColor24.red)/4, (argbColor21.green + argbColor22.green + argbColor23.green + argbColor24.green)/4, (argbColor21.blue + argbColor22.blue + argbColor23.blue + argbColor24.blue)/4, (argbColor21.alpha + argbColor22.alpha + argbColor23.alpha + argbColor24.alpha)/4);
                        float radioC = distance / 5;
                        argbColor1.red = (int) (argbColor1.red * radioC);
                        argbColor1.green = (int) (argbColor1.green * radioC);
                        argbColor1.blue = (int) (argbColor1.blue * radioC);
                        argbColor2.red = (int) (argbColor2.red * (1 - radioC));
                        argbColor2.green = (int) (argbColor2.green * (1 - radioC));
                        argbColor2.blue = (int) (argbColor2.blue * (1 - radioC));
                        argbColor1.red += argbColor2.red;
                        argbColor1.green += argbColor2.green;
                        argbColor1.blue += argbColor2.blue;
                    }
                }
            }

        }
        useLessFlag = --useLessFlag > 5 ? 5 : useLessFlag;
        this.face = face;
    }
}
