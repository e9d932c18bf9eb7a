/*
 * Runs a face-highlight fragment shader over a full-screen quad. It mixes an input image with a
 * highlight texture, a mask and a face texture, scaled by a strength and switched by an integer
 * auto flag. The constructor fills the quad and identity-matrix buffers held by VertexBuffers,
 * builds the program and caches the sampler and scalar uniform locations. Each drawHighlight call
 * binds the four textures to units 0 to 3, uploads the values and draws once. release deletes the
 * program, and the next draw creates it again through ensureProgram.
 */
package app.mask;

import com.welnolix.perfectme.R;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import app.gl6.GlUtil;

public class FaceHighlightFilter extends VertexBuffers {
    private int program = 0;
    private final float[] textureCoordsArray;
    private final FloatBuffer textureCoordBuffer;
    private final int imageTextureLoc;
    private final int highLightTextureLoc;
    private final int maskTextureLoc;
    private final int faceTextureLoc;
    private final int strengthLoc;
    private int autoLoc;

    public FaceHighlightFilter() {
        // Two floats per vertex, in the same order as positionArray: top-left gets (0,1) and
        // bottom-left gets (0,0), so the texture keeps GL's upward v axis.
        this.textureCoordsArray = new float[]{0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f};
        // Quad corners as (x, y, z, w) in fan order top-left, bottom-left, bottom-right,
        // top-right.
        this.positionArray = new float[]{-1.0f, 1.0f,  0.0f, 1.0f, 
        -1.0f, -1.0f,  0.0f, 1.0f, 
        1.0f, -1.0f, 0.0f, 1.0f, 
        1.0f, 1.0f, 0.0f, 1.0f };
        this.positionBuffer = GlUtil.createFloatBuffer(this.positionArray);
        this.textureCoordBuffer = GlUtil.createFloatBuffer(this.textureCoordsArray);
        this.vertexMatrix = GlUtil.createIdentityMatrix();
        this.vertexMatrixBuffer = GlUtil.createFloatBuffer(this.vertexMatrix);
        this.textureMatrix = GlUtil.createIdentityMatrix();
        this.textureMatrixBuffer = GlUtil.createFloatBuffer(this.textureMatrix);
		
        // The program must be linked before the uniform lookups that follow.
        ensureProgram();
		
        // These locations are looked up once here and reused by every draw.
        this.imageTextureLoc = GLES20.glGetUniformLocation(this.program, "inputImageTexture");
        this.highLightTextureLoc = GLES20.glGetUniformLocation(this.program, "highLightTexture");
        this.maskTextureLoc = GLES20.glGetUniformLocation(this.program, "maskTexture");
        this.faceTextureLoc = GLES20.glGetUniformLocation(this.program, "faceTexture");
        this.strengthLoc = GLES20.glGetUniformLocation(this.program, "strength");
        this.autoLoc = GLES20.glGetUniformLocation(this.program, "auto");
    }

    /**
     * Builds the program only when the id is 0, which is true at first use and after release.
     */
    private void ensureProgram() {
        if (this.program == 0) {
            String vshader = 
            "precision highp float;\n" + 
            "attribute vec4 position;\n" + 
            "attribute vec2 aTextureCoord;\n" + 
            "varying vec2 textureCoordinate;\n" + 
            "uniform mat4 vertexMatrix;\n" + 
            "uniform mat4 textureMatrix;\n" + 
            "void main()\n" + 
            "{\n" + 
            "    gl_Position = vertexMatrix * position;\n" + 
            "    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}";
			
            String fshader = GlUtil.readShaderFromRaw(R.raw.face_highlight);
            this.program = GlUtil.createProgram(vshader, fshader);
        }
    }

    @Override
    public void release() {
        GLES20.glDeleteProgram(this.program);
        this.program = 0;
    }

    /**
     * Renders into the currently bound framebuffer. isAuto is uploaded as an integer uniform, and
     * strength is passed through unchanged.
     */
    public void drawHighlight(int imageTexture, int highLightTexture, int maskTexture,
     int faceTexture, float strength, int isAuto) {
        ensureProgram();
        GLES20.glUseProgram(this.program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imageTexture);
        GLES20.glUniform1i(this.imageTextureLoc, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, highLightTexture);
        GLES20.glUniform1i(this.highLightTextureLoc, 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
        GLES20.glUniform1i(this.maskTextureLoc, 2);
        // Each of the four textures gets its own unit, 0 to 3. The index given to glUniform1i must
        // match the active unit so the right sampler reads the right texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, faceTexture);
        GLES20.glUniform1i(this.faceTextureLoc, 3);
        GLES20.glUniform1f(this.strengthLoc, strength);
        GLES20.glUniform1i(this.autoLoc, isAuto);
        // The matrix and vertex buffers are rewound before each upload, because GL reads from the
        // buffer's current position.
        int vertexMatrixLoc = GLES20.glGetUniformLocation(this.program, "vertexMatrix");
        ((Buffer) this.vertexMatrixBuffer).position(0);
        GLES20.glUniformMatrix4fv(vertexMatrixLoc, 1, false, this.vertexMatrixBuffer);
        int textureMatrixLoc = GLES20.glGetUniformLocation(this.program, "textureMatrix");
        ((Buffer) this.textureMatrixBuffer).position(0);
        GLES20.glUniformMatrix4fv(textureMatrixLoc, 1, false, this.textureMatrixBuffer);
        int positionLoc = GLES20.glGetAttribLocation(this.program, "position");
        ((Buffer) this.positionBuffer).position(0);
        // Positions use a stride of 16 bytes (four floats) and texture coordinates a stride of 8
        // bytes (two floats), matching the array layouts set in the constructor.
        GLES20.glVertexAttribPointer(positionLoc, 4, GLES20.GL_FLOAT, false, 16, this.positionBuffer);
        int texCoordLoc = GLES20.glGetAttribLocation(this.program, "aTextureCoord");
        ((Buffer) this.textureCoordBuffer).position(0);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 8, this.textureCoordBuffer);
        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glEnableVertexAttribArray(texCoordLoc);
        // Four fan vertices form two triangles that cover the whole viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);
        // Disabling the arrays and switching to program 0 leaves no attribute or program state
        // from this draw for later GL code.
        GLES20.glUseProgram(0);
    }
}
