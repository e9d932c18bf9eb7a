/*
 * Wraps image drawing so that any Exception thrown while drawing is logged and swallowed; the app
 * does not crash, and that frame simply draws nothing more.
 */
package com.welnolix.perfectme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 重写 ImageView
 * 捕获onDraw时的异常
 */
public class MyImageView extends AppCompatImageView {

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            Log.e("TAG", "onDraw: magic " + e.getMessage());
        }
    }
}
