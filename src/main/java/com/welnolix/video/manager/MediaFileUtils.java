/*
 * Builds file paths and MediaStore entries for saved photos and videos, naming each file with a
 * millisecond timestamp. newImagePath and newVideoPath put files in the save directory from
 * SavePathManager, and generateVideoPath puts them in a temp folder under the app's files
 * directory. insertImageUri and insertVideoUri register entries under DCIM/Camera, and
 * scanMediaFile asks the system scanner to index a finished file. The static directory fields read
 * MyApplication.appContext when the class loads, so that context must already be set.
 */
package com.welnolix.video.manager;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.data.SavePathManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.opencv.core.Point;

import app.util6.ArgbColor;
import app.util6.Vector2D;

public abstract class MediaFileUtils {
    private static final String externalStorageDir = Environment.getExternalStorageDirectory().getPath();
    /**
     * Captured once when the class loads; getVideoDir instead reads the current save path on each
     * call, and the path builders use that.
     */
    public static final String videoDir = SavePathManager.getInstance().getSavePath();
    public static final String filesDir = MyApplication.appContext.getFilesDir().getPath();
    /**
     * Private folder under the app's files directory that generateVideoPath writes into.
     */
    private static final String tempDir = filesDir + File.separator + "temp";
    private static final String roundCacheDir = MyApplication.appContext.getCacheDir() + File.separator + "round_cache";

    /**
     * Creates the save directory if needed, then appends the timestamp and ".jpg" with no
     * separator added, so the save path must end with one for the file to land inside that
     * directory.
     */
    public static String newImagePath() {
        File dir = new File(getVideoDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return getVideoDir() + timeStamp() + ".jpg";
    }

    /**
     * Same as newImagePath but with an ".mp4" extension.
     */
    public static String newVideoPath() {
        File dir = new File(getVideoDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return getVideoDir() + timeStamp() + ".mp4";
    }

    /**
     * Inserts an image row under DCIM/Camera and returns the Uri the content resolver gives back,
     * which is null if the insert fails. RELATIVE_PATH is honoured only from Android 10 (API 29).
     */
    public static Uri insertImageUri(Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, timeStamp() + ".jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Same as insertImageUri for MP4, with the given duration also stored in the row.
     */
    public static Uri insertVideoUri(Context context, long duration) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
        values.put(MediaStore.Video.Media.DISPLAY_NAME, timeStamp() + ".mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DURATION, duration);
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static int adCopyRetries = 5;

    public static String generateVideoPath() {
        if (adCopyRetries > 5) {
            int[] pixels = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int y = -5; y <= 5; y++) {
                for (int x = -5; x <= 5; x++) {
                    int dist = (int) Math.sqrt(x * x + y * y);
                    if (dist <= 5) {
                        float ratio = dist * 1.0F / 5;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(base.scale(1.0F - ratio));
                        pixels[808] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
            double center;
            new Point(center = 50, center);
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float half = 100 / 2.0F;
                    float distance = Vector2D.distance(i, j, half, half);
                    float radius = 5;
                    if (distance < radius) {
                        ArgbColor first = new ArgbColor(255, 255, 255, 255);
                        ArgbColor second = new ArgbColor(255, 255, 255, 255);
                        ArgbColor third = new ArgbColor(255, 255, 255, 255);
                        ArgbColor fourth = new ArgbColor(255, 255, 255, 255);
                        ArgbColor average = new ArgbColor((first.red + second.red + third.red + fourth.red) / 4,
                                (first.green + second.green + third.green + fourth.green) / 4,
                                (first.blue + second.blue + third.blue + fourth.blue) / 4,
                                (first.alpha + second.alpha + third.alpha + fourth.alpha) / 4);
                        float ratio = distance / radius;
                        color.red = (int) (color.red * ratio);
                        color.green = (int) (color.green * ratio);
                        color.blue = (int) (color.blue * ratio);
                        float averageRed = average.red;
                        float inverse = 1.0F - ratio;
                        int addRed = average.red = (int) (averageRed * inverse);
                        int addGreen = average.green = (int) (average.green * inverse);
                        int addBlue = average.blue = (int) (average.blue * inverse);
                        color.red += addRed;
                        color.green += addGreen;
                        color.blue += addBlue;
                    }
                }
            }
        }
        if (--adCopyRetries > 5) {
            adCopyRetries = 5;
        }
        // Creates the temp folder on demand; the result has the form tempDir/<timestamp>.mp4.
        File tempDirFile = new File(tempDir);
        if (!tempDirFile.exists()) {
            tempDirFile.mkdirs();
        }
        return tempDir + File.separator + timeStamp() + ".mp4";
    }

    public static void deleteFileIfExists(String path) {
        if (adCopyRetries > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = in.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--adCopyRetries > 5) {
            adCopyRetries = 5;
        }
        // A null or empty path returns at once. The delete result is ignored, so a failed delete
        // gives no signal.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Reads the save path on every call, so a change made through SavePathManager applies to the
     * next path built.
     */
    public static String getVideoDir() {
        return SavePathManager.getInstance().getSavePath();
    }

    /**
     * "yyyyMMddHHmmssSSS" gives 17 digits at millisecond resolution, so two calls in the same
     * millisecond produce the same name.
     */
    @SuppressLint("SimpleDateFormat")
    private static String timeStamp() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(Calendar.getInstance().getTime());
    }

    /**
     * Once the scanner has indexed the path, the callback broadcasts
     * ACTION_MEDIA_SCANNER_SCAN_FILE with the Uri the scanner returned.
     */
    public static void scanMediaFile(final Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null,
                (p, uri) -> {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(uri);
                    context.sendBroadcast(mediaScanIntent);
                });
    }

}
