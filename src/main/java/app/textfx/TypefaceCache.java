package app.textfx;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.welnolix.video.manager.EffectConfigManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces of the text effects, loaded once per font pack from the effect materials folder.
 * An empty or missing font pack gives the default typeface.
 */
public class TypefaceCache {
    private static final TypefaceCache INSTANCE = new TypefaceCache();
    private final Map<String, Typeface> typefaces = new HashMap<>();

    public static TypefaceCache getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized because the one shared instance fills a plain HashMap.
     */
    public synchronized Typeface getTypeface(String fontPack) {
        if (TextUtils.isEmpty(fontPack)) {
            return Typeface.DEFAULT;
        }
        Typeface typeface = typefaces.get(fontPack);
        if (typeface == null) {
            File file = new File(EffectConfigManager.getMaterialPath(fontPack));
            // A missing file is cached as the default too, so a font added later is not picked up
            // while this instance lives.
            typeface = file.exists() ? Typeface.createFromFile(file) : Typeface.DEFAULT;
            typefaces.put(fontPack, typeface);
        }
        return typeface;
    }
}
