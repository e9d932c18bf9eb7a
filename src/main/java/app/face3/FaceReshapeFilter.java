/*
 * Warps an image through a triangle mesh plus face-shaping uniforms. Callers supply vertex
 * positions, texture coordinates and triangle indices through three setters, along with face
 * points, a face angle and two sets of intensities. draw uploads all of it and issues one indexed
 * triangle draw. Attribute and uniform locations are looked up once in onProgramCreated and reused
 * on every draw. The three direct buffers start null, so setVertexCoords, setTexCoords and
 * setDrawOrder must each get a non-null array before the first draw.
 */
package app.face3;

import android.opengl.GLES20;

import app.gl6.GlUtil;
import app.gl7.ShaderSource;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;

public class FaceReshapeFilter extends ShaderSource {
    private int aspectRatioLoc;
    private int faceRadianLoc;
    private float faceRadian;
    private FloatBuffer vertexBuffer;
    private float[] vertexCoords = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    private FloatBuffer texCoordBuffer;
    private float[] texCoords = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
    private short[] drawOrder = {0, 1, 2, 1, 2, 3};
    private ShortBuffer indexBuffer;
    /**
     * Interleaved x,y pairs sent as vec2 uniforms. The default 106 floats give 53 points until
     * setFacePoints replaces the array.
     */
    private float[] facePoints = new float[106];
    private int resolutionLoc;
    /**
     * Both arrays keep a fixed length of 60 and hold values already remapped by
     * setReshapeIntensities. Entries never written stay 0.
     */
    private final float[] reshapeIntensities = new float[60];
    private final float[] reshapeIntensities2 = new float[60];
    private int pointsLoc;
    private int reshapeIntensityLoc;
    private int reshapeIntensity2Loc;

    public FaceReshapeFilter() {
        String vertexShader = GlUtil.readShaderFromRaw(2131820582);
        String fragmentShader = ShaderSource.withFloatTextureDefine(GlUtil.readShaderFromRaw(2131820583));
        init(vertexShader, fragmentShader);
    }

    private void drawFrame(int width, int height) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(programId);
        // The shader gets height over width, for example 1920 / 1080 ≈ 1.78 for a portrait frame.
        // Because this is float division, a zero width yields Infinity rather than an exception.
        GLES20.glUniform1f(aspectRatioLoc, ((float) height) / ((float) width));
        GLES20.glUniform1f(faceRadianLoc, faceRadian);
        GLES20.glUniform2f(resolutionLoc, width, height);
        GLES20.glUniform2fv(pointsLoc, this.facePoints.length / 2, GlUtil.createFloatBuffer(this.facePoints));
        GLES20.glUniform1fv(reshapeIntensityLoc, this.reshapeIntensities.length, GlUtil.createFloatBuffer(this.reshapeIntensities));
        GLES20.glUniform1fv(reshapeIntensity2Loc, this.reshapeIntensities2.length, GlUtil.createFloatBuffer(this.reshapeIntensities2));
        // put leaves the buffer position at the end, so it is rewound to 0 before GL reads from
        // it. A buffer smaller than the array would throw BufferOverflowException here.
        vertexBuffer.put(this.vertexCoords).position(0);
        GLES20.glEnableVertexAttribArray(this.slotB);
        GLES20.glVertexAttribPointer(this.slotB, 2, GLES20.GL_FLOAT, false, 0, this.vertexBuffer);
        this.texCoordBuffer.put(this.texCoords).position(0);
        GLES20.glEnableVertexAttribArray(this.slotC);
        GLES20.glVertexAttribPointer(this.slotC, 2, GLES20.GL_FLOAT, false, 0, this.texCoordBuffer);
        // clear resets position and limit before the indices are rewritten. The position is then
        // rewound so glDrawElements reads all drawOrder.length indices from the start.
        this.indexBuffer.clear();
        this.indexBuffer.put(this.drawOrder);
        this.indexBuffer.position(0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.drawOrder.length, GLES20.GL_UNSIGNED_SHORT, this.indexBuffer);
        GLES20.glDisableVertexAttribArray(this.slotB);
        GLES20.glDisableVertexAttribArray(this.slotC);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    @Override
    protected void onProgramCreated() {
        // slotB and slotC are inherited fields; drawFrame uses them as the position and
        // texture-coordinate attribute locations.
        slotB = GLES20.glGetAttribLocation(programId, "aPosition");
        slotC = GLES20.glGetAttribLocation(programId, "aTexCoord");
        aspectRatioLoc = GLES20.glGetUniformLocation(programId, "aspectRatio");
        faceRadianLoc = GLES20.glGetUniformLocation(programId, "faceRadian");
        pointsLoc = GLES20.glGetUniformLocation(programId, "points");
        reshapeIntensityLoc = GLES20.glGetUniformLocation(programId, "reshapeIntensitys");
        reshapeIntensity2Loc = GLES20.glGetUniformLocation(programId, "reshapeIntensitys2");
        resolutionLoc = GLES20.glGetUniformLocation(programId, "resolution");
    }

    @Override
    public void release() {
        super.release();
    }

    public void draw(int width, int height) {
        drawFrame(width, height);
    }

    public void setFaceRadian(float faceRadian) {
        this.faceRadian = faceRadian;
    }

    public void setFacePoints(float[] facePoints) {
        // Stores the caller's array itself, so later changes to it show up in the next draw.
        this.facePoints = facePoints;
    }

    // Maps intensities from [0, 1] to [-1, 1]
    public void setReshapeIntensities(float[] intensities, float[] intensities2) {
        // Clearing first makes entries beyond the input length neutral. For example, 0.75 is
        // stored as 0.5 and 0.5 as 0, and a 10-element input leaves entries 10 to 59 at 0. Inputs
        // longer than 60 are cut off. Neither array may be null.
        Arrays.fill(this.reshapeIntensities, 0.0f);
        for (int i = 0; i < Math.min(reshapeIntensities.length, intensities.length); i++) {
            reshapeIntensities[i] = (intensities[i] - 0.5f) * 2.0f;
        }
        Arrays.fill(this.reshapeIntensities2, 0.0f);
        for (int j = 0; j < Math.min(reshapeIntensities2.length, intensities2.length); j++) {
            reshapeIntensities2[j] = (intensities2[j] - 0.5f) * 2.0f;
        }
    }

    public void setTexCoords(float[] texCoords) {
        // The buffer is allocated on first use and reallocated only when the length changes, so a
        // same-length array reuses the existing buffer.
        if (texCoords != null && (this.texCoordBuffer == null || texCoords.length != this.texCoords.length)) {
            this.texCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
        }
        this.texCoords = texCoords;
    }

    public void setVertexCoords(float[] vertexCoords) {
        // Same allocation rule as setTexCoords, at 4 bytes per float.
        if (vertexCoords != null && (this.vertexBuffer == null || vertexCoords.length != this.vertexCoords.length)) {
            this.vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
        }
        this.vertexCoords = vertexCoords;
    }

    public void setDrawOrder(short[] drawOrder) {
        // Indices are 16-bit shorts, hence 2 bytes each, to match the GL_UNSIGNED_SHORT type used
        // in drawFrame.
        if (drawOrder != null && (this.indexBuffer == null || drawOrder.length != this.drawOrder.length)) {
            this.indexBuffer = ByteBuffer.allocateDirect(drawOrder.length * 2)
                    .order(ByteOrder.nativeOrder())
                    .asShortBuffer();
        }
        this.drawOrder = drawOrder;
    }
}
