/*
 * Draws a full-screen quad through a masked-blend fragment shader that reads two images and a
 * mask. The constructor sets up the quad, texture-coordinate and identity-matrix buffers in the
 * VertexBuffers base, builds the program and caches the three sampler locations. drawTextures
 * binds the three textures, uploads the matrices and vertex data, and draws once. release frees
 * the base resources and the program, and a later draw builds the program again.
 */
package app.mask;

import com.welnolix.perfectme.R;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import app.gl6.GlUtil;

public class MaskedBlendFilter extends VertexBuffers {
    private int program;
    /**
     * Number of vertices passed to glDrawArrays. It matches the four vertices in positionArray.
     */
    private int vertexCount;
    private float[] textureCoordsArray;
    private FloatBuffer textureCoordBuffer;
    private final int imageTextureLoc;
    private final int imageTexture2Loc;
    private final int maskTextureLoc;

    public MaskedBlendFilter() {
        this.program = 0;
        this.vertexCount = 4;
        // Four (x, y, z, w) corners in fan order top-left, bottom-left, bottom-right, top-right.
        this.positionArray = new float[]{-1.0f, 1.0f,  0.0f, 1.0f, 
		-1.0f, -1.0f,  0.0f, 1.0f, 
		1.0f, -1.0f, 0.0f, 1.0f, 
		1.0f, 1.0f, 0.0f, 1.0f };
        // Texture coordinates in the same vertex order. (0,1) sits at the top-left corner, so the
        // texture is drawn upright in GL's bottom-up convention.
        this.textureCoordsArray = new float[]{0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f};
        this.positionBuffer = GlUtil.createFloatBuffer(this.positionArray);
        this.textureCoordBuffer = GlUtil.createFloatBuffer(this.textureCoordsArray);
        this.vertexMatrix = GlUtil.createIdentityMatrix();
        this.vertexMatrixBuffer = GlUtil.createFloatBuffer(this.vertexMatrix);
        this.textureMatrix = GlUtil.createIdentityMatrix();
        this.textureMatrixBuffer = GlUtil.createFloatBuffer(this.textureMatrix);
		
        // The sampler lookups below need a linked program, so it is built first.
        ensureProgram();
		
        this.imageTextureLoc = GLES20.glGetUniformLocation(this.program, "inputImageTexture");
        this.imageTexture2Loc = GLES20.glGetUniformLocation(this.program, "inputImageTexture2");
        this.maskTextureLoc = GLES20.glGetUniformLocation(this.program, "maskTexture");
    }

    /**
     * Compiles and links only while program is 0.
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
			
            String fshader = GlUtil.readShaderFromRaw(R.raw.masked_blend);
            this.program = GlUtil.createProgram(vshader, fshader);
        }
    }

    /**
     * Releases the base class's resources first, then deletes the program and zeroes its id so
     * that ensureProgram builds it again on the next draw.
     */
    @Override
    public void release() {
        super.release();
        GLES20.glDeleteProgram(this.program);
        this.program = 0;
    }

    /**
     * Draws into the framebuffer and viewport that are current when it is called. Samplers use
     * units 0, 1 and 2 in argument order.
     */
    public void drawTextures(int imageTexture, int imageTexture2, int maskTexture) {
        ensureProgram();
        GLES20.glUseProgram(this.program);
		
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imageTexture);
        GLES20.glUniform1i(this.imageTextureLoc, 0);
		
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imageTexture2);
        GLES20.glUniform1i(this.imageTexture2Loc, 1);
		
        // The mask is on unit 2. The value passed to glUniform1i must match the active unit set
        // just before it.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
        GLES20.glUniform1i(this.maskTextureLoc, 2);
        
        // Matrix and vertex buffers are rewound to position 0 each draw, because GL reads from the
        // current position.
        int vertexMatrixLoc = GLES20.glGetUniformLocation(this.program, "vertexMatrix");
        ((Buffer) this.vertexMatrixBuffer).position(0);
        GLES20.glUniformMatrix4fv(vertexMatrixLoc, 1, false, this.vertexMatrixBuffer);
		
        int textureMatrixLoc = GLES20.glGetUniformLocation(this.program, "textureMatrix");
        ((Buffer) this.textureMatrixBuffer).position(0);
        GLES20.glUniformMatrix4fv(textureMatrixLoc, 1, false, this.textureMatrixBuffer);
		
        int positionLoc = GLES20.glGetAttribLocation(this.program, "position");
        ((Buffer) this.positionBuffer).position(0);
        // 16 bytes is four floats per position and 8 bytes is two floats per texture coordinate,
        // matching the array layouts.
        GLES20.glVertexAttribPointer(positionLoc, 4, GLES20.GL_FLOAT, false, 16,
                this.positionBuffer);
				
        int texCoordLoc = GLES20.glGetAttribLocation(this.program, "aTextureCoord");
        ((Buffer) this.textureCoordBuffer).position(0);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 8,
                this.textureCoordBuffer);
				
        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glEnableVertexAttribArray(texCoordLoc);
		
        // vertexCount is 4, so the fan yields two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, this.vertexCount);
		
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);
        // Attribute arrays and the program are unset so later GL code starts without them.
        GLES20.glUseProgram(0);
    }
}
