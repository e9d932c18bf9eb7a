package com.prilaren.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.File;

public class MediaUtil {

    /** Size in bytes of the media at uri (a content uri when isContent, else a file path); 0 when unreadable. */
    public static long getFileSize(Context context, Uri uri, boolean isContent) {
        if (!isContent) {
            String path = uri.getPath();
            // A missing file gives 0, the same as an empty one.
            return path == null ? 0 : new File(path).length();
        }
        // try-with-resources closes the descriptor on every path.
        try (AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(uri, "r")) {
            // getLength gives -1 when the provider can't tell the size, so callers can see -1 as
            // well as 0.
            return fd == null ? 0 : fd.getLength();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
