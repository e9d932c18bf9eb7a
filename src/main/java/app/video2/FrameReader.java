package app.video2;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import app.gl6.GlUtil;
import texture.GlRenderThread;

import java.nio.ByteBuffer;

/**
 * Reads decoded video frames back for detection. The decoder renders into the surface of a
 * GlRenderThread; on each frame readPixels (called on that thread) draws the latest frame at the
 * detect size and returns its RGBA bytes.
 */
class FrameReader {
    /**
     * The frame and ready listeners are not given here; setup sets them later.
     */
    private final GlRenderThread glThread = new GlRenderThread(null);
    /**
     * The texture transform of the latest frame; callers fill it from the SurfaceTexture.
     */
    public final float[] transformMatrix = glThread.transformMatrix;

    /**
     * frameListener runs for every decoded frame, onReady once the surface exists.
     */
    public void setup(SurfaceTexture.OnFrameAvailableListener frameListener, Runnable onReady) {
        glThread.setFrameListener(frameListener);
        // Adapts the Runnable to the listener type the render thread takes.
        glThread.setReadyListener(onReady::run);
    }

    public Surface getSurface() {
        return glThread.surface;
    }

    public byte[] readPixels(int width, int height) {
        // The frame must be drawn first, or the output texture still holds the previous frame.
        glThread.drawFrame(width, height);
        ByteBuffer buffer = GlUtil.readTextureBuffer(glThread.getOutputTexture(), 0, 0, width, height);
        // Four bytes per RGBA pixel, e.g. 256 x 256 gives 262,144 bytes. The buffer must hold at
        // least that many, or get throws BufferUnderflowException.
        byte[] bytes = new byte[width * height * 4];
        buffer.get(bytes);
        return bytes;
    }

    public void release() {
        // Posted so the GL objects are freed on the render thread, not on the caller's thread.
        glThread.post(glThread::release);
    }
}
