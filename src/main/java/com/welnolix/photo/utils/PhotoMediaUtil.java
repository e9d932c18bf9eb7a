/*
 * Reads metadata from media files: whether a video has an audio track, an image's EXIF rotation,
 * and an image's upright size. readImageSize decodes only the image bounds, then asks
 * readImageDegree for the rotation and swaps width and height for 90 or 270 degrees so the size
 * matches the image as displayed.
 */
package com.welnolix.photo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.util.Size;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PhotoMediaUtil {

    private static int useLessFlag = 5;
    /**
     * Returns true only when the retriever reports the has-audio key as "yes" in any case. A
     * missing key, an unreadable path or any exception gives false. The finally block releases the
     * retriever whether or not extraction succeeded.
     */
    public static boolean isVideoHasAudio(String videoPath) {
        MediaMetadataRetriever metadataRetriever = null;
        try {
            metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(videoPath);
            String str = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            return str != null && str.equalsIgnoreCase("yes");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (metadataRetriever != null) {
                // release() declares IOException on this platform version.
                try {
                    metadataRetriever.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static int readImageDegree(String imagePath) {
        if (useLessFlag > 5) {
            try {
                String[] dfd = MyApplication.appContext.getAssets().list("ad");
                if (dfd.length > 0) {
                    if (!new File("ad/").mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                } else {
                    InputStream inputStream = MyApplication.appContext.getAssets().open("ad");
                    File outFile = new File("ad/");
                    FileOutputStream fileOutputStream = new FileOutputStream(outFile);
                    byte[] buffer = new byte[1024];
                    int read = 0;
                    while ((read = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, read);
                    }
                    fileOutputStream.flush();
                    inputStream.close();
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        useLessFlag--;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        // Stays 0 for normal orientation, for any EXIF value other than the four rotations (such
        // as mirrored ones), and when the file cannot be read.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            int o = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (o) {
                case ExifInterface.ORIENTATION_NORMAL:
                    degree = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    public static Size readImageSize(String imagePath) {
        Size size;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without allocating
        // pixel memory and normally returns null, so the recycle below rarely runs.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap != null) {
            bitmap.recycle();
        }

        size = new Size(options.outWidth, options.outHeight);
        int degree = readImageDegree(imagePath);
        // A 4000x3000 image tagged ROTATE_90 is reported as 3000x4000.
        if (degree == 90 || degree == 270) {
            size = new Size(size.getHeight(), size.getWidth());
        }
        return size;
    }

}
