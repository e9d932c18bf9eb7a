/*
 * Hands out render stages lazily: each getter builds its stage on the first call and returns that
 * same instance afterward, keyed by slot number or name where several are needed. Most stages are
 * also appended to allStages so releaseAll can free them in one loop. The show filter, jitter
 * filter, effect params and alpha blend filter stay out of that list and are released one by one.
 * Image textures go through loadTextureId, which keeps textureCache in most-recently-used order.
 * This class fills shaderGroups once, in the constructor.
 */
package texture;

import app.gl.ShowFilter2;
import app.gl.base.FilterEffectParams;
import app.gl6.GlUtil;
import com.welnolix.perfectme.util.BitmapUtils;
import app.sticker.layout.StickerLayerFitter;
import app.sticker.layout.BlendLayer;
import app.sticker.layout.ColorLayer;
import app.sticker.layout.EdgeLayer;
import app.sticker.layout.HueLayer;
import app.sticker.layout.InvertLayer;
import app.sticker.layout.JitterFilter;
import app.sticker.layout.LightLayer;
import app.sticker.layout.MaskLayer;
import app.sticker.layout.PrequelFilter;
import app.sticker.layout.ShaderFilter;
import app.sticker.layout.OverlayLayer;
import app.sticker.layout.PixelLayer;
import app.sticker.layout.AspectFitEffect;
import app.sticker.layout.GrainEffect;
import app.sticker.layout.GrainFilter;
import app.sticker.layout.GrainProFilter;
import app.sticker.layout.NomoBlurFilter;
import app.sticker.layout.SaturationFilter;
import app.sticker.layout.BrightnessFilter;
import app.sticker.layout.BaseGlFilter;
import app.sticker.layout.BlendStrengthFilter;
import image.effect.BlurEffectFilter;
import filter2.GlowFilter;
import effects.MotionBlurFilter;
import app.tonefilters.FadeFilter;
import teldetec.ChromaKeyFilter;
import effects.AlphaMaskFilter;
import effects.VssScriptFilter;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.welnolix.perfectme.bean.effect.TextureBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lazily creates and caches the render stages and image textures used by effects.
 */
public class EffectResourceManager {

    /**
     * Maps an effect name to the ordered list of shader names it uses. VHS and VHS3 share the same
     * six shaders in a different order, so list order matters.
     */
    public HashMap shaderGroups = new HashMap();
    /**
     * Most recently used first. The 4 is only the starting capacity, and this class never removes
     * entries except to move one to the front.
     */
    public List<TextureBean> textureCache = new ArrayList<>(4);


    /**
     * Every stage made by a tracked getter. releaseAll casts each element to BaseGlFilter, so
     * anything added here must be one or the loop throws ClassCastException.
     */
    private final List allStages = new ArrayList<>();

    /**
     * Only the shader groups are filled here; every stage and texture is created later, on demand.
     */
    public EffectResourceManager() {
        initShaderGroups();
    }

    /**
     * Called once from the constructor. A name put twice would overwrite the earlier list, and
     * each list from Arrays.asList is fixed-size.
     */
    private void initShaderGroups() {
        shaderGroups.put("aroundBlur", Arrays.asList("prequel_around_blur_fs", "prequel_around_blur_fs_0", "prequel_around_blur_fs_1"));
        shaderGroups.put("radialBlur", Arrays.asList("prequel_radial_blur_fs", "prequel_radial_blur_fs_0"));
        shaderGroups.put("softFocusBlur", Arrays.asList("prequel_soft_focus_fs", "prequel_sub_fastgauss_blur_fs"));
        shaderGroups.put("softFocusBlur2", Arrays.asList("prequel_soft_focus_fs", "blur_h_fs_zxy_11_2", "blur_v_fs_zxy_11_2"));
        shaderGroups.put("VHS2", Arrays.asList("prequel_vhs2_fs", "prequel_vhs2_fs_0"));
        shaderGroups.put("film", Arrays.asList("prequel_film_fs", "prequel_film_fs_0", "prequel_film_fs_1", "prequel_film_fs_2"));
        shaderGroups.put("hazy", Arrays.asList("hazy_fs", "hazy_fs_0"));
        shaderGroups.put("VHS", Arrays.asList("prequel_vhs_fs", "prequel_vhs_fs_0", "prequel_vhs_fs_1", "prequel_vhs_fs_2", "prequel_vhs_fs_3", "prequel_vhs_fs_4"));
        shaderGroups.put("VHS3", Arrays.asList("prequel_vhs_fs", "prequel_vhs_fs_3", "prequel_vhs_fs_4", "prequel_vhs_fs_0", "prequel_vhs_fs_1", "prequel_vhs_fs_2"));
    }


    /**
     * One BlendProgram per slot number, held under boxed Integer keys; a repeated slot returns the
     * existing stage.
     */
    private final Map textureMap = new HashMap<>();
    public app.gl.effect2.BlendProgram getTexture(int slotNo) {
        if (!textureMap.containsKey(slotNo)){
            app.gl.effect2.BlendProgram stage = new app.gl.effect2.BlendProgram(slotNo);
            textureMap.put(slotNo, stage);
            allStages.add(stage);
        }
        return (app.gl.effect2.BlendProgram) textureMap.get(slotNo);
    }

    private BlurEffectFilter blurEffectFilter;
    /**
     * Single shared instance: every call rewrites its effect name, so two callers holding it see
     * whichever name was set last.
     */
    public BlurEffectFilter getBlurEffect(String effectName) {
        if (blurEffectFilter == null) {
            blurEffectFilter = new BlurEffectFilter();
            allStages.add(blurEffectFilter);
        }
        blurEffectFilter.setEffect(effectName);
        return blurEffectFilter;
    }


    private BlendLayer blendLayer;
    /**
     * Lazy single-instance getter: the first call builds and tracks the instance, and every later
     * call returns it. The same pattern repeats for the tracked getters below.
     */
    public BlendLayer getBlendLayer() {
        if (blendLayer == null) {
            blendLayer = new BlendLayer();
            allStages.add(blendLayer);
        }
        return blendLayer;
    }

    private AlphaMaskFilter alphaMaskFilter;
    public AlphaMaskFilter getAlphaMaskFilter() {
        if (alphaMaskFilter == null) {
            alphaMaskFilter = new AlphaMaskFilter();
            allStages.add(alphaMaskFilter);
        }
        return alphaMaskFilter;
    }

    private ColorLayer colorLayer;
    public ColorLayer getColorLayer() {
        if (colorLayer == null) {
            colorLayer = new ColorLayer();
            allStages.add(colorLayer);
        }
        return colorLayer;
    }

    private EdgeLayer edgeLayer;
    public EdgeLayer getEdgeLayer() {
        if (edgeLayer == null) {
            edgeLayer = new EdgeLayer();
            allStages.add(edgeLayer);
        }
        return edgeLayer;
    }

    private GlowFilter glowFilter;
    public GlowFilter getGlowFilter() {
        if (glowFilter == null) {
            glowFilter = new GlowFilter();
            allStages.add(glowFilter);
        }
        return glowFilter;
    }

    private FadeFilter fadeLayer;
    public FadeFilter getKoFadeFilter() {
        if (fadeLayer == null) {
            fadeLayer = new FadeFilter();
            allStages.add(fadeLayer);
        }
        return fadeLayer;
    }

    private GrainEffect grainLayer;
    public GrainEffect getGrainFilter() {
        if (grainLayer == null) {
            grainLayer = new GrainEffect();
            allStages.add(grainLayer);
        }
        return grainLayer;
    }

    private HueLayer hueLayer;
    public HueLayer getHueLayer() {
        if (hueLayer == null) {
            hueLayer = new HueLayer();
            allStages.add(hueLayer);
        }
        return hueLayer;
    }

    /**
     * Not added to allStages; releaseAll frees it on its own.
     */
    private FilterEffectParams effectParams;
    public FilterEffectParams getEffectParams() {
        if (effectParams == null) {
            effectParams = new FilterEffectParams();
        }
        return effectParams;
    }

    // not tracked in allStages; released separately in releaseAll()
    private JitterFilter jitterFilter;
    public JitterFilter getJitterFilter() {
        if (jitterFilter == null) {
            jitterFilter = new JitterFilter();
        }
        return jitterFilter;
    }

    /**
     * Kept out of allStages and released explicitly in releaseAll.
     */
    private BlendStrengthFilter alphaBlendFilter;
    public BlendStrengthFilter getAlphaBlendFilter() {
        if (alphaBlendFilter == null) {
            alphaBlendFilter = new BlendStrengthFilter();
        }
        return alphaBlendFilter;
    }

    private AspectFitEffect cropFilter;
    public AspectFitEffect getCropFilter() {
        if (cropFilter == null) {
            cropFilter = new AspectFitEffect();
            allStages.add(cropFilter);
        }
        return cropFilter;
    }

    private GrainFilter nomoGrainFilter;
    public GrainFilter getNomoGrainFilter() {
        if (nomoGrainFilter == null) {
            nomoGrainFilter = new GrainFilter();
            allStages.add(nomoGrainFilter);
        }
        return nomoGrainFilter;
    }

    private GrainProFilter koProGrainFilter;
    public GrainProFilter getKoProGrainFilter() {
        if (koProGrainFilter == null) {
            koProGrainFilter = new GrainProFilter();
            allStages.add(koProGrainFilter);
        }
        return koProGrainFilter;
    }

    private NomoBlurFilter nomoBlurFilter;
    public NomoBlurFilter getNomoBlurFilter() {
        if (nomoBlurFilter == null) {
            nomoBlurFilter = new NomoBlurFilter();
            allStages.add(nomoBlurFilter);
        }
        return nomoBlurFilter;
    }

    private SaturationFilter saturationFilter;
    public SaturationFilter getSaturationFilter() {
        if (saturationFilter == null) {
            saturationFilter = new SaturationFilter();
            allStages.add(saturationFilter);
        }
        return saturationFilter;
    }

    private BrightnessFilter brightnessFilter;
    public BrightnessFilter getBrightnessFilter() {
        if (brightnessFilter == null) {
            brightnessFilter = new BrightnessFilter();
            allStages.add(brightnessFilter);
        }
        return brightnessFilter;
    }

    private ChromaKeyFilter chromaKeyFilter;
    public ChromaKeyFilter getChromaKeyFilter() {
        if (chromaKeyFilter == null) {
            chromaKeyFilter = new ChromaKeyFilter();
            allStages.add(chromaKeyFilter);
        }
        return chromaKeyFilter;
    }

    private MotionBlurFilter motionBlurFilter;
    public MotionBlurFilter getMotionBlurFilter() {
        if (motionBlurFilter == null) {
            motionBlurFilter = new MotionBlurFilter();
            allStages.add(motionBlurFilter);
        }
        return motionBlurFilter;
    }

    private LightLayer lightLayer;
    public LightLayer getExposureFilter() {
        if (lightLayer == null) {
            lightLayer = new LightLayer();
            allStages.add(lightLayer);
        }
        return lightLayer;
    }

    private MaskLayer maskLayer;
    public MaskLayer getMaskBlendFilter() {
        if (maskLayer == null) {
            maskLayer = new MaskLayer();
            allStages.add(maskLayer);
        }
        return maskLayer;
    }

    /**
     * One PrequelFilter per distinct name; names are compared with equals through the map.
     */
    private final Map namedTextureMap = new HashMap<>();
    public PrequelFilter getPrequelFilter(String name) {
        if (!namedTextureMap.containsKey(name)){
            PrequelFilter stage = new PrequelFilter(name);
            namedTextureMap.put(name, stage);
            allStages.add(stage);
        }
        return (PrequelFilter) namedTextureMap.get(name);
    }

    /**
     * Same per-name caching as for PrequelFilter, in a separate map so the two kinds may share a
     * name.
     */
    private final Map shaderFilterMap = new HashMap<>();
    public ShaderFilter getShaderFilter(String name) {
        if (!shaderFilterMap.containsKey(name)){
            ShaderFilter stage = new ShaderFilter(name);
            shaderFilterMap.put(name, stage);
            allStages.add(stage);
        }
        return (ShaderFilter) shaderFilterMap.get(name);
    }

    private InvertLayer invertLayer;
    public InvertLayer getInvertLayer() {
        if (invertLayer == null) {
            invertLayer = new InvertLayer();
            allStages.add(invertLayer);
        }
        return invertLayer;
    }

    private OverlayLayer overlayLayer;
    public OverlayLayer getOverlayLayer() {
        if (overlayLayer == null) {
            overlayLayer = new OverlayLayer();
            allStages.add(overlayLayer);
        }
        return overlayLayer;
    }

    private PixelLayer pixelLayer;
    public PixelLayer getPixelLayer() {
        if (pixelLayer == null) {
            pixelLayer = new PixelLayer();
            allStages.add(pixelLayer);
        }
        return pixelLayer;
    }

    private VssScriptFilter vssScriptFilter;
    /**
     * Keeps one script filter at a time: a call with a different id releases the current filter
     * and loads the new script into the same object. A null id fails at the equals check.
     */
    public VssScriptFilter getVssScriptFilter(String vssScriptId) {
        if (vssScriptFilter == null) {
            vssScriptFilter = new VssScriptFilter(vssScriptId);
            allStages.add(vssScriptFilter);
        }
        if (!vssScriptId.equals(vssScriptFilter.scriptId)){
            vssScriptFilter.release();
            vssScriptFilter.loadScript(vssScriptId);
        }
        return vssScriptFilter;
    }



    /**
     * Not tracked in allStages; releaseAll releases it first.
     */
    private ShowFilter2 showFilter;
    public ShowFilter2 getShowFilter(){
        if (showFilter == null){
            showFilter = new ShowFilter2();
        }
        return showFilter;
    }

    private StickerLayerFitter layerFitter;
    public StickerLayerFitter getLayerFitter() {
        if (layerFitter == null) {
            layerFitter = new StickerLayerFitter();
            allStages.add(layerFitter);
        }
        return layerFitter;
    }

    private app.sticker.layout.HairBlendEffect hairBlendEffect;
    public app.sticker.layout.HairBlendEffect getHairBlendEffect() {
        if (hairBlendEffect == null) {
            hairBlendEffect = new app.sticker.layout.HairBlendEffect();
            allStages.add(hairBlendEffect);
        }
        return hairBlendEffect;
    }

    /**
     * 获取图片资源的方法
     * Returns the cached texture id for the path (moving it to the front), or loads it; -1 if it cannot be loaded.
     */
    public int loadTextureId(String imgPath) {
        // Null or empty paths never touch the cache and return -1.
        if (TextUtils.isEmpty(imgPath)) {
            return -1;
        }

        TextureBean tempBean = null;
        // Linear search by exact path string; entries with an empty path are skipped.
        for (TextureBean bean : textureCache) {
            if (!TextUtils.isEmpty(bean.getPath()) && bean.getPath().equals(imgPath)) {
                tempBean = bean;
                break;
            }
        }
        if (tempBean == null) {
            tempBean = new TextureBean();
            tempBean.setPath(imgPath);
            Bitmap bitmap = BitmapUtils.loadScaledBitmap(imgPath);
            // An unusable bitmap returns -1 without caching anything, so the next call with this
            // path tries the load again.
            if (!BitmapUtils.isValid(bitmap)){
                return -1;
            }
            // The size is read before the bitmap is recycled below. After that, only the GL
            // texture id and the recorded dimensions remain.
            tempBean.setTextureId(GlUtil.loadTexture(bitmap));
            tempBean.setWidth(bitmap.getWidth());
            tempBean.setHeight(bitmap.getHeight());

            // New entries go to the front: with cache [A, B], loading C gives [C, A, B].
            textureCache.add(0, tempBean);
            BitmapUtils.recycleSafely(bitmap);
        } else {
            // A hit is moved to the front: with cache [A, B], asking for B gives [B, A].
            textureCache.remove(tempBean);
            textureCache.add(0, tempBean);
        }
        // Both paths return the id stored on the bean, so a cache hit skips bitmap decoding and
        // upload entirely.
        return tempBean.getTextureId();
    }

    /**
     * Same lookup as loadTextureId but read-only: order is kept and nothing is loaded. A miss or a
     * null path returns null.
     */
    public TextureBean findTextureBean(String imgPath) {
        for (TextureBean bean : textureCache) {
            if (!TextUtils.isEmpty(bean.getPath()) && bean.getPath().equals(imgPath)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Frees the untracked objects first, then every tracked stage, then every cached texture id.
     * Fields, maps and lists are not cleared, so getters called afterwards return the same
     * released objects instead of building new ones.
     */
    public void releaseAll() {
        if (showFilter != null){
            showFilter.release();
        }

        if (jitterFilter != null) {
            // The jitter filter is freed through releaseProgram, while the other objects here use
            // release.
            jitterFilter.releaseProgram();
        }
        if (effectParams != null) {
            effectParams.release();
        }
        if (alphaBlendFilter != null) {
            alphaBlendFilter.release();
        }

        for (Object stage : allStages) {
            if (stage != null) {
                ((BaseGlFilter) stage).release();
            }
        }

        // Deletes the GL textures but leaves the beans in textureCache, so loadTextureId would
        // still return their ids.
        for (TextureBean bean: textureCache){
            if (bean != null){
                GlUtil.deleteTexture(bean.getTextureId());
            }
        }
    }
}
