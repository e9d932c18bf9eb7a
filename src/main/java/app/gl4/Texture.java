/*
 * Describes one GL texture by its id, size and format, and counts references so storage is deleted
 * when the last holder lets go. A texture can be built with newly allocated storage, filled from a
 * Bitmap, or wrapped around an id that already exists. The first two bind it and apply LINEAR
 * filtering straight away. retain and release move the count, and release reaching zero calls
 * delete, which a subclass may override. Pixels can be read back into a Bitmap, optionally
 * flipped.
 */
package app.gl4;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.util.Objects;

import app.gl6.GlUtil;

public class Texture {
    private final int border;
    private final int format;
    private final int height;
    private final int id;
    private final int internalFormat;
    private final int level;
    protected int refCount;
    private final int target;
    private final int type;
    private final int width;
    private TextureParams params;

    /**
     * Holds the filter and wrap settings that applyParams sets. The fields are public and mutable,
     * and LINEAR and NEAREST are single shared instances, so changing their fields changes them
     * for every holder. Both presets clamp to edge on S and T.
     */
    public static class TextureParams {
        public static final TextureParams LINEAR = of(GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
        public static final TextureParams NEAREST = of(GLES20.GL_NEAREST, GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
        public int magFilter;
        public int minFilter;
        public int wrapS;
        public int wrapT;

        public TextureParams(int minFilter, int magFilter, int wrapS, int wrapT) {
            this.minFilter = minFilter;
            this.magFilter = magFilter;
            this.wrapS = wrapS;
            this.wrapT = wrapT;
        }

        /**
         * Arguments run min, mag, wrapS, wrapT, the same order as the constructor.
         */
        public static TextureParams of(int min, int mag, int wrapS, int wrapT) {
            return new TextureParams(min, mag, wrapS, wrapT);
        }
    }

    public static Texture create(int id, int width, int height) {
        // allocate starts the count at 1 and retain raises it to 2, so two release calls are
        // needed before delete runs.
        return allocate(id, width, height).retain();
    }

    public static Texture createAndRetain(int id, int width, int height) {
        return create(id, width, height);
    }

    // Wraps an existing texture id; no GL texture is generated here.
    public static Texture allocate(int id, int width, int height) {
        // Describes the id as a level-0 RGBA unsigned-byte 2D texture. params stays null until
        // applyParams is called.
        return new Texture(id, GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);
    }

    public void bind() {
        GLES20.glBindTexture(target, id);
    }

    public void bindWithParams(TextureParams textureParams) {
        bind();
        applyParams(textureParams);
        // Unbinding leaves the active unit with no texture on target once the params are set.
        GLES20.glBindTexture(this.target, 0);
    }

    /**
     * Protected so a subclass can replace deletion, as the pool does to recycle textures.
     */
    protected void delete() {
        GLES20.glDeleteTextures(1, new int[]{id}, 0);
    }

    public int getBorder() {
        return border;
    }

    public int getFormat() {
        return format;
    }

    public int getHeight() {
        return height;
    }

    public int getInternalFormat() {
        return internalFormat;
    }

    public int getLevel() {
        return level;
    }

    public TextureParams getParams() {
        return params;
    }

    public int getRefCount() {
        return refCount;
    }

    public int getTarget() {
        return target;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Replaces pixels starting at offset 0,0 within existing storage. The GL storage must already
     * exist and the bitmap must fit inside width by height.
     */
    public void upload(Bitmap bitmap) {
        bind();
        GLUtils.texSubImage2D(target, level, 0, 0, bitmap);
    }

    public void release() {
        // Only the step to exactly zero calls delete; a count already at zero goes below zero
        // without another delete.
        refCount--;
        if (refCount == 0) {
            delete();
        }
    }

    public Texture retain() {
        refCount++;
        return this;
    }

    /**
     * The GL parameter calls act on whatever texture is bound to target on the active unit, so
     * this texture must be bound first. params is recorded either way.
     */
    public void applyParams(TextureParams textureParams) {
        this.params = textureParams;
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, textureParams.minFilter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, textureParams.magFilter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, textureParams.wrapS);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, textureParams.wrapT);
    }

    public Bitmap readBitmap(boolean flip) {
        return readPixels(flip);
    }

    public Bitmap toBitmap() {
        return readPixels(true);
    }

    @Override
    public String toString() {
        return "GLTexture{texture=" + id + ", width=" + width + ", height=" + height + ", internalformat=" + internalFormat + ", format=" + format + ", type=" + type + ", target=" + target + ", level=" + level + ", border=" + border + '}';

    }

    public Bitmap readPixels(boolean flip) {
        // Textures whose internal format equals 33321 go through the alpha-8 reader; every other
        // format uses readTextureBitmapFlipped.
        if (internalFormat == 33321) {
            return GlUtil.readTextureAlpha8Bitmap(this.id, 0, 0, this.width, this.height, flip);
        }
        return GlUtil.readTextureBitmapFlipped(id, 0, 0, width, height, flip);
    }

    public Texture(int target, int level, int internalFormat, int width, int height, int border, int format,
                   int type, Buffer data) {
        // Generates a fresh id and allocates storage from the given description and data. The
        // texture is left bound to target, with LINEAR params and a count of 1.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        this.id = textures[0];
        this.width = width;
        this.height = height;
        this.internalFormat = internalFormat;
        this.format = format;
        this.type = type;
        this.target = target;
        this.level = level;
        this.border = border;
        GLES20.glBindTexture(target, this.id);
        GLES20.glTexImage2D(target, level, internalFormat, width, height, border, format, type, data);
        applyParams(TextureParams.LINEAR);
        this.refCount = 1;
    }

    public Texture(Bitmap bitmap) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        this.id = textures[0];
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        // format is set equal to the internal format GLUtils reports for the bitmap, and type also
        // comes from the bitmap, so the upload matches its pixel layout.
        int internalFormat = GLUtils.getInternalFormat(bitmap);
        this.internalFormat = internalFormat;
        this.format = internalFormat;
        this.type = GLUtils.getType(bitmap);
        this.target = GLES20.GL_TEXTURE_2D;
        this.level = 0;
        this.border = 0;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.id);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, this.format, bitmap, this.type, 0);
        applyParams(TextureParams.LINEAR);
        this.refCount = 1;
    }

    /**
     * No GL calls are made: the id is used as given and params stays null.
     */
    public Texture(int id, int target, int level, int internalFormat, int width, int height, int border, int format, int type) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.internalFormat = internalFormat;
        this.format = format;
        this.type = type;
        this.target = target;
        this.level = level;
        this.border = border;
        this.refCount = 1;
    }

    /**
     * Equality and hash use only the id, so two objects wrapping the same GL texture compare equal
     * and hash alike.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof Texture) {
            Texture gltexture = (Texture) object;
            return this.id == gltexture.id;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(Integer.valueOf(this.id));
    }


}
