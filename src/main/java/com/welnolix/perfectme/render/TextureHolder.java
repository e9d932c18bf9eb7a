/*
 * Terminal sink that keeps the latest texture it received and owns one reference to it until that
 * texture is replaced, recycled or released.
 */
package com.welnolix.perfectme.render;

import app.gl4.Texture;

public class TextureHolder implements TextureSink {
    private Texture texture;

    /**
     * The old texture is released before the new one is retained, so one reference is held at a
     * time.
     */
    @Override public void accept(String uniformName, Texture t) {
        if (this.texture != null) {
            texture.release();
        }

        this.texture = t.retain();
    }

    @Override public void onAttached() {
    }

    public void recycle() {
        if (texture != null) {
            texture.release();
            texture = null;
        }
    }

    public Texture getTexture() {
        return this.texture;
    }

    @Override
    public void release() {
        if (texture != null) {
            texture.release();
            texture = null;
        }
    }
}
