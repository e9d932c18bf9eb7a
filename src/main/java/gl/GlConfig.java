package gl;

import app.gl6.EglCore;

/**
 * EGL settings a GlThread creates its context with. The camera preview also feeds the video
 * encoder, so its surfaces are recordable.
 */
public class GlConfig {
    /**
     * Read by start()'s setup task; recordable surfaces can feed an encoder.
     */
    public int eglFlags = EglCore.FLAG_RECORDABLE;
}
