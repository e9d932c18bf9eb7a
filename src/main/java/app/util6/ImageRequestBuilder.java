/*
 * Wraps a Glide image load in a small builder: a static factory picks one source (resource id, URL
 * string or raw bytes), optional setters add request options, a cross-fade flag and synchronous
 * mode, and loadInto starts the request into an ImageView. The async path prefers the URL, then
 * bytes, then the resource id, and decodes to a Drawable; URLs starting with http are wrapped so
 * the request carries a User-Agent header from DeviceInfoManager. Both paths attach a listener
 * that reports I/O root causes of failures to DeviceInfoManager, and the async path also forwards
 * successful loads to a softly held listener. Each listener callback returns false, so Glide keeps
 * its default handling.
 */
package app.util6;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.GlideException;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import app.download2.DeviceInfoManager;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.target.Target;

public class ImageRequestBuilder {
    private byte[] imageBytes;
    /**
     * Read only by the async success callback, which skips it when it is null or its referent has
     * been cleared.
     */
    private SoftReference listenerRef;
    /**
     * -1 means no resource id was given; loadInto and loadAsync both test for this value.
     */
    private int resourceId = -1;
    private com.bumptech.glide.request.RequestOptions requestOptions;
    private String url;
    /**
     * Only turns into skipMemoryCache(true) when no requestOptions are set; no transition is
     * applied from it in this class.
     */
    private boolean crossFade = false;
    /**
     * Routes loadInto to loadSynchronously, which handles only the byte source.
     */
    private boolean synchronous = false;

    /**
     * Instances come only from the three static factories, each of which sets exactly one source.
     */
    private ImageRequestBuilder() {
    }

    public static ImageRequestBuilder ofResource(int resourceId) {
        ImageRequestBuilder imageRequestBuilder = new ImageRequestBuilder();
        imageRequestBuilder.resourceId = resourceId;
        return imageRequestBuilder;
    }

    public static ImageRequestBuilder ofUrl(String url) {
        ImageRequestBuilder imageRequestBuilder = new ImageRequestBuilder();
        imageRequestBuilder.url = url;
        return imageRequestBuilder;
    }

    public static ImageRequestBuilder ofBytes(byte[] bytes) {
        ImageRequestBuilder imageRequestBuilder = new ImageRequestBuilder();
        imageRequestBuilder.imageBytes = bytes;
        return imageRequestBuilder;
    }

    /**
     * Options set here take precedence: when present, the crossFade flag is ignored.
     */
    public ImageRequestBuilder setRequestOptions(com.bumptech.glide.request.RequestOptions requestOptions) {
        this.requestOptions = requestOptions;
        return this;
    }

    public ImageRequestBuilder setCrossFade(boolean enable) {
        this.crossFade = enable;
        return this;
    }

    public ImageRequestBuilder setSynchronous() {
        this.synchronous = true;
        return this;
    }

    public void loadInto(ImageView imageView) {
        // Nothing happens without a view or without any of the three sources; an empty URL counts
        // as absent.
        if (imageView != null && (!TextUtils.isEmpty(this.url) || this.resourceId != -1 || this.imageBytes != null)) {
            if (this.synchronous) {
                loadSynchronously(imageView);
            } else {
                try {
                    // An IllegalArgumentException from Glide, which Glide.with raises for example
                    // for a destroyed activity, is swallowed, so the call just loads nothing.
                    loadAsync(imageView);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
    }

    /**
     * Decodes only the byte source, as a Bitmap, and hands it to the view through into(); with
     * only a URL or resource id it returns without loading.
     */
    public void loadSynchronously(ImageView imageView) {
        RequestManager requestManager = com.bumptech.glide.Glide.with(imageView.getContext());
        if (this.imageBytes == null) {
            return;
        }
        RequestBuilder requestBuilder = requestManager.asBitmap().load(this.imageBytes);
        com.bumptech.glide.request.RequestOptions options = this.requestOptions;
        if (options != null) {
            requestBuilder.apply(options);
        } else if (this.crossFade) {
            requestBuilder.apply(new com.bumptech.glide.request.RequestOptions().skipMemoryCache(this.crossFade));
        }
        // Failures go through handleLoadError; on success nothing extra is done, and returning
        // false lets Glide set the bitmap on the view.
        requestBuilder.listener(new com.bumptech.glide.request.RequestListener() {
            @Override
            public boolean onLoadFailed(GlideException exception, Object model, Target target, boolean isFirstResource) {
                return ImageRequestBuilder.this.handleLoadError(exception);
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataOrigin, boolean isFirstResource) {
                return handleReady((Bitmap) resource, model, target, dataOrigin, isFirstResource);
            }

            public boolean handleReady(Bitmap bitmap, Object model, Target target, DataSource dataOrigin, boolean isFirstResource) {
                return false;
            }
        });
        requestBuilder.into(imageView);
    }

    public void loadAsync(ImageView imageView) {
        RequestBuilder<Drawable> requestBuilder;
        RequestManager requestManager = com.bumptech.glide.Glide.with(imageView.getContext());
        // Source priority: a non-empty URL wins over bytes, and bytes win over a resource id.
        if (!TextUtils.isEmpty(this.url)) {
            Object model = this.url;
            // Only strings starting with http become a GlideUrl with headers; any other string
            // goes to Glide as a plain string model.
            if (this.url.startsWith("http")) {
                model = buildGlideUrl(this.url);
            }
            requestBuilder = requestManager.load(model);
        } else {
            byte[] bytes = this.imageBytes;
            if (bytes != null) {
                requestBuilder = requestManager.load(bytes);
            } else {
                int resId = this.resourceId;
                // loadAsync is public and can be called without loadInto, so it rechecks that some
                // source was given.
                if (resId == -1) {
                    return;
                } else {
                    requestBuilder = requestManager.load(resId);
                }
            }
        }
        com.bumptech.glide.request.RequestOptions options = this.requestOptions;
        if (options != null) {
            requestBuilder.apply(options);
        } else if (this.crossFade) {
            requestBuilder.apply(new com.bumptech.glide.request.RequestOptions().skipMemoryCache(this.crossFade));
        }
        requestBuilder.listener(new com.bumptech.glide.request.RequestListener() {
            @Override
            public boolean onLoadFailed(GlideException exception, Object model, Target target, boolean isFirstResource) {
                return ImageRequestBuilder.this.handleLoadError(exception);
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataOrigin, boolean isFirstResource) {
                return handleReady((Drawable) resource, model, target, dataOrigin, isFirstResource);
            }

            public boolean handleReady(Drawable drawable, Object model, Target target, DataSource dataOrigin, boolean isFirstResource) {
                // Forwards to the external listener but ignores its return value; false is
                // returned either way so Glide still sets the drawable.
                if (!(ImageRequestBuilder.this.listenerRef == null || ImageRequestBuilder.this.listenerRef.get() == null)) {
                    ((com.bumptech.glide.request.RequestListener) ImageRequestBuilder.this.listenerRef.get()).onResourceReady(drawable, model, target, dataOrigin, isFirstResource);
                }
                return false;
            }
        });
        requestBuilder.into(imageView);
    }

    /**
     * Reports each I/O root cause: an HttpException with its status code and no exception, any
     * other IOException with the exception and status -1, both with this.url, which is null for
     * byte or resource loads. Non-I/O causes are ignored, and false lets Glide show its error or
     * fallback drawable.
     */
    private boolean handleLoadError(GlideException exception) {
        if (exception == null) {
            return false;
        }
        Iterator it = exception.getRootCauses().iterator();
        while (it.hasNext()) {
            Throwable cause = (Throwable) it.next();
            if (cause instanceof IOException) {
                IOException ioException = (IOException) cause;
                if (ioException instanceof HttpException) {
                    DeviceInfoManager.getInstance().reportDownloadError(null, ((HttpException) ioException).getStatusCode(), this.url);
                } else {
                    DeviceInfoManager.getInstance().reportDownloadError(ioException, -1, this.url);
                }
            }
        }
        return false;
    }

    /**
     * The headers lambda is evaluated when Glide reads the headers rather than here, so the
     * User-Agent comes from DeviceInfoManager at load time.
     */
    private GlideUrl buildGlideUrl(String imageUrl) {
        return new GlideUrl(imageUrl, () -> {
            Map headers = new HashMap<>(1);
            headers.put("User-Agent", DeviceInfoManager.getInstance().getUserAgent());
            return headers;
        });
    }
}
