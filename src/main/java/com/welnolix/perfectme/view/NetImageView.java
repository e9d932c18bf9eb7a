/*
 * Shows an image named by a relative path, loading it through Glide into this view. A copy under
 * the app's files directory is used first. Failing that, a bundled asset in WebP form is shown and
 * DownloadManager is given the remote address and that local File. Otherwise the address from
 * EncryptUtil.encryptUrl is loaded directly. The placeholder comes from the first styled attribute
 * or, failing that, a RoundMaskDrawable, and setCornerSize keeps both the Glide options and a
 * RoundMaskDrawable placeholder's radius in step. Loads are skipped when the context is an
 * Activity that is finishing or destroyed.
 */
package com.welnolix.perfectme.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.welnolix.video.download.DownloadManager;
import app.device2.EncryptUtil;

import com.welnolix.perfectme.StyleableIds;
import com.welnolix.perfectme.util.BitmapFileWriter;
import com.welnolix.perfectme.util.FileUtil;
import com.welnolix.perfectme.view.main.RoundMaskDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * 带有圆角的网络图片加载view
 */
public class NetImageView extends androidx.appcompat.widget.AppCompatImageView
{


    /**
     * Set by setImage before it can call downloadImage, which passes it to
     * DownloadManager.download as the first argument.
     */
    private String imageUrl;
    private Drawable placeholder;
    /**
     * Replaced rather than changed by setCornerSize; only loads started afterwards pick up the new
     * corners.
     */
    private RequestOptions requestOptions = new RequestOptions();

    public NetImageView(Context context)
    {
        super(context);
        init(null);
    }

    public NetImageView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }

    public NetImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * False for any context that is not an Activity, such as an application context, so the guard
     * only covers views whose context is the Activity itself; Glide rejects requests for a
     * destroyed Activity.
     */
    private boolean isActivityDestroyed()
    {
        return getContext() instanceof Activity && (
                ((Activity) getContext()).isFinishing() ||
                        ((Activity) getContext()).isDestroyed());
    }

    public void clearImage()
    {
        if (isActivityDestroyed())
        {
            return;
        }
        // Loading the placeholder drawable as the source replaces whatever request this view had;
        // requestOptions is not applied here.
        Glide.with(getContext()).load(placeholder).into(this);
    }

    public void setImage(String url)
    {
        if (isActivityDestroyed())
        {
            return;
        }
        try
        {
            // The url is resolved against getFilesDir(); for example "/img/a.jpg" becomes
            // files/img/a.jpg, because the two-argument File constructor joins parent and child.
            File file = new File(getContext().getFilesDir(), url);
            imageUrl = url;
            if (!file.exists())
            {
                // Worked out before branching because both the download and the direct remote load
                // use it.
                String aesEncryptUrl = EncryptUtil.encryptUrl(url);

                // 先载入预置到asset中的图片
                String webpUrl = toWebp(url);
                // For example "/img/a.png" is looked up as the asset path "img/a.webp".
                if (BitmapFileWriter.existsInAssetsOrAssetPath(webpUrl))
                {
                    String uri = "file:///android_asset/" + webpUrl;
                    Glide.with(getContext()).load(uri)
                            .placeholder(placeholder)
                            .apply(requestOptions)
                            .into(this);

                    // The download starts after the asset is queued for display, so the bundled
                    // image shows without waiting; the target File is the one tested above.
                    downloadImage(aesEncryptUrl, file);
                } else
                {
                    // No bundled copy, so the remote image is loaded directly and nothing is
                    // handed to DownloadManager.
                    Glide.with(getContext()).load(aesEncryptUrl)
                            .placeholder(placeholder)
                            .apply(requestOptions)
                            .into(this);
                }
            } else
            {
                Glide.with(getContext()).load(file.getAbsolutePath())
                        .placeholder(placeholder)
                        .apply(requestOptions)
                        .into(this);
            }
        } catch (Exception e)
        {

        }
    }

    /**
     * A second call for an address DownloadManager already reports as downloading returns without
     * starting another download; the progress callback ignores its values.
     */
    public void downloadImage(String urlStr, File file)
    {
        if (DownloadManager.getInstance().isDownloading(urlStr))
        {
            return;
        }
        DownloadManager.getInstance().download(imageUrl, urlStr, file, (dialogTitle, totalBytes, bytesRead, contentLength) -> {
        });
    }

    /**
     * The attributes are read first so that a placeholder set in XML wins; the RoundMaskDrawable
     * is only the fallback.
     */
    public void init(@Nullable AttributeSet attrs)
    {
        loadAttributes(attrs);
        if (placeholder == null)
        {
            placeholder = new RoundMaskDrawable(getContext());
        }
    }

    private void loadAttributes(@Nullable AttributeSet attrs)
    {
        if (attrs != null)
        {
            TypedArray a = null;
            try
            {
                a = getContext().obtainStyledAttributes(attrs, StyleableIds.NetImageView);
                // Index 0 is the first attribute in StyleableIds.NetImageView; a result of 0 means
                // no resource was set, and the default is kept.
                int resId = a.getResourceId(0, 0);
                if (resId != 0)
                {
                    placeholder = getResources().getDrawable(resId, null);
                }
            } catch (Exception e)
            {
            } finally
            {
                if (a != null)
                {
                    // Done in finally so the TypedArray is returned even when reading the
                    // attribute throws.
                    a.recycle();
                }
            }
        }
    }


    /**
     * The value goes to RoundedCorners as a pixel radius; 0 restores plain options. Call this
     * before setImage, since only later loads use it.
     */
    public void setCornerSize(int cornerSize)
    {
        if (cornerSize == 0)
            requestOptions = new RequestOptions();
        else
            requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(cornerSize));

        if (placeholder instanceof RoundMaskDrawable)
        {
            ((RoundMaskDrawable) placeholder).setRadius(cornerSize);
        }
    }

    /**
     * replace acts on every occurrence, not only the extension; for example "/icons/x.jpg" becomes
     * "icons/x.webp", losing the leading slash so the result is a relative asset path.
     */
    public String toWebp(String url)
    {
        url = url.replace(".jpg", ".webp")
                .replace(".png", ".webp");
        if (url.startsWith("/"))
        {
            url = url.substring(1);
        }
        return url;
    }
}
