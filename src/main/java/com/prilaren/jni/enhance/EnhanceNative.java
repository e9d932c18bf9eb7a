/*
 * Instance wrapper around a native enhancement engine. open creates a handle from parameter bytes
 * and frame geometry, enhance passes each frame through that handle, and release hands it back to
 * dispose. Call open before the other two; the handle is kept in nativeHandle between calls.
 */
package com.prilaren.jni.enhance;

import java.nio.ByteBuffer;

public class EnhanceNative {

    /**
     * Zero until open runs; after that, every native call receives this value.
     */
    private long nativeHandle;

    static {
        System.loadLibrary("enhance");
    }

    public void open(byte[] rawParam, int width, int height, int rowStride, boolean channel4) {
        nativeHandle = init(rawParam, width, height, rowStride, channel4);
    }

    public byte[] enhance(byte[] src, int rowStride, int dstPixelStride, ByteBuffer dstByteBuffer, int processChannel) {
        return enhanceAsSlice(nativeHandle, src, rowStride, dstPixelStride, dstByteBuffer, processChannel);
    }

    public void release() {
        dispose(nativeHandle);
    }

    private native long init(byte[] param, int width, int height, int stride, boolean is_shadow);

    private native void dispose(long handle);

    private native byte[] enhanceAsSlice(long handle, byte[] src, int rowStride, int dstPixelStride, ByteBuffer directByteBuffer, int processChannel);
}
