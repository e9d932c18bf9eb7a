package com.welnolix.perfectme;

import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.view.TextureView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowSurfaceTexture;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.ReflectionHelpers;

/**
 * A plain stand-in for the device's renderer (OpenGL ES and EGL), which the JVM lacks; registered for every run in
 * robolectric.properties. It runs no shader: a picture uploaded to a texture (GLUtils.texImage2D/texSubImage2D,
 * glTexImage2D with RGBA pixels, or one-byte GL_RED ones, read as red), or put on a SurfaceTexture by a decoder or the camera ({@link #frame}), is kept as
 * that texture's picture; a draw passes the picture of its first bound texture through to its target (a framebuffer's
 * texture, scaled to its size; or the window, upright there, so read back bottom row first); glReadPixels (GLES20, or
 * GL10 of GPUImage's off-screen buffer) gives the target's picture at the size read (cropped, else scaled), in RGBA bytes
 * as GL gives them, and where the target holds none, the picture uploaded last at that size (else the last one, scaled).
 * GPUImage's off-screen buffer needs no EGL10, and the device reports OpenGL ES 2.0. A TextureView, when the window is
 * drawn, shows the frame last drawn to a window surface, fitted into its bounds.
 */
public final class RendererStandIn {
    private RendererStandIn() {}

    private static final class Picture {
        final int w, h;
        final byte[] rgba;   // null: a texture allocated empty

        Picture(int w, int h, byte[] rgba) { this.w = w; this.h = h; this.rgba = rgba; }

        /** Its (x, y, w, h) part where it lies inside, else the whole scaled to w x h (nearest pixel); flipped upside down if asked. */
        byte[] part(int x, int y, int w, int h, boolean flip) {
            // Cropping needs the whole rectangle inside the picture. Anything else scales,
            // including the x of -1 that callers pass to force scaling. For a 48x64 picture read
            // at 24x32, row r comes from row r * 64 / 32 = 2r.
            boolean crop = x >= 0 && y >= 0 && x + w <= this.w && y + h <= this.h;
            byte[] out = new byte[w * h * 4];
            for (int r = 0; r < h; r++) for (int c = 0; c < w; c++) {
                int sr = crop ? y + r : r * this.h / h, sc = crop ? x + c : c * this.w / w;
                // With flip, source row sr is taken from row h - 1 - sr, so row 0 of the result is
                // the picture's last row.
                System.arraycopy(rgba, ((flip ? this.h - 1 - sr : sr) * this.w + sc) * 4, out, (r * w + c) * 4, 4);
            }
            return out;
        }
    }

    private static final List<Picture> uploads = new ArrayList<>();
    private static final Map<Integer, Picture> textures = new HashMap<>();
    private static final Map<Integer, Integer> attached = new HashMap<>();   // framebuffer -> its texture
    private static final Map<SurfaceTexture, Integer> streams = new WeakHashMap<>();   // SurfaceTexture -> its texture
    private static final Map<SurfaceTexture, List<Picture>> queued = new WeakHashMap<>();   // SurfaceTexture -> frames not yet latched
    private static final Map<Thread, int[]> states = new HashMap<>();
    private static final Map<Thread, Picture> windows = new HashMap<>();   // what each thread drew on its window
    private static Picture shown;   // the frame last drawn to a window surface (any thread)
    private static Object app;

    /** This thread's GL state: the bound framebuffer, the active unit, the texture bound on each unit. A new test's application starts all afresh. */
    private static synchronized int[] state() {
        // The application is compared by identity. A different application object drops every
        // picture, binding and window kept so far.
        if (app != RuntimeEnvironment.getApplication()) {
            app = RuntimeEnvironment.getApplication();
            uploads.clear();
            queued.clear();
            textures.clear();
            attached.clear();
            states.clear();
            windows.clear();
            shown = null;
        }
        // The state holds 34 slots: [0] the bound framebuffer, [1] the active unit (0 to 31), and
        // [2 + unit] the texture bound on that unit, so unit 31 uses slot 33.
        return states.computeIfAbsent(Thread.currentThread(), t -> new int[34]);
    }

    static synchronized void upload(int w, int h, byte[] rgba) {
        // Pixels shorter than w * h * 4 are ignored, so the bound texture stays unchanged.
        if (w <= 0 || h <= 0 || rgba.length < w * h * 4) return;
        Picture p = new Picture(w, h, rgba);
        int[] s = state();
        // The picture goes to the texture bound on the active unit, s[2 + s[1]].
        textures.put(s[2 + s[1]], p);
        uploads.add(p);
        // Only the last 16 uploads are kept for read's fallback, and the oldest is dropped first.
        if (uploads.size() > 16) uploads.remove(0);
    }

    static void upload(Bitmap bitmap) {
        // Other configs are copied to ARGB_8888 first, since only that config lies in memory as R,
        // G, B, A.
        Bitmap b = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer rgba = ByteBuffer.allocate(b.getWidth() * b.getHeight() * 4);
        b.copyPixelsToBuffer(rgba);   // ARGB_8888 lies in memory as R, G, B, A
        upload(b.getWidth(), b.getHeight(), rgba.array());
    }

    /**
     * Queues a w x h RGBA frame on the SurfaceTexture, as a decoder or a camera does, and tells its listener: as on a device,
     * its texture holds the frame once updateTexImage latches it, the oldest queued first (of at most two; an older is dropped).
     */
    public static void frame(SurfaceTexture st, int w, int h, byte[] rgba) {
        synchronized (RendererStandIn.class) {
            state();
            if (w > 0 && h > 0 && rgba.length >= w * h * 4) {
                List<Picture> queue = queued.computeIfAbsent(st, k -> new ArrayList<>());
                queue.add(new Picture(w, h, rgba));
                // A third queued frame drops the oldest one not yet latched.
                if (queue.size() > 2) queue.remove(0);
            }
        }
        // The listener is told after the lock is released, so it never runs while holding it.
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ReflectionHelpers.ClassParameter.from(WeakReference.class, new WeakReference<>(st)));
    }

    /** A draw: the picture of the first texture bound passes to the target. */
    static synchronized void draw() {
        int[] s = state();
        Picture from = null;
        // Units are tried from 0 upward. A texture allocated empty is passed over, so a later unit
        // with pixels can supply the picture.
        for (int u = 2; u < s.length && (from == null || from.rgba == null); u++) from = textures.get(s[u]);
        // A draw with no picture to pass on leaves every target unchanged.
        if (from == null || from.rgba == null) return;
        // Framebuffer 0, or a framebuffer with no texture attached, draws to the window.
        Integer target = s[0] == 0 ? null : attached.get(s[0]);
        if (target == null) {
            // The frame is stored flipped, as a window holds it bottom row first. shown is shared
            // by all threads, while windows is kept per thread.
            shown = new Picture(from.w, from.h, from.part(0, 0, from.w, from.h, true));
            windows.put(Thread.currentThread(), shown);
        } else {
            Picture to = textures.get(target);
            // The target keeps its allocated size, and a texture never allocated takes the
            // source's size. An x of -1 forces scaling to that size.
            int w = to == null ? from.w : to.w, h = to == null ? from.h : to.h;
            textures.put(target, new Picture(w, h, from.part(-1, 0, w, h, false)));
        }
    }

    /** What this thread drew last on its window, as the surface's consumer (an encoder) takes it: w x h RGBA, top row first; null if nothing. */
    static synchronized byte[] window(int w, int h) {
        Picture p = windows.get(Thread.currentThread());
        // The frame is flipped again on the way out, so the encoder gets the top row first.
        return p == null || w <= 0 || h <= 0 ? null : p.part(-1, 0, w, h, true);
    }

    /** Whether a frame was drawn to a window surface. */
    static synchronized boolean shown() {
        state();
        return shown != null;
    }

    static synchronized void read(int x, int y, int w, int h, int format, Buffer pixels) {
        int[] s = state();
        Integer target = s[0] == 0 ? null : attached.get(s[0]);
        // A read from the window gets its bottom-row-first picture unflipped, in the row order
        // glReadPixels gives.
        Picture p = target == null ? windows.get(Thread.currentThread()) : textures.get(target);
        byte[] rgba = null;
        if (p != null && p.rgba != null) rgba = p.part(x, y, w, h, false);
        // The first fallback is the newest upload of exactly w x h, handed over as is.
        for (int i = uploads.size() - 1; rgba == null && i >= 0; i--) if (uploads.get(i).w == w && uploads.get(i).h == h) rgba = uploads.get(i).rgba;
        // The last fallback is the newest upload scaled to w x h. With no uploads at all, the
        // buffer is left untouched.
        if (rgba == null && !uploads.isEmpty()) rgba = uploads.get(uploads.size() - 1).part(-1, 0, w, h, false);
        // Only GL_RGBA is written; any other format leaves the buffer as it was.
        if (rgba == null || format != GLES20.GL_RGBA) return;
        if (pixels instanceof ByteBuffer) {
            // Pixels are written through a duplicate, so the caller's buffer position does not
            // move. A short buffer takes only what fits.
            ByteBuffer to = ((ByteBuffer) pixels).duplicate();
            to.put(rgba, 0, Math.min(rgba.length, to.remaining()));
        } else if (pixels instanceof IntBuffer) {
            // Native order makes each int hold its four bytes in memory as R, G, B, A.
            IntBuffer to = ((IntBuffer) pixels).duplicate(), from = ByteBuffer.wrap(rgba).order(ByteOrder.nativeOrder()).asIntBuffer();
            from.limit(Math.min(from.remaining(), to.remaining()));
            to.put(from);
        }
    }

    @Implements(GLES20.class)
    public static class Gl extends ShadowGLES20 {
        @Implementation
        protected static void glActiveTexture(int unit) {
            // The unit is clamped to 0 to 31, so 2 + unit stays inside the 34-slot state.
            state()[1] = Math.min(Math.max(unit - GLES20.GL_TEXTURE0, 0), 31);
        }

        @Implementation
        protected static void glBindTexture(int target, int texture) {
            int[] s = state();
            s[2 + s[1]] = texture;
        }

        @Implementation
        protected static void glBindFramebuffer(int target, int framebuffer) {
            state()[0] = framebuffer;
        }

        @Implementation
        protected static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
            synchronized (RendererStandIn.class) {
                // Only the first color attachment counts, and it is recorded for the framebuffer
                // bound now.
                if (attachment == GLES20.GL_COLOR_ATTACHMENT0) attached.put(state()[0], texture);
            }
        }

        @Implementation
        protected static void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels) {
            if (pixels instanceof ByteBuffer && format == GLES20.GL_RGBA && type == GLES20.GL_UNSIGNED_BYTE) {
                // A buffer with fewer than width * height * 4 bytes remaining gives an array that
                // upload then ignores.
                byte[] rgba = new byte[Math.min(width * height * 4, pixels.remaining())];
                ((ByteBuffer) pixels).duplicate().get(rgba);
                upload(width, height, rgba);
            } else if (pixels instanceof ByteBuffer && format == android.opengl.GLES30.GL_RED && type == GLES20.GL_UNSIGNED_BYTE) {
                byte[] red = new byte[Math.min(width * height, pixels.remaining())], rgba = new byte[red.length * 4];
                ((ByteBuffer) pixels).duplicate().get(red);
                // A one-byte red value becomes R = value, G = B = 0, A = 255.
                for (int i = 0; i < red.length; i++) { rgba[i * 4] = red[i]; rgba[i * 4 + 3] = (byte) 255; }
                upload(width, height, rgba);
            } else if (pixels == null) {
                synchronized (RendererStandIn.class) {
                    int[] s = state();
                    // With no pixels, the bound texture gets only a size. A draw into its
                    // framebuffer scales to that size, and draw never passes this texture on as a
                    // source.
                    textures.put(s[2 + s[1]], new Picture(width, height, null));
                }
            }
        }

        @Implementation
        protected static void glDeleteTextures(int n, int[] names, int offset) {
            synchronized (RendererStandIn.class) {
                for (int i = 0; i < n; i++) textures.remove(names[offset + i]);
            }
        }

        @Implementation
        protected static void glGetIntegerv(int pname, int[] params, int offset) {
            // Only the framebuffer binding is answered; other queries leave params as they were.
            if (pname == GLES20.GL_FRAMEBUFFER_BINDING) params[offset] = state()[0];
        }

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            draw();
        }

        @Implementation
        protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
            draw();
        }

        @Implementation
        protected static void glDrawElements(int mode, int count, int type, int offset) {
            draw();
        }

        @Implementation
        protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
            read(x, y, width, height, format, pixels);
        }
    }

    @Implements(GLUtils.class)
    public static class Utils {
        @Implementation
        protected static int native_texImage2D(int target, int level, int internalformat, Bitmap bitmap, int type, int border) {
            upload(bitmap);
            return 0;
        }

        @Implementation
        protected static int native_texSubImage2D(int target, int level, int xoffset, int yoffset, Bitmap bitmap, int format, int type) {
            upload(bitmap);
            return 0;
        }
    }

    /** The texture each SurfaceTexture streams its frames to. */
    @Implements(SurfaceTexture.class)
    public static class Stream extends ShadowSurfaceTexture {
        @RealObject SurfaceTexture real;

        @Implementation
        protected void nativeInit(boolean detached, int texName, boolean singleBuffer, WeakReference<SurfaceTexture> self) {
            synchronized (RendererStandIn.class) {
                streams.put(real, texName);
            }
        }

        @Implementation
        protected void nativeUpdateTexImage() {
            synchronized (RendererStandIn.class) {
                state();
                List<Picture> queue = queued.get(real);
                // With nothing queued, the texture keeps its last frame.
                if (queue == null || queue.isEmpty()) return;
                Picture p = queue.remove(0);
                Integer tex = streams.get(real);
                if (tex != null) textures.put(tex, p);
                // A latched frame also counts as an upload, so read's fallback can find it.
                uploads.add(p);
                if (uploads.size() > 16) uploads.remove(0);
            }
        }

        @Implementation
        protected int nativeAttachToGLContext(int texName) {
            synchronized (RendererStandIn.class) {
                // Reattaching sends later frames to the new texture name.
                streams.put(real, texName);
            }
            return 0;
        }
    }

    /**
     * GPUImage's off-screen buffer: its EGL10 (javax.microedition, loaded outside Robolectric's sandbox) can't even load
     * without libEGL, so no EGL context is made or torn down here; its GL10 reads back as GLES20 does.
     */
    @Implements(className = "jp.co.cyberagent.android.gpuimage.PixelBuffer", isInAndroidSdk = false)
    public static class Pbuffer {
        @RealObject Object real;

        @Implementation
        protected void __constructor__(int width, int height) {
            ReflectionHelpers.setField(real, "mWidth", width);
            ReflectionHelpers.setField(real, "mHeight", height);
            ReflectionHelpers.setField(real, "mGL", Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (p, m, a) -> {
                // Arguments follow glReadPixels(x, y, width, height, format, type, pixels), and
                // type is not used. Every other GL10 call does nothing.
                if (m.getName().equals("glReadPixels")) read((int) a[0], (int) a[1], (int) a[2], (int) a[3], (int) a[4], (Buffer) a[6]);
                return null;
            }));
            ReflectionHelpers.setField(real, "mThreadOwner", Thread.currentThread().getName());
        }

        @Implementation
        protected void destroy() {
        }
    }

    /** A TextureView draws, when the window is drawn, the frame last drawn to a window surface (upright, fitted and centred). */
    @Implements(TextureView.class)
    public static class Screen extends ShadowTextureView {
        @RealObject TextureView real;

        @Implementation
        protected void draw(Canvas canvas) {
            Picture p;
            synchronized (RendererStandIn.class) {
                state();
                p = shown;
            }
            if (p == null) return;
            Bitmap frame = Bitmap.createBitmap(p.w, p.h, Bitmap.Config.ARGB_8888);
            // The frame is flipped out of the window's bottom-row-first order so it stands
            // upright.
            frame.copyPixelsFromBuffer(ByteBuffer.wrap(p.part(0, 0, p.w, p.h, true)));
            // The frame is scaled to fit without cropping. A 48x64 frame in a 480x480 view scales
            // by min(10, 7.5) = 7.5 to 360x480 and is placed at x = 60, y = 0.
            float scale = Math.min((float) real.getWidth() / p.w, (float) real.getHeight() / p.h), w = p.w * scale, h = p.h * scale;
            float x = (real.getWidth() - w) / 2, y = (real.getHeight() - h) / 2;
            canvas.drawBitmap(frame, null, new RectF(x, y, x + w, y + h), null);
        }
    }

    /** The device's GPU runs OpenGL ES 2.0 (what GPUImage checks), unless a test sets another configuration. */
    @Implements(ActivityManager.class)
    public static class Device extends ShadowActivityManager {
        @Implementation
        @Override
        protected ConfigurationInfo getDeviceConfigurationInfo() {
            ConfigurationInfo info = super.getDeviceConfigurationInfo();
            // Only an unset version (0) is replaced, so a configuration a test sets stays as it
            // is.
            if (info.reqGlEsVersion == 0) info.reqGlEsVersion = 0x20000;
            return info;
        }
    }
}
