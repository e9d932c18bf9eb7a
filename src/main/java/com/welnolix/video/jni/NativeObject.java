/*
 * Wraps a native handle held as a long: the constructor gets it from nativeInit, destroy frees it
 * through nativeDestroy and zeroes it, and finalize frees it if destroy was never called.
 * compatPath maps a content URI string to a path built natively from an opened file descriptor.
 */
package com.welnolix.video.jni;

import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.welnolix.perfectme.MyApplication;

import java.io.FileDescriptor;
import java.io.IOException;

public abstract class NativeObject implements INativeDestroy {
    protected long nativeObj;

    public NativeObject() {
        nativeObj = nativeInit();
    }

    public synchronized long getNativeObj() {
        return nativeObj;
    }

    public synchronized void destroy() {
        // Zero marks a released handle, so repeated destroy calls do nothing, and synchronized
        // stops two callers from freeing it twice.
        if (nativeObj == 0)
            return;
        nativeDestroy(nativeObj);
        nativeObj = 0;
    }

    @Override
    protected void finalize() throws Throwable {
        if (nativeObj != 0) {
            destroy();
        }
        super.finalize();
    }

    public native String nativeCompatPath(long handle, FileDescriptor fd);

    protected String compatPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            // Other paths come back unchanged, as do content URIs whose descriptor is null or
            // fails to open.
            if (path.startsWith("content")) {
                try {
                    Uri _uri = Uri.parse(path);
                    ParcelFileDescriptor parcelFileDescriptor = MyApplication.appContext.getContentResolver().openFileDescriptor(_uri, "r");
                    if (parcelFileDescriptor != null) {
                        try {
                            path = nativeCompatPath(nativeObj, parcelFileDescriptor.getFileDescriptor());
                        } finally {
                            parcelFileDescriptor.close();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

}
