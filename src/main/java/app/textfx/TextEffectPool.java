/*
 * Pools TextEffectRenderer instances per key: getRenderer returns the renderer already bound to a
 * key, or takes one from the free list, creating one if it is empty, and binds it to the
 * TextRenderer RendererFactory gives for the effect type. A new key in setKey recycles all bound
 * renderers, and releaseAll releases bound and free ones alike.
 */
package app.textfx;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import text.effect.RendererFactory;
import text.effect.TextRenderer;

/**
 * 文字特效池
 */
public class TextEffectPool {

    private final Map renderers;

    private final List freeList;

    private final RendererFactory settings;

    private String currentKey;

    public TextEffectPool() {
        renderers = new HashMap<>();
        freeList = new ArrayList<>();
        settings = RendererFactory.getInstance();
    }

    private TextEffectRenderer obtainRenderer() {
        if (freeList.size() == 0) {
            freeList.add(new TextEffectRenderer());
        }
        TextEffectRenderer renderer = (TextEffectRenderer) freeList.get(0);
        freeList.remove(0);
        return renderer;
    }

    private void recycleRenderer(TextEffectRenderer renderer) {
        renderer.clearProgram();

        // The list can grow to six; with six already free, the next renderer is released instead.
        if (freeList.size() <= 5) {
            freeList.add(renderer);
        } else {
            renderer.release();
        }
    }

    public TextEffectRenderer getRenderer(String key, int effectType) {
        // effectType only counts on a key's first request; later calls return the existing
        // renderer unchanged.
        if (renderers.containsKey(key)) {
            return (TextEffectRenderer) renderers.get(key);
        }

        TextEffectRenderer renderer = obtainRenderer();
        TextRenderer effect = settings.rendererFor(effectType);
        renderer.setEffectSource(effect);
        renderers.put(key, renderer);
        return renderer;
    }

    public void releaseAll() {
        for (TextEffectRenderer renderer : (Collection<TextEffectRenderer>) renderers.values()) {
            renderer.release();
        }
        renderers.clear();

        // Free renderers are released before the list is dropped.
        for (TextEffectRenderer renderer : (List<TextEffectRenderer>) freeList) {
            renderer.release();
        }
        freeList.clear();

        currentKey = null;
    }

    public void setKey(String key) {
        // The same key, null included, keeps the current renderers.
        if (TextUtils.equals(currentKey, key)) {
            return;
        }

        for (TextEffectRenderer renderer : (Collection<TextEffectRenderer>) renderers.values()) {
            // Each renderer loses its program name, so the next render through it redraws.
            recycleRenderer(renderer);
        }

        renderers.clear();
        currentKey = key;
    }
}
