/*
 * Applies a list of effect layers to a texture, one GL renderer per layer type, and shares one
 * resource manager, one EffectLayerManager and one TextEffectPool among those renderers. The
 * constructor builds everything once, and only if a shared EGL context is given. Each render call
 * threads two textures through the layers: the running result, and an origin texture that layers
 * marked asOrigin replace. getLayerProcessor maps a bean's type code to its renderer. Texture
 * ownership is counted by retain and release, and each render method returns one reference the
 * caller must release.
 */
package texture;

import android.opengl.EGLContext;

import app.effect2.BlurRenderer;
import app.effect2.DiscoStarRenderer;
import app.effect2.ImageRenderer;
import app.effect2.KiraRenderer;
import app.effect2.LayerRenderer;
import app.effect2.LutRenderer;
import app.effect2.MakeupStyleRenderer;
import app.effect2.MaskRenderer;
import app.effect2.MotionRenderer;
import app.effect2.PrequelRenderer;
import app.effect2.ShaderRenderer;
import app.effect2.StickerRenderer;
import app.effect2.TextEffectRenderer;
import app.effect2.ToneEffectRenderer;
import app.effect2.VariableEffectRenderer;
import app.effect2.VideoEffectRenderer;
import app.effect3.EffectLayerManager;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.textfx.TextEffectPool;

import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.info.BasicsRedactInfo;
import com.welnolix.video.redact.info.EffectRedactInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EffectLayerRenderer implements SourceProvider {
    private VideoEffectRenderer basicRenderer;
    private ImageRenderer blendRenderer;
    private ShaderRenderer maskRenderer;
    private MakeupStyleRenderer glowRenderer;
    private DiscoStarRenderer borderRenderer;
    private VariableEffectRenderer sparkRenderer;
    private BlurRenderer overlayRenderer;
    private ToneEffectRenderer textRenderer;
    private TextEffectRenderer lutRenderer;
    private MotionRenderer filterRenderer;
    private MaskRenderer stickerRenderer;
    private LutRenderer originRenderer;
    private StickerRenderer transitionRenderer;
    private PrequelRenderer colorRenderer;
    private KiraRenderer extraRenderer;
    /**
     * Stays null when the constructor got no shared context. The render methods then return the
     * input texture without applying any layer.
     */
    private EffectResourceManager renderContext;
    private EffectLayerManager redactor;
    private MediaType2 sourceType;
    private RenderContext eglHelper;
    private long currentTime = -1;
    /**
     * Every renderer created here, including the lazily made type 22 one. release() frees them all
     * through this list.
     */
    private List<LayerRenderer> processors = new ArrayList();
    private TextEffectPool flavorStore;

    public EffectLayerRenderer(EGLContext shareContext, MediaType2 type, RenderContext eglHelper) {
        initialize(shareContext, type, eglHelper);
    }

    private void initialize(EGLContext shareContext, MediaType2 type, RenderContext eglHelper) {
        // Without a shared context no renderer is made, and every field other than currentTime and
        // processors stays null.
        if (shareContext == null) {
            return;
        }
        this.eglHelper = eglHelper;
        this.sourceType = type;
        if (this.renderContext == null) {
            this.renderContext = new EffectResourceManager();
        }
        if (this.redactor == null) {
            this.redactor = new EffectLayerManager(shareContext, type);
        }
        if (this.flavorStore == null) {
            this.flavorStore = new TextEffectPool();
        }
        if (this.basicRenderer == null) {
            this.basicRenderer = new VideoEffectRenderer(this.renderContext, this.redactor, this.eglHelper);
        }
        if (this.originRenderer == null) {
            this.originRenderer = new LutRenderer(this.renderContext, this.eglHelper);
        }
        if (this.blendRenderer == null) {
            this.blendRenderer = new ImageRenderer(this.renderContext, this.eglHelper);
        }
        if (this.maskRenderer == null) {
            this.maskRenderer = new ShaderRenderer(this.renderContext, this.eglHelper);
        }
        if (this.transitionRenderer == null) {
            this.transitionRenderer = new StickerRenderer(this.renderContext, this.redactor, this.eglHelper);
        }
        if (this.colorRenderer == null) {
            this.colorRenderer = new PrequelRenderer(this.renderContext, this.eglHelper);
        }
        if (this.stickerRenderer == null) {
            this.stickerRenderer = new MaskRenderer(this.renderContext, this.eglHelper);
        }
        if (this.filterRenderer == null) {
            this.filterRenderer = new MotionRenderer(this.renderContext, this.eglHelper);
        }
        if (this.lutRenderer == null) {
            this.lutRenderer = new TextEffectRenderer(this.renderContext, this.eglHelper, this.flavorStore);
        }
        if (this.textRenderer == null) {
            this.textRenderer = new ToneEffectRenderer(this.renderContext, this.eglHelper);
        }
        if (this.overlayRenderer == null) {
            this.overlayRenderer = new BlurRenderer(this.renderContext, this.eglHelper);
        }
        if (this.sparkRenderer == null) {
            this.sparkRenderer = new VariableEffectRenderer(this.renderContext, this.eglHelper);
        }
        if (this.borderRenderer == null) {
            this.borderRenderer = new DiscoStarRenderer(this.renderContext, this.eglHelper);
        }
        if (this.glowRenderer == null) {
            this.glowRenderer = new MakeupStyleRenderer(this.renderContext, this.eglHelper);
        }
        this.processors.addAll(Arrays.asList(this.originRenderer, this.blendRenderer, this.maskRenderer, this.colorRenderer, this.basicRenderer, this.transitionRenderer, this.stickerRenderer, this.filterRenderer, this.lutRenderer, this.textRenderer, this.overlayRenderer, this.sparkRenderer, this.borderRenderer, this.glowRenderer));
        // Each renderer gets this object as its SourceProvider, so it can read the source media
        // type.
        for (LayerRenderer processor : this.processors) {
            processor.setSourceProvider(this);
        }
    }

    @Override // texture.SourceProvider
    public MediaType2 getSourceType() {
        return this.sourceType;
    }

    public Texture renderAll(Texture inputTexture, Texture lutTexture, int w, int h, List<EffectLayerBean> layers, List adjusters) {
        if (this.renderContext == null) {
            return inputTexture.retain();
        }
        // Two references are taken, one for the running result and one for the origin. Each is
        // released when replaced, and only the origin is released at the end.
        Texture currentTexture = inputTexture.retain();
        Texture sourceTexture = inputTexture.retain();
        for (EffectLayerBean bean : layers) {
            Texture tmp = renderLayer(currentTexture, sourceTexture, lutTexture, w, h, bean, adjusters);
            // An asOrigin layer does not change the running result: its output becomes the origin
            // texture passed to later layers. For example, with layers [A asOrigin, B], B draws
            // over the input with A's output as its origin, and the call returns B's output.
            if (bean.asOrigin) {
                sourceTexture.release();
                sourceTexture = tmp;
            } else {
                currentTexture.release();
                currentTexture = tmp;
            }
        }
        sourceTexture.release();
        return currentTexture;
    }

    public Texture renderBackgroundLayers(Texture inputTexture, Texture lutTexture, int w, int h, List<EffectLayerBean> layers, List adjusters) {
        if (this.renderContext == null) {
            return inputTexture.retain();
        }
        Texture currentTexture = inputTexture.retain();
        Texture sourceTexture = inputTexture.retain();
        for (EffectLayerBean bean : layers) {
            // Same threading as renderAll, but layers whose background flag is false are skipped.
            if (bean.background) {
                Texture tmp = renderLayer(currentTexture, sourceTexture, lutTexture, w, h, bean, adjusters);
                if (bean.asOrigin) {
                    sourceTexture.release();
                    sourceTexture = tmp;
                } else {
                    currentTexture.release();
                    currentTexture = tmp;
                }
            }
        }
        sourceTexture.release();
        return currentTexture;
    }

    public Texture renderForegroundLayers(Texture inputTexture, Texture lutTexture, int w, int h, List<EffectLayerBean> layers, List adjusters) {
        if (this.renderContext == null) {
            return inputTexture.retain();
        }
        Texture currentTexture = inputTexture.retain();
        Texture sourceTexture = inputTexture.retain();
        for (EffectLayerBean bean : layers) {
            // Counterpart of renderBackgroundLayers: only layers whose background flag is false
            // are applied.
            if (!bean.background) {
                Texture tmp = renderLayer(currentTexture, sourceTexture, lutTexture, w, h, bean, adjusters);
                if (bean.asOrigin) {
                    sourceTexture.release();
                    sourceTexture = tmp;
                } else {
                    currentTexture.release();
                    currentTexture = tmp;
                }
            }
        }
        sourceTexture.release();
        return currentTexture;
    }

    public Texture renderLayer(Texture sourceTexture, Texture originTexture, Texture lutTexture, int w, int h, EffectLayerBean bean, List adjusters) {
        // The extra reference covers the case with no renderer, where the input comes back
        // unchanged but as a reference the caller owns. With a renderer, that reference is dropped
        // and the renderer's output is returned instead.
        Texture outputTexture = sourceTexture.retain();
        LayerRenderer layerHandler = getLayerProcessor(bean.type);
        if (layerHandler != null) {
            // adjusters is set on the renderer before each render, because one renderer instance
            // serves every layer of its type.
            layerHandler.setAdjusters(adjusters);
            Texture result = layerHandler.render(sourceTexture, originTexture, lutTexture, w, h, bean);
            outputTexture.release();
            return result;
        }
        return outputTexture;
    }

    public LayerRenderer getLayerProcessor(int layerType) {
        // Type codes 1 to 10 and 20 to 25 have renderers. Any other code returns null, and
        // renderLayer then passes its input through.
        switch (layerType) {
            case 1:
                return this.originRenderer;
            case 2:
                return this.blendRenderer;
            case 3:
                return this.basicRenderer;
            case 4:
                return this.maskRenderer;
            case 5:
                return this.colorRenderer;
            case 6:
                return this.transitionRenderer;
            case 7:
                return this.stickerRenderer;
            case 8:
                return this.filterRenderer;
            case 9:
                return this.lutRenderer;
            case 10:
                return this.textRenderer;
            default:
                switch (layerType) {
                    case 20:
                        return this.overlayRenderer;
                    case 21:
                        return this.sparkRenderer;
                    // The first type 22 layer creates this renderer and adds it to processors, so
                    // release() frees it with the others.
                    case 22:
                        // created lazily on first use
                        if (this.extraRenderer == null) {
                            this.extraRenderer = new KiraRenderer(this.renderContext, this.eglHelper);
                            this.extraRenderer.setSourceProvider(this);
                            this.processors.add(this.extraRenderer);
                        }
                        return this.extraRenderer;
                    case 23:
                        return this.borderRenderer;
                    case 24:
                        // Type 24 uses a renderer owned by the type 23 renderer instead of one of
                        // its own.
                        return this.borderRenderer.getSubRenderer();
                    case 25:
                        return this.glowRenderer;
                    default:
                        return null;
                }
        }
    }

    public void updateRedactRange(List<EffectLayerBean> beans, long startTime, long endTime) {
        EffectLayerManager effectLayerManager = this.redactor;
        if (effectLayerManager != null) {
            effectLayerManager.setLayers(beans, startTime, endTime);
        }
    }

    public void setRedactSegment(RedactSegment seg, long currentTime, boolean needAudio, boolean needFrame) {
        this.currentTime = currentTime;
        EffectLayerManager effectLayerManager = this.redactor;
        if (effectLayerManager != null) {
            effectLayerManager.setSegment(seg, currentTime, needAudio, needFrame);
        }
        // When the segment has edit info, it must be an EffectRedactInfo or the cast throws. Its
        // flavorId becomes the TextEffectPool key.
        if (seg != null) {
            BasicsRedactInfo basicsRedactInfo = seg.editInfo;
            if (basicsRedactInfo != null) {
                this.flavorStore.setKey(((EffectRedactInfo) basicsRedactInfo).flavorId);
            }
        }
    }

    public void updateRedactInfo(List<EffectLayerBean> beans, String key, Texture imageTexture, List adjusters) {
        EffectLayerManager effectLayerManager = this.redactor;
        if (effectLayerManager != null) {
            effectLayerManager.updateLayers(beans, imageTexture, adjusters);
        }
        // flavorStore is not null-checked, so this must not be called after release() or on an
        // instance built without a context.
        this.flavorStore.setKey(key);
    }

    public void setSize(int width, int height) {
        // Like resetEffect, setLooping and setPaused, this dereferences a field without a null
        // check, so it requires a live instance built with a context.
        this.redactor.setSize(width, height);
    }

    public void release() {
        List<LayerRenderer> list = this.processors;
        if (list != null) {
            for (LayerRenderer layerHandler : list) {
                if (layerHandler != null) {
                    layerHandler.release();
                }
            }
            // After release, processors is null, so this object is not reused.
            this.processors = null;
        }
        EffectResourceManager effectResourceManager = this.renderContext;
        if (effectResourceManager != null) {
            effectResourceManager.releaseAll();
            this.renderContext = null;
        }
        EffectLayerManager effectLayerManager = this.redactor;
        if (effectLayerManager != null) {
            effectLayerManager.release();
            this.redactor = null;
        }
        TextEffectPool textEffectPool = this.flavorStore;
        if (textEffectPool != null) {
            textEffectPool.releaseAll();
            this.flavorStore = null;
        }
    }

    public void resetEffect() {
        this.redactor.clear();
    }

    public void setLooping(boolean looping) {
        // Toggles the renderer used for type 1 layers.
        this.originRenderer.setEnabled(looping);
    }

    public void setRedactListener(EffectLayerManager.ReleaseCallback listener) {
        EffectLayerManager effectLayerManager = this.redactor;
        if (effectLayerManager != null) {
            effectLayerManager.setListener(listener);
        }
    }

    public void setPaused(boolean paused) {
        // Toggles the renderer used for type 25 layers.
        this.glowRenderer.setEnabled(paused);
    }

    public enum MediaType2 {
        IMAGE,
        VIDEO,
        CAMERA
    }
}
