/*
 * Runs a GL thread with its own Looper. On that thread it creates an EGL context shared with the
 * caller's, an external OES texture, and a SurfaceTexture and Surface that producers write frames
 * into. drawFrame copies the OES texture into a framebuffer texture that the shared context can
 * read through getOutputTexture. GL work must run on this thread, so callers hand it over with
 * post, and release tears everything down there and quits the Looper.
 */
package texture;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import app.gl.FormatFilter;
import app.gl6.EglCore;
import app.gl6.FrameBuffer;
import app.gl6.GlUtil;

public class GlRenderThread implements Runnable {
    /**
     * Passed to the filter with each draw as the transform for the OES texture. The caller fills
     * it, and it starts as all zeros.
     */
    public float[] transformMatrix = new float[16];
    private EGLContext sharedContext;
    private EGLSurface eglSurface;
    private int textureId = -1;
    /**
     * Framebuffer texture written by the last drawFrame. It stays -1 until the first draw.
     */
    private int outputTexture = -1;
    private Handler handler;
    private EglCore eglCore;
    public Surface surface;
    private SurfaceTexture surfaceTexture;
    private SurfaceTexture.OnFrameAvailableListener frameListener;
    private FrameReadyListener readyListener;
    private FrameBuffer programHolder;
    private FormatFilter renderer;

    /**
     * Returns before the GL setup runs, so surface stays null until readyListener fires. A listener
     * set after setupGl has run is applied on this thread.
     */
    public GlRenderThread(EGLContext shareContext) {
        this.sharedContext = shareContext;
        new Thread(this).start();
    }

    private void setupGl(EGLContext shareContext) {
        EglCore eglCore = new EglCore(shareContext, 1);
        this.eglCore = eglCore;
        // A 2x2 offscreen surface is enough to make the context current, because all drawing goes
        // into the framebuffer.
        EGLSurface offscreenSurface = eglCore.createOffscreenSurface(2, 2);
        this.eglSurface = offscreenSurface;
        this.eglCore.makeCurrent(offscreenSurface);
        this.textureId = GlUtil.createOesTexture();
        SurfaceTexture surfaceTexture = new SurfaceTexture(this.textureId);
        this.surfaceTexture = surfaceTexture;
        FrameReadyListener frameReadyListener;
        // The thread starts in the constructor, before its owner sets the listeners: they are read
        // under the setters' lock, so each is applied once, here or by its setter.
        synchronized (this) {
            this.surface = new Surface(surfaceTexture);
            this.renderer = new FormatFilter();
            this.programHolder = new FrameBuffer();
            this.surfaceTexture.setOnFrameAvailableListener(this.frameListener);
            frameReadyListener = this.readyListener;
        }
        if (frameReadyListener != null) {
            frameReadyListener.onReady();
        }
    }

    public void drawFrame(int w, int h) {
        // Must run on this thread with the context current. It draws whatever frame the texture
        // currently holds and does not latch a new one itself.
        this.programHolder.bind(w, h);
        GLES20.glViewport(0, 0, w, h);
        this.renderer.drawFrame(this.textureId, GlUtil.IDENTITY_MATRIX, this.transformMatrix);
        this.programHolder.unbind();
        this.outputTexture = this.programHolder.getTextureId();
    }

    public int getOutputTexture() {
        return this.outputTexture;
    }

    /**
     * GL objects are deleted while the context is still current, so this must run on this thread.
     * The EGL teardown comes after them, and quitting the Looper last lets run() return.
     */
    public void release() {
        int textureId = this.textureId;
        if (textureId != -1) {
            GlUtil.deleteTexture(textureId);
            this.textureId = -1;
        }
        FrameBuffer frameBuffer = this.programHolder;
        if (frameBuffer != null) {
            frameBuffer.release();
            this.programHolder = null;
        }
        SurfaceTexture surfaceTexture = this.surfaceTexture;
        if (surfaceTexture != null) {
            surfaceTexture.release();
            this.surfaceTexture = null;
        }
        Surface surface = this.surface;
        if (surface != null) {
            surface.release();
            this.surface = null;
        }
        FormatFilter formatFilter = this.renderer;
        if (formatFilter != null) {
            formatFilter.release();
            this.renderer = null;
        }
        EglCore eglCore = this.eglCore;
        if (eglCore != null) {
            eglCore.makeNothingCurrent();
            this.eglCore.releaseSurface(this.eglSurface);
            this.eglCore.release();
            this.eglCore = null;
        }
        Handler handler = this.handler;
        if (handler != null) {
            handler.getLooper().quitSafely();
            this.handler = null;
        }
    }

    public void post(Runnable task) {
        // Tasks are dropped while handler is null, which is before run() has created it or after
        // release.
        Handler handler = this.handler;
        if (handler != null) {
            handler.post(task);
        }
    }

    public synchronized void setFrameListener(SurfaceTexture.OnFrameAvailableListener l) {
        this.frameListener = l;
        if (surface != null) post(() -> surfaceTexture.setOnFrameAvailableListener(l));
    }

    public synchronized void setReadyListener(FrameReadyListener l) {
        this.readyListener = l;
        if (surface != null) post(l::onReady);
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            Looper.prepare();
            // The Handler is created before setupGl, so tasks posted from the ready callback
            // already have a queue to go to.
            this.handler = new Handler();
            setupGl(this.sharedContext);
            // Blocks until release quits the Looper. Exceptions from setup or from tasks end the
            // thread after being printed.
            Looper.loop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface FrameReadyListener {
        void onReady();
    }
}
