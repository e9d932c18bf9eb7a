package app.render5;

import app.gl4.Texture;

/**
 * Receivers of textures; callers must pair expectInput with later accept calls.
 */
public interface TextureSink {
    void expectInput();   // registers one more expected input
    void accept(String inputName, Texture texture);
    void release();
}
