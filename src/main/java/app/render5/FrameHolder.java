/*
 * End-of-chain sink that keeps only the most recent texture it received and holds its own
 * reference to it. Each accept releases the previous texture before retaining the new one, so at
 * most one reference is held at a time. recycle and release both drop that reference and leave the
 * holder empty.
 */
package app.render5;

import app.gl4.Texture;

public class FrameHolder implements TextureSink {
    private Texture texture;

    @Override
    public void expectInput() {
    }

    @Override
    public void accept(String inputName, Texture texture) {
        if (this.texture != null) {
            this.texture.release();
        }
        this.texture = texture.retain();
    }

    @Override
    public void release() {
        if (this.texture != null) {
            this.texture.release();
            this.texture = null;
        }
    }

    public void recycle() {
        if (texture != null) {
            texture.release();
            texture = null;
        }
    }

    public Texture getTexture() {
        return texture;
    }
}
