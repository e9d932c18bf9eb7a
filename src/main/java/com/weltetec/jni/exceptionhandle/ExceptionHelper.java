/*
 * Declares static native methods implemented in the JniTest library, which is loaded once when the
 * class is initialized.
 */
package com.weltetec.jni.exceptionhandle;

public class ExceptionHelper {
    // Native 方法声明
    public static native float[] l1111111111(byte[] input, int offset, int width, int height, int channels, int val1, int val2, int val3);
    public static native boolean ll11l1l11ll(byte[] buf1, byte[] buf2, int length);
    
    public static native void ll1lllll11l(int mode);

    // 加载库
    static {
        // If the library cannot be found, class initialization fails and none of the native
        // methods can be called.
        System.loadLibrary("JniTest");
    }
}
