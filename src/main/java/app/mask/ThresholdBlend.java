/*
 * Composites an overlay texture onto a white layer whose opacity comes from the red channel of a
 * second texture, using a ShaderProgram built on first use. draw binds both textures, fixes the
 * threshold at 1 and draws a strip from GlUtil's shared quad buffers. release deletes the program
 * so the next draw recreates it.
 */
package app.mask;

import android.opengl.GLES20;

import app.gl4.ShaderProgram;
import app.gl4.Texture;
import app.gl6.GlUtil;

public class ThresholdBlend {
	
    private ShaderProgram program;

    public ThresholdBlend() {
        ensureProgram();
    }

    private void ensureProgram() {
        if (program == null) {
			
            // Positions and texture coordinates pass through with no matrices, so the quad buffers
            // must already be in clip space.
            String vertexShader = 
				"precision highp float;\n"
				+"attribute vec4 position;\n"
				+"attribute vec2 aTextureCoord;\n"
				+"varying vec2 textureCoordinate;\n"
				+"void main()\n"
				+"{\n"
				+"    gl_Position =   position;\n"
				+"    textureCoordinate = vec4(aTextureCoord, 0.0, 1.0).xy;}";
				

            // Fully opaque overlay pixels are kept as is. Elsewhere, white is weighted by
            // clamp(threshold - r, 0, 0.04) / 0.04: with threshold 1, r = 0.98 gives 0.5, r ≤ 0.96
            // gives 1 and r = 1 gives 0. The overlay then goes on top as base + overlay - base *
            // overlay.a.
            String fragmentShader = 
                " precision highp float;\n" +
                " precision mediump int;\n" + 
                " \n" +
                " varying vec2 textureCoordinate;\n" +
                " \n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " \n" +
                " uniform float threshold;\n" +
                " \n" +
                " void main() {\n"
				+"    vec4 overlay = texture2D(inputImageTexture, textureCoordinate);\n"
				+"    if (overlay.a == 1.0) {\n"
				+"        gl_FragColor = overlay;\n"
				+"    } else {\n"
				+"        vec4 color=vec4(1.,1.,1.,1.);"
				+"        vec4 aux = texture2D(inputImageTexture2, textureCoordinate);\n"
				+"        vec4 base = color * (clamp(threshold - aux.r, 0.0, 0.04) / 0.04);\n"
				+"        gl_FragColor = base + overlay - base * overlay.a;\n"
				+"    }\n"
				+"}";

			program = new ShaderProgram(vertexShader, fragmentShader);
        }
    }

    /**
     * Draws into the current target with overlay on unit 0 and base on unit 1. The program is left
     * in use after the call.
     */
    public void draw(Texture overlay, Texture base) {
        ensureProgram();
        program.use();

        program.setTexture("inputImageTexture", 0, overlay);
        program.setTexture("inputImageTexture2", 1, base);
        program.setFloat("threshold", 1f);
		
        // Both attributes take two floats per vertex from GlUtil's shared quad buffers.
        program.setAttribPointer("position", 2, GLES20.GL_FLOAT, GlUtil.quadVertexBuffer);
		program.setAttribPointer("aTextureCoord", 2, GLES20.GL_FLOAT, GlUtil.quadTextureBuffer);
        
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Safe to call twice, because the null check skips deletion once the program is gone.
     */
    public void release() {
        if (program != null) {
            program.delete();
            program = null;
        }
    }
}
