package app.texture;

import android.graphics.Bitmap;

import app.gl4.Texture;
import app.gl6.GlUtil;

import com.prilaren.jni.enhance.EnhanceNative;

import java.nio.ByteBuffer;

/**
 * Local HD enhance of a GL texture through the native "enhance" library: the texture's RGBA pixels
 * go through EnhanceNative and come back as a new texture. Runs on the GL thread.
 */
public class TextureLoader {
    private EnhanceNative enhancer;

    public void init() {
        enhancer = new EnhanceNative();
    }

    /**
     * Returns the id of a new texture holding the enhanced image, the same size as the source.
     */
    public int toTextureId(Texture texture) {
        Bitmap source = texture.readBitmap(false);
        int width = source.getWidth();
        int height = source.getHeight();
        // Four bytes per pixel: a 100 x 50 image has rows of 400 bytes and 20,000 bytes in all.
        int rowStride = width * 4;
        ByteBuffer pixels = ByteBuffer.allocate(rowStride * height);
        source.copyPixelsToBuffer(pixels);
        ByteBuffer result = ByteBuffer.allocateDirect(rowStride * height);
        // The native side is opened and released around each call, so no native state carries over
        // between textures.
        enhancer.open(new byte[0], width, height, rowStride, true);
        try {
            enhancer.enhance(pixels.array(), rowStride, 4, result, 4);
        } finally {
            enhancer.release();
        }
        // copyPixelsFromBuffer reads from the buffer's position, so it is moved back to the start.
        result.rewind();
        Bitmap enhanced = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        enhanced.copyPixelsFromBuffer(result);
        return GlUtil.loadTexture(enhanced);
    }

    public void release() {
        enhancer = null;
    }
}
