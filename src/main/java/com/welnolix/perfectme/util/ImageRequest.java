/*
 * Collects a Glide model, a bitmap flag and accumulated RequestOptions in one mutable builder, and
 * nothing loads until loadInto reads all three. Each setter returns the same instance so calls
 * chain, and from, fromUrl and fromBytes differ only in the model type they accept.
 */
package com.welnolix.perfectme.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

/**
 * One Glide load, built up step by step: a model (resource id, path, url or bytes), options, and
 * finally the target view.
 */
public class ImageRequest {

    private final Object model;
    private boolean asBitmap;
    private RequestOptions options = new RequestOptions();

    private ImageRequest(Object model) {
        this.model = model;
    }

    public static ImageRequest from(Object model) {
        return new ImageRequest(model);
    }

    public static ImageRequest fromUrl(String url) {
        return new ImageRequest(url);
    }

    public static ImageRequest fromBytes(byte[] bytes) {
        return new ImageRequest(bytes);
    }

    public ImageRequest apply(RequestOptions requestOptions) {
        // Merges into the options built so far; where both set a value, the given options win.
        options = options.apply(requestOptions);
        return this;
    }

    public ImageRequest asBitmap() {
        asBitmap = true;
        return this;
    }

    public ImageRequest skipMemoryCache(boolean skip) {
        options = options.skipMemoryCache(skip);
        return this;
    }

    public void loadInto(ImageView view) {
        RequestManager manager = Glide.with(view);
        if (asBitmap) {
            // Glide needs asBitmap before load in its chain, hence the two branches.
            manager.asBitmap().load(model).apply(options).into(view);
        } else {
            manager.load(model).apply(options).into(view);
        }
    }
}
