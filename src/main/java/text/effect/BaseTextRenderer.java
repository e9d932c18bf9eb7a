/*
 * Shared base for the text renderers. It keeps a one-entry typeface cache keyed by font-pack name.
 * applyTextStyle copies a TextEffectLayer's size, letter spacing, color, typeface and shadow onto
 * a Paint, multiplying size and shadow geometry by the caller's scale.
 */
package text.effect;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.welnolix.perfectme.bean.effect.layer.TextEffectLayer;

import app.textfx.TypefaceCache;

public abstract class BaseTextRenderer implements TextRenderer {

    private Typeface typeface;
    /**
     * Key for the cached typeface; switching between two packs on alternate calls reloads each
     * time.
     */
    private String loadedFontPack;

    protected Typeface loadTypeface(String fontPack) {
        // TextUtils.equals treats two nulls as equal, so a null pack after a null pack returns the
        // cached value without a lookup.
        if (!TextUtils.equals(fontPack, this.loadedFontPack)) {
            this.typeface = TypefaceCache.getInstance().getTypeface(fontPack);
            this.loadedFontPack = fontPack;
        }
        return this.typeface;
    }

    protected void applyTextStyle(Paint paint, TextEffectLayer textEffectLayer, float scale) {
        paint.setTextSize(textEffectLayer.fontSize * scale);
        // Letter spacing is in ems, so it is not multiplied by scale.
        paint.setLetterSpacing(textEffectLayer.letterSpace);
        // Color.parseColor throws IllegalArgumentException when the color string cannot be parsed.
        paint.setColor(Color.parseColor(textEffectLayer.color));
        if (!TextUtils.isEmpty(textEffectLayer.fontPack)) {
            paint.setTypeface(loadTypeface(textEffectLayer.fontPack));
        } else {
            paint.setTypeface(Typeface.DEFAULT);
        }
        if (!TextUtils.isEmpty(textEffectLayer.shadowColor)) {
            paint.setShadowLayer(textEffectLayer.shadowRadius * scale, textEffectLayer.shadowDx * scale, textEffectLayer.shadowDY * scale, Color.parseColor(textEffectLayer.shadowColor));
        } else {
            // The Paint is reused across draws, so an old shadow must be cleared explicitly when
            // this layer has none.
            paint.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        }
    }
}
