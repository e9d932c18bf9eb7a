/*
 * Runs a shader from the prequel asset folder over a full-frame quad, feeding it a list of input
 * textures and a parameter array. renderMultiple sets the viewport, program, samplers and
 * uniforms, then drawQuad clears the target and issues the draw, leaving the program and texture
 * binding reset.
 */
package app.sticker.layout;

import android.opengl.GLES20;

import app.gl6.GlUtil;

import java.nio.Buffer;
import java.util.List;

public class PrequelFilter extends BaseGlFilter {
    public PrequelFilter(String fragmentName) {
        super(BaseGlFilter.readShaderAsset("shader/effect/prequel/", "prequel_vs"), BaseGlFilter.readShaderAsset("shader/effect/prequel/", fragmentName), true);
    }

    public void drawQuad() {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        int positionLocation = GLES20.glGetAttribLocation(this.program, "aPosition");
        ((Buffer) this.vertexBuffer).position(0);
        // Stride 8 is two floats per vertex; four vertices drawn as a fan form the quad.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, this.vertexBuffer);
        int texCoordLocation = GLES20.glGetAttribLocation(this.program, "aTexCoord");
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, GlUtil.createFloatBuffer(this.textureCoords));
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    public void renderMultiple(int width, int height, List textures, float[] params) {
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(this.program);
        for (int i = 0; i < textures.size(); i++) {
            String str;
            // Samplers are named inputImageTexture, inputImageTexture2, inputImageTexture3 and so
            // on, with list index i on texture unit i.
            if (i == 0) {
                str = "inputImageTexture";
            } else {
                str = "inputImageTexture" + (i + 1);
            }
            bindTexture(str, (Integer) textures.get(i), i);
        }
        setUniform("uParams", "1fv", params);
        setUniform("iResolution", "2f", new float[]{(float) width, (float) height});
        drawQuad();
    }
}
