/*
 * Static bitmap helpers. Most are one-line forwards to BitmapUtil, so several public names share
 * one implementation, and changing BitmapUtil changes every such alias at once. The helpers
 * written here decode resources, flip, convert, overlay and write to the cache folder. They leave
 * the input bitmap to the caller, except decodeResourceScaled, which recycles its own intermediate
 * decode.
 */
package com.welnolix.perfectme.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Size;
import android.view.View;

import androidx.core.util.Consumer;

import com.prilaren.utils.EncryptShaderUtil;

import java.io.File;

/**
 * The bitmap helpers under the names these callers use; the work is done by BitmapUtil, and the
 * few helpers it has no form of are written here.
 */
public abstract class BitmapUtils {

    /** The album folder, as BitmapUtil names it. */
    public static String appDir = BitmapUtil.albumDirName;

    public static boolean isBitmapValid(Bitmap bitmap) {
        return BitmapUtil.isBitmapValid(bitmap);
    }

    public static boolean isValid(Bitmap bitmap) {
        return BitmapUtil.isBitmapValid(bitmap);
    }

    /**
     * recycleBitmap, recycle and recycleSafely all end in the same recycleIfValid call.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        BitmapUtil.recycleIfValid(bitmap);
    }

    public static void recycle(Bitmap bitmap) {
        BitmapUtil.recycleIfValid(bitmap);
    }

    public static void recycleSafely(Bitmap bitmap) {
        BitmapUtil.recycleIfValid(bitmap);
    }

    // Decoding.

    public static Bitmap loadBitmap(String path) {
        return BitmapUtil.loadBitmap(path);
    }

    public static Bitmap loadBitmap(Context context, String path) {
        return BitmapUtil.loadBitmap(path);
    }

    /**
     * decodeFile and decodeBitmapFromPath are two more names for BitmapUtil.loadBitmap.
     */
    public static Bitmap decodeFile(String path) {
        return BitmapUtil.loadBitmap(path);
    }

    public static Bitmap decodeBitmapFromPath(String path) {
        return BitmapUtil.loadBitmap(path);
    }

    /**
     * This forwards to loadBitmapFromPath, a different BitmapUtil method from loadBitmap.
     */
    public static Bitmap decodeFileWithDensity(Context context, String path) {
        return BitmapUtil.loadBitmapFromPath(path);
    }

    public static Bitmap decodeScaledFile(String path) {
        return BitmapUtil.loadDownsampledBitmap(path);
    }

    /** Decoded at a sample size for the screen (see BitmapUtil.loadScaledBitmap). */
    public static Bitmap loadScaledBitmap(String path) {
        // Uses the app-wide context held in MyApplication.appContext with a scale factor of 1.
        return BitmapUtil.loadScaledBitmap(com.welnolix.perfectme.MyApplication.appContext, path, 1f);
    }

    public static Bitmap decodeFileScaled(Context context, String path, float scaleFactor) {
        return BitmapUtil.loadScaledBitmap(context, path, scaleFactor);
    }

    public static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) {
        return BitmapUtil.loadBitmapIntoBounds(path, reqWidth, reqHeight);
    }

    /**
     * This goes to loadBitmapToSize, not loadBitmapIntoBounds like decodeSampledFile and
     * decodeFittingFile, so the sizes they return can differ.
     */
    public static Bitmap loadSampledBitmap(String path, int reqWidth, int reqHeight) {
        return BitmapUtil.loadBitmapToSize(path, reqWidth, reqHeight);
    }

    public static Bitmap decodeFittingFile(String path, int reqWidth, int reqHeight) {
        return BitmapUtil.loadBitmapIntoBounds(path, reqWidth, reqHeight);
    }

    public static Bitmap decodeUri(Context context, Uri uri) {
        return BitmapUtil.loadBitmapFromUri(context, uri);
    }

    public static Bitmap decodeUriBitmap(Context context, Uri uri) {
        return BitmapUtil.loadBitmapFromUri(context, uri);
    }

    public static Bitmap decodeUriScaled(Context context, Uri uri, float scaleFactor) {
        return BitmapUtil.loadScaledBitmapFromUri(context, uri, scaleFactor);
    }

    public static Bitmap decodeAssetBitmap(String assetName) {
        return BitmapUtil.loadAssetBitmap(assetName);
    }

    /** An image asset read through EncryptShaderUtil (which decrypts protected assets). */
    public static Bitmap decodeShaderAsset(Context context, String assetName) {
        // The image is read through the shared EncryptShaderUtil instance.
        return EncryptShaderUtil.instance.getImageFromAsset(assetName);
    }

    public static Size getImageSize(String path) {
        return BitmapUtil.getImageSize(path);
    }

    /** The pixel size of a drawable resource, read without decoding its pixels. */
    public static Size getResourceSize(Resources res, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read: decodeResource returns null here and fills outWidth and
        // outHeight, which are -1 when the resource cannot be decoded.
        options.inJustDecodeBounds = true;
        // With scaling off, the size reported is the image's own pixel size, not the size scaled
        // for the screen density.
        options.inScaled = false;
        BitmapFactory.decodeResource(res, resId, options);
        return new Size(options.outWidth, options.outHeight);
    }

    /** A drawable resource decoded and scaled to width x height. */
    public static Bitmap decodeResourceScaled(Resources res, int resId, int width, int height) {
        // This decode applies density scaling, but createScaledBitmap then sets the exact width x
        // height anyway.
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
        // A failed decode returns null, and a non-positive size returns the decoded bitmap
        // unscaled.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap can hand back the same object when the size already matches, so the
        // source is recycled only when a new bitmap was made.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    public static Bitmap decodeScaledResource(Resources res, int resId, int width, int height) {
        return decodeResourceScaled(res, resId, width, height);
    }

    // Scaling.

    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return BitmapUtil.scaleBitmapToSize(bitmap, width, height);
    }

    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        return BitmapUtil.scaleBitmapToSize(bitmap, width, height);
    }

    /**
     * The float, int and double overloads all reach scaleBitmapToSize; Java picks the overload
     * from the argument types.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float width, float height) {
        return BitmapUtil.scaleBitmapToSize(bitmap, width, height);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return BitmapUtil.scaleBitmapToSize(bitmap, width, height);
    }

    public static Bitmap scaleToSize(Bitmap bitmap, double width, double height) {
        return BitmapUtil.scaleBitmapToSize(bitmap, width, height);
    }

    public static Bitmap scaleToWidth(Bitmap bitmap, double width) {
        return BitmapUtil.scaleBitmapToWidth(bitmap, width);
    }

    public static Bitmap stretchToHeight(Bitmap bitmap, double height) {
        return BitmapUtil.scaleBitmapToHeight(bitmap, height);
    }

    /**
     * scaleToFit, scaleToFitSafe and scaleToFitBox make the same call and add no checks of their
     * own.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, double width, double height) {
        return BitmapUtil.scaleBitmapToFit(bitmap, width, height);
    }

    public static Bitmap scaleToFitSafe(Bitmap bitmap, double width, double height) {
        return BitmapUtil.scaleBitmapToFit(bitmap, width, height);
    }

    public static Bitmap scaleToFitBox(Bitmap bitmap, double width, double height) {
        return BitmapUtil.scaleBitmapToFit(bitmap, width, height);
    }

    /**
     * This goes to scaleBitmapIntoBounds with its flag false, a different method from
     * scaleBitmapToFit.
     */
    public static Bitmap scaleToFitBounds(Bitmap bitmap, int maxWidth, int maxHeight) {
        return BitmapUtil.scaleBitmapIntoBounds(bitmap, maxWidth, maxHeight, false);
    }

    /** Only shrinks: a bitmap already inside width x height comes back as it is. */
    public static Bitmap scaleDownToFit(Bitmap bitmap, int width, int height) {
        // The caller recycles its input, so the result is always a new bitmap, fitted to the size.
        Bitmap fit = BitmapUtil.scaleBitmapToFit(bitmap, width, height);
        return fit == bitmap ? bitmap.copy(bitmap.getConfig(), true) : fit;
    }

    // Pixels.

    public static Bitmap flipHorizontal(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // A scale of -1 on x mirrors about the left edge; createBitmap shifts the result back into
        // place, so the output keeps the input's size.
        matrix.setScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap toArgb8888(Bitmap bitmap) {
        // An ARGB_8888 input comes back as the same object, so the caller must not recycle both
        // the input and the result; any other config gets a mutable copy.
        if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            return bitmap;
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public static Bitmap tint(Bitmap bitmap, int color) {
        return BitmapUtil.applyColorMask(bitmap, color);
    }

    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        return BitmapUtil.applyColorMask(bitmap, color);
    }

    /** The bitmap's shape (its alpha) filled white. */
    public static Bitmap toMaskBitmap(Bitmap bitmap) {
        return BitmapUtil.applyColorMask(bitmap, Color.WHITE);
    }

    public static Bitmap applyXorColor(Bitmap bitmap, int color) {
        return BitmapUtil.applyXorMask(bitmap, color);
    }

    public static boolean hasNonBlackPixel(Bitmap bitmap) {
        return BitmapUtil.hasVisiblePixels(bitmap);
    }

    /**
     * isTransparent and isBlank are both the negation of hasNonBlackPixel; all three ask
     * BitmapUtil.hasVisiblePixels.
     */
    public static boolean isTransparent(Bitmap bitmap) {
        return !BitmapUtil.hasVisiblePixels(bitmap);
    }

    public static boolean isBlank(Bitmap bitmap) {
        return !BitmapUtil.hasVisiblePixels(bitmap);
    }

    /** A copy of base with top drawn at (x, y). */
    public static Bitmap overlay(Bitmap base, Bitmap top, int x, int y) {
        // base is copied as mutable because a Canvas needs a mutable bitmap, and base itself is
        // not touched. top is drawn at its own pixel size with (x, y) as its top-left corner, and
        // anything outside base is clipped.
        Bitmap result = base.copy(base.getConfig(), true);
        new Canvas(result).drawBitmap(top, x, y, null);
        return result;
    }

    public static Bitmap captureView(View view) {
        return BitmapUtil.viewToBitmap(view);
    }

    public static Bitmap captureViewCropped(View view, int cropX, int cropY) {
        return BitmapUtil.cropViewToBitmap(view, cropX, cropY);
    }

    // Saving and encoding.

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return BitmapUtil.saveBitmapToFile(bitmap, path);
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        return BitmapUtil.saveBitmapToFile(bitmap, path);
    }

    /** Saves to the album as JPEG, like BitmapUtil.saveBitmap. */
    public static void saveJpegBitmap(Context context, Bitmap bitmap, Consumer<Boolean> callback) {
        BitmapUtil.saveBitmapInternal(context, bitmap, callback, false);
    }

    /** Writes the bitmap as a JPEG in the app's cache folder and returns its path, or null. */
    public static String saveToFile(Context context, Bitmap bitmap) {
        // The file name is the current time in milliseconds, so two saves in the same millisecond
        // write the same file.
        String path = new File(context.getCacheDir(), System.currentTimeMillis() + ".jpg").getAbsolutePath();
        // The path is returned only after saveBitmapToFile reports success; null means the write
        // failed.
        return BitmapUtil.saveBitmapToFile(bitmap, path) ? path : null;
    }

    public static String toBase64(Bitmap bitmap) {
        return BitmapUtil.bitmapToBase64(bitmap);
    }

    /**
     * Gives the same Base64 string as toBase64.
     */
    public static String encode(Context context, Bitmap bitmap) {
        return BitmapUtil.bitmapToBase64(bitmap);
    }

    /** The decoded file fitted into width x height (null when it could not be decoded). */
    public static Bitmap scaleToFit(Bitmap bitmap, String path, int width, int height) {
        // A null bitmap or a non-positive size gives null. Otherwise the int sizes widen to double
        // and the scaleToFit(Bitmap, double, double) overload fits the bitmap.
        return bitmap == null || width <= 0 || height <= 0 ? null : scaleToFit(bitmap, width, height);
    }

    /** Keeps a copy of the opened picture in the cache folder (original.jpg); the callback gets the outcome. */
    public static void cacheOriginal(Context context, Bitmap bitmap, Consumer<Boolean> callback) {
        // A null bitmap skips the write and reports false, and each call overwrites the same
        // original.jpg.
        boolean saved = bitmap != null && saveBitmapToFile(bitmap, new File(context.getCacheDir(), "original.jpg").getAbsolutePath());
        // The callback runs on the calling thread once the write has finished.
        if (callback != null) {
            callback.accept(saved);
        }
    }
}
