/*
 * Draws each frame's input to the currently bound target through fullDrawer, whose vertices cover
 * a centered crop of the input. When a capture is pending, it first renders the input into a
 * pooled texture and reads that back as a Bitmap. requestCapture posts setCallback through
 * postRender. setCallback creates the crop drawer and sets the captureRequested flag, which
 * processFrame checks on the next frame. onSizeChanged rebuilds the crop vertices only when a
 * texture or view size has changed.
 */
package app.camera;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.gl.ShowFilter2;
import app.gl4.RenderContext;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.util6.GeometryUtils2;
import preview.GlRenderer;

public class CropPass extends BaseFilter {
    protected ShowFilter2 fullDrawer;
    private ShowFilter2 cropDrawer;
    private RenderContext framebufferPool;
    private Callback2 captureCallback;
    private boolean captureRequested;

    public CropPass(GlRenderer filter) {
        super(filter);
        init();
    }

    private void captureFrame(Texture input, int width, int height) {
        // A fixed mode that is not a multiple of 180, such as 90, swaps the photo's width and
        // height. For example, a 1920 by 1080 frame gives a 1080 by 1920 photo.
        if (getSettings().getFixedMode() % 180 != 0) {
            int oldWidth = width;
            width = height;
            height = oldWidth;
        }
        // 要保存的照片尺寸
        int outWidth = Math.max(1, width);
        int outHeight = Math.max(1, height);

        float[] matrix = getSettings().getProjectionMatrix();

        Texture texture = framebufferPool.obtainCompact(outWidth, outHeight);
        framebufferPool.bindTarget(texture);
        cropDrawer.draw(input.getId(), matrix, null);
        // The bitmap is read back only while a callback exists. Both fields below are cleared
        // either way, so one request yields at most one capture.
        if (captureCallback != null && captureRequested) {
            // Pixels are read while the pooled texture is still bound as the target, before
            // unbind.
            Bitmap bitmap = GlUtil.readFlippedBitmap(outWidth, outHeight);
            framebufferPool.unbind();
            framebufferPool.recycle(texture);
            captureCallback.onBitmap(bitmap);
        }
        this.captureRequested = false;
        this.captureCallback = null;
    }

    private void init() {
        fullDrawer = new ShowFilter2();
        fullDrawer.setClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        framebufferPool = renderHost.getConfig();
    }

    @Override
    public Texture processFrame(Texture input, int width, int height) {
        if (this.captureRequested) {
            captureFrame(input, width, height);
        }

        float[] matrix = getSettings().getProjectionMatrix();
        // The viewport comes from the texWidth and texHeight stored by onSizeChanged, not from the
        // width and height passed in.
        GLES20.glViewport(0, 0, texWidth, texHeight);
        fullDrawer.draw(input.getId(), matrix, null);
        // Returns the input with one extra reference, so the chain's release of its own reference
        // leaves the texture alive.
        return input.retain();
    }

    private void ensureCropDrawer() {
        if (this.cropDrawer == null) {
            this.cropDrawer = new ShowFilter2();
        }
    }

    @Override
    public void onSizeChanged(int outWidth, int outHeight, int texWidth, int texHeight) {
        // When all four sizes match the stored ones, the superclass update and the vertex rebuild
        // are both skipped.
        if (texWidth != this.texWidth || outWidth != viewWidth ||
                texHeight != this.texHeight || outHeight != viewHeight) {
            super.onSizeChanged(outWidth, outHeight, texWidth, texHeight);
            updateCropCoords();
        }
    }

    @Override
    public void release() {
        super.release();
        if (fullDrawer != null) {
            fullDrawer.release();
        }
        if (cropDrawer != null) {
            cropDrawer.release();
        }
    }

    /**
     * 更新裁剪坐标
     */
    protected void updateCropCoords() {
        // 以输入纹理中心截取输出尺寸的区域
        int inputW = texWidth;
        int inputH = texHeight;
        int outW = outWidth;
        int outH = outHeight;
        // 原图中心点
        float centerX = inputW / 2f;
        float centerY = inputH / 2f;
        // 截取矩形的顶点坐标
        float left = centerX - outW / 2f;
        float top = centerY - outH / 2f;
        float right = centerX + outW / 2f;
        float bottom = centerY + outH / 2f;
        float leftPos = GeometryUtils2.lerpFirstT(left / inputW, -1, 1);
        float topPos = GeometryUtils2.lerpFirstT(top / inputH, -1, 1);
        float rightPos = GeometryUtils2.lerpFirstT(right / inputW, -1, 1);
        float bottomPos = GeometryUtils2.lerpFirstT(bottom / inputH, -1, 1);
        // The four corners are listed in the order left-top, right-top, left-bottom, right-bottom.
        float[] cropCoord = {leftPos, topPos, rightPos, topPos, leftPos, bottomPos, rightPos, bottomPos};

        if (fullDrawer != null) {
            fullDrawer.updateVertices(cropCoord);
        }
    }

    /**
     * 请求保存照片
     *
     * @param callback 照片的回调
     */
    public void requestCapture(Callback2 callback) {
        // Arming the capture goes through postRender rather than touching the flags directly on
        // the caller's thread.
        postRender(() -> setCallback(callback));
    }

    /**
     * 请求保存照片
     *
     * @param callback 照片的回调
     */
    public void setCallback(Callback2 callback) {
        ensureCropDrawer();
        this.captureCallback = callback;
        this.captureRequested = true;
    }

    public interface Callback2 {
        void onBitmap(Bitmap bitmap);
    }
}
