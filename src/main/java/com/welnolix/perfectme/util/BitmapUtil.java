/*
 * Static helpers for Android bitmaps: they load images from file paths, content URIs, resources
 * and assets, scale, rotate, crop, mask and blur them in memory, turn pixels into byte arrays, and
 * save images to files or to the media store. The file and URI loaders first decode only the
 * bounds, then choose a sample size or a density ratio, decode, and rotate by the EXIF
 * orientation; decodeBitmapIntoBounds skips the bounds pass when a requested side is not positive.
 * Saving through saveBitmapInternal writes on a background thread, records the location in
 * ModelPaths and, depending on the branch, in SaveRecorder and the last-image path, and reports
 * success to a callback on the main thread. Several methods recycle their input when they return a
 * different bitmap, so check each one before using the input again.
 */
package com.welnolix.perfectme.util;

import app.util2.DeviceInfo;
import app.util2.DeviceTier;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.view.WindowManager;

import androidx.core.util.Consumer;
import androidx.exifinterface.media.ExifInterface;

import app.util3.Base64Utils;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.data.SavePathManager;
import com.welnolix.video.manager.GalleryManager;
import com.welnolix.video.manager.MediaFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import app.util6.ExecutorHolder;
import app.util6.FileUtils;
import app.util6.ModelPaths;
import common.SaveRecorder;
import app.util6.StackBlur;
import app.util6.StorageDirs;
import app.util7.PathManager;
import app.util6.ThreadUtil;
import app.util6.UriUtils;

import files.FileCopier;

/**
 * Holds only static members; being abstract, it cannot be instantiated directly.
 */
public abstract class BitmapUtil {

    /**
     * Approximates a Gaussian blur with a two-pass stack blur. Each row, then each column, is
     * averaged over a window of 2*radius+1 pixels whose weights rise linearly to the centre.
     * Running sums are updated as the window slides, so each pixel costs the same whatever the
     * radius. Alpha is kept and RGB is replaced. When canReuseInBitmap is true, the input itself
     * is written and returned, so it must be mutable. Otherwise a mutable copy is blurred. A
     * radius below 1 returns null rather than a bitmap.
     */
    public static Bitmap fastBlurBitmap(Bitmap bitmap, int radius, boolean canReuseInBitmap) {
        // 1. Copy bitmap if not reusing
        Bitmap sentBitmap = canReuseInBitmap ? bitmap : bitmap.copy(bitmap.getConfig(), true);
        if (radius < 1) {
            return null;
        }

        // 2. Extract pixel data
        final int w = sentBitmap.getWidth();
        final int h = sentBitmap.getHeight();
        // Row-major ARGB ints. The horizontal pass reads them, and the vertical pass writes the
        // final colours back into the same array.
        final int[] pixelArray = new int[w * h];
        sentBitmap.getPixels(pixelArray, 0, w, 0, 0, w, h);

        // 3. Initialize blur parameters
        final int xMaxOffset = w - 1;
        final int yMaxOffset = h - 1;
        // Window width. For example, radius 3 gives 7 taps.
        final int cellOffset = radius + radius + 1;

        // Channel buffers
        short[] rBuffer = new short[w * h];
        short[] gBuffer = new short[w * h];
        short[] bBuffer = new short[w * h];

        // Clamped neighbour offsets
        final int[] distanceBuffer = new int[Math.max(w, h)];

        // Division table
        int cellSum = cellOffset + 2 >> 1;
        // cellSum works out to radius+1, so divisor is (radius+1)^2, which equals the total of the
        // triangular weights. For radius 2, the weights 1,2,3,2,1 add up to 9. The largest
        // weighted sum is 255*divisor, so every lookup index stays below divisor*256, and each
        // entry is the plain average 0..255.
        int divisor = cellSum * cellSum;
        short[] divisionTable = new short[divisor * 256];
        for (int i = 0; i < divisionTable.length; i++) {
            divisionTable[i] = (short) (i / divisor);
        }
        // Ring buffer of the pixels currently inside the window, with three channels each. Both
        // passes reuse it.
        int[][] stackEdge = new int[cellOffset][3];

        // 4. Horizontal blur
        int yCntOffset = 0;
        // Peak weight at the centre; a tap at offset i weighs radius1-|i|.
        int radius1 = radius + 1;
        int rowOffset = 0;
        // Horizontal pass. yCntOffset walks every pixel in order, and rowOffset stays at the start
        // of the current row, so both equal y*w when a row begins.
        for (int y = 0; y < h; y++) {
            // Initialize RGB accumulators
            int rSum = 0;
            int gSum = 0;
            int bSum = 0;
            int rInSum = 0;
            int gInSum = 0;
            int bInSum = 0;
            int rOutSum = 0;
            int gOutSum = 0;
            int bOutSum = 0;

            // Primes the window for x = 0. Taps left of the row clamp to column 0 and taps right
            // of it clamp to the last column. The centre and left taps go into the out-sums and
            // the right taps into the in-sums. For radius 1 and a row a,b, the sum is a*1 + a*2 +
            // b*1.
            for (int i = -radius; i <= radius; i++) {
                int offset = pixelArray[yCntOffset + Math.min(xMaxOffset, Math.max(i, 0))];
                int[] edgePixel = stackEdge[i + radius];
                edgePixel[0] = (offset & 0xff0000) >> 16;
                edgePixel[1] = (offset & 0x00ff00) >> 8;
                edgePixel[2] = (offset & 0x0000ff);
                int rBase = radius1 - Math.abs(i);
                rSum += edgePixel[0] * rBase;
                gSum += edgePixel[1] * rBase;
                bSum += edgePixel[2] * rBase;
                if (i > 0) {
                    rInSum += edgePixel[0];
                    gInSum += edgePixel[1];
                    bInSum += edgePixel[2];
                } else {
                    rOutSum += edgePixel[0];
                    gOutSum += edgePixel[1];
                    bOutSum += edgePixel[2];
                }
            }


            int edgeIndex = radius;
            for (int x = 0; x < w; x++) {
                // Writes the average for the current centre before sliding the window one pixel
                // right.
                rBuffer[yCntOffset] = divisionTable[rSum];
                gBuffer[yCntOffset] = divisionTable[gSum];
                bBuffer[yCntOffset] = divisionTable[bSum];

                // Removing the out-sum lowers every weight on the left half by one. Adding the
                // in-sum further down raises the right half by one, which turns the triangle for x
                // into the triangle for x+1.
                rSum -= rOutSum;
                gSum -= gOutSum;
                bSum -= bOutSum;

                // RGB accumulator
                int[] pixel = stackEdge[(edgeIndex - radius + cellOffset) % cellOffset];
                rOutSum -= pixel[0];
                gOutSum -= pixel[1];
                bOutSum -= pixel[2];

                // Clamped column indices are the same for every row, so they are computed only on
                // the first row. For w = 5 and radius 2, x = 0 maps to 3, and x = 1..4 map to 4.
                if (y == 0) {
                    distanceBuffer[x] = Math.min(x + radius + 1, xMaxOffset);
                }
                // Despite its name, this holds the colour of the entering pixel at column
                // x+radius+1, clamped to the last column.
                int pixelIndex = pixelArray[rowOffset + distanceBuffer[x]];
                pixel[0] = (pixelIndex & 0xff0000) >> 16;
                pixel[1] = (pixelIndex & 0x00ff00) >> 8;
                pixel[2] = (pixelIndex & 0x0000ff);

                rInSum += pixel[0];
                gInSum += pixel[1];
                bInSum += pixel[2];

                // RGB accumulator sum again
                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;

                // The slot now at edgeIndex is the new centre. It moves from the in-sums to the
                // out-sums, because from here on its weight falls as the window slides.
                edgeIndex = (edgeIndex + 1) % cellOffset;
                pixel = stackEdge[(edgeIndex) % cellOffset];

                rOutSum += pixel[0];
                gOutSum += pixel[1];
                bOutSum += pixel[2];

                rInSum -= pixel[0];
                gInSum -= pixel[1];
                bInSum -= pixel[2];

                yCntOffset++;
            }
            rowOffset += w;
        }

        // 5. Vertical blur
        int tmp;
        int currentIndex = 0;
        // Vertical pass over columns. It reads the horizontally blurred channels and writes into
        // pixelArray, which still holds the original alpha.
        for (int x = 0; x < w; x++) {
            // Initialize RGB accumulators
            int rSum = 0;
            int gSum = 0;
            int bSum = 0;
            int rInSum = 0;
            int gInSum = 0;
            int bInSum = 0;
            int rOutSum = 0;
            int gOutSum = 0;
            int bOutSum = 0;

            // Starting radius rows above the top and clamping with max(0, …) makes the upper taps
            // repeat row 0.
            currentIndex = -radius * w;
            for (int i = -radius; i <= radius; i++) {
                tmp = Math.max(0, currentIndex) + x;
                // Save the RGB value of the position into the accumulator for later reuse
                int[] edgePixel = stackEdge[i + radius];
                edgePixel[0] = rBuffer[tmp];
                edgePixel[1] = gBuffer[tmp];
                edgePixel[2] = bBuffer[tmp];

                int rBase = radius1 - Math.abs(i);

                rSum += rBuffer[tmp] * rBase;
                gSum += gBuffer[tmp] * rBase;
                bSum += bBuffer[tmp] * rBase;

                if (i > 0) {
                    rInSum += edgePixel[0];
                    gInSum += edgePixel[1];
                    bInSum += edgePixel[2];
                } else {
                    rOutSum += edgePixel[0];
                    gOutSum += edgePixel[1];
                    bOutSum += edgePixel[2];
                }

                // Stops advancing once the last row is reached, so lower taps repeat it. For h = 2
                // and radius 3, the seven taps read rows 0,0,0,0,1,1,1.
                if (i < yMaxOffset) {
                    currentIndex += w;
                }
            }
            // Flat index of (x, y); it steps by w as y grows.
            int yCnt = x;

            int edgeIndex = radius;
            for (int y = 0; y < h; y++) {
                // Keep alpha, write blurred RGB
                int pixelCount = yCnt;
                // Keeps the original alpha byte and ORs in the three averages. Table values never
                // exceed 255, so the shifted channels do not overlap.
                pixelArray[pixelCount] = pixelArray[pixelCount] & 0xff000000
                        | divisionTable[rSum] << 16
                        | divisionTable[gSum] << 8
                        | divisionTable[bSum];

                // RGB
                rSum -= rOutSum;
                gSum -= gOutSum;
                bSum -= bOutSum;


                // RGB accumulator
                int[] edgePixel = stackEdge[(edgeIndex - radius + cellOffset) % cellOffset];
                rOutSum -= edgePixel[0];
                gOutSum -= edgePixel[1];
                bOutSum -= edgePixel[2];

                // Reuses distanceBuffer, which was sized max(w, h) so both passes fit. It now
                // holds clamped row offsets (row*w) filled on column 0, replacing the column
                // indices that the horizontal pass no longer needs.
                if (x == 0) {
                    // Computed once, on the first column
                    distanceBuffer[y] = Math.min(y + radius1, yMaxOffset) * w;
                }
                tmp = x + distanceBuffer[y];

                // RGB accumulator
                edgePixel[0] = rBuffer[tmp];
                edgePixel[1] = gBuffer[tmp];
                edgePixel[2] = bBuffer[tmp];

                rInSum += rBuffer[tmp];
                gInSum += gBuffer[tmp];
                bInSum += bBuffer[tmp];

                // RGB sum
                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;

                // RGB accumulator pointer
                edgeIndex = (edgeIndex + 1) % cellOffset;
                edgePixel = stackEdge[edgeIndex];
                rOutSum += edgePixel[0];
                gOutSum += edgePixel[1];
                bOutSum += edgePixel[2];

                // RGB
                rInSum -= edgePixel[0];
                gInSum -= edgePixel[1];
                bInSum -= edgePixel[2];

                yCnt += w;
            }

        }
        // setPixels needs a mutable bitmap; the copy made when canReuseInBitmap is false is
        // mutable.
        sentBitmap.setPixels(pixelArray, 0, w, 0, 0, w, h);

        return sentBitmap;
    }

    /**
     * Packs pixels as R,G,B bytes by chaining bitmapToRgbaBytes and rgbaToRgb. An invalid bitmap
     * makes the first return null, which then fails inside rgbaToRgb's try, so null comes back.
     */
    public static byte[] bitmapToRgbBytes(Bitmap bmp) {
        try {
            return rgbaToRgb(bitmapToRgbaBytes(bmp), bmp.getWidth(), bmp.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Drops every fourth byte, turning 4-byte pixels into 3-byte ones. Only the first width*height
     * quads are copied: extra input is ignored, and a short input leaves trailing zeros. For
     * example, 8 bytes for a 2x1 image become 6 bytes.
     */
    public static byte[] rgbaToRgb(byte[] buffer, int width, int height) {
        try {
            int pixelCount = width * height;
            byte[] rgb = new byte[pixelCount * 3];
            int dst = 0;
            for (int i = 0; i < buffer.length / 4; i++) {
                if (i < pixelCount) {
                    int src = i * 4;
                    rgb[dst] = buffer[src];
                    rgb[dst + 1] = buffer[src + 1];
                    rgb[dst + 2] = buffer[src + 2];
                    dst += 3;
                }
            }
            return rgb;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the raw pixel memory without converting it. For ARGB_8888, each pixel is laid out as
     * R, G, B, A with colour premultiplied by alpha. The size assumes 4 bytes per pixel, so other
     * configs do not give one RGBA quad per pixel.
     */
    public static byte[] bitmapToRgbaBytes(Bitmap bmp) {
        try {
            if (!isBitmapValid(bmp)) {
                return null;
            }
            int size = bmp.getWidth() * bmp.getHeight() * 4;
            ByteBuffer buffer = ByteBuffer.allocate(size);
            bmp.copyPixelsToBuffer(buffer);
            byte[] bytes = new byte[size];
            // copyPixelsToBuffer advances the buffer's position by the bytes written. Rewinding
            // lets get() read them from the start instead of finding nothing left.
            buffer.position(0);
            buffer.get(bytes);
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds RGBA bytes from getPixels, which returns unpremultiplied colour in any config. This
     * gives straight-alpha output, unlike the raw copy in bitmapToRgbaBytes.
     */
    public static byte[] bitmapToPixelBytes(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int pixelCount = width * height;
        byte[] bytes = new byte[pixelCount * 4];
        int[] pixels = new int[pixelCount];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixelCount; i++) {
            int pixel = pixels[i];
            int red = Color.red(pixel);
            int green = Color.green(pixel);
            int blue = Color.blue(pixel);
            int alpha = Color.alpha(pixel);
            int offset = i * 4;
            bytes[offset] = (byte) red;
            bytes[offset + 1] = (byte) green;
            bytes[offset + 2] = (byte) blue;
            bytes[offset + 3] = (byte) alpha;
        }
        return bytes;
    }

    /**
     * Size at 4 bytes per pixel, truncated to whole MB. For example, 4000x3000 is 48,000,000
     * bytes, which gives 45; anything under 1 MB gives 0.
     */
    private static int estimateBitmapMemoryMb(int width, int height) {
        return (width * height * 4) / 1024 / 1024;
    }

    /**
     * Maximum heap in MB, or 256 when the runtime reports 0.
     */
    private static int getMaxMemoryMb() {
        long maxMem = Runtime.getRuntime().maxMemory();
        return maxMem != 0 ? (int) (maxMem / 1024 / 1024) : 256;
    }

    /**
     * Share of the heap one decoded image may take in the density-based loaders: 4.5% above API 24
     * and 3.8% otherwise. A 512 MB heap above API 24 allows 23.04 MB.
     */
    private static float getDensityFactor() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) ? 0.045f : 0.038f;
    }

    private static float[] scratchFloats = new float[3];

    /**
     * Returns the text after the last dot. The input comes back unchanged when it is null, empty,
     * has no dot or ends with a dot. So "a/b.png" gives "png" and "a/b." stays "a/b.".
     */
    public static String getFileExtension(String filePath) {
        if (filePath != null && filePath.length() > 0) {
            int dot = filePath.lastIndexOf('.');
            if (dot > -1 && dot < filePath.length() - 1) {
                filePath = filePath.substring(dot + 1);
            }
        }
        return filePath;
    }

    /**
     * PNG when asked for; otherwise WebP when DeviceTier reports a legacy device, and JPEG in all
     * other cases.
     */
    public static String getImageSuffix(boolean isPng) {
        if (isPng) return ".png";
        return DeviceTier.isLegacyAndroid() ? ".webp" : ".jpg";
    }

    /**
     * Both fields come from the same getSubDir call, so they hold equal strings unless one is
     * reassigned. saveBitmapInternal compares them with the current save path to choose which
     * paths to record.
     */
    public static String albumDirPath = StorageDirs.INSTANCE.getSubDir("perfect Me");
    public static String albumDirName = StorageDirs.INSTANCE.getSubDir("perfect Me");

    /**
     * Saves in the non-PNG format chosen by getImageSuffix.
     */
    public static void saveBitmap(Context context, Bitmap bitmap, Consumer<Boolean> callback) {
        saveBitmapInternal(context, bitmap, callback, false);
    }

    /**
     * Saves asynchronously and then calls callback on the main thread with the result; callback
     * may be null. With legacy storage, the image is written as a file named by the current time
     * under SavePathManager's path. Otherwise, it is written to a new media store URI. The bitmap
     * must stay unrecycled until the background write has finished, because the worker reads it
     * later.
     */
    public static void saveBitmapInternal(Context context, Bitmap bitmap, Consumer<Boolean> callback, boolean isPng) {
        if (PathManager.isLegacyStorage()) {
            String suffix = getImageSuffix(isPng);
            String fileName = String.valueOf(System.currentTimeMillis()) + suffix;
            // The save path is concatenated directly with the file name, so it must already end
            // with a separator.
            String albumFullPath = SavePathManager.getInstance().getSavePath() + fileName;

            // First set the path
            if (SavePathManager.getInstance().getSavePath().equals(albumDirName)) {
                ModelPaths.setCurrentPath(albumFullPath);
                ModelPaths.setPendingPath(albumDirName + fileName);
                ModelPaths.setCurrentModel(albumDirPath + fileName, bitmap.getWidth(), bitmap.getHeight());
            } else {
                ModelPaths.setCurrentPath(albumFullPath);
                ModelPaths.setPendingPath(albumFullPath);
                ModelPaths.setCurrentModel(albumFullPath, bitmap.getWidth(), bitmap.getHeight());
            }

            ExecutorHolder.getInstance().getExecutor().submit(() -> {
                boolean saveSuccess = saveBitmapToFile(bitmap, albumFullPath);
                // In the album directory, the path is recorded whether or not the write succeeded.
                if (SavePathManager.getInstance().getSavePath().equals(albumDirName)) {
                    SaveRecorder.getInstance().addSavedPath(albumFullPath);
                }
                if (saveSuccess) {
                    // Notify media library
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + albumFullPath));
                    context.sendBroadcast(intent);
                    Intent intentCp = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + albumDirPath + fileName));
                    context.sendBroadcast(intentCp);
                    Intent intentDCIM = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + albumDirName + fileName));
                    context.sendBroadcast(intentDCIM);
                }

                // Callback on main thread
                ThreadUtil.runOnMain(() -> {
                    if (callback != null) {
                        callback.accept(saveSuccess);
                    }
                });
            });
        } else {
            // Scoped-storage branch. The entry is created and written on a worker thread, and
            // ModelPaths, SaveRecorder and the last-image path change only after a successful
            // write.
            ThreadUtil.runOnWorker(() -> {
                try {
                    Uri imageUri = MediaFileUtils.insertImageUri(context);
                    boolean success;
                    if (isPng) {
                        success = FileUtils.savePngToUri(context, bitmap, imageUri);
                    } else {
                        success = FileUtils.saveJpegToUri(context, bitmap, imageUri);
                    }
                    if (success) {
                        String pathStr = imageUri.toString();
                        setLastImagePath(pathStr);
                        ModelPaths.setCurrentPath(pathStr);
                        ModelPaths.setPendingPath(pathStr);
                        ModelPaths.setCurrentModel(pathStr, bitmap.getWidth(), bitmap.getHeight());
                        SaveRecorder.getInstance().addSavedPath(pathStr);
                    }
                    ThreadUtil.runOnMain(() -> {
                                if (callback != null) {
                                    callback.accept(success);
                                }
                            }
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                    ThreadUtil.runOnMain(() -> {
                                if (callback != null) {
                                    callback.accept(false);
                                }
                            }
                    );
                }
            });
        }
    }

    /**
     * Copies an image file into the gallery on the calling thread. Android 11 and newer use a new
     * media store URI; older versions use a file path from MediaFileUtils. Returns that URI string
     * or path and records it as the last image, or returns null when the copy fails or throws.
     */
    public static String copyImageToGallery(String _srcImageFilePath) {
        String destFilePath = null;
        try {
            if (DeviceInfo.isAndroid11OrNewer()) {
                Uri imageUri = MediaFileUtils.insertImageUri(MyApplication.appContext);
                if (FileCopier.copyToUri(MyApplication.appContext, _srcImageFilePath, imageUri)) {
                    destFilePath = imageUri.toString();
                }
            } else {
                // Destination image file
                destFilePath = MediaFileUtils.newImagePath();
                // Copy file to destination
                if (!FileUtils.copyFile(_srcImageFilePath, destFilePath)) {
                    destFilePath = null;
                }
            }
            if (!TextUtils.isEmpty(destFilePath)) {
                setLastImagePath(destFilePath);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return destFilePath;
    }

    /**
     * Reads only the header. With inJustDecodeBounds set, decodeFile returns no bitmap, so the
     * recycle line does not run. A file that cannot be decoded gives -1 for both sides.
     */
    public static Size getImageSize(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap != null) bitmap.recycle();
        return new Size(options.outWidth, options.outHeight);
    }

    // Resize bitmap to target dimensions (width, height)
    public static Bitmap scaleBitmapToSize(Bitmap bitmap, double width, double height) {
        // Stretches each axis on its own, so the aspect ratio can change; 200x100 to 100x100
        // scales x by 0.5 and y by 1. When the size already matches, the same instance is
        // returned.
        float srcWidth = bitmap.getWidth();
        float srcHeight = bitmap.getHeight();
        if (srcWidth == width && srcHeight == height) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / srcWidth, (float) height / srcHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, (int) srcWidth, (int) srcHeight, matrix, true);
    }

    /**
     * Always draws into a new ARGB_8888 bitmap whose height follows the width ratio, truncated;
     * 400x300 at width 200 gives 200x150. The input is kept, and null input gives null.
     */
    public static Bitmap scaleBitmapToWidth(Bitmap bitmap, double width) {
        if (bitmap == null) {
            return null;
        }
        float srcWidth = bitmap.getWidth();
        Bitmap result = Bitmap.createBitmap((int) width, (int) (bitmap.getHeight() * ((float) width / srcWidth)),
                Bitmap.Config.ARGB_8888);
        new Canvas(result)
                .drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                        new Rect(0, 0, result.getWidth(), result.getHeight()), new Paint(Paint.ANTI_ALIAS_FLAG));
        return result;
    }

    /**
     * Scales only the height, so the aspect ratio changes; 100x100 at height 50 gives 100x50. The
     * input is recycled whenever a different bitmap comes back.
     */
    public static Bitmap scaleBitmapToHeight(Bitmap bitmap, double height) {
        float srcWidth = bitmap.getWidth();
        float srcHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(1.0f, (float) height / srcHeight);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, (int) srcWidth, (int) srcHeight, matrix, true);
        if (result != bitmap) {
            recycleIfValid(bitmap);
        }
        return result;
    }

    /**
     * Scales uniformly by the smaller ratio so the result fits inside the target, and it also
     * scales up. For example, 400x200 into 100x100 uses 0.25 and gives 100x50. Any exception
     * returns the input unchanged.
     */
    public static Bitmap scaleBitmapToFit(Bitmap bitmap, double width, double height) {
        try {
            float srcWidth = bitmap.getWidth();
            float srcHeight = bitmap.getHeight();
            if (srcWidth == width && srcHeight == height) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            float scale = Math.min((float) width / srcWidth, (float) height / srcHeight);
            matrix.postScale(scale, scale);
            return Bitmap.createBitmap(bitmap, 0, 0, (int) srcWidth, (int) srcHeight, matrix, true);
        } catch (Exception e) {
            return bitmap;
        }
    }

    /**
     * Scales uniformly by the larger ratio so the result covers the target; nothing is cropped.
     * For example, 400x200 into 100x100 uses 0.5 and gives 200x100. When the ratios are equal,
     * scaleY is taken, which is the same value.
     */
    public static Bitmap scaleBitmapToFill(Bitmap bitmap, double width, double height) {
        float srcWidth = bitmap.getWidth();
        float srcHeight = bitmap.getHeight();
        if (srcWidth == width && srcHeight == height) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        float scale = (float) width / srcWidth;
        float scaleY = (float) height / srcHeight;
        if (!(scale > scaleY)) {
            scale = scaleY;
        }
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, (int) srcWidth, (int) srcHeight, matrix, true);
    }

    /**
     * Content and file URI strings are turned into file paths first. A null result is stored as an
     * empty string.
     */
    public static void setLastImagePath(String imageFilePath) {
        if (UriUtils.isContentOrFileUri(imageFilePath)) {
            imageFilePath = UriUtils.getFilePathFromUriString(MyApplication.appContext, imageFilePath);
        }
        if (imageFilePath == null) {
            imageFilePath = "";
        }
        GalleryManager.saveLastImagePath(MyApplication.appContext, imageFilePath);
    }

    /**
     * This and recycleBitmap both delegate to recycleIfValid.
     */
    public static void recycle(Bitmap bitmap) {
        recycleIfValid(bitmap);
    }

    public static void recycleBitmap(Bitmap bitmap) {
        recycleIfValid(bitmap);
    }

    /**
     * Skips null and already-recycled bitmaps, so calling it twice on the same bitmap is harmless.
     */
    public static void recycleIfValid(Bitmap bitmapToRecycle) {
        if (null != bitmapToRecycle && !bitmapToRecycle.isRecycled()) {
            bitmapToRecycle.recycle();
        }
    }

    // Convert view to bitmap
    public static Bitmap viewToBitmap(View view) {
        //Define a Bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind the Bitmap to the Canvas
        Canvas canvas = new Canvas(returnedBitmap);
        //Draw the view on the canvas
        view.draw(canvas);
        //Return the bitmap
        return returnedBitmap;
    }

    // Convert view to bitmap, remove edges
    public static Bitmap cropViewToBitmap(View view, int cropPixelsX, int cropPixelsY) {
        // Renders the view at full size, then cuts cropPixelsX from the left and right and
        // cropPixelsY from the top and bottom; a 100x80 view with crops 10 and 5 gives 80x70. If
        // the crop throws, for example because the crops leave no width, an uncropped render is
        // returned instead.
        try {
            //Define a Bitmap with the same size as the view
            Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            //Bind the Bitmap to the Canvas
            Canvas canvas = new Canvas(returnedBitmap);
            //Draw the view on the canvas
            view.draw(canvas);

            Bitmap croppedBitmap = Bitmap.createBitmap(returnedBitmap, cropPixelsX, cropPixelsY, returnedBitmap.getWidth() - 2 * cropPixelsX, returnedBitmap.getHeight() - 2 * cropPixelsY);
            // The render is mutable, so even with zero crops the subset call produces a separate
            // bitmap, and recycling the render does not touch the result.
            returnedBitmap.recycle();
            returnedBitmap = croppedBitmap;


            return returnedBitmap;
        } catch (Exception ex) {
            return viewToBitmap(view);
        }
    }

    /**
     * A bitmap counts as valid when it is non-null and not recycled. isValid and isAvailable below
     * give the same answer.
     */
    public static boolean isBitmapValid(Bitmap bmp) {
        return bmp != null && !bmp.isRecycled();
    }

    public static boolean isValid(Bitmap bmp) {
        return isBitmapValid(bmp);
    }

    public static boolean isAvailable(Bitmap bmp) {
        return isBitmapValid(bmp);
    }

    /**
     * Synchronous save through saveBitmapToFile; the format follows the path's extension.
     */
    public static boolean saveBitmap(Bitmap bitmap, String filePathName) {
        return saveBitmapToFile(bitmap, filePathName);
    }

    /**
     * Scales down, keeping the aspect ratio, so the width is at most maxWidth and the long edge
     * at most maxSize; a bitmap already within both is returned as it is.
     */
    public static Bitmap scaleDown(Bitmap bitmap, int maxWidth, double maxSize) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Takes the stricter of the two limits. For 4000x3000 with maxWidth 1080 and maxSize 2048,
        // it uses min(0.27, 0.512) = 0.27, giving 1080x810.
        double scale = Math.min((double) maxWidth / w, maxSize / Math.max(w, h));
        if (scale >= 1.0) {
            return bitmap;
        }
        // Truncates each side but never below 1 pixel, so a very thin image still scales.
        return scaleBitmapToSize(bitmap, Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)));
    }

    /**
     * JPEG at quality 100 has no alpha channel, so transparent areas are not preserved in the
     * encoded string.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return Base64Utils.encode(stream.toByteArray());
    }

    /**
     * Writes the image synchronously and creates missing parent directories and the file first.
     * Returns the result of compress, or false for a null bitmap or an I/O failure.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String filePathName) {
        if (bitmap != null) {
            File file = new File(filePathName);
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                FileOutputStream stream = new FileOutputStream(file);
                // Format follows the file extension
                Bitmap.CompressFormat format;
                // The extension match is case-sensitive. Only "png" and "webp" pick those formats,
                // so "jpg", "PNG" or no extension all give JPEG.
                switch (getFileExtension(filePathName)) {
                    case "png":
                        format = Bitmap.CompressFormat.PNG;
                        break;
                    case "webp":
                        format = Bitmap.CompressFormat.WEBP;
                        break;
                    default:
                        format = Bitmap.CompressFormat.JPEG;
                        break;
                }
                boolean compressed = bitmap.compress(format, 100, stream);
                stream.close();
                return compressed;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * When StackBlur returns null, the unblurred image comes back through
     * Bitmap.createBitmap(source), which may be the same object as the input.
     */
    public static Bitmap blurBitmap(Bitmap bitmap) {
        Bitmap blurred = StackBlur.stackBlur(bitmap, 1.0F, 25);
        if (blurred != null) {
            return blurred;
        }
        return Bitmap.createBitmap(bitmap);
    }

    /**
     * Doubles the power-of-two sample size while both halved sides, divided by it, still exceed
     * the request. For 4000x3000 and a 1000x1000 request, the halves are 2000x1500: size 1 passes,
     * size 2 stops at 1000, so it returns 2. A non-positive request returns 1. The options must
     * already hold the bounds.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqHeight > 0 && reqWidth > 0) {
            int height = options.outHeight;
            int width = options.outWidth;
            if (height <= reqHeight && width <= reqWidth) {
                return 1;
            }
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Maps the EXIF orientation to clockwise degrees: 90, 180 or 270. Strings that UriUtils treats
     * as content or file URIs are read through the ContentResolver, and other strings as paths.
     * Other orientations, a missing descriptor and I/O errors give 0; only IOException is caught,
     * so other exceptions reach the caller.
     */
    public static int getExifRotation(String filePath) {
        try {
            ExifInterface exif;
            if (UriUtils.isContentOrFileUri(filePath)) {
                Uri uri = Uri.parse(filePath);
                // ExifInterface reads the attributes in its constructor, so the descriptor can be
                // closed when this block ends.
                try (ParcelFileDescriptor pfd = MyApplication.appContext.getContentResolver().openFileDescriptor(uri, "r")) {
                    if (pfd == null) {
                        return 0;
                    }
                    FileDescriptor fd = pfd.getFileDescriptor();
                    exif = new ExifInterface(fd);
                }
            } else {
                exif = new ExifInterface(filePath);
            }

            int exifRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (exifRotation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (exifRotation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (exifRotation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        } catch (IOException e) {

        }
        return 0;
    }

    /**
     * Same mapping, but for an open descriptor. It only reads EXIF on API 24 and newer; below
     * that, or on any exception, it returns 0.
     */
    public static int getExifRotationFromDescriptor(FileDescriptor filePath) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ExifInterface exif = new ExifInterface(filePath);
                int exifRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int rotate = 0;
                if (exifRotation == ExifInterface.ORIENTATION_ROTATE_180) {
                    rotate = 180;
                } else if (exifRotation == ExifInterface.ORIENTATION_ROTATE_90) {
                    rotate = 90;
                } else if (exifRotation == ExifInterface.ORIENTATION_ROTATE_270) {
                    rotate = 270;
                }
                return rotate;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /** The bitmap in ARGB_8888: the same bitmap when it already is, else a copy. */
    public static Bitmap convertPixels(Bitmap bitmap) {
        if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) return bitmap;
        // The copy is immutable because the second argument is false.
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * Returns a new mutable bitmap of the same size and config, with the source drawn unscaled at
     * the origin.
     */
    public static Bitmap copyBitmap(Bitmap bitmap) {
        Bitmap targetBmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(targetBmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return targetBmp;
    }

    /**
     * Each input byte becomes a white pixel with that byte as alpha, laid out R,G,B,A for
     * copyPixelsFromBuffer. The buffer must supply at least bmpWidth*bmpHeight bytes, or the copy
     * throws.
     */
    public static Bitmap bytesToAlphaBitmap(byte[] buffer, int bmpWidth, int bmpHeight) {
        byte[] colorArray = new byte[4 * buffer.length];

        Bitmap bmp = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < buffer.length; i++) {
            colorArray[i * 4] = (byte) 0xff;
            colorArray[i * 4 + 1] = (byte) 0xff;
            colorArray[i * 4 + 2] = (byte) 0xff;
            colorArray[i * 4 + 3] = buffer[i];
        }
        ByteBuffer dest = ByteBuffer.wrap(colorArray);
        bmp.copyPixelsFromBuffer(dest);
        return bmp;
    }

    /**
     * Rotates clockwise by angle degrees. createBitmap moves the rotated image back to the origin
     * and swaps the sides for 90 and 270. The input is not recycled, and with angle 0 the same
     * immutable instance may come back, which is why callers compare before recycling.
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        //Rotate the image
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }

    /**
     * On OutOfMemoryError, the input comes back unrotated. Otherwise, the input is recycled
     * whenever a new bitmap is returned, so callers must use only the return value.
     */
    public static Bitmap rotateBitmapSafely(Bitmap bmp, int angle) {
        //Rotate the image
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotatedBitmap = null;
        try {
            rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
                    matrix, true);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
        if (rotatedBitmap == null) {
            rotatedBitmap = bmp;
        }
        if (bmp != rotatedBitmap) {
            bmp.recycle();
        }
        return rotatedBitmap;
    }

    // A mutable copy of base with top drawn at (x, y); base is left unchanged.
    public static Bitmap overlayAt(Bitmap base, Bitmap top, int x, int y) {
        // Canvas needs a mutable bitmap, hence the mutable copy.
        Bitmap result = base.copy(base.getConfig(), true);
        new Canvas(result).drawBitmap(top, x, y, null);
        return result;
    }

    /**
     * With SRC_IN, the mask's pixels are drawn only where the copy already has alpha, scaled by
     * that alpha. Outside the mask's rectangle, the copy keeps bmp's pixels.
     */
    public static Bitmap maskBitmap(Bitmap bmp, Bitmap textMaskBmp, int x, int y) {
        Bitmap result = bmp.copy(bmp.getConfig(), true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        Xfermode srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        paint.setXfermode(srcInMode);
        canvas.drawBitmap(textMaskBmp, x, y, paint);
        return result;
    }

    // Fill the shape of the source's alpha with the given color
    public static Bitmap applyColorMask(Bitmap source, int color) {
        Bitmap targetBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Below must be placed before the creation of the layer
        canvas.drawColor(color);
        Xfermode srcOutMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(srcOutMode);
        // Create a new layer and cover it above canvas
        int layerId = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
        canvas.drawBitmap(source, 0, 0, null);
        canvas.restoreToCount(layerId);
        return targetBitmap;
    }

    // targetBitmap base map, recycled on success
    // color color to cover
    public static Bitmap applyXorMask(Bitmap targetBitmap, int color) {
        // XOR turns the colour into colour*(1-sourceAlpha), and the plain draw afterwards puts the
        // target over that. Fully opaque and fully transparent target pixels end up as the target
        // over the colour. At alpha 0.5, the colour contributes 0.25 instead of 0.5. The input is
        // recycled on success; if an exception is thrown, the input itself is returned.
        try {
            Bitmap bitmap = Bitmap.createBitmap(targetBitmap.getWidth(),
                    targetBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(color);
            Paint paint = new Paint();
            Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
            paint.setXfermode(xfermode);

            // save and restoreToCount without a layer only keep the matrix and clip, so the XOR
            // draw blends straight into the colour fill.
            int saveCount = canvas.save();

            canvas.drawBitmap(targetBitmap, 0, 0, paint);

            canvas.restoreToCount(saveCount);
            canvas.drawBitmap(targetBitmap, 0, 0, null);
            if (!targetBitmap.isRecycled()) {
                targetBitmap.recycle();
            }
            return bitmap;
        } catch (Exception ex) {
            return targetBitmap;
        }
    }

    /**
     * True at the first pixel whose ARGB int is not 0. A config without alpha reads as opaque, so
     * any such bitmap returns true.
     */
    public static boolean hasVisiblePixels(Bitmap bmp) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] buff = new int[w * h];
        bmp.getPixels(buff, 0, w, 0, 0, w, h);
        for (int i = 0; i < buff.length; i++) {
            if (buff[i] != Color.TRANSPARENT) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both tests are strict: with alphaThreshold 0 and countThreshold 100, it needs 101 pixels
     * whose alpha is at least 1.
     */
    public static boolean hasEnoughOpaquePixels(Bitmap bmp, int alphaThreshold, int countThreshold) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] buff = new int[w * h];
        bmp.getPixels(buff, 0, w, 0, 0, w, h);
        int opaquePixelCount = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int pixel = buff[y * w + x];
                if (Color.alpha(pixel) > alphaThreshold) {
                    opaquePixelCount++;
                }
            }
        }
        return opaquePixelCount > countThreshold;
    }

    public static Bitmap flipBitmapVertically(Bitmap sourceBitmap) {
        // Init a matrix to compute new image
        Matrix matrix = new Matrix();
        // A y scale of -1 mirrors top to bottom, and createBitmap shifts the result back into
        // view. The output is a new bitmap.
        matrix.setScale(1, -1);
        // return new flip bitmap
        return Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
    }

    /**
     * inScaled false keeps the pixel size of the resource file, with no density scaling.
     */
    public static Bitmap loadResourceBitmap(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * Returns null when the asset cannot be opened; decodeStream also gives null for data it
     * cannot decode.
     */
    public static Bitmap loadAssetBitmap(String assetName) {
        AssetManager assets = MyApplication.appContext.getAssets();
        try {
            InputStream stream = assets.open(assetName);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * URI strings go through the content resolver and other strings are treated as file paths.
     * Both routes apply the same heap-based size limit.
     */
    public static Bitmap loadBitmap(String filePath) {
        if (UriUtils.isContentOrFileUri(filePath)) {
            return loadBitmapFromUri(MyApplication.appContext, Uri.parse(filePath));
        }
        return loadBitmapFromPath(filePath);
    }

    /**
     * Limits the decode to a share of the heap and then applies EXIF rotation; any exception
     * returns null. inDensity and inTargetDensity make the decoder scale by their ratio, which
     * allows non-power-of-two factors. With a 512 MB heap above API 24, maxMb is 23.04. A
     * 4000x3000 image estimates 45 MB, so the scale is sqrt(45/23.04) ≈ 1.398. The target density
     * becomes about 715,543 and the image decodes at about 2862x2147.
     */
    public static Bitmap loadBitmapFromUri(Context context, Uri imageUri) {
        try {
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(imageUri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            // getExifRotation reads the orientation through its own descriptor, opened from the
            // URI string.
            int rotation = getExifRotation(imageUri.toString());
            int outHeight = options.outHeight;
            int outWidth = options.outWidth;
            // Scale down through density so the bitmap stays within a share of the heap
            float maxMb = getMaxMemoryMb() * getDensityFactor();
            float bitmapMb = estimateBitmapMemoryMb(outWidth, outHeight);
            float scale = bitmapMb > maxMb ? (float) Math.sqrt(bitmapMb / maxMb) : 1.0f;
            options.inJustDecodeBounds = false;
            options.inDensity = 1000000;
            options.inTargetDensity = (int) (1000000f / scale);
            // decodeFileDescriptor leaves the descriptor's position unchanged, so the bounds pass
            // above does not disturb this second decode on the same descriptor.
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            if (bitmap == null) {
                return null;
            }
            // 0 is Bitmap.DENSITY_NONE, so canvases draw the bitmap at its pixel size instead of
            // rescaling it by the odd density set above.
            bitmap.setDensity(0);
            if (rotation != 0) {
                Bitmap rotated = rotateBitmap(rotation, bitmap);
                if (bitmap != rotated && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    System.gc();
                }
                bitmap = rotated;
            }
            parcelFileDescriptor.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same size limit as loadBitmapFromUri, but read from a path. A missing file reports -1x-1,
     * which estimates 0 MB and gives scale 1; the second decode then returns null.
     */
    public static Bitmap loadBitmapFromPath(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int rotation = getExifRotation(filePath);
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        // Scale down through density so the bitmap stays within a share of the heap
        float maxMb = getMaxMemoryMb() * getDensityFactor();
        float bitmapMb = estimateBitmapMemoryMb(outWidth, outHeight);
        float scale = bitmapMb > maxMb ? (float) Math.sqrt(bitmapMb / maxMb) : 1.0f;
        options.inJustDecodeBounds = false;
        options.inDensity = 1000000;
        options.inTargetDensity = (int) (1000000f / scale);
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return null;
        }
        bitmap.setDensity(0);
        if (rotation != 0) {
            Bitmap rotated = rotateBitmap(rotation, bitmap);
            if (bitmap != rotated && !bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
            return rotated;
        }
        return bitmap;
    }

    /**
     * Samples with a whole-number factor so the longer side ends at about 750 or less. Images
     * whose longer side is under 750 decode at full size. For 3000x2000, the ratios are 4 and 3,
     * and the larger, 4, gives 750x500. The image is then rotated by EXIF, and the unrotated
     * decode is recycled.
     */
    public static Bitmap loadDownsampledBitmap(String filePath) {
        if (filePath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        int inSampleSize = 1;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int rotation = getExifRotation(filePath);
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        WindowManager wm = (WindowManager) MyApplication.appContext.getSystemService(Context.WINDOW_SERVICE);
        if (Math.max(outWidth, outHeight) >= 750.0f) {
            float maxSide = 750;
            int sampleX = (int) Math.ceil(outWidth / maxSide);
            int sampleY = (int) Math.ceil(outHeight / maxSide);
            // Picks the larger ratio whenever both are at least 1, and falls back to 1 otherwise.
            if (sampleX < sampleY && sampleX >= 1) {
                inSampleSize = sampleY;
            } else if (sampleX >= sampleY && sampleY >= 1) {
                inSampleSize = sampleX;
            } else {
                inSampleSize = 1;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return null;
        }
        if (rotation != 0) {
            Bitmap rotated = rotateBitmap(rotation, bitmap);
            if (bitmap != rotated && !bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
            return rotated;
        }
        return bitmap;
    }

    /**
     * Like loadDownsampledBitmap, but against a requested size and without a threshold. For
     * 4000x3000 into 1000x1000, the ratios are 4 and 3, so sampling by 4 gives 1000x750.
     * decodeBitmapIntoBounds uses calculateInSampleSize instead and picks 2 for the same case.
     */
    public static Bitmap loadBitmapToSize(String filePath, int reqWidth, int reqHeight) {
        if (filePath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int rotation = getExifRotation(filePath);
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        WindowManager wm = (WindowManager) MyApplication.appContext.getSystemService(Context.WINDOW_SERVICE);
        Math.max(outWidth, outHeight);
        int sampleX = (int) Math.ceil((float) outWidth / reqWidth);
        int sampleY = (int) Math.ceil((float) outHeight / reqHeight);
        int inSampleSize;
        if (sampleX < sampleY && sampleX >= 1) {
            inSampleSize = sampleY;
        } else if (sampleX >= sampleY && sampleY >= 1) {
            inSampleSize = sampleX;
        } else {
            inSampleSize = 1;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return null;
        }
        if (rotation != 0) {
            Bitmap rotated = rotateBitmap(rotation, bitmap);
            if (bitmap != rotated && !bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
            return rotated;
        }
        return bitmap;
    }

    /**
     * Samples against the display size divided by scaleFactor, using floor, so the result can stay
     * larger than that target. It decodes as RGB_565, which has no alpha. For a 4000x3000 image, a
     * 1080x2340 display and factor 1, the ratios are 3 and 1, so it samples by 3. With factor 2,
     * the ratios become 1 and 0, and it falls back to 1.
     */
    public static Bitmap loadScaledBitmap(Context context, String filePath, float scaleFactor) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int exifRotation = getExifRotation(filePath);
        int originHeight = options.outHeight;
        int originWidth = options.outWidth;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        int width = wm.getDefaultDisplay().getWidth();
        Math.max(originWidth, originHeight);
        int sampleX = (int) Math.floor((float) originWidth / width / scaleFactor);
        int sampleY = (int) Math.floor((float) originHeight / height / scaleFactor);
        int inSampleSize;
        if (sampleX < sampleY && sampleX >= 1) {
            inSampleSize = sampleY;
        } else if (sampleX >= sampleY && sampleY >= 1) {
            inSampleSize = sampleX;
        } else {
            inSampleSize = 1;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return null;
        }
        // Rotates even when the angle is 0, which may return the same instance; the decoded bitmap
        // is not recycled here.
        return rotateBitmap(exifRotation, bitmap);
    }

    public static Bitmap loadBitmapIntoBounds(String filePath, int reqWidth, int reqHeight) {
        // Samples by a power of two only and applies no final scaling, so the result can exceed
        // the bounds: 4000x3000 into 1000x1000 gives 2000x1500.
        return decodeBitmapIntoBounds(filePath, reqWidth, reqHeight, false);
    }

    /**
     * A new bitmap fitted into 300x300 (aspect kept) for task list thumbnails; the input is kept.
     */
    public static Bitmap createThumbnail(Bitmap bitmap) {
        return scaleBitmapIntoBounds(bitmap, 300, 300, false);
    }

    /**
     * Same as scaleBitmapIntoBounds, but the input is recycled when a different bitmap is
     * returned.
     */
    public static Bitmap scaleBitmapIntoBoundsRecycling(Bitmap bitmap, int maxWidth, int maxHeight) {
        return scaleBitmapIntoBounds(bitmap, maxWidth, maxHeight, true);
    }

    /**
     * Scales uniformly so the side that overflows most, relative to its bound, matches that bound;
     * it also scales up. For example, 600x400 into 300x300 uses factor 0.5 and gives 300x200, and
     * 100x50 gives 300x150. Returns null for null input, non-positive bounds, or when createBitmap
     * rejects the arguments.
     */
    public static Bitmap scaleBitmapIntoBounds(Bitmap bitmap, int maxWidth, int maxHeight, boolean recycleInput) {
        Bitmap scaledBitmap = null;

        if (bitmap != null) {
            if (maxHeight > 0.0F && maxWidth > 0.0F) {

                final int width = bitmap.getWidth();
                final int height = bitmap.getHeight();
                final float scaleX = 1.0f * width / maxWidth;
                final float scaleY = 1.0f * height / maxHeight;
                float factor = 1.0f;
                if (scaleX > scaleY) {
                    factor /= scaleX;
                } else {
                    factor /= scaleY;
                }

                // Create a matrix for the scaling and add the scaling data
                Matrix matrix = new Matrix();
                matrix.postScale(factor, factor);

                // Create the scaled bitmap
                if ((width > 0) && (height > 0)) {
                    try {
                        scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                    } catch (IllegalArgumentException e) {
                        return null;
                    }

                    if (recycleInput && bitmap != scaledBitmap) {
                        bitmap.recycle();
                    }
                }
            }
        }
        return scaledBitmap;
    }

    /**
     * When both requested sides are positive, it reads the bounds and samples by
     * calculateInSampleSize; otherwise it decodes at full size with null options. The sampling
     * compares the stored, unrotated sides with the request. Rotation goes through
     * rotateBitmapSafely, which recycles the pre-rotation bitmap. With scaleToBounds, the result
     * is then fitted exactly and its input recycled, and this can end in null.
     */
    public static Bitmap decodeBitmapIntoBounds(String filePath, int reqWidth, int reqHeight,
                                                boolean scaleToBounds) {
        // Get width and height from original image
        final BitmapFactory.Options options;
        if (reqWidth > 0 && reqHeight > 0) {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            options.inJustDecodeBounds = false;

        } else {
            options = null;
        }

        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
        if (bmp == null) {
            return null;
        }
        int rotation = getExifRotation(filePath);
        if (rotation != 0) {
            bmp = BitmapUtil.rotateBitmapSafely(bmp, rotation);
        }
        if (scaleToBounds && (reqWidth > 0) && (reqHeight > 0)) {
            bmp = BitmapUtil.scaleBitmapIntoBoundsRecycling(bmp, reqWidth, reqHeight);
        }
        return bmp;
    }

    /**
     * Same display-based sampling and RGB_565 decode as loadScaledBitmap, but read through the
     * content resolver. EXIF is read from the open descriptor, so below API 24 no rotation is
     * applied. Any exception returns null.
     */
    public static Bitmap loadScaledBitmapFromUri(Context _context, Uri _imageUri, float scaleFactor) {

        Bitmap resultBitmap = null;
        try {
            ParcelFileDescriptor parcelFileDescriptor =
                    _context.getContentResolver().openFileDescriptor(_imageUri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            int exifRotation = BitmapUtil.getExifRotationFromDescriptor(fileDescriptor);
            int originHeight = options.outHeight;
            int originWidth = options.outWidth;
            WindowManager wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
            int height = wm.getDefaultDisplay().getHeight();
            int width = wm.getDefaultDisplay().getWidth();
            Math.max(originWidth, originHeight);
            int inSampleSize;

            // Ratios of image to display divided by scaleFactor, floored, as in loadScaledBitmap.
            final int halfWidth = (int) Math.floor((float) originWidth / width / scaleFactor);
            final int halfHeight = (int) Math.floor((float) originHeight / height / scaleFactor);

            if (halfWidth < halfHeight && halfWidth >= 1) {
                inSampleSize = halfHeight;
            } else if (halfHeight <= halfWidth && halfHeight >= 1) {
                inSampleSize = halfWidth;
            } else {
                inSampleSize = 1;
            }

            // Set options' only get boundary
            options.inJustDecodeBounds = false;
            // Set options' sample size
            options.inSampleSize = inSampleSize;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            parcelFileDescriptor.close();

            // Reopened so the full decode reads from a new descriptor, not the one already used by
            // the bounds pass and the EXIF read.
            parcelFileDescriptor = _context.getContentResolver().openFileDescriptor(_imageUri, "r");
            fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            resultBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            if (null == resultBitmap) {
                return null;
            }

            // Always rotates, even by 0, and does not recycle the decoded bitmap when a new one
            // comes back.
            resultBitmap = rotateBitmap(exifRotation, resultBitmap);
            parcelFileDescriptor.close();
            return resultBitmap;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

}
