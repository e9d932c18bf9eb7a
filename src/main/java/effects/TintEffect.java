/*
 * Tints the source by running a color overlay filter that combines the chain texture with an icon
 * bitmap, an overlay bitmap and an RGB color.
 */
package effects;

import app.beauty4.ColorOverlayFilter;
import app.beauty4.GlFilter;
import app.beauty4.Quad;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.util.BitmapUtil;

import android.content.Context;
import android.graphics.Bitmap;

public class TintEffect extends EffectProcessor {
    private Context context;
    private Quad quad;

    private float[] color = {255, 255, 255};
    private int iconRes = R.drawable.icon_warm;

    public TintEffect(Context context, Quad quad, Bitmap bitmap) {
        super(context, quad, bitmap);
        this.context = context;
        this.quad = quad;
    }

    public void render(GlFilter.FinishListener listener) {
        // Each render builds a new overlay filter, reloads both bitmaps and starts another chain
        // from the texture, so setColor and setIconRes take effect on the next render.
        ColorOverlayFilter colorFilter = new ColorOverlayFilter(this.context, this.quad);
        Bitmap colorBitmap = BitmapUtil.loadResourceBitmap( this.context, iconRes);
        colorFilter.setInput(1, colorBitmap);
        Bitmap overlayBitmap = BitmapUtil.loadResourceBitmap(this.context, R.drawable.slide_overlay);
        colorFilter.setInput(2, overlayBitmap);
        colorFilter.setColor(this.color);
        chain.beginChainWithTexture(colorFilter);
        chain.setCurrent(colorFilter);
        chain.current.setFinishListener(listener);
        chain.applyAll(1000.0f);
    }

    public void setColor(float[] newColor) {
        // Keeps the caller's array itself, so later changes to that array show on the next render.
        this.color = newColor;
    }

    public void setIconRes(int newIcon) {
        this.iconRes = newIcon;
    }
}
