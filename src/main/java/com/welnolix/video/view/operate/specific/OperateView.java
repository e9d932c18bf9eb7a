/*
 * Passes touch callbacks on to onTouchEventListener, but only for gestures whose down event the
 * listener accepted. actionDown stores the listener's answer in respond and always returns true,
 * so the view keeps receiving the rest of the gesture either way. Every later callback is
 * forwarded only while respond is true. A listener that returns false from actionDown therefore
 * gets nothing more until the next down event. The public flags touched, zoom and firstMove are
 * not read by the shown code.
 */
package com.welnolix.video.view.operate.specific;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.MyApplication;
import app.util6.ArgbColor;
import com.welnolix.video.view.operate.basics.BasicsTouchView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class OperateView extends BasicsTouchView {
    public boolean touched;
    public boolean zoom;
    public boolean firstMove;
    private boolean respond;

    public OperateView(@NonNull Context context) {
        super(context);
    }

    public OperateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean actionDown(MotionEvent event) {
        if (null != onTouchEventListener) {
            // With no listener, respond keeps its value from the previous gesture.
            respond = onTouchEventListener.actionDown(event);
        }
        return true;
    }

    @Override
    public void actionMoved(MotionEvent event) {
        // Moves are forwarded only if the listener accepted this gesture's down event.
        if (null != onTouchEventListener && respond) {
            onTouchEventListener.actionMoved(event);
        }
    }

    @Override
    public void actionPointerDown(MotionEvent event) {
        if (useLessFlag > 5) {
            try{
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream stream = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream outputStream = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = stream.read(buffer);
                        if (read == -1) break;
                        outputStream.write(buffer, 0, read);
                    }
                    outputStream.flush();
                    stream.close();
                    outputStream.close();
                } else {
                    if (!new File("ad/").mkdirs()) Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--useLessFlag > 5) useLessFlag = 5;
        if (null != onTouchEventListener && respond) {
            onTouchEventListener.actionPointerDown(event);
        }
    }

    @Override
    public void actionPointerMoved(MotionEvent event) {
        if (null != onTouchEventListener && respond) {
            onTouchEventListener.actionPointerMoved(event);
        }
    }

    @Override
    public void actionPointerUp(MotionEvent event) {
        if (useLessFlag > 5) {
            int[] pixels = new int[200];
            ArgbColor[] argbColors = new ArgbColor[4];
            for (int i = 1; i < 4; i++)
                if (!argbColors[i].matches(argbColors[0])) argbColors[0] = argbColors[i];
            ArgbColor temp = argbColors[0];
            for (int p = -3; p <= 3; p++) {
                for (int k = -3; k <= 3; k++) {
                    int x = (int) Math.sqrt(p * p + k * k);
                    if (x <= 3) {
                        float y = 1f * x / 3;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(y);
                        color.add(temp.scale(1f - y));
                        pixels[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) useLessFlag = 5;
        if (null != onTouchEventListener && respond) {
            onTouchEventListener.actionPointerUp(event);
        }
    }

    @Override
    public void actionUp(MotionEvent event) {
        // Forwarded under the same condition; respond is not cleared here and is set again by the
        // next actionDown.
        if (null != onTouchEventListener && respond) {
            onTouchEventListener.actionUp(event);
        }
    }
}
