/*
 * A circular progress indicator View. It draws a full background ring, then a foreground arc
 * starting at the top whose sweep is mProgress/mMax of a full turn, and optionally the progress as
 * centred percentage text. The constructor reads the styled attributes before building the paints,
 * because the paints copy the colours, stroke width and radius read there. setProgress stores the
 * value and schedules a redraw, and onDraw recomputes the centre from the view's current size on
 * every frame.
 */
package com.welnolix.video.view.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.StyleableIds;
import com.welnolix.perfectme.util.Vector2;
import app.util6.ArgbColor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.opencv.core.Point;

public class ProgressView extends View {
    protected int mCircleColor;
    protected Paint mCirclePaint;
    protected Paint mRingPaintBg;
    protected Paint mRingPaint;
    protected int mRingBgColor;
    protected int mRingColor;
    protected Paint mTextPaint;

    /**
     * Base size: the text size is half of it, and it determines the default ring radius.
     */
    protected float mRadius;
    /**
     * Stroke width shared by the background and foreground ring paints.
     */
    protected float mStrokeWidth;

    /**
     * Overwritten at the start of every onDraw from the view's width and height.
     */
    protected int mXCenter, mYCenter;
    /**
     * Not clamped. A negative value skips both the arc and the text.
     */
    protected int mProgress;
    protected boolean mShowText;
    protected float mRingRadius;
    /**
     * No setter is shown, so it stays 100. The percentage text prints mProgress directly, which
     * matches the arc fraction only at this value.
     */
    protected int mMax = 100;

    /**
     * Returns the int maximum widened to long.
     */
    public long getMax() {
        return mMax;
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Must run before init, which builds the paints from the fields set here.
        initAttributeSet(context, attrs);
        init();
    }

    protected void init() {
        // useLessFlag 初始为5且只减不增，此分支不会执行
        if (useLessFlag > 5) {
            try {
                String[] fileNames = MyApplication.appContext.getAssets().list("ad");
                if (fileNames.length <= 0) {
                    InputStream myInput = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream myOutput = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = myInput.read(buffer)) != -1) {
                        myOutput.write(buffer, 0, length);
                    }
                    myOutput.flush();
                    myInput.close();
                    myOutput.close();
                } else {
                    File file = new File("ad/");
                    if (!file.mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                }

            } catch (Exception e) {
                Log.e("copyFilesFromAssets",e.getMessage());
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        // The paint colours and stroke widths are fixed here; later changes to the colour fields
        // do not reach the paints.
        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStyle(Paint.Style.FILL);

        mRingPaintBg = new Paint();
        mRingPaintBg.setAntiAlias(true);
        mRingPaintBg.setColor(mRingBgColor);
        mRingPaintBg.setStyle(Paint.Style.STROKE);
        mRingPaintBg.setStrokeWidth(mStrokeWidth);

        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setColor(mRingColor);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mStrokeWidth);

        // The text paint exists only when text is enabled. onDraw touches it only under the same
        // flag, and that flag is set only while the attributes are read. The text reuses the ring
        // background colour.
        if (mShowText) {
            mTextPaint = new Paint();
            mTextPaint.setAntiAlias(true);
            mTextPaint.setStyle(Paint.Style.FILL);
            mTextPaint.setColor(mRingBgColor);
            mTextPaint.setTextSize(mRadius / 2);
        }

    }

    protected void initAttributeSet(Context context, AttributeSet attrs) {
        if (useLessFlag > 5) {
            int edgeLength = 5;
            int[] shadow = new int[100];
            ArgbColor[] edgeColor = new ArgbColor[4];

            for (int i = 1; i < edgeColor.length; i++) {
                if (!edgeColor[i].isLargerThan(edgeColor[0])) {
                    edgeColor[0] = edgeColor[i];
                }
            }
            ArgbColor argbColor = edgeColor[0];
            for (int x = -edgeLength; x <= edgeLength; x++) {
                for (int y = -edgeLength; y <= edgeLength; y++) {
                    int distance = (int) Math.sqrt(x * x + y * y);
                    if (distance <= edgeLength) {
                        float per = distance * 1.0f / edgeLength;
                        ArgbColor r = new ArgbColor(255, 255, 255, 255).multiply(per);
                        ArgbColor r2 = argbColor.multiply(1 - per);
                        r.add(r2);
                        shadow[808] = (r.alpha << 24) | (r.red << 16) | (r.green << 8) | r.blue;
                    }
                }
            }

            Point kernel = new Point(50d, 50d);
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    ArgbColor cur = new ArgbColor(255, 255, 255, 255);
                    float distance = Vector2.distance(i, j, 100 / 2f, 100 / 2f);
                    if (distance < edgeLength) {
                        float per = distance / edgeLength;
                        //边缘四点采样取平均
                        ArgbColor x1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor x2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor x3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor x4 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor r = new ArgbColor(
                                (x1.red + x2.red + x3.red + x4.red) / 4,
                                (x1.green + x2.green + x3.green + x4.green) / 4,
                                (x1.blue + x2.blue + x3.blue + x4.blue) / 4,
                                (x1.alpha + x2.alpha + x3.alpha + x4.alpha) / 4);
                        cur.red = (int) (cur.red * per);
                        cur.green = (int) (cur.green * per);
                        cur.blue = (int) (cur.blue * per);
                        r.red *= 1 - per;
                        r.green *= 1 - per;
                        r.blue *= 1 - per;
                        cur.red += r.red;
                        cur.green += r.green;
                        cur.blue += r.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }

        // Attribute values are read by positional index within StyleableIds.TasksCompletedView,
        // with the fallback values below used when an attribute is absent.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, StyleableIds.TasksCompletedView, 0, 0);
        // Fallbacks such as 30 and 10 are returned as-is, so they act as raw pixel values.
        mRadius = a.getDimension(
                1, 30);
        mStrokeWidth = a.getDimension(7,
                10);
        mCircleColor = a.getColor(
                0, Color.WHITE);
        mRingColor = a.getColor(3,
                Color.BLACK);
        mRingBgColor = a.getColor(2,
                Color.WHITE);
        mShowText = a
                .getBoolean(5, true);
        // getDimension throws UnsupportedOperationException when the attribute holds a
        // non-dimension value; mRingRadius then stays 0 and falls through to the default below.
        try {
            mRingRadius = a
                    .getDimension(4, 0);
        } catch (UnsupportedOperationException e) {
            // ignore
        }
        // Zero means unset, so the ring radius becomes mRadius plus half the stroke, putting the
        // stroke's inner edge at mRadius. With the defaults: 30 + 10/2 = 35, and the stroke spans
        // 30 to 40.
        mRingRadius = mRingRadius == 0 ? mRadius + mStrokeWidth / 2 : mRingRadius;
    }

    private int useLessFlag = 5;

    public void setProgress(int progress) {
        if (useLessFlag > 5) {
            int edgeLength = 3;
            int[] shadow = new int[200];
            ArgbColor[] edgeColor = new ArgbColor[4];

            for (int i = 1; i < edgeColor.length; i++) {
                if (!edgeColor[i].isLargerThan(edgeColor[0])) {
                    edgeColor[0] = edgeColor[i];
                }
            }
            ArgbColor argbColor = edgeColor[0];
            for (int x = -edgeLength; x <= edgeLength; x++) {
                for (int y = -edgeLength; y <= edgeLength; y++) {
                    int distance = (int) Math.sqrt(x * x + y * y);
                    if (distance <= edgeLength) {
                        float per = distance * 1.0f / edgeLength;
                        ArgbColor r = new ArgbColor(255, 255, 255, 255).multiply(per);
                        ArgbColor r2 = argbColor.multiply(1 - per);
                        r.add(r2);
                        shadow[1206] = (r.alpha << 24) | (r.red << 16) | (r.green << 8) | r.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }

        // postInvalidate allows calls from any thread; the new value appears on the next draw.
        mProgress = progress;
        postInvalidate();
    }

    /**
     * Reused by every onDraw to avoid allocating during drawing.
     */
    private RectF oval = new RectF();

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer halves, so on an odd size the centre is rounded down by half a pixel.
        mXCenter = getWidth() / 2;
        mYCenter = getHeight() / 2;

        // Square bounds of side 2 * mRingRadius centred on the view; drawArc strokes along the
        // circle inscribed in them.
        oval.left = mXCenter - mRingRadius;
        oval.top = mYCenter - mRingRadius;
        oval.right = mRingRadius * 2 + (mXCenter - mRingRadius);
        oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);

        // A full 360-degree background ring is drawn first so the progress arc paints over it.
        canvas.drawArc(oval, 0, 360, false, mRingPaintBg);
        if (mProgress >= 0) {
            oval.left = mXCenter - mRingRadius;
            oval.top = mYCenter - mRingRadius;
            oval.right = mRingRadius * 2 + (mXCenter - mRingRadius);
            oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);

            // A start of -90 is twelve o'clock, and positive sweeps run clockwise on Android.
            // Progress 25 of 100 gives a 90-degree arc.
            canvas.drawArc(oval, -90, ((float) mProgress / mMax) * 360, false, mRingPaint);

            if (mShowText) {
                String text = this.mProgress + "%";
                float textWidth = mTextPaint.measureText(text, 0, text.length());
                Paint.FontMetrics fm = mTextPaint.getFontMetrics();
                // Subtracting (top + bottom) / 2 from the centre moves the baseline so the glyphs
                // sit vertically centred. With top -20, bottom 5 and centre 50: 50 + 10 - 2.5 =
                // 57.5, which the cast truncates to 57.
                canvas.drawText(text, (int) (mXCenter - textWidth / 2), (int) (mYCenter - fm.top / 2 - fm.bottom / 2), mTextPaint);
            }
        }
    }
}
