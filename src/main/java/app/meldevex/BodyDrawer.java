/*
 * Defines the contract for a drawer that owns a render context, hands out textures and runs tasks
 * on its GL thread.
 */
package app.meldevex;

import app.gl4.RenderContext;
import app.gl4.Texture;

public interface BodyDrawer {

    RenderContext getEngine();

    void runOnGl(Runnable runnable);
    void queueEvent(Runnable runnable);

    Texture createTexture(int w, int h);

    void onResume();

    void postRunnable(Runnable runnable);

    void unbind();}
