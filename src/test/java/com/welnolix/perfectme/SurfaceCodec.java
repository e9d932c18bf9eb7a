package com.welnolix.perfectme;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowNativeSurface;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the surfaces between a device's codecs and GL, which Robolectric's MediaCodec lacks (its
 * createInputSurface gives null, its decoders never show a frame): a decoder releasing a buffer to its output
 * Surface makes that SurfaceTexture report a frame at the stream's size (not the size it was configured with), as the device does; an encoder gets an input Surface, and
 * each frame swapped into an EGL window over it goes into the codec as the picture drawn on that window (the
 * renderer stand-in's, RGBA at the encoder's size) at the time EGLExt.eglPresentationTimeANDROID set;
 * signalEndOfInputStream queues the end of stream.
 * The codec itself is the test's ShadowMediaCodec.addEncoder/addDecoder config.
 */
@Implements(MediaCodec.class)
public class SurfaceCodec extends ShadowMediaCodec {
    /**
     * Keyed by identity, so each Surface or EGLSurface object is its own entry. Synchronized
     * because codec and GL threads both reach these maps.
     */
    static final Map<Object, MediaCodec> inputs = Collections.synchronizedMap(new IdentityHashMap<>());
    static final Map<Object, SurfaceTexture> textures = Collections.synchronizedMap(new IdentityHashMap<>());
    static final Map<Object, Long> times = Collections.synchronizedMap(new IdentityHashMap<>());
    /**
     * Keyed by w*h*4. For example, 320x240 gives 307200. Two tracks with the same byte count share
     * one entry, and the last one read wins.
     */
    static final Map<Integer, int[]> sizes = Collections.synchronizedMap(new HashMap<>());   // a video track's frame bytes -> its width, height
    @RealObject MediaCodec codec;
    private Surface output;
    private int width, height;

    /**
     * All static maps are emptied, so no surface, size or time carries into the next test.
     */
    @Resetter
    public static void reset() {
        clearCodecs();
        inputs.clear();
        textures.clear();
        sizes.clear();
        times.clear();
    }

    @Override
    protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto, Object binder, int flags) {
        // The surface and size are recorded before super, so releaseOutputBuffer can find them
        // later.
        output = surface;
        for (int i = 0; keys != null && i < keys.length; i++) {
            if (keys[i].equals(MediaFormat.KEY_WIDTH)) width = (Integer) values[i];
            if (keys[i].equals(MediaFormat.KEY_HEIGHT)) height = (Integer) values[i];
        }
        super.native_configure(keys, values, surface, crypto, binder, flags);
    }

    @Override
    protected void releaseOutputBuffer(int index, boolean render) {
        // Only a Surface made over a SurfaceTexture (recorded by Window) gets a frame. A null or
        // other surface just releases.
        SurfaceTexture st = output == null ? null : textures.get(output);
        byte[] picture = null;
        if (render && st != null) {   // the frame the decoder shows: its output bytes, taken as RGBA (the test's codecs copy the samples)
            // Read before super releases the index. duplicate() keeps the buffer's own position
            // unchanged.
            ByteBuffer out = codec.getOutputBuffer(index);
            picture = new byte[out.remaining()];
            out.duplicate().get(picture);
        }
        super.releaseOutputBuffer(index, render);
        // a device's decoder shows its stream's own size, whatever size it was configured with: the clip's track, by its frames' bytes
        int[] size = picture == null || picture.length == width * height * 4 ? null : sizes.get(picture.length);
        if (picture != null) RendererStandIn.frame(st, size == null ? width : size[0], size == null ? height : size[1], picture);
    }

    @Implementation
    protected Surface createInputSurface() {
        // Window records this Surface's SurfaceTexture. inputs ties it to the encoder, which
        // eglCreateWindowSurface then passes on.
        Surface s = new Surface(new SurfaceTexture(0));
        inputs.put(s, codec);
        return s;
    }

    @Implementation
    protected void signalEndOfInputStream() {
        frame(codec, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM, null);
    }

    static void frame(MediaCodec c, long timeUs, int flags, byte[] picture) {
        // One wait of up to 10 ms. A frame (flags 0) is dropped if no buffer comes.
        int i = c.dequeueInputBuffer(10_000);
        // a frame may be dropped while every input buffer waits for the drain; the end of stream may not
        for (int n = 0; i < 0 && flags != 0 && n < 2000; n++) {
            java.util.concurrent.locks.LockSupport.parkNanos(5_000_000);
            i = c.dequeueInputBuffer(10_000);
        }
        if (i < 0) return;
        ByteBuffer in = c.getInputBuffer(i);
        // End of stream queues 0 bytes. With no picture the whole buffer is queued, and a longer
        // picture is cut to the capacity.
        int size = flags != 0 ? 0 : picture == null ? in.capacity() : Math.min(picture.length, in.capacity());
        // clear() on a duplicate writes from 0 without touching the buffer's own position or
        // limit.
        if (picture != null) in.duplicate().clear().put(picture, 0, size);
        c.queueInputBuffer(i, 0, size, timeUs, flags);
    }

    @Implements(EGL14.class)
    public static class Egl extends ShadowEGL14 {
        @Implementation
        protected static EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object win, int[] attrs, int offset) {
            EGLSurface s = ShadowEGL14.eglCreateWindowSurface(d, c, win, attrs, offset);
            // A window over an encoder's input Surface gets the same encoder, so eglSwapBuffers
            // can find it.
            MediaCodec codec = inputs.get(win);
            if (codec != null) inputs.put(s, codec);
            return s;
        }

        /** The surface made current on this thread, as EGL reports it back. */
        static final ThreadLocal<EGLSurface> current = new ThreadLocal<>();

        @Implementation
        protected static boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) {
            // Recorded per thread before delegating. eglGetCurrentSurface ignores readdraw and
            // returns null on a thread that never made a surface current.
            current.set(draw);
            return ShadowEGL14.eglMakeCurrent(d, draw, read, c);
        }

        @Implementation
        protected static EGLSurface eglGetCurrentSurface(int readdraw) {
            return current.get();
        }

        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) {
            MediaCodec codec = inputs.get(s);
            // The time is in ns and the codec takes µs: 33_366_666 ns gives 33_366 µs. With no
            // time set, 0 is used.
            Long ns = times.get(s);
            SurfaceCodec sc = codec == null ? null : Shadow.extract(codec);
            // Reports success whether or not the surface feeds an encoder.
            if (codec != null) frame(codec, ns == null ? 0 : ns / 1000, 0, RendererStandIn.window(sc.width, sc.height));
            return true;
        }
    }

    /** Remembers which SurfaceTexture each Surface was made over (GraphicsMode NATIVE). */
    @Implements(value = Surface.class, minSdk = 26, isInAndroidSdk = false, callNativeMethodsByDefault = true)
    public static class Window extends ShadowNativeSurface {
        @RealObject Surface surface;

        @Implementation
        protected void __constructor__(SurfaceTexture st) {
            // Recorded before the real constructor runs.
            textures.put(surface, st);
            Shadow.invokeConstructor(Surface.class, surface, ReflectionHelpers.ClassParameter.from(SurfaceTexture.class, st));
        }
    }

    /**
     * The extractor's sample times and seeks, which Robolectric's lacks (each sample reads at time 0 and seekTo
     * does nothing, so a decoder could never go back to the start): a sample's time is its byte offset's share of
     * the track's duration, and seekTo moves the read position to the sample holding that time. Each track format it
     * gives is a copy, as a device's is.
     */
    @Implements(MediaExtractor.class)
    public static class Extractor extends ShadowMediaExtractor {
        private int track() {
            return ReflectionHelpers.getField(this, "selectedTrackIndex");
        }

        private int size(int track) {
            Object info = ((java.util.List<?>) ReflectionHelpers.getField(this, "tracks")).get(track);
            return ReflectionHelpers.<byte[]>getField(info, "sampleData").length;
        }

        /** A copy, as a device gives each call, so a decoder's format that its caller changes leaves the track's alone. */
        @Implementation
        protected MediaFormat getTrackFormat(int index) {
            // Each frame size it gives is registered in sizes, so a decoder can report the
            // stream's size.
            MediaFormat f = new MediaFormat(super.getTrackFormat(index));
            if (f.containsKey(MediaFormat.KEY_WIDTH) && f.containsKey(MediaFormat.KEY_HEIGHT)) {
                int w = f.getInteger(MediaFormat.KEY_WIDTH), h = f.getInteger(MediaFormat.KEY_HEIGHT);
                sizes.put(w * h * 4, new int[]{w, h});
            }
            return f;
        }

        @Implementation
        protected long getSampleTime() {
            int t = track();
            // Position in bytes within the selected track's sample data. No selected track, or a
            // position at or past the end, gives -1.
            int at = t < 0 ? 0 : ReflectionHelpers.<int[]>getField(this, "trackSampleReadPositions")[t];
            // Duration 2_000_000 µs, 1000 bytes, offset 250 gives 500_000 µs.
            return t < 0 || at >= size(t) ? -1 : getTrackFormat(t).getLong(MediaFormat.KEY_DURATION) * at / size(t);
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            int t = track();
            if (t < 0) return;
            // The last read sample's size, at least 1, so the modulo below never divides by 0
            // before the first read.
            int sample = Math.max(1, ReflectionHelpers.<int[]>getField(this, "trackLastReadSize")[t]);
            // Same example reversed: 500_000 µs gives 250, rounded down to a sample boundary
            // (100-byte samples give 200) and capped at the data's end.
            long at = timeUs * size(t) / getTrackFormat(t).getLong(MediaFormat.KEY_DURATION);
            ReflectionHelpers.<int[]>getField(this, "trackSampleReadPositions")[t] = (int) Math.min(at - at % sample, size(t));
        }
    }

    @Implements(EGLExt.class)
    public static class EglExt {
        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay d, EGLSurface s, long ns) {
            // Kept until overwritten, so every later swap on this surface reuses it.
            times.put(s, ns);
            return true;
        }
    }
}
