/*
 * Generates a warp coordinate map by drawing a full-screen quad with a generator fragment shader
 * into an offscreen texture of size[0] by size[1]. warpBrush, warpMove, setPinch and reset only
 * store a mode, points, radius, scale and degree. renderWarp uploads those together with the
 * ratio, the precision flag and an optional lock mask, and reads the previous map as input. It
 * writes into tempFbo, then swaps tempFbo and resultTexture, so each edit builds on the last
 * result. uploadMask replaces the previous map with raw bytes, and readResultBytes reads it back.
 */
package app.reshape2;

import android.graphics.PointF;
import android.opengl.GLES20;

import app.gl6.FrameBuffer;
import app.gl6.GlUtil;

import app.util2.DeviceTier;

public class WarpCoordGenerator extends GlFilter {
    /**
     * Locations are cached once in the constructor for renderWarp, separate from the base class's
     * location fields.
     */
    private int positionLoc3;
    private int aTextureCoordLoc2;
    private int vertexMatrixLoc2;
    private int textureMatrixLoc2;
    private int inputTextureLoc;
    private int inputTexture2Loc;
    private int verticeSizeLoc;
    private int hasInputLoc;
    private int hasLockLoc;
    private int modeLoc;
    private int degreeLoc;
    private int fromPointLoc;
    private int toPointLoc;
    private int radiusLoc;
    private int scaleLoc;
    private int ratioLoc;
    private int highPrecisionLoc;
    /**
     * Held by reference from the caller, not copied.
     */
    private int[] size;
    /**
     * Render target of the next renderWarp; it is swapped with resultTexture after each draw.
     */
    FrameBuffer tempFbo;
    /**
     * Latest map, read as input by the next renderWarp. It is null until the first render or
     * uploadMask, and again after uploadMask(null).
     */
    FrameBuffer resultTexture;
    /**
     * -1 means no lock mask, and hasLock is then sent as 0.
     */
    private int maskTextureId = -1;
    /**
     * 0 for warpBrush and reset, 1 for warpMove, 2 for setPinch.
     */
    private int mode;
    private float degree;
    private PointF fromPoint;
    private PointF toPoint;
    private float radius;
    private float scale;
    private float ratio;
    /**
     * 1 when DeviceTier.isSupported() returns true; sent as the highPrecision uniform.
     */
    private int highPrecision = 0;

    public WarpCoordGenerator(int[] size) {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}", app.gl6.GlUtil.loadShaderFromAsset("shader/reshape/warping_texture_coordinate_generator_fsh.glsl"), true);
        this.size = size;
        // Ratio starts at 1 and the edit parameters at zero, so the points are non-null before the
        // first renderWarp.
        setRatio(1.0f);
        reset();
        this.positionLoc3 = GLES20.glGetAttribLocation(this.program, "position");
        this.aTextureCoordLoc2 = GLES20.glGetAttribLocation(this.program, "aTextureCoord");
        this.vertexMatrixLoc2 = GLES20.glGetUniformLocation(this.program, "vertexMatrix");
        this.textureMatrixLoc2 = GLES20.glGetUniformLocation(this.program, "textureMatrix");
        this.inputTextureLoc = GLES20.glGetUniformLocation(this.program, "inputImageTexture");
        this.inputTexture2Loc = GLES20.glGetUniformLocation(this.program, "inputImageTexture2");
        this.verticeSizeLoc = GLES20.glGetUniformLocation(this.program, "verticeSize");
        this.hasInputLoc = GLES20.glGetUniformLocation(this.program, "hasInput");
        this.hasLockLoc = GLES20.glGetUniformLocation(this.program, "hasLock");
        this.modeLoc = GLES20.glGetUniformLocation(this.program, "mode");
        this.degreeLoc = GLES20.glGetUniformLocation(this.program, "degree");
        this.fromPointLoc = GLES20.glGetUniformLocation(this.program, "fromPoint");
        this.toPointLoc = GLES20.glGetUniformLocation(this.program, "toPoint");
        this.radiusLoc = GLES20.glGetUniformLocation(this.program, "radius");
        this.scaleLoc = GLES20.glGetUniformLocation(this.program, "scale");
        this.ratioLoc = GLES20.glGetUniformLocation(this.program, "ratio");
        this.highPrecisionLoc = GLES20.glGetUniformLocation(this.program, "highPrecision");
        // Nearest filtering, like every framebuffer this class creates.
        this.tempFbo = new FrameBuffer(GLES20.GL_NEAREST);
        if (DeviceTier.isSupported()) {
            this.highPrecision = 1;
        } else {
            this.highPrecision = 0;
        }
    }

    @Override
    public void release() {
        super.release();
        if (this.resultTexture != null) {
            this.resultTexture.release();
            this.resultTexture = null;
        }
        if (this.tempFbo != null) {
            this.tempFbo.release();
            this.tempFbo = null;
        }
    }

    public byte[] readResultBytes() {
        if (this.resultTexture != null) {
            // Returns RGBA bytes of the whole map, or null when there is no result yet.
            return GlUtil.readTexturePixelBytes(this.resultTexture.getTextureId(), 0, 0, this.size[0], this.size[1]);
        }
        return null;
    }

    public int renderWarp() {
        this.tempFbo.bind(this.size[0], this.size[1]);
        // The viewport matches the map size, so the quad covers every texel.
        GLES20.glViewport(0, 0, this.size[0], this.size[1]);
        GLES20.glUseProgram(this.program);
        GLES20.glEnableVertexAttribArray(this.positionLoc3);
        GLES20.glVertexAttribPointer(this.positionLoc3, 2, GLES20.GL_FLOAT, false, 8, GlUtil.VERTEX_BUFFER_FULL);
        GLES20.glEnableVertexAttribArray(this.aTextureCoordLoc2);
        GLES20.glVertexAttribPointer(this.aTextureCoordLoc2, 2, GLES20.GL_FLOAT, false, 8, GlUtil.TEX_BUFFER_FULL);
        GLES20.glUniformMatrix4fv(this.vertexMatrixLoc2, 1, false, GlUtil.IDENTITY_MATRIX, 0);
        GLES20.glUniformMatrix4fv(this.textureMatrixLoc2, 1, false, GlUtil.IDENTITY_MATRIX, 0);
        // The previous map is bound on unit 0 only if one exists. hasInput tells the shader
        // whether to read it, so the first render sends 0.
        if (this.resultTexture != null) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.resultTexture.getTextureId());
            GLES20.glUniform1i(this.inputTextureLoc, 0);
        }
        GLES20.glUniform1i(this.hasInputLoc, this.resultTexture != null ? 1 : 0);
        // The lock mask, when set, goes on unit 1.
        if (this.maskTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.maskTextureId);
            GLES20.glUniform1i(this.inputTexture2Loc, 1);
        }
        GLES20.glUniform1i(this.hasLockLoc, this.maskTextureId != -1 ? 1 : 0);
        GLES20.glUniform2fv(this.verticeSizeLoc, 1, new float[]{(float) this.size[0], (float) this.size[1]}, 0);
        // Parameters are sent on every render and stay set afterwards; only the setters and reset
        // change them.
        GLES20.glUniform1i(this.modeLoc, this.mode);
        GLES20.glUniform1f(this.degreeLoc, this.degree);
        GLES20.glUniform1f(this.radiusLoc, this.radius);
        GLES20.glUniform1f(this.scaleLoc, this.scale);
        GLES20.glUniform2fv(this.fromPointLoc, 1, new float[]{this.fromPoint.x, this.fromPoint.y}, 0);
        GLES20.glUniform2fv(this.toPointLoc, 1, new float[]{this.toPoint.x, this.toPoint.y}, 0);
        GLES20.glUniform1f(this.ratioLoc, this.ratio);
        GLES20.glUniform1i(this.highPrecisionLoc, this.highPrecision);
        // A strip over the full-screen quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(this.positionLoc3);
        GLES20.glDisableVertexAttribArray(this.aTextureCoordLoc2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
        this.tempFbo.unbind();
        // Ping-pong: the freshly rendered framebuffer becomes the result, the old one is reused.
        if (this.resultTexture == null) {
            // On the first render no second buffer exists yet, so a new one is allocated.
            // Rendering into the buffer being sampled would read and write one texture in the same
            // draw, which GL leaves undefined.
            this.resultTexture = this.tempFbo;
            this.tempFbo = new FrameBuffer(GLES20.GL_NEAREST);
        } else {
            FrameBuffer temp = this.resultTexture;
            this.resultTexture = this.tempFbo;
            this.tempFbo = temp;
        }
        return this.resultTexture.getTextureId();
    }

    /**
     * Mode 0 with zero radius, scale and degree. Ratio, mask and precision are kept. New PointF
     * objects mean later changes to points a caller passed earlier are not picked up.
     */
    public void reset() {
        this.mode = 0;
        this.degree = 0.0f;
        this.fromPoint = new PointF(0.0f, 0.0f);
        this.toPoint = new PointF(0.0f, 0.0f);
        this.radius = 0.0f;
        this.scale = 0.0f;
    }

    /**
     * Stores the center by reference and fixes degree at 0.4; toPoint keeps its previous value.
     */
    public void setPinch(PointF center, float scale, float radius) {
        this.mode = 2;
        this.degree = 0.4f;
        this.fromPoint = center;
        this.scale = scale;
        this.radius = radius;
    }

    public void setMaskTexture(int maskTexture) {
        this.maskTextureId = maskTexture;
    }

    public void setRatio(float ratio2) {
        this.ratio = ratio2;
    }

    public void uploadMask(byte[] maskBytes) {
        // Null releases the framebuffer and drops the reference.
        if (maskBytes == null) {
            if (this.resultTexture != null) {
                this.resultTexture.release();
            }
            this.resultTexture = null;
            return;
        }
        // Reuses the existing result buffer when there is one, overwriting its contents.
        if (this.resultTexture == null) {
            this.resultTexture = new FrameBuffer(GLES20.GL_NEAREST);
        }
        // The upload target is the result buffer's texture; for a 257 by 257 map the bytes must
        // number 264,196.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.resultTexture.getTextureId());
        // RGBA with unsigned bytes, so maskBytes must hold size[0]*size[1]*4 bytes.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.size[0], this.size[1], 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, GlUtil.createByteBuffer(maskBytes));
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Points are stored by reference, so changing those PointF objects afterwards changes what the
     * next renderWarp sends.
     */
    public void warpMove(PointF movePoint, PointF moveDist, float radius2) {
        this.mode = 1;
        this.fromPoint = movePoint;
        this.toPoint = moveDist;
        this.radius = radius2;
    }

    /**
     * Same storage as warpMove, but with mode 0 and an explicit degree.
     */
    public void warpBrush(PointF movePoint, PointF moveDist, float radius2, float degree2) {
        this.mode = 0;
        this.fromPoint = movePoint;
        this.toPoint = moveDist;
        this.radius = radius2;
        this.degree = degree2;
    }
}
