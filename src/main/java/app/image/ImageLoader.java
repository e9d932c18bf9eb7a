package app.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.welnolix.perfectme.MyApplication;

/**
 * Loads one image (path or url) into a view through Glide.
 */
public class ImageLoader {
    private final String url;
    private RequestListener<Drawable> listener;

    private ImageLoader(String url) {
        this.url = url;
    }

    /**
     * Sets up Glide ahead of the first load.
     */
    public static void init() {
        // Builds Glide's singleton now, so the first load does not pay for that setup.
        Glide.get(MyApplication.appContext);
    }

    public static ImageLoader fromUrl(String url) {
        return new ImageLoader(url);
    }

    public void setListener(RequestListener<Drawable> listener) {
        this.listener = listener;
    }

    public void loadInto(ImageView view) {
        // The listener is read here, so setListener must come before loadInto to take effect.
        Glide.with(view).load(url).listener(listener).into(view);
    }
}
