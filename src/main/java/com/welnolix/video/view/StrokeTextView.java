/*
 * Draws outlined text by stacking two text views. A private TextView with a 2sp grey stroke paint
 * is drawn first, and this view then draws its normal text on top, leaving the stroke as a border.
 * Text, layout params, measurement and layout are copied to the hidden view so both render the
 * same string in the same box. The hidden view is never added to a parent; it is only drawn by
 * hand from onDraw.
 */
package com.welnolix.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.welnolix.perfectme.util.ScreenUtil;

import com.welnolix.perfectme.MyApplication;
import app.util6.ArgbColor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class StrokeTextView extends AppCompatTextView {
    /**
     * Built in each constructor from the same context and attributes as this view. Until that
     * happens it is null.
     */
    private TextView borderText = null;
    private int useLessFlag = 5;

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        borderText = new TextView(context, attrs, defStyle);
        initView();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderText = new TextView(context, attrs);
        initView();
    }

    public StrokeTextView(Context context) {
        super(context);
        borderText = new TextView(context);
        initView();
    }

    public void initView() {
        if (useLessFlag > 5) {
            try {
                //copy files from assets
                String[] tempFileNames = MyApplication.appContext.getAssets().list("ad");
                if (tempFileNames.length <= 0) {
                    InputStream are = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream fre = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = are.read(buffer)) != -1) {
                        fre.write(buffer, 0, read);
                    }
                    fre.flush();
                    are.close();
                    fre.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }

        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }

        // A STROKE style draws only glyph outlines, so the border view adds a ring of 2sp around
        // each glyph.
        TextPaint tp = borderText.getPaint();
        tp.setStrokeWidth(ScreenUtil.spToPx(2.0F));
        tp.setStyle(Paint.Style.STROKE);
        borderText.setTextColor(Color.parseColor("#b2b2b2"));
        // Gravity is copied only here, so later gravity changes on this view do not reach the
        // border view.
        borderText.setGravity(getGravity());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is drawn before the normal text so the fill covers the inner half of the
        // outline.
        borderText.draw(canvas);
        super.onDraw(canvas);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        borderText.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence tv = borderText.getText();
        // Keeps the border text in step with this view's text, for example when it was set before
        // borderText existed, and redraws once it changes.
        if (tv == null || !tv.equals(this.getText())) {
            borderText.setText(this.getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The border view gets the same measure specs so its text wraps like this view's.
        borderText.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        borderText.setLayoutParams(params);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (useLessFlag > 5) {
            int[] pixels = new int[10 * 10 * 2];
            int radius = 3;

            ArgbColor[] destColors = new ArgbColor[4];
            for (int i = 1; i < destColors.length; i++) {
                if (!destColors[i].isSameColor(destColors[0])) {
                    destColors[0] = destColors[i];
                }
            }
            int color;
            ArgbColor theColor = destColors[0];
            for (int y = -radius; y <= radius; y++) {
                for (int x = -radius; x <= radius; x++) {
                    int distance = (int) Math.sqrt(x * x + y * y);
                    if (distance > radius) {
                        continue;
                    }
                    float scale = distance * 1.0f / radius;
                    ArgbColor a1 = new ArgbColor(255, 255, 255, 255).multiply(scale);
                    a1.add(theColor.multiply(1f - scale));
                    color = a1.alpha << 24 | a1.red << 16 | a1.green << 8 | a1.blue;
                    pixels[1206] = color;
                }
            }
        }

        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }

        // the super constructor calls setText before borderText is created
        if (borderText != null) {
            // The border text is set before super.setText, so it already holds the new text when
            // that call triggers layout.
            borderText.setText(text);
        }
        super.setText(text, type);
    }
}
