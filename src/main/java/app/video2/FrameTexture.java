package app.video2;

import android.graphics.SurfaceTexture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The decoded-frame source of app.segment.FrameProcessor: a FrameReader that also gives the
 * padded RGBA input of the body detector. Its calls run on the frame thread, as readPixels does.
 */
public class FrameTexture extends FrameReader {

    public void setCallbacks(SurfaceTexture.OnFrameAvailableListener frameListener, Runnable onReady) {
        setup(frameListener, onReady);
    }

    /**
     * The latest frame drawn at (width - 2 * padX) x (height - 2 * padY) and placed at (padX, padY)
     * in a width x height RGBA buffer whose border stays black.
     */
    public ByteBuffer createBodyBuffer(int width, int height, int padX, int padY) {
        // padX and padY must stay under half of width and height, or the frame size drops to zero
        // or below. Example: 256 x 256 with padX 16 and padY 32 gives a 224 x 192 frame.
        int w = width - 2 * padX;
        int h = height - 2 * padY;
        byte[] frame = readPixels(w, h);
        // A new direct buffer is zero-filled, so the border is 0 in every channel.
        ByteBuffer out = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        for (int y = 0; y < h; y++) {
            // Row y starts at byte ((y + padY) * width + padX) * 4, which skips the top padY rows
            // and the left border.
            out.position(((y + padY) * width + padX) * 4);
            out.put(frame, y * w * 4, w * 4);
        }
        // Rewound so the detector reads from the first pixel.
        out.position(0);
        return out;
    }
}
