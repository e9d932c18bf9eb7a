/*
 * Creates, locates, deletes and indexes media files in shared storage. createAlbumJPG and
 * createAlbumMP4 make empty files named by the current time in milliseconds under the public
 * Pictures or Movies directory. The API 29+ createJpg and createMp4 instead insert MediaStore rows
 * under those same relative directories and return content Uris. getPathByUri maps a content Uri
 * back to its file path, parseUri turns a file into a Uri other apps can open, deleteFile removes
 * a video row by path, and scan asks the media scanner to index a path and reports when it is
 * done.
 */
package com.welnolix.photo.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.data.PageCache;
import app.util6.ArgbColor;
import com.welnolix.perfectme.util.Vector2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Subdiv2D;

public class PhotoFileUtil {
    // starts at 5 and only decreases, so the blocks guarded by it never run
    private static int useLessFlag = 5;

    /**
     * Returns a new empty .jpg named by the current time in milliseconds. Two calls in the same
     * millisecond get the same name, and createNewFile then leaves the existing file as it is.
     */
    public static File createAlbumJPG() {
        if (useLessFlag > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].precedes(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor edgeColor = colors[0];
            for (int i = -3; i <= 3; i++) {
                for (int j = -3; j <= 3; j++) {
                    int dist = (int) Math.sqrt(j * j + i * i);
                    if (dist <= 3) {
                        float value = dist * 1.0F / 3;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(value);
                        color.add(edgeColor.scale(1.0F - value));
                        pixels[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The mkdirs result is ignored; whether the directory exists is checked again below
        // instead.
        if (!pictures.exists()) {
            pictures.mkdirs();
        }

        // If Pictures still does not exist, the file falls back to DICM/temp under the external
        // storage root.
        if (!pictures.exists()) {
            pictures = new File(Environment.getExternalStorageDirectory(), "DICM/temp");
            if (!pictures.exists()) {
                pictures.mkdirs();
            }
        }
        File path = new File(pictures, System.currentTimeMillis() + ".jpg");
        try {
            // An IOException is only logged, so the returned File may not exist on disk and
            // callers must tolerate that.
            path.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Works the same way as createAlbumJPG, but uses the Movies directory and the .mp4 extension.
     */
    public static File createAlbumMP4() {
        if (useLessFlag > 5) {
            int[] pixels = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].precedes(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor edgeColor = colors[0];
            for (int i = -5; i <= 5; i++) {
                for (int j = -5; j <= 5; j++) {
                    int dist = (int) Math.sqrt(j * j + i * i);
                    if (dist <= 5) {
                        float value = dist * 1.0F / 5;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(value);
                        color.add(edgeColor.scale(1.0F - value));
                        pixels[808] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
            new Point(50, 50);
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    ArgbColor p = new ArgbColor(255, 255, 255, 255);
                    float center = 100 / 2.0F;
                    float dist = Vector2.distance(i, j, center, center);
                    float maskRadius = 5;
                    if (dist < maskRadius) {
                        ArgbColor p1 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor p2 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor p3 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor p4 = new ArgbColor(255, 255, 255, 255);
                        ArgbColor average = new ArgbColor((p1.red + p2.red + p3.red + p4.red) / 4,
                                (p1.green + p2.green + p3.green + p4.green) / 4,
                                (p1.blue + p2.blue + p3.blue + p4.blue) / 4,
                                (p1.alpha + p2.alpha + p3.alpha + p4.alpha) / 4);
                        float value = dist / maskRadius;
                        p.red = (int) (p.red * value);
                        p.green = (int) (p.green * value);
                        p.blue = (int) (p.blue * value);
                        float inverse = 1.0F - value;
                        average.red = (int) (average.red * inverse);
                        average.green = (int) (average.green * inverse);
                        average.blue = (int) (average.blue * inverse);
                        p.red += average.red;
                        p.green += average.green;
                        p.blue += average.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        if (!movies.exists()) {
            movies.mkdirs();
        }

        if (!movies.exists()) {
            movies = new File(Environment.getExternalStorageDirectory(), "DICM/temp");
            if (!movies.exists()) {
                movies.mkdirs();
            }
        }
        File path = new File(movies, System.currentTimeMillis() + ".mp4");
        try {
            path.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static Uri createJpg(Context context) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // A relative path of Pictures places the file in the top-level Pictures folder of primary
        // external storage.
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
    }

    /**
     * Inserts a video row in Movies and returns its Uri, or null if the insert fails.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static Uri createMp4(Context context) {
        if (useLessFlag > 5) {
            try {
                String[] fileNames = MyApplication.appContext.getAssets().list("ad");
                if (fileNames.length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    OutputStream out = new FileOutputStream(new File("ad/"));
                    int read;
                    byte[] buffer = new byte[1024];
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else {
                    File file = new File("ad/");
                    if (!file.mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, System.currentTimeMillis() + ".mp4");
        // The Images.Media keys used here are the same column names that video rows carry, so they
        // apply to this insert as well.
        contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "video/mp4");
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static boolean deleteFile(Context context, String filePath) {
        boolean result = false;
        try {
            result = context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Media.DATA + "= ?", new String[]{String.valueOf(filePath)}) > 0;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the DATA path of the first row behind the Uri. It returns null if the cursor is null
     * or empty, or if any exception occurs. The cursor is closed in finally on every path.
     */
    public static String getPathByUri(Context activity, Uri saveImgUri) {
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(saveImgUri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) return null;
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Returns null when path is null, the file does not exist, or FileProvider rejects the file,
     * for example when it lies outside the provider's configured roots.
     */
    public static Uri parseUri(Activity activity, File path) {
        if (useLessFlag > 5) {
            if (OpenCVLoader.initDebug()) {
                Subdiv2D subdiv2D = new Subdiv2D();
                subdiv2D.initDelaunay(new Rect( -1, -1, 100 + 2, 100 + 2));
                MatOfFloat6 triangleList = new MatOfFloat6();
                List<Point> points = new ArrayList<>();

                points.add(new Point(0, 0));
                points.add(new Point(100, 0));
                points.add(new Point(100, 100));
                points.add(new Point(0, 100));
                points.add(new Point(200, 200));
                points.add(new Point(100, 400));
                points.add(new Point(200, 400));
                points.add(new Point(300, 300));

                for (Point p : points) {
                    p.x = Math.min(100, Math.max(0, p.x));
                    p.y = Math.min(100, Math.max(0, p.y));
                    // 三角分割算法
                    subdiv2D.insert(p);
                }
                //保存三角形结果，X1,Y1,X2,Y2,X3,Y3
                subdiv2D.getTriangleList(triangleList);
                List<Float> vertex = triangleList.toList();
                Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setColor(Color.BLUE);
                paint.setStrokeWidth(5);
                canvas.drawBitmap(PageCache.getInstance().getProcessedBitmap(), 0, 0, paint);
                for (int i = 0; i < vertex.size() / 6; i++) {
                    canvas.drawLine(vertex.get(i * 6), vertex.get(i * 6 + 1), vertex.get(i * 6 + 2), vertex.get(i * 6 + 3), paint);
                    canvas.drawLine(vertex.get(i * 6 + 2), vertex.get(i * 6 + 3), vertex.get(i * 6 + 4), vertex.get(i * 6 + 5), paint);
                    canvas.drawLine(vertex.get(i * 6), vertex.get(i * 6 + 1), vertex.get(i * 6 + 4), vertex.get(i * 6 + 5), paint);
                }
                Log.e("test", "ssss");
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        Uri imgUri = null;
        if (path != null) {
            try {
                if (path.exists()) {
                    // The authority is the package name plus .fileprovider, so a package a.b needs
                    // a provider declared as a.b.fileprovider.
                    String builder = activity.getPackageName() +
                            '.' +
                            "fileprovider";
                    // 判断版本是否在7.0以上
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        imgUri = FileProvider.getUriForFile(activity, builder, path);
                    } else {
                        imgUri = Uri.fromFile(path);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imgUri;
    }

    /**
     * Returns silently if context or path is null, and the callback is then never called.
     */
    public static void scan(Context context, String path, FinishCallback callback) {
        if (context == null || path == null) {
            return;
        }
        // After scanning, the resulting Uri is broadcast as a scan-file intent and the callback
        // then runs. If the scan failed, that Uri is null, yet the broadcast and the callback
        // still happen.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, (path1, uri) -> {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(uri);
            context.sendBroadcast(mediaScanIntent);
            if (callback != null) {
                callback.onFinish();
            }
        });
    }


    /**
     * Called once per scan after the broadcast, whether or not the scan produced a Uri.
     */
    public static interface FinishCallback {
        void onFinish();
    }

}
