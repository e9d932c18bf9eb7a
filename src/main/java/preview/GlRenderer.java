/*
 * Contract for a renderer that exposes its render and EGL contexts, creates textures, schedules
 * work on the GL and encode threads, and releases itself.
 */
package preview;

import android.opengl.EGLContext;

import app.gl4.RenderContext;
import app.gl4.Texture;

public interface GlRenderer {
    RenderContext getConfig();

    EGLContext getEglContext();

    void postToEncodeThread(Runnable action);

    Texture createSurface(int w, int h);


    void onRelease();

    void runOnGlThread(Runnable onError);

    void runOnEncodeThread(Runnable onError);
}
