package com.welnolix.perfectme.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** File and asset checks and PNG saving of the older screens' templates. */
public class AssetBitmapLoader {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean existsInAssets(String path) {
        if (path == null) return false;
        // Opening the asset is the existence test, and the stream is closed right away.
        try (InputStream in = MyApplication.appContext.getAssets().open(path)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** An absolute path, or a path under the app's files folder. */
    public static boolean existsInFiles(String path) {
        // The path as given is checked first, then the same path under the files folder.
        return exists(path) || (path != null && new File(MyApplication.appContext.getFilesDir(), path).exists());
    }

    /** Writes the bitmap as a PNG, creating its folder; false when it can't be written. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        // A missing folder that can't be created gives false before any file is opened.
        if (dir != null && !dir.exists() && !dir.mkdirs()) return false;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** A bitmap from the assets (e.g. "aiFace/x.png"), else from that path under the files folder; null when neither has it. */
    public static Bitmap load(Context context, String path) {
        // The asset wins over a file of the same name. An asset that opens but doesn't decode
        // gives null without trying the files folder.
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            File file = new File(context.getFilesDir(), path);
            return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
        }
    }
}
