package app.gl3;

import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;

import app.gl6.EglCore;

/**
 * A background thread that owns an EGL context, current on a 1x1 offscreen surface, so GL work
 * posted to its handler (see GlDispatcher) runs with a context bound.
 */
public class GlSharedThread {
    private final Handler handler;
    private EglCore eglCore;
    private EGLSurface surface;

    public GlSharedThread() {
        HandlerThread thread = new HandlerThread("GlSharedThread");
        thread.start();
        handler = new Handler(thread.getLooper());
        // Posted first, so the context is current before any block posted later.
        handler.post(() -> {
            eglCore = new EglCore(null, EglCore.FLAG_TRY_GLES3);
            surface = eglCore.createOffscreenSurface(1, 1);
            eglCore.makeCurrent(surface);
        });
    }

    public Handler getHandler() {
        return handler;
    }
}
