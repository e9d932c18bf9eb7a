/*
 * Loads the exceptionhandle2 library and exposes three static natives, which IrisHelper uses for
 * initialization, per-frame processing and disposal.
 */
package com.prilaren.jni.exceptionhandle;

public abstract class ExceptionHelper2 {

    static {
        System.loadLibrary("exceptionhandle2");
    }

    public static native boolean l111lll1lll(byte[] parameterData, byte[] paramData, int deviceType);

    public static native float[] ll11l11l1l1(float[] leftEye, byte[] image, int srcWidth, int srcHeight,
                                     int pixelStride, int rotate, int deviceType);

    public static native void ll1l11lllll(int deviceType);
}
