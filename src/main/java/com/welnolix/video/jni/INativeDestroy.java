package com.welnolix.video.jni;

/**
 * Create/free pair of a native peer; NativeObject keeps the handle that nativeInit returns.
 */
public interface INativeDestroy {
    long nativeInit();

    /**
     * handle is the value nativeInit returned for this peer.
     */
    void nativeDestroy(long handle);
}
