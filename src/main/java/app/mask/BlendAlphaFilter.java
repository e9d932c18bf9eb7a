/*
 * Draws a full-screen quad that combines three textures (an image, a color layer and a mask) with
 * one blend-alpha weight, using a fragment shader loaded from a raw resource. The constructor
 * fills the vertex, texture-coordinate and identity-matrix buffers held by the VertexBuffers base,
 * builds the program and caches the four sampler and weight uniform locations. Each drawBlend call
 * then binds those inputs and issues one draw. Every call needs a current GL context on the
 * calling thread.
 */
package app.mask;

import com.welnolix.perfectme.R;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import app.gl6.GlUtil;

public class BlendAlphaFilter extends VertexBuffers {
    private int program = 0;
    /**
     * Texture coordinates pair with positionArray vertex by vertex. (0,1) goes to the top-left
     * corner (-1,1) and (0,0) goes to the bottom-left corner, so v grows upward as in GL texture
     * space and the image is not flipped.
     */
    private final float[] textureCoordsArray = new float[]{0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f};
    private final FloatBuffer textureCoordBuffer;
    private final int imageTextureLoc;
    private final int colorTextureLoc;
    private final int maskTextureLoc;
    private final int blendAlphaLoc;

    public BlendAlphaFilter() {
        // Four vertices of four floats each (x, y, z, w), listed in fan order top-left,
        // bottom-left, bottom-right, top-right, covering all of clip space.
        this.positionArray = new float[]{-1.0f, 1.0f, 0.0f, 1.0f, -1.0f, -1.0f, 0.0f, 1.0f, 1.0f, -1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f};
        this.positionBuffer = GlUtil.createFloatBuffer(this.positionArray);
        this.textureCoordBuffer = GlUtil.createFloatBuffer(this.textureCoordsArray);
        this.vertexMatrix = GlUtil.createIdentityMatrix();
        this.vertexMatrixBuffer = GlUtil.createFloatBuffer(this.vertexMatrix);
        this.textureMatrix = GlUtil.createIdentityMatrix();
        this.textureMatrixBuffer = GlUtil.createFloatBuffer(this.textureMatrix);
		
        // Uniform locations can only be queried from a linked program, so the program is built
        // before the lookups below.
        ensureProgram();
		
        this.imageTextureLoc = GLES20.glGetUniformLocation(this.program, "imageTexture");
        this.colorTextureLoc = GLES20.glGetUniformLocation(this.program, "colorTexture");
        this.maskTextureLoc = GLES20.glGetUniformLocation(this.program, "maskTexture");
        this.blendAlphaLoc = GLES20.glGetUniformLocation(this.program, "blendAlpha");
    }

    /**
     * Compiles and links the shader pair only while program is 0. The vertex shader multiplies
     * positions and texture coordinates by vertexMatrix and textureMatrix, both identity here.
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
			String fshader = GlUtil.readShaderFromRaw(R.raw.blend_alpha);
            this.program = GlUtil.createProgram(vshader, fshader);
        }
    }

    /**
     * Draws into whatever framebuffer and viewport are current, because nothing here binds a
     * target. blendAlpha reaches the shader unchanged.
     */
    public void drawBlend(int imageTexture, int colorTexture, int maskTexture, float blendAlpha) {
        ensureProgram();
        GLES20.glUseProgram(this.program);
		
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imageTexture);
        GLES20.glUniform1i(this.imageTextureLoc, 0);
        
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, colorTexture);
        GLES20.glUniform1i(this.colorTextureLoc, 1);
        // The mask goes on unit 3 and unit 2 is not touched. The sampler index passed to
        // glUniform1i must match the unit chosen in glActiveTexture just before it.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
        GLES20.glUniform1i(this.maskTextureLoc, 3);
		
        GLES20.glUniform1f(this.blendAlphaLoc, blendAlpha);
        // Each FloatBuffer is rewound to position 0 before it is handed to GL, because GL reads
        // from the buffer's current position.
        int vertexMatrixLoc = GLES20.glGetUniformLocation(this.program, "vertexMatrix");
        ((Buffer) this.vertexMatrixBuffer).position(0);
        GLES20.glUniformMatrix4fv(vertexMatrixLoc, 1, false, this.vertexMatrixBuffer);
        int textureMatrixLoc = GLES20.glGetUniformLocation(this.program, "textureMatrix");
        ((Buffer) this.textureMatrixBuffer).position(0);
        GLES20.glUniformMatrix4fv(textureMatrixLoc, 1, false, this.textureMatrixBuffer);
        int positionLoc = GLES20.glGetAttribLocation(this.program, "position");
        ((Buffer) this.positionBuffer).position(0);
        // A stride of 16 bytes is four floats per vertex. The texture coordinates below use 8
        // bytes, which is two floats.
        GLES20.glVertexAttribPointer(positionLoc, 4, GLES20.GL_FLOAT, false, 16,  this.positionBuffer);
        int texCoordLoc = GLES20.glGetAttribLocation(this.program, "aTextureCoord");	
        ((Buffer) this.textureCoordBuffer).position(0);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 8,  this.textureCoordBuffer);
        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glEnableVertexAttribArray(texCoordLoc);
        // Four vertices drawn as a triangle fan give two triangles that fill the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);
        // Disabling the attribute arrays and restoring program 0 keeps this draw's vertex setup
        // out of later GL calls.
        GLES20.glUseProgram(0);
    }
}
