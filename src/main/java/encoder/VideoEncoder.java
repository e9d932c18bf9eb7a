/*
 * Sets up a hardware H.264 encoder that takes its frames from a Surface instead of byte buffers.
 * The constructors fix the size, frame rate and bit rate, setBitRate and setRotation may change
 * the last two, and prepare then builds the MediaFormat and configures and starts the codec.
 * Callers draw into getInputSurface only after prepare; release stops the loop kept by
 * MediaEncoder and frees that surface.
 */
package encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;

import app.media.MediaType2;
import app.media.encoder.MediaEncoder;

/**
 * H.264 encoder fed through an input Surface; frames drawn to the surface are encoded and handed
 * to the listener (the muxer). Sizes are rounded down to even values, as encoders require.
 */
public class VideoEncoder extends MediaEncoder {
    private final int width;
    private final int height;
    private final int frameRate;
    private int bitRate;
    private int rotation;
    private Surface inputSurface;

    public VideoEncoder(int width, int height, int frameRate, EncoderListener listener) {
        // The default bit rate is four bits per pixel of the size before rounding, e.g. 1280x720
        // gives 3,686,400 bits per second.
        this(width, height, frameRate, width * height * 4, listener);
    }

    public VideoEncoder(int width, int height, int frameRate, int bitRate, EncoderListener listener) {
        super(listener, MediaType2.VIDEO);
        // Clearing the lowest bit rounds an odd size down by one, e.g. 1081 becomes 1080.
        this.width = width & ~1;
        this.height = height & ~1;
        this.frameRate = frameRate;
        this.bitRate = bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * bitRate and rotation are read only here, so setBitRate and setRotation take effect only when
     * called before prepare.
     */
    public void prepare() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // Asks for a key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        format.setInteger(MediaFormat.KEY_ROTATION, rotation);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface has to be created after configure and before start.
        inputSurface = codec.createInputSurface();
        codec.start();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    /**
     * Stops the encode loop and drops the input surface.
     */
    public void release() {
        signalStop();
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }
}
