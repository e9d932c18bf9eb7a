/*
 * Runs native inpainting on bitmaps. The four-bitmap inpaintJFA saves the calling thread's EGL
 * binding, makes a new pbuffer context sized to the source current for the native call, releases
 * it, and then restores the saved binding. The circle overload draws a white circle into a new
 * mask, hands it with a second blank bitmap to that overload, and recycles both afterwards.
 */
package com.welnolix.video.jni;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import app.gl6.EglCore;

public class RemoveUtil {

    static {
        System.loadLibrary("pmretouch");
    }

    public static void inpaintJFA(Bitmap src, Bitmap mask, Bitmap output, Bitmap textureCache) {

        //backup
        EGLContext backupContext = EGL14.eglGetCurrentContext();
        EGLDisplay backDisplay = EGL14.eglGetCurrentDisplay();
        EGLSurface backupDraw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface backupRead = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);

        EglCore eglCore = new EglCore(null, 2);
        EGLSurface eglSurface = eglCore.createPbufferSurface(src.getWidth(), src.getHeight());
        eglCore.makeCurrent(eglSurface);

        nativeInpaintJFA(src, mask, output, textureCache);
        eglCore.makeNothingCurrent();
        eglCore.releaseSurface(eglSurface);
        eglCore.release();

        //恢复
        EGL14.eglMakeCurrent(backDisplay, backupDraw, backupRead, backupContext);
    }

    /**
     * Inpaints one circle: centre (cx, cy) as fractions of width and height, radius r as a fraction
     * of the width. The circle is the remove mask and nothing is protected; output gets the result.
     */
    public static void inpaintJFA(Bitmap src, float cx, float cy, float r, Bitmap output) {
        int w = src.getWidth(), h = src.getHeight();
        Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Bitmap protect = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Radius scales with width only: a 1000x500 source with cx 0.5, cy 0.5 and r 0.1 gives a
        // circle centred at (500, 250) with a radius of 100 pixels.
        new Canvas(mask).drawCircle(cx * w, cy * h, r * w, paint);
        inpaintJFA(src, mask, protect, output);
        mask.recycle();
        protect.recycle();
    }

    public static boolean isEmpty(Bitmap mask) {
        return nativeCvCountNonZero(mask) == 0;
    }

    private static native void nativeInpaintJFA(Bitmap src, Bitmap mask, Bitmap output, Bitmap textureCache);

    private static native int nativeCvCountNonZero(Bitmap src);
}
