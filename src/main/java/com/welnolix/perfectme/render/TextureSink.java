/*
 * Texture receiver keyed by port name; onAttached is called once per incoming connection.
 */
package com.welnolix.perfectme.render;

import app.gl4.Texture;

public interface TextureSink {
    void accept(String uniformName, Texture t);
    void onAttached();
    void release();
}
