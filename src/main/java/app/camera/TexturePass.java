/*
 * Produces the chain's first texture from one of two sources. One is a bitmap uploaded by
 * setInputBitmap. The other is the camera's external texture, whose id getTextureId exposes and
 * whose transform updateTransform copies from a SurfaceTexture. processFrame ignores its input,
 * which the chain passes as null, and draws the chosen source into a pooled texture of the frame
 * size. setCrop supplies the texture coordinates for both paths.
 */
package app.camera;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;

import app.gl.ShowFilter2;
import app.gl.TextureFormatFilter;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.gl8.TextureUtil;
import app.util6.GeometryUtils;
import preview.GlRenderer;

import java.nio.FloatBuffer;

public class TexturePass extends BaseFilter {
    /**
     * Filled by updateTransform from the SurfaceTexture and used only on the camera path.
     */
    private final float[] transformMatrix = new float[16];
    protected int oesTextureId = -1;
    private int inputTexture = -1;
    private float[] texCoords = GlUtil.quadTextureCoords;
    private FloatBuffer texCoordBuffer = GlUtil.quadTextureBuffer;
    private TextureFormatFilter oesDrawer;
    private ShowFilter2 drawer;
    private RenderContext framebufferPool;

    public TexturePass(GlRenderer filter) {
        super(filter);
        init();
    }

    private void init() {
        oesTextureId = GlUtil.createLinearTexture();

        oesDrawer = new TextureFormatFilter();
        drawer = new ShowFilter2();
        framebufferPool = renderHost.getConfig();
    }

    @Override
    public void release() {
        super.release();
        if (oesDrawer != null) {
            oesDrawer.release();
            oesDrawer = null;
        }
        if (drawer != null) {
            drawer.release();
            drawer = null;
        }
        if (oesTextureId != -1) {
            TextureUtil.deleteTexture(oesTextureId);
            oesTextureId = -1;
        }
        releaseInputTexture();
    }

    @Override
    public Texture processFrame(Texture input, int width, int height) {
        // Once a bitmap texture is set, it takes precedence over the camera texture.
        if (this.inputTexture > 0) {
            // Works on a clone, so the Y flip is applied to a copy and not to the array
            // getViewMatrix returned.
            float[] modelMatrix = getSettings().getViewMatrix().clone();
            Matrix.multiplyMM(modelMatrix, 0, modelMatrix, 0, GlUtil.flipYMatrix, 0);

            Texture texture = framebufferPool.obtainCompact(width, height);
            framebufferPool.bindTarget(texture);
            drawer.updateTexCoords(texCoords);
            drawer.draw(inputTexture, modelMatrix, GlUtil.identityMatrix);
            framebufferPool.unbind();
            return texture;
        } else {
            float[] matrix = getSettings().getViewMatrix();
            Texture texture = framebufferPool.obtainCompact(width, height);
            framebufferPool.bindTarget(texture);
            oesDrawer.drawWithBuffer(oesTextureId, matrix, transformMatrix, texCoordBuffer);
            framebufferPool.unbind();
            return texture;
        }
    }

    public void releaseInputTexture() {
        if (inputTexture != -1) {
            GlUtil.deleteTexture(inputTexture);
            inputTexture = -1;
        }
    }

    public int getTextureId() {
        return oesTextureId;
    }

    public void setCrop(int inputWidth, int inputHeight, int rotateWidth, int rotateHeight) {
        //对比两者的宽高比例，选择填充哪里
        RectF cropRect = new RectF();
        GeometryUtils.AspectFit.fitAspectRect(cropRect, rotateWidth,
                rotateHeight, (float) inputWidth / inputHeight);
        // This is the fraction of the fitted rectangle lying outside the target, trimmed half from
        // each side. For example, if the fit comes out 1440 by 1080 for a 1080 by 1080 target,
        // wSpace is 360/1440 = 0.25. So x runs 0.125 to 0.875.
        float wSpace = (cropRect.width() - rotateWidth) / cropRect.width();
        float hSpace = (cropRect.height() - rotateHeight) / cropRect.height();
        float[] coord = new float[]{
                wSpace / 2, hSpace / 2,
                1 - wSpace / 2, hSpace / 2,
                wSpace / 2, 1 - hSpace / 2,
                1 - wSpace / 2, 1 - hSpace / 2
        };
        this.texCoords = coord;
        // Both forms are stored: the array feeds the bitmap path via updateTexCoords, and the
        // buffer feeds the camera path.
        this.texCoordBuffer = GlUtil.createFloatBuffer(coord);
    }

    public void setInputBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The bitmap is recycled after upload, so the caller must not use it afterwards.
        inputTexture = GlUtil.loadBitmapTexture(bitmap);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public void updateTransform(SurfaceTexture surfaceTexture) {
        if (surfaceTexture != null) {
            surfaceTexture.getTransformMatrix(transformMatrix);
        }
    }
}
