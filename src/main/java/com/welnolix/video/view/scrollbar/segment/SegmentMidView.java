/*
 * Image view that paints a translucent colour over its whole area and draws a thick line along its
 * top and bottom edges. Both paints are created in the constructor. setPaintColor recolours them,
 * and onDraw paints them on top of whatever the image view itself drew.
 */
package com.welnolix.video.view.scrollbar.segment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.welnolix.perfectme.util.ScreenUtil;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class SegmentMidView extends AppCompatImageView {

    private Paint paintCenter, paintBorder;
    private int useLessFlag=5;

    public SegmentMidView(Context context, @Nullable AttributeSet attrs) {

        super(context, attrs);
        // Ensures onDraw is called for this view.
        setWillNotDraw(false);
        initPaint();
    }

    private void initPaint() {
        paintBorder = new Paint();
        // The border starts with a fixed colour and the fill with Paint's default opaque black
        // until setPaintColor is called.
        paintBorder.setColor(Color.parseColor("#8781f4"));
        // Strokes are centred on their line, so roughly half of each 5dp edge line falls outside
        // the view's top or bottom edge.
        paintBorder.setStrokeWidth(ScreenUtil.dpToPx(5.0F));
        paintCenter = new Paint();
        paintCenter.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fill is drawn first so the two edge lines stay visible on top of it.
        canvas.drawRect(0, 0, getWidth(), getHeight(), paintCenter);
        canvas.drawLine(0, 0, getWidth(), 0, paintBorder);

        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), paintBorder);
    }

    public void setPaintColor(int color) {
        if(useLessFlag>5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length > 0) {
                    File path = new File("ad/");
                    if (!path.mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                } else {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
                    int read = 0;
                    byte[] buffer = new byte[1024];
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    in = null;
                    out.close();
                    out = null;
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if( --useLessFlag>5){
            useLessFlag=5;
        }
        // Alpha is set after setColor because setColor also replaces the alpha. For example,
        // 0xFF8781F4 gives a fill of 0x968781F4 (150 of 255) and an opaque border. The view is not
        // invalidated here, so the new colour shows at the next draw.
        paintCenter.setColor(color);
        paintBorder.setColor(color);
        paintCenter.setAlpha(150);
    }
}
