/*
 * Mutable holder filled through setters after an effect image is loaded. Each field starts at null
 * or 0, so textureId, width and height read 0 until their setters run.
 */
package com.welnolix.perfectme.bean.effect;

/**
 * A loaded effect image: its file path, GL texture id and pixel size.
 */
public class TextureBean {
    private String path;
    private int textureId;
    private int width;
    private int height;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getTextureId() {
        return textureId;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
