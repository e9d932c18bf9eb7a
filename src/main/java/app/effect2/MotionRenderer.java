/*
 * Renders motion effect layers with programs created on demand and cached per program key for the
 * renderer's lifetime. renderMotion asks the program to draw the layer and, when the bean asks for
 * merging, blends the result back over the input by adjuster intensity; release frees every cached
 * program's textures and empties the cache.
 */
package app.effect2;

import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;
import com.welnolix.perfectme.bean.effect.layer.MotionEffectLayer;

import app.effect.motion.MotionCombinedFilter;
import app.effect.motion.MotionEffectFilter;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.sticker.layout.MotionEffectRenderer;
import texture.EffectResourceManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MotionRenderer extends LayerRenderer {
    private final Map programs;

    public MotionRenderer(EffectResourceManager effectContext, RenderContext renderer) {
        super(effectContext, renderer);
        programs = new HashMap();
    }

    @Override
    Texture renderLayer(Texture src, Texture src2, Texture mask, int width, int height, EffectLayerBean bean) {
        return renderMotion(src, mask, width, height, (MotionEffectLayer) bean);
    }

    @Override
    public void release() {
        super.release();
        if (!programs.isEmpty()) {
            Iterator iterator = programs.values().iterator();
            while (iterator.hasNext()) {
                ((MotionEffectRenderer) iterator.next()).releaseTextures();
            }
            programs.clear();
        }
    }

    /**
     * Only the two listed keys build a program; any other key yields null.
     */
    public MotionEffectRenderer createProgram(String key) {
        switch (key) {
            case "122_2":
                return new MotionCombinedFilter(engine, renderer, true);
            case "25_1":
                return new MotionEffectFilter(engine, renderer);
            default:
                return null;
        }
    }

    public Texture renderMotion(Texture src, Texture mask, int width, int height, MotionEffectLayer bean) {
        MotionEffectRenderer filter = getProgram(bean.program);
        // An unknown key copies the input.
        if (filter == null) {
            return copyInput(src, width, height);
        }
        Texture output = filter.renderLayer(src, mask, bean, width, height, getIntensity(bean));
        // Without merging the program output is returned as is; with it, the output is released
        // after blending into a new frame.
        if (!bean.merge) {
            return output;
        }
        Texture blendOutput = applyBlendWithIntensity(src, output, width, height, bean);
        output.release();
        return blendOutput;
    }

    public MotionEffectRenderer getProgram(String key) {
        if (programs.containsKey(key)) {
            return (MotionEffectRenderer) programs.get(key);
        }
        MotionEffectRenderer filter = createProgram(key);
        // A null is not cached, so an unknown key goes through createProgram again on each call.
        if (filter != null) {
            programs.put(key, filter);
        }
        return filter;
    }
}
