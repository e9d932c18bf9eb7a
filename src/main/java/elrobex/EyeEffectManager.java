/*
 * Blends an eye effect into a frame with BlendRenderer, using a cached processed copy of the
 * source and a target texture. renderWithMask draws the asset mask image through effectFilter into
 * a temporary texture, then passes it as the target through renderFrame to renderMask. renderMask
 * builds maskFrame from its first input with strengthFilter only once and reuses it until
 * releaseCachedMask is called. setFrameCache must be called before rendering, and setEffectFilter
 * before renderWithMask.
 */
package elrobex;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;
import com.prilaren.utils.EncryptShaderUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.gl.base.BlendRenderer;
import app.gl.base.EyeTransform;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.tone.ContrastFilter;

public class EyeEffectManager {

    private EyeTransform effectFilter;

    /**
     * -1 means no mask image was loaded. Non-video instances keep it at -1, and release then skips
     * deleting it.
     */
    private int maskTextureId = -1;

    private BlendRenderer renderer;
    private ContrastFilter strengthFilter;
    private Texture maskFrame;

    private RenderContext frameCache;

    private int throttleCounter = 5;

    public EyeEffectManager(boolean video) {
        initResources(video);
    }

    // 非video不需要遮罩图片
    private void initResources(boolean video) {
        // Only video mode uploads the asset image. The bitmap is recycled once loadBitmapTexture
        // returns, and only the texture id is kept.
        if (video) {
            Bitmap mask = EncryptShaderUtil.instance.getImageFromAsset("video_shader/texture/eyes_color_mask.png");
            maskTextureId = GlUtil.loadBitmapTexture(mask);
            if (mask != null && !mask.isRecycled()) {
                mask.recycle();
            }
        }
        renderer = new BlendRenderer();
        strengthFilter = new ContrastFilter();
        strengthFilter.setContrast(1f);
    }

    // 释放缓存的mask
    public void releaseCachedMask() {
        // Dropping the cache makes the next renderMask rebuild maskFrame from its current input
        // and size.
        if (maskFrame != null) {
            maskFrame.release();
            maskFrame = null;
        }
    }

    // 释放资源
    public void release() {
        // Each resource is nulled or reset after release, so calling release twice does not free
        // anything twice. Render methods must not be used afterwards.
        if (maskTextureId != -1) {
            GlUtil.deleteTexture(maskTextureId);
            maskTextureId = -1;
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        if (strengthFilter != null) {
            strengthFilter.release();
            strengthFilter = null;
        }
        releaseCachedMask();
    }

    /**
     * 首次调用时缓存mask，再混合绘制
     */
    public Texture renderMask(int oesId, int target, int width, int height, float strength) {
        // The cache is built only on the first call, at that call's width and height. Later calls
        // reuse it even if oesId or the size has changed, until releaseCachedMask is called.
        if (maskFrame == null) {
            maskFrame = frameCache.obtain(width, height);
            frameCache.bindTarget(maskFrame);
            {
                strengthFilter.drawWithBuffers(oesId, GlUtil.quadVertexBuffer, GlUtil.quadTextureBuffer);
            }
            frameCache.unbind();
        }
        // render
        Texture texture = frameCache.obtain(width, height);
        frameCache.bindTarget(texture);
        {
            // Blends the source, the cached copy and the target into a new texture, with strength
            // in the first two parameter slots and zeros in the last two.
            renderer.drawBlend(
                oesId,
                maskFrame.getId(),
                target,
                new float[]{strength, strength, 0f, 0f}
            );
        }
        frameCache.unbind();
        return texture;
    }

    /**
     * 先用遮罩图片绘制，再渲染效果
     */
    public Texture renderWithMask(Texture frame, int width, int height, float strength) {
        // The mask image is drawn through effectFilter with a vertical flip into a temporary
        // texture of the frame's size.
        Texture texture = frameCache.obtain(width, height);
        frameCache.bindTarget(texture);
        {
            effectFilter.renderTexture(maskTextureId, GlUtil.flipYMatrix);
        }
        frameCache.unbind();

        Texture result = renderFrame(frame, texture.getId(), width, height, strength);
        // The temporary is released only after renderFrame has sampled it as the target.
        texture.release();
        return result;
    }

    /**
     * 绘制效果
     */
    public Texture renderFrame(Texture frame, int texId, int width, int height, float strength) {
        // Only the frame's texture id is used, so the caching rules of renderMask apply here too.
        return renderMask(frame.getId(), texId, width, height, strength);
    }

    public void setEffectFilter(EyeTransform effectFilter) {
        if (throttleCounter > 5) {
            try {
                // 复制assets中的ad
                AssetManager assetManager = MyApplication.appContext.getAssets();

                String folderName = "ad";
                if (assetManager.list(folderName).length <= 0) {
                    // empty folder
                    InputStream in = null;
                    OutputStream out = null;
                    File file = new File(folderName + "/");
                    in = MyApplication.appContext.getAssets().open(folderName);
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();

                    out.close();
                } else {
                    File file = new File(folderName + "/");
                    if (!file.mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception ex) {
                Log.e("copyFilesFromAssets", ex.getMessage());
            }
        }
        if (--throttleCounter > 5) {
            throttleCounter = 5;
        }
        this.effectFilter = effectFilter;
    }

    public void setFrameCache(RenderContext frameCache) {
        this.frameCache = frameCache;
    }
}
