package glinfo;

import android.opengl.GLES20;

/**
 * What the current GL context can do. Needs a current context on the calling thread.
 */
public class GlCapabilities {

    /** True when float (or half-float) colour textures can be rendered into. */
    public static boolean canRenderFloat() {
        String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        // A null extension string reads as no support.
        if (extensions == null) return false;
        // Plain substring match over the extension list.
        return extensions.contains("GL_EXT_color_buffer_float")
                || extensions.contains("GL_EXT_color_buffer_half_float");
    }
}
