/*
 * Edge from a filter to a sink, carrying the port name passed with each pushed texture; a null
 * target drops the texture.
 */
package com.welnolix.perfectme.render;

import app.gl4.Texture;

public class PortLink {
    public PortLink(TextureSink target, String name) {
        this.target = target;
        this.name = name;
    }

    public TextureSink target;
    public String name;

    public void push(Texture texture) {
        if (this.target != null) {
            this.target.accept(this.name, texture);
        }
    }
}
