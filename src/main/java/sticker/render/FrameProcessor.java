/*
 * Holds the shared RenderContext and wraps render-target use: acquireTarget obtains a width x
 * height texture and binds it, releaseTarget unbinds it, and setTarget must run first.
 */
package sticker.render;

import app.gl4.RenderContext;
import app.gl4.Texture;

public abstract class FrameProcessor {
    protected RenderContext frameTexture;

    public Texture acquireTarget(int width, int height) {
        Texture result = frameTexture.obtainCompact(width, height);
        frameTexture.bindTarget(result);
        return result;
    }

    public void setTarget(RenderContext frameTexture) {
        this.frameTexture = frameTexture;
    }

    public void releaseTarget() {
        frameTexture.unbind();
    }
}
