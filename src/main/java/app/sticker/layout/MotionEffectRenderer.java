/*
 * Base for renderers that draw one motion-effect layer into a fresh offscreen texture. renderLayer
 * first turns the layer's material names into GL textures and its parameters into a float array,
 * both cached on first use. It then either calls the subclass's renderEffect through drawLayer or,
 * when that data could not be built, copies the input through unchanged. Output textures come from
 * the shared RenderContext, and each draw must end with restoreFramebuffer.
 */
package app.sticker.layout;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import com.welnolix.perfectme.util.BitmapUtils;
import com.welnolix.perfectme.bean.effect.layer.MotionEffectLayer;
import com.welnolix.video.manager.EffectConfigManager;
import texture.EffectResourceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class MotionEffectRenderer {
    RenderContext compactRenderContext;

    protected EffectResourceManager resourceManager;
    protected float[] floatLayoutData;
    /**
     * GL texture ids of the loaded materials in list order; materials whose bitmap fails to load
     * are left out.
     */
    protected List intLayoutData;

    protected abstract Texture renderEffect(Texture texture, Texture texture2, MotionEffectLayer motionEffectLayer, int width, int height);

    public MotionEffectRenderer(EffectResourceManager resourceManager, RenderContext renderContext) {
        this.resourceManager = resourceManager;
        this.compactRenderContext = renderContext;
    }

    /**
     * Binds the new texture as the render target and sets the viewport; callers draw and then call
     * restoreFramebuffer.
     */
    public Texture assignOutputTexture(int width, int height) {
        Texture texture = this.compactRenderContext.obtainCompact(width, height);
        this.compactRenderContext.bindTarget(texture);
        GLES20.glViewport(0, 0, width, height);
        return texture;
    }

    // Copies the input unchanged into a new output texture
    protected Texture renderFallback(Texture texture, int width, int height) {
        Texture assignOutputTexture = assignOutputTexture(width, height);
        // ShowFilter2 selects its own program in draw
        this.resourceManager.getShowFilter().draw(texture.getId(), null, null);
        restoreFramebuffer();
        return assignOutputTexture;
    }

    /**
     * segmentRatio is ignored here; subclasses may override this to use it.
     */
    protected Texture drawLayer(Texture texture, Texture texture2, MotionEffectLayer motionEffectLayer, int width, int height, float segmentRatio) {
        return renderEffect(texture, texture2, motionEffectLayer, width, height);
    }

    public Texture renderLayer(Texture texture, Texture texture2, MotionEffectLayer motionEffectLayer, int width, int height, float segmentRatio) {
        loadMaterials(motionEffectLayer.materials);
        loadParams(motionEffectLayer.params);
        // An empty materials or params list leaves the cache null and so takes the fallback. A
        // list whose bitmaps all fail still yields an empty, non-null cache and renders normally.
        if (motionEffectLayer.materials != null && this.intLayoutData == null || motionEffectLayer.params != null && this.floatLayoutData == null) {
            return renderFallback(texture, width, height);
        }
        return drawLayer(texture, texture2, motionEffectLayer, width, height, segmentRatio);
    }

    protected void loadMaterials(List materials) {
        // Loaded once: later layers reuse these textures until releaseTextures clears the list.
        if (materials != null && !materials.isEmpty() && this.intLayoutData == null) {
            this.intLayoutData = new ArrayList<>(materials.size());
            for (String material : (List<String>) materials) {
                Bitmap bitmap = BitmapUtils.loadScaledBitmap(EffectConfigManager.getMaterialPath(material));
                if (BitmapUtils.isValid(bitmap)) {
                    this.intLayoutData.add(Integer.valueOf(GlUtil.loadTexture(bitmap)));
                    BitmapUtils.recycle(bitmap);
                }
            }
        }
    }

    // Copies at most 16 parameters
    protected void loadParams(List params) {
        if (params != null && !params.isEmpty() && this.floatLayoutData == null) {
            // Slots that are not filled stay 0: three params fill slots 0 to 2 and leave 3 to 15
            // at zero.
            this.floatLayoutData = new float[16];
            for (int i = 0; i < params.size(); i++) {
                float[] data = this.floatLayoutData;
                if (i >= data.length) {
                    return;
                }
                data[i] = (Float) params.get(i);
            }
        }
    }

    public void releaseTextures() {
        List list = this.intLayoutData;
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                GlUtil.deleteTexture(((Integer) it.next()));
            }
            // Only material textures are freed; floatLayoutData keeps its values.
            this.intLayoutData = null;
        }
    }

    public void restoreFramebuffer() {
        this.compactRenderContext.unbind();
    }
}
