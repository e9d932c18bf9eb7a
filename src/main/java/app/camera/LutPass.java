/*
 * Applies the color filter selected in the shared FilterSection. A LUT texture is applied at the
 * filter's intensity, then an optional blend image is drawn over it at the same intensity. Filter
 * names are read every frame, and each texture is reloaded only when its name changes. The blend
 * image is also re-cropped to the view's aspect when the size or rotation changes. Both images are
 * decoded from downloaded files via EncryptShaderUtil and their bitmaps recycled. Intermediate
 * results come from the shared RenderContext pool, and each stage releases the reference it
 * replaced.
 */
package app.camera;

import android.graphics.Bitmap;
import android.text.TextUtils;

import app.camera.state.CameraParamManager;
import app.camera.state.FilterSection;
import app.gl.base.FilterEffectParams;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.mask.CropMaskDrawer;
import app.gl.effect2.ReshapeEffect;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.video.bean.FilterBean;
import com.welnolix.video.manager.FilterDownloadUtils;
import com.prilaren.utils.EncryptShaderUtil;
import preview.GlRenderer;

import java.io.File;

public class LutPass extends LandmarkFilter {
    /**
     * Shared state from CameraParamManager's store, read on every frame for the enabled flag, the
     * intensity and the selected FilterBean.
     */
    private final FilterSection filterSection;
    // lut 资源路径
    private String lutPath;
    private String blendPath;
    private FilterEffectParams effectParams;
    private ReshapeEffect reshapeEffect;
    private CropMaskDrawer maskDrawer;
    private RenderContext framebufferPool;
    private Texture lutTexture;
    private Texture blendTexture;

    public LutPass(GlRenderer filter) {
        super(filter);
        filterSection = CameraParamManager.getInstance().getStore().filter;
        ensureHelpers();
    }

    @Override
    public Texture processFrame(Texture input, int width, int height) {
        Texture output = input.retain();
        boolean enabled = filterSection.isEnabledFor(1);
        // Returns the retained input when the filter is off, or when approxNotEqual does not find
        // the intensity (scaled to 0..1) different from 0.
        if (!enabled || !approxNotEqual(filterSection.getIntensity() / 100f, 0f)) {
            return output;
        }
        // applyLutAndBlend takes its own reference, so releasing output here leaves exactly one
        // reference, on the returned texture.
        Texture result = applyLutAndBlend(output, width, height);
        output.release();
        return result;
    }

    @Override
    public void onSizeChanged(int outWidth, int outHeight, int texWidth, int texHeight) {
        super.onSizeChanged(outWidth, outHeight, texWidth, texHeight);
        // The blend crop depends on the view size, so a blend that is in use is rebuilt. With no
        // blend path, nothing is loaded.
        if (TextUtils.isEmpty(blendPath)) {
            return;
        }
        refreshBlend();
    }

    @Override
    public void release() {
        super.release();
        // Each path is cleared along with its texture, so the next frame's name comparison reloads
        // the image instead of skipping it.
        if (lutTexture != null) {
            lutTexture.release();
            lutTexture = null;
            lutPath = null;
        }
        if (blendTexture != null) {
            blendTexture.release();
            blendTexture = null;
            blendPath = null;
        }
        if (maskDrawer != null) {
            maskDrawer.releaseProgram();
            maskDrawer = null;
        }
        if (reshapeEffect != null) {
            reshapeEffect.release();
            reshapeEffect = null;
        }
        if (effectParams != null) {
            effectParams.release();
            effectParams = null;
        }
    }

    @Override
    public void onViewportChanged(int width, int height, int rotation) {
        super.onViewportChanged(width, height, rotation);
        if (TextUtils.isEmpty(blendPath)) {
            return;
        }
        refreshBlend();
    }

    private void refreshBlend() {
        int width = viewWidth;
        int height = viewHeight;
        // A fixed mode such as 90 swaps the view dimensions, so a 1080 by 1920 view is cropped for
        // as 1920 by 1080.
        if (getSettings().getFixedMode() % 180 != 0) {
            width = viewHeight;
            height = viewWidth;
        }
        loadBlendTexture(width, height, filterSection.getFilter());
    }

    private void loadBlendTexture(int dstWidth, int dstHeight, FilterBean filter) {
        // The old blend texture is released first. So an empty name or a failed decode leaves no
        // blend texture, and the blend stage is skipped.
        if (blendTexture != null) {
            blendTexture.release();
            blendTexture = null;
        }
        if (TextUtils.isEmpty(blendPath) || filter == null) {
            return;
        }
        ensureBlendFilter(filter.blendMode.getSrcId());
        File file = FilterDownloadUtils.getFileForName(blendPath);
        String path = file.getAbsolutePath();
        Bitmap image = EncryptShaderUtil.instance.getImageFromFullPath(path);
        if (image == null || image.isRecycled()) {
            return;
        }
        // 图像缩放
        // 根据bitmap的宽高和目标宽高对比，裁出居中的部分
        float imgWidth = image.getWidth();
        float imgHeight = image.getHeight();
        float imgRatio = imgWidth / imgHeight;

        float dstRatio = dstWidth / (float) dstHeight;

        float[] matrix;
        // Crops the image around its center to the target aspect, giving left, top, right and
        // bottom in 0..1 texture units. Example: a 1000 by 500 image (ratio 2) for a 1080 by 1920
        // target (0.5625) gives inRatio 1080/(1920*2) = 0.28125. So x runs 0.359375 to 0.640625
        // and y runs 0 to 1.
        if (imgRatio > dstRatio) {
            matrix = new float[4];
            // 图片比预览容器宽
            float inRatio = dstWidth / (dstHeight * imgRatio);
            matrix[0] = 0.5f - inRatio / 2;
            matrix[1] = 0;
            matrix[2] = 0.5f + inRatio / 2;
            matrix[3] = 1;
        } else {
            // 图片比例尺寸 较高
            matrix = new float[4];
            matrix[0] = 0;
            // Example: a 500 by 1000 image (ratio 0.5) for a 1080 by 1920 target gives inRatio
            // 1920/2160 ≈ 0.889. So y runs about 0.056 to 0.944 and x runs 0 to 1.
            float inRatio = dstHeight / (dstWidth / imgRatio);
            matrix[1] = 0.5f - inRatio / 2;
            matrix[2] = 1;
            matrix[3] = 0.5f + inRatio / 2;
        }

        // 裁剪比例
        maskDrawer.setCropRect(matrix);
        int textureId = GlUtil.loadBitmapTexture(image);
        // The texture keeps the source's pixel density. In the wider example, 1000 × 0.28125 =
        // 281.25 truncates to 281 wide by 500 high, which matches the target ratio.
        float newImgWidth = imgWidth * (matrix[2] - matrix[0]);
        float newImgHeight = imgHeight * (matrix[3] - matrix[1]);
        blendTexture = framebufferPool.obtainCompact((int) newImgWidth, (int) newImgHeight);
        framebufferPool.bindTarget(blendTexture);
        maskDrawer.draw(textureId);
        framebufferPool.unbind();
        // The temporary upload is deleted once drawn; only the cropped copy in blendTexture is
        // kept.
        GlUtil.deleteTexture(textureId);

        if (!image.isRecycled()) {
            image.recycle();
        }
        // blendPath ends up holding the file's absolute path, not the name that was passed to
        // setBlendPath.
        this.blendPath = path;
    }

    private void setBlendPath(String blendName) {
        // An equal name, including both being null, skips the reload.
        if (TextUtils.equals(blendName, blendPath)) {
            return;
        }
        blendPath = blendName;
        refreshBlend();
    }

    private void ensureHelpers() {
        if (effectParams == null) {
            effectParams = new FilterEffectParams();
        }
        if (framebufferPool == null) {
            framebufferPool = renderHost.getConfig();
        }
    }


    private void loadLutTexture() {
        // 先清理
        if (lutTexture != null) {
            lutTexture.release();
            lutTexture = null;
        }
        if (!TextUtils.isEmpty(lutPath)) {
            ensureHelpers();
            File file = FilterDownloadUtils.getFileForName(lutPath);
            Bitmap lut = null;
            // A null file or an invalid decode leaves lutTexture null, so applyLutAndBlend skips
            // the LUT stage.
            if (file != null) {
                lut = EncryptShaderUtil.instance.getImageFromFullPath(file.getAbsolutePath());
            }
            if (BitmapUtil.isValid(lut)) {
                lutTexture = new Texture(lut);
                // The bitmap is recycled right after the Texture is built from it.
                lut.recycle();
            }
        }
    }

    private void setLutPath(String newLutPath) {
        if (TextUtils.equals(newLutPath, lutPath)) {
            return;
        }
        this.lutPath = newLutPath;
        loadLutTexture();
    }

    private Texture applyLutAndBlend(Texture input, int width, int height) {
        Texture texture = input.retain();
        // Intensity is a percentage. For example, 75 gives a rate of 0.75, used for both the LUT
        // and the blend.
        float rate = filterSection.getIntensity() / 100f;

        String lutName = filterSection.getFilter() == null ? null : filterSection.getFilter().lutName;
        String blendName = filterSection.getFilter() == null ? null : filterSection.getFilter().blendName;

        // Names are compared every frame, so switching filters triggers one load on the next
        // processed frame.
        setLutPath(lutName);
        setBlendPath(blendName);

        if (lutTexture != null) {
            // Each stage renders into a fresh pooled texture and releases the texture it read
            // from, so the caller gets back exactly one reference.
            Texture lutTex = framebufferPool.obtainCompact(width, height);
            framebufferPool.bindTarget(lutTex);
            effectParams.apply(texture.getId(), lutTexture.getId(), rate, -0.05F);
            framebufferPool.unbind();
            texture.release();
            texture = lutTex;
        }
        if (blendTexture != null) {
            Texture lutTex = framebufferPool.obtainCompact(width, height);
            framebufferPool.bindTarget(lutTex);
            reshapeEffect.drawWithOpacity(texture.getId(), blendTexture.getId(), rate);
            framebufferPool.unbind();
            texture.release();
            texture = lutTex;
        }
        return texture;
    }

    private void ensureBlendFilter(int blendSrcId) {
        // The blend effect is rebuilt whenever the filter's blend mode uses a different shader
        // resource id.
        if (reshapeEffect == null || reshapeEffect.shaderResId != blendSrcId) {
            if (reshapeEffect != null) {
                reshapeEffect.release();
            }
            reshapeEffect = new ReshapeEffect(blendSrcId);
        }
        if (maskDrawer == null) {
            maskDrawer = new CropMaskDrawer();
        }
        if (framebufferPool == null) {
            framebufferPool = renderHost.getConfig();
        }
    }
}
