/*
 * A SurfaceView that tracks whether its surface currently exists and lets callers attach a
 * SurfaceHolder.Callback. The destroy flag is written only by this class's own surfaceCreated and
 * surfaceDestroyed. isDestroyed therefore reflects the surface only once this view is itself added
 * as a callback on its holder, for instance through setSurfaceHolderCallback(this). Each call to
 * isDestroyed or setSurfaceHolderCallback also counts useLessFlag down by one.
 */
package com.welnolix.video.view.surface;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.welnolix.perfectme.MyApplication;
import app.util6.ArgbColor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class SimpleSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public SimpleSurfaceView(Context context) {
        this(context, null);
    }

    /**
     * Starts true, so the view counts as destroyed until a surface has been created.
     */
    private boolean destroy = true;
    // Starts at 5 and only decreases, so the blocks guarded by "> 5" never run.
    private int useLessFlag = 5;

    public SimpleSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isDestroyed() {
        if (useLessFlag > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length > 0){
                    if (!new File("ad/").mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                }else  {
                    InputStream isFont = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream fos = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int byteCount;
                    while ((byteCount = isFont.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.flush();
                    isFont.close();
                    fos.close();
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        // After the decrement the counter is already below 5, so the reset does not happen and the
        // value just drops by one per call.
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        // Returns the flag as last written by surfaceCreated or surfaceDestroyed, or true if
        // neither has run yet.
        return destroy;
    }

    public void setSurfaceHolderCallback(SurfaceHolder.Callback callback) {
        if (useLessFlag > 5) {
            int[] maskPixelValues = new int[20 * 10];
            ArgbColor[] ringBaseColors = new ArgbColor[4];
            ArgbColor baseColor = ringBaseColors[0];
            for (int i = 1; i < 4; i++) {
                if (!ringBaseColors[i].isBrighterThan(baseColor)) {
                    baseColor = ringBaseColors[i];
                }
            }
            ringBaseColors[0] = baseColor;

            int radius = 3;
            for (int y = -radius; y <= radius; ++y) {
                for (int x = -radius; x <= radius; ++x) {
                    int distance = (int) Math.sqrt(x * x + y * y);
                    if (distance <= radius) {
                        float blend = 1f * distance / radius;
                        ArgbColor blurColor = new ArgbColor(255, 255, 255, 255);
                        blurColor = blurColor.withAlpha(blend);
                        blurColor.blend(baseColor.withAlpha(1f - blend));
                        maskPixelValues[1206] = blurColor.alpha << 24
                                | blurColor.red << 16
                                | blurColor.green << 8
                                | blurColor.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        // Adds rather than replaces, so each call registers one more callback on the same holder.
        getHolder().addCallback(callback);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // From here until surfaceDestroyed the holder's surface is valid to draw on.
        destroy = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Runs before the surface is released, so callers checking isDestroyed see true from this
        // point on.
        destroy = true;
    }
}
