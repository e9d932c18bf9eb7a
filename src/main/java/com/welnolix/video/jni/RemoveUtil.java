package com.welnolix.video.jni;

import android.graphics.Bitmap;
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

    public static boolean isEmpty(Bitmap mask) {
        return nativeCvCountNonZero(mask) == 0;
    }

    private static native void nativeInpaintJFA(Bitmap src, Bitmap mask, Bitmap output, Bitmap textureCache);

    private static native int nativeCvCountNonZero(Bitmap src);
}
