/*
 * Loads images into ImageView widgets through ImageRequestBuilder, taking them from an encrypted
 * asset, a plain asset, a file path or a resolved text path. loadImage checks the assets first and
 * falls back to files, passing asset hits to loadAssetImage. loadImageSimple and
 * loadImageWithListener pass default arguments on to loadImageWithOptions. Exceptions on the asset
 * and file paths are caught, so a failed load never reaches the caller.
 */
package app.util6;

import app.util2.ConfigHelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.util.BitmapUtil;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.prilaren.utils.EncryptShaderUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ImageLoadHelper {
    private static final ImageLoadHelper instance = new ImageLoadHelper();
    public static Map imageCache = new HashMap();

    private ImageLoadHelper() {
    }

    /**
     * Decrypts the asset to a Bitmap, re-encodes it as lossless PNG bytes and loads those bytes.
     * An invalid bitmap loads nothing. With skipCache the request skips both the memory cache and
     * the disk cache.
     */
    public static void loadEncryptedAsset(Context context, String assetPath, ImageView view, boolean recycleAfter, boolean skipCache) {
        Bitmap bitmap = EncryptShaderUtil.instance.getImageFromAsset(assetPath);
        if (BitmapUtil.isValid(bitmap)) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] bytes = stream.toByteArray();
            if (skipCache) {
                ImageRequestBuilder request = ImageRequestBuilder.ofBytes(bytes);
                RequestOptions options = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
                request.setRequestOptions(options).loadInto(view);
            } else {
                ImageRequestBuilder.ofBytes(bytes).loadInto(view);
            }

            // Recycling happens only after the PNG bytes have been copied out, and the request
            // uses those bytes rather than the bitmap.
            if (recycleAfter) {
                BitmapUtil.recycle(bitmap);
            }
        }

    }

    public static void loadImage(ImageView view, String path, Context context) {
        // The stream only tests whether the path exists in the assets. A non-null stream sends the
        // load to loadAssetImage, and the stream is closed below on either route.
        InputStream stream = AssetLoader.getInstance().openAsset(path);

        try {
            if (stream != null) {
                loadAssetImage(context, path, view);
            } else {
                File file = new File(path);
                // Fallback order is the path as a file, then the path with "encrypt/" removed,
                // then the raw path under the app files directory. For "encrypt/a.png" with only
                // "a.png" on disk, the second branch loads "a.png".
                File decryptedFile = new File(path.replace("encrypt/", ""));
                if (file.exists()) {
                    ImageRequestBuilder.ofUrl(path).loadInto(view);
                } else if (decryptedFile.exists()) {
                    ImageRequestBuilder.ofUrl(path.replace("encrypt/", "")).loadInto(view);
                } else {
                    ImageRequestBuilder.ofUrl(MyApplication.appContext.getFilesDir().getAbsolutePath() + File.separator + path).loadInto(view);
                }
            }
        } catch (Exception ignored) {
        }

        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public static void loadAssetImage(Context context, String path, ImageView view) {
        try {
            // GIF names are looked up under the gif asset folder with every disk cache strategy.
            // Other names are read from the asset root with default options.
            if (path.endsWith("gif")) {
                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                ImageRequestBuilder.ofUrl("file:///android_asset/gif/" + path).setRequestOptions(options).loadInto(view);
            } else {
                ImageRequestBuilder.ofUrl("file:///android_asset/" + path).loadInto(view);
            }
        } catch (Exception e) {
            Log.e("catchError", path);
        }

    }

    public static void loadImageSimple(Context context, ImageView view, String path, boolean flag) {
        loadImageWithListener(context, view, path, flag, null);
    }

    public static void loadImageWithListener(Context context, ImageView view, String path, boolean flag, RequestOptions options) {
        loadImageWithOptions(context, view, path, flag, options, false);
    }

    public static void loadImageWithOptions(Context context, ImageView view, String path, boolean flag, RequestOptions options, boolean extraFlag) {
        // Skip loading when the hosting activity is going away.
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }

        // A null path throws here, before any load starts. Otherwise the path with "encrypt/"
        // stripped goes through ConfigHelper.resolveText, and the result is used as the URL.
        path = ConfigHelper.resolveText(path.replace("encrypt/", ""));
        ImageRequestBuilder request = ImageRequestBuilder.ofUrl(path);
        request.setRequestOptions(options);
        request.loadInto(view);
    }
}
