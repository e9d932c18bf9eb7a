/*
 * Draws an image through a warp fragment shader on a full-screen quad. The warp is shaped by a
 * center, a radius, a scale, a height, an angle in radians, a protect ratio and the image
 * resolution. The constructor fills the quad and identity-matrix buffers of VertexBuffers, builds
 * the program and caches every uniform location. drawSwirl uploads the parameters and draws once
 * per call. release deletes the program, and the next draw builds it again.
 */
package app.mask;

import com.welnolix.perfectme.R;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import app.gl6.GlUtil;

public class WarpProcessor extends VertexBuffers {
    private int program = 0;
    /**
     * Two floats per vertex in positionArray's order. (0,1) sits at the top-left corner, so the
     * image keeps GL's upward v axis.
     */
    private final float[] textureCoordsArray = new float[]{0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f};
    private final FloatBuffer textureCoordBuffer;
    private final int imageTextureLoc;
    private final int centerLoc;
    private final int radiusLoc;
    private final int scaleLoc;
    private final int heightLoc;
    private final int radianLoc;
    private final int protectRatioLoc;
    private final int resolutionLoc;

    public WarpProcessor() {
        // Four (x, y, z, w) corners in fan order top-left, bottom-left, bottom-right, top-right.
        this.positionArray = new float[]{-1.0f, 1.0f, 0.0f, 1.0f,  -1.0f, -1.0f,  0.0f, 1.0f,  1.0f, -1.0f, 0.0f, 1.0f,  1.0f, 1.0f, 0.0f, 1.0f};
        this.positionBuffer = GlUtil.createFloatBuffer(this.positionArray);
        this.textureCoordBuffer = GlUtil.createFloatBuffer(this.textureCoordsArray);
        this.vertexMatrix = GlUtil.createIdentityMatrix();
        this.vertexMatrixBuffer = GlUtil.createFloatBuffer(this.vertexMatrix);
        this.textureMatrix = GlUtil.createIdentityMatrix();
        this.textureMatrixBuffer = GlUtil.createFloatBuffer(this.textureMatrix);
		
        // The uniform lookups below require a linked program.
        ensureProgram();
		
        // All eight locations are cached once and reused on every draw.
        this.imageTextureLoc = GLES20.glGetUniformLocation(this.program, "imageTexture");
        this.centerLoc = GLES20.glGetUniformLocation(this.program, "center");
        this.radiusLoc = GLES20.glGetUniformLocation(this.program, "radius");
        this.scaleLoc = GLES20.glGetUniformLocation(this.program, "scale");
        this.heightLoc = GLES20.glGetUniformLocation(this.program, "height");
        this.radianLoc = GLES20.glGetUniformLocation(this.program, "radian");
        this.protectRatioLoc = GLES20.glGetUniformLocation(this.program, "protectRatio");
        this.resolutionLoc = GLES20.glGetUniformLocation(this.program, "iResolution");
    }

    /**
     * Builds the program only while its id is 0.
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

			String fshader = GlUtil.readShaderFromRaw(R.raw.warp);
            this.program = GlUtil.createProgram(vshader, fshader);
        }
    }

    /**
     * Deletes only the program and zeroes the id; super.release() is not called here.
     */
    @Override
    public void release() {
        GLES20.glDeleteProgram(this.program);
        this.program = 0;
    }

    /**
     * Draws into the current framebuffer and viewport. center and resolution are each read as one
     * two-float vector, so each array needs at least two elements.
     */
    public void drawSwirl(int imageTexture, float[] center, float radius, float scale, float height, float radian, float protectRatio, float[] resolution) {
        ensureProgram();
        GLES20.glUseProgram(this.program);
		
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imageTexture);
        GLES20.glUniform1i(this.imageTextureLoc, 0);
        // FloatBuffer.wrap views the array starting at index 0, so element 0 is x and element 1 is
        // y.
        GLES20.glUniform2fv(this.centerLoc, 1, FloatBuffer.wrap(center));
        GLES20.glUniform2fv(this.resolutionLoc, 1, FloatBuffer.wrap(resolution));
        // The scalar warp parameters reach the shader unchanged.
        GLES20.glUniform1f(this.radiusLoc, radius);
        GLES20.glUniform1f(this.scaleLoc, scale);
        GLES20.glUniform1f(this.heightLoc, height);
        GLES20.glUniform1f(this.radianLoc, radian);
        GLES20.glUniform1f(this.protectRatioLoc, protectRatio);
        
        // Matrix and vertex buffers are rewound each draw, because GL reads from the current
        // position.
        int vertexMatrixLoc = GLES20.glGetUniformLocation(this.program, "vertexMatrix");
        ((Buffer) this.vertexMatrixBuffer).position(0);
        GLES20.glUniformMatrix4fv(vertexMatrixLoc, 1, false, this.vertexMatrixBuffer);
		
        int textureMatrixLoc = GLES20.glGetUniformLocation(this.program, "textureMatrix");
        ((Buffer) this.textureMatrixBuffer).position(0);
        GLES20.glUniformMatrix4fv(textureMatrixLoc, 1, false, this.textureMatrixBuffer);
		
        int positionLoc = GLES20.glGetAttribLocation(this.program, "position");
        ((Buffer) this.positionBuffer).position(0);
        // 16-byte stride for four-float positions and 8-byte stride for two-float texture
        // coordinates.
        GLES20.glVertexAttribPointer(positionLoc, 4, GLES20.GL_FLOAT, false, 16,
                this.positionBuffer);
				
        int texCoordLoc = GLES20.glGetAttribLocation(this.program, "aTextureCoord");
        ((Buffer) this.textureCoordBuffer).position(0);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 8,
                this.textureCoordBuffer);
				
        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glEnableVertexAttribArray(texCoordLoc);
        // Four fan vertices form two triangles that fill the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);
        // Disabling the arrays and setting program 0 keeps this draw's state out of later GL
        // calls.
        GLES20.glUseProgram(0);
    }
}
