/*
 * Recolours skin in video frames from the first auto-skin edit info active at the current time.
 * The stored colour and strength are turned into an AutoSkinColorBean, which selects the
 * white-balance mode and strength and loads warm, cold and tone LUT textures. A skin mask, cached
 * per timestamp in a FaceRenderer, restricts the LUT and white-balance passes, and the result is
 * copied into a fresh texture. setEnabled must run first, because it creates every processor that
 * applyEffect uses.
 */
package app.redact2;

import app.gl.ShowFilter2;

import app.teldetec.WhiteBalanceFilter;
import app.teldetec.ColorGradeFilter;

import app.face.render.FaceRenderer;

import app.gl4.Texture;

import app.util2.AssetUtils;

import app.storage2.DirectoryManager;

import preview.BaseDrawer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;

import com.welnolix.perfectme.bean.autoskin.AutoSkinColorBean;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.video.redact.RedactSegmentPool;
import com.welnolix.video.redact.info.AutoSkinRedactInfo;
import com.prilaren.utils.EncryptShaderUtil;

import java.util.ArrayList;
import java.util.List;

public class AutoSkinColorFilter extends BaseLandmarkFilter {

    private ShowFilter2 blendTexture;
    private WhiteBalanceFilter skinProcessor;
    private ColorGradeFilter lutFilter;
    private FaceRenderer colorLutFilter;

    /**
     * Each pair holds a LUT path and its loaded texture, so a LUT is only reloaded when the
     * requested path changes.
     */
    private Pair warmLut;
    private Pair coldLut;
    private Pair toneLutPair;

    private boolean enabled;

    protected final List<AutoSkinRedactInfo> autoSkinInfos = new ArrayList<>(1);

    public AutoSkinColorFilter(BaseDrawer env) {
        super(env);
    }

    /**
     * Reloads when there is no pair, when the earlier load produced no texture, or when the path
     * differs. Otherwise the same pair, and its texture, is kept across frames.
     */
    private Pair updateLutPair(Pair lutPair, String lutPath) {
        if (lutPair == null || lutPair.second == null
                || !TextUtils.equals((CharSequence) lutPair.first, lutPath)) {
            lutPair = Pair.create(lutPath, loadLutImage(lutPath));
        }
        return lutPair;
    }

    private void ensureProcessor() {
        if (skinProcessor != null) {
            return;
        }
        skinProcessor = new WhiteBalanceFilter();
        skinProcessor.initModes(WhiteBalanceFilter.Mode.MODE_SKIN_COLOR,
                WhiteBalanceFilter.Mode.MODE_SKIN_WB);
        skinProcessor.setBlurMode(1);

        blendTexture = new ShowFilter2();
        lutFilter = new ColorGradeFilter();
        colorLutFilter = new FaceRenderer(glContext);
    }

    private Texture buildMask(Texture sourceTexture) {
        return renderSkinAt(sourceTexture, currentTime);
    }

    /**
     * Looks in the app assets first and otherwise resolves the path under DirectoryManager.
     * Returns null for an empty path or an unusable bitmap, and recycles the bitmap once it has
     * been uploaded into a texture.
     */
    private Texture loadLutImage(String lutPath) {
        if (TextUtils.isEmpty(lutPath)) {
            return null;
        }
        Bitmap bitmap;
        if (AssetUtils.assetExists(lutPath)) {
            bitmap = EncryptShaderUtil.instance.getImageFromAsset(lutPath);
        } else {
            String fullPath = DirectoryManager.getChildFile(lutPath).getAbsolutePath();
            bitmap = EncryptShaderUtil.instance.getImageFromFullPath(fullPath);
        }
        if (!BitmapUtil.isAvailable(bitmap)) {
            return null;
        }
        Texture texture = new Texture(bitmap);
        BitmapUtil.recycle(bitmap);
        return texture;
    }

    /**
     * A video segment keeps only the colour, where it was picked and the strength; the colour
     * preset the passes read is built from those. FROM_NONE means untouched (no bean).
     */
    private AutoSkinColorBean toColorBean(AutoSkinRedactInfo info) {
        if (info.from == AutoSkinRedactInfo.FROM_NONE) {
            return null;
        }
        AutoSkinColorBean bean = new AutoSkinColorBean();
        // The alpha byte is masked off, so 0xFF336699 becomes "#336699".
        bean.color = String.format("#%06X", 0xFFFFFF & info.color);
        bean.alphaIntensity = info.strength;
        return bean;
    }

    /**
     * Brown lowers the white-balance strength and white raises it around 0.5: with alpha 0.6,
     * brown gives 0.2 and white gives 0.8. Any other colour switches to skin-colour mode at
     * strength alpha with that colour. Non-colour beans leave skinProcessor untouched and only set
     * the LUTs.
     */
    private void applyColorBean(AutoSkinColorBean colorBean) {
        float alpha = colorBean.alphaIntensity;

        if (colorBean.isColorType()) {
            if (isBrownColor(colorBean)) {
                skinProcessor.setMode(WhiteBalanceFilter.Mode.MODE_SKIN_WB);
                skinProcessor.setStrength(0.5f - alpha * 0.5f);

            } else if (isWhiteColor(colorBean)) {
                skinProcessor.setMode(WhiteBalanceFilter.Mode.MODE_SKIN_WB);
                skinProcessor.setStrength(0.5f + alpha * 0.5f);

            } else {
                skinProcessor.setMode(WhiteBalanceFilter.Mode.MODE_SKIN_COLOR);
                skinProcessor.setStrength(alpha);
                skinProcessor.setSkinColor(parseBeanColor(colorBean));
            }
        }

        warmLut = updateLutPair(warmLut, colorBean.getWarmLutFileLocal());
        coldLut = updateLutPair(coldLut, colorBean.getColdLutFileLocal());
        toneLutPair = updateLutPair(toneLutPair, colorBean.getToneLutFileLocal());
        // The pairs are never null after updateLutPair, but their textures can be null when
        // loading failed.
        lutFilter.setFirstLutTexture((Texture) warmLut.second);
        lutFilter.setSecondLutTexture((Texture) coldLut.second);
        lutFilter.setLutTexture((Texture) toneLutPair.second);
        lutFilter.setWarmColdAlpha(colorBean.toneIntensity);
        lutFilter.setColorMapAlpha(colorBean.alphaIntensity);
        if (colorBean.toneLut != null) {
            lutFilter.setIs512Map(colorBean.toneLut.is512);
        }
    }

    private Texture applySkinColor(Texture sourceTexture, Texture skinMask,
                                   AutoSkinColorBean colorBean,
                                   int frameWidth, int frameHeight) {
        Texture outputTexture;
        // The LUT filter receives its own mask reference, so the caller can release skinMask
        // afterward.
        lutFilter.setMaskTexture(skinMask.retain());
        // Colour beans run the warm/cold LUT pass and then the skin processor on its output; other
        // beans use only the full LUT pass.
        if (colorBean.isColorType()) {
            Texture lutTexture = lutFilter.applyWarmCold(sourceTexture, glContext, frameWidth, frameHeight);
            skinProcessor.setBlurRadius(skinMask.getId());
            skinProcessor.setRenderer(glContext);
            outputTexture = skinProcessor.process(lutTexture, frameWidth, frameHeight);
            lutTexture.release();
        } else {
            outputTexture = lutFilter.apply(sourceTexture, glContext,
                    frameWidth, frameHeight);
        }
        return outputTexture;
    }

    public boolean isBrownColor(AutoSkinColorBean bean) {
        return Color.parseColor("#B37B64") == parseBeanColor(bean);
    }

    public boolean isWhiteColor(AutoSkinColorBean bean) {
        return Color.parseColor("#FFFFFF") == parseBeanColor(bean);
    }

    public int parseBeanColor(AutoSkinColorBean colorBean) {
        return colorBean.parseColor();
    }

    /**
     * Runs through runSync so the processors are created before the flag lets applyEffect use
     * them.
     */
    public void setEnabled(boolean enabled) {
        runSync(() -> {
            ensureProcessor();
            this.enabled = enabled;
        });
    }

    @Override
    public void release() {
        super.release();
        if (skinProcessor != null) {
            skinProcessor.release();
            skinProcessor = null;
        }
        if (blendTexture != null) {
            blendTexture.release();
            blendTexture = null;
        }
        if (lutFilter != null) {
            lutFilter.release();
            lutFilter = null;
        }
        if (colorLutFilter != null) {
            colorLutFilter.release();
            colorLutFilter = null;
        }
    }

    @Override
    public Texture applyEffect(Texture sourceTexture, int frameWidth, int frameHeight) {
        if (!enabled) {
            return sourceTexture.retain();
        }

        RedactSegmentPool pool = RedactSegmentPool.getInstance();
        pool.getAutoSkinEditInfo(autoSkinInfos, currentTime);
        AutoSkinRedactInfo info = autoSkinInfos.isEmpty() ? null : autoSkinInfos.get(0);
        if (info == null) {
            return sourceTexture.retain();
        }
        AutoSkinColorBean colorBean = toColorBean(info);
        if (colorBean == null) {
            return sourceTexture.retain();
        }
        applyColorBean(colorBean);
        // A cached mask is reused. Otherwise the skin is rendered, and if that gives no valid
        // texture the frame is returned unchanged without recolouring.
        Texture skinMask = colorLutFilter.loadSkinFixedFrame(currentTime);
        if (skinMask == null) {
            Texture maskTexture = buildMask(sourceTexture);
            if (maskTexture == null || maskTexture.getId() < 0) {
                if (maskTexture != null) {
                    maskTexture.release();
                }
                return sourceTexture.retain();
            }
            skinMask = colorLutFilter.renderAndSave(maskTexture, 320, 320, currentTime);
            glContext.recycle(maskTexture);
        }
        Texture colorTexture = applySkinColor(sourceTexture, skinMask, colorBean, frameWidth, frameHeight);
        skinMask.release();

        // The recoloured result is drawn into a fresh frame-sized texture, so the returned texture
        // is owned solely by the caller.
        Texture finalTexture = glContext.obtain(frameWidth, frameHeight);
        glContext.bindTarget(finalTexture);
        blendTexture.draw(colorTexture.getId(), null, null);
        glContext.unbind();
        colorTexture.release();

        return finalTexture;
    }
}
