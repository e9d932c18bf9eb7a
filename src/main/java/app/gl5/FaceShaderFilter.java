/*
 * Base for face filters that need a mask texture fitted to the face. When given a bitmap,
 * applyEffect rebuilds the mask: it loads the subclass's mask image, warps it through a landmark
 * mesh into an offscreen framebuffer, and reads that back and uploads it. It then redraws the
 * result once through an identity renderer and uploads it again. Subclasses then pass maskTexture
 * to their own renderers.
 */
package app.gl5;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.util.BitmapUtil;

import app.beauty4.Quad;
import app.effect.FaceEffect;
import app.gl6.FrameBuffer;
import app.gl6.GlRenderer;
import app.gl6.GlUtil;
import app.face.BaseSpecialDetector;
import app.mask.ProtectFilter;
import app.mesh.LandmarkMeshRenderer;

/**
 *shader滤镜抽象类
 */
public abstract class FaceShaderFilter extends FaceEffect {

    protected int maskTexture = -1;

    protected Context context;

    protected Quad quad;
    protected LandmarkMeshRenderer meshRenderer;
    protected ProtectFilter protectFilter = new ProtectFilter(true);

    protected int videoWidth;
    protected int videoHeight;
    protected int bitmapWidth;
    protected int bitmapHeight;

    public FaceShaderFilter(String vertex, String fragment) {
        super(vertex, fragment);
    }

    @Override
    public void release() {
        super.release();
        releaseTexture(maskTexture);
        releaseTexture(textureId);
        maskTexture = -1;
        textureId = -1;
        if (meshRenderer != null) {
            meshRenderer.release();
        }
        if (protectFilter != null) {
            protectFilter.release();
        }
    }

    /**
     * 获取遮罩图片路径
     */
    protected abstract String getAssetPath();

    /**
     * Returns -1 when the program has no active uniform with this name.
     */
    protected int uniformLocation(String name) {
        return GLES20.glGetUniformLocation(programId, name);
    }

    @Override
    public void applyEffect(FaceInfoBean faceInfoBean, Bitmap bitmap, int srcTexture) {
        faceInfo = faceInfoBean;
        // Only the bitmap's size is used; its pixels are never read, and the variable is reused
        // below for captured frames.
        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
        }

        // The quad is built once, from the sizes at the first call, and is not resized afterwards.
        if (quad == null) {
            quad = new Quad(videoWidth, videoHeight, outputWidth, outputHeight);
        }

        if (bitmap != null) {
            if (resource != null) {
                resource.release();
            }
            resource = new FrameBuffer();
            // Each step frees the previous mask texture before storing the next one, so only the
            // latest mask stays alive.
            releaseTexture(maskTexture);
            maskTexture = loadTexture(getAssetPath(), 0);
            if (meshRenderer != null) {
                meshRenderer.release();
            }
            meshRenderer = new LandmarkMeshRenderer("touch_up/landmarks.json",300);
            resource.bind(outputWidth, outputHeight);
            GLES20.glViewport(0, 0, outputWidth, outputHeight);
            // Landmarks are normalized against the output size so the mesh lines up with the
            // framebuffer bound just above.
            meshRenderer.setLandmarks(BaseSpecialDetector.normalizePoints(faceInfoBean.getLandmark(), outputWidth, outputHeight), false);
            meshRenderer.draw(maskTexture);
            bitmap = captureBitmap(outputWidth, outputHeight);
            releaseTexture(maskTexture);
            maskTexture = GlUtil.bitmapToTexture(bitmap);

            GlRenderer normal = new GlRenderer();
            normal.draw(GlUtil.IDENTITY_MATRIX, null, maskTexture);
            bitmap = captureBitmap(outputWidth, outputHeight);
            normal.release();
            releaseTexture(maskTexture);
            maskTexture = GlUtil.bitmapToTexture(bitmap);
            BitmapUtil.recycle(bitmap);
            resource.unbind();
            resource.release();
        }
        // This uses the last bitmap's size, which stays 0 by 0 until a bitmap has been passed.
        protectFilter.setOutputSize(bitmapWidth, bitmapHeight);
    }
}
