/*
 * Combines several input textures with a fragment shader read from a raw resource and a vertex
 * shader that applies vertexMatrix and textureMatrix. setInputs uses the program, binds each
 * texture to its own unit, uploads strength scaled by 0.9 and draws, all in one call.
 */
package app.mask;

import android.opengl.GLES20;

import com.welnolix.perfectme.R;

import java.util.List;

import app.gl6.GlUtil;

public class StrengthFilter extends BaseShaderFilter {
    private int strengthLocation;

    public StrengthFilter() {
        super(
                "" +
                        "precision highp float;\n" +
                        "attribute vec4 position;\n" +
                        "attribute vec2 aTextureCoord;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform mat4 vertexMatrix;\n" +
                        "uniform mat4 textureMatrix;\n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = vertexMatrix * position;\n" +
                        "    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;" +
                        "}",
                GlUtil.readShaderFromRaw(R.raw.face_strength_shader)
        );
        // Looked up once, after the base class has built programId.
        strengthLocation = GLES20.glGetUniformLocation(programId, "strength");
    }

    @Override
    public void release() {
        super.release();
    }

    public void setInputs(List<Integer> textures, float strength) {
        useProgram();
        // Texture i goes to unit i under the names inputImageTexture, inputImageTexture2,
        // inputImageTexture3 and so on, so a list of three binds units 0, 1 and 2.
        for (int i = 0; i < textures.size(); i++) {
            String name = (i == 0) ? "inputImageTexture" : "inputImageTexture" + (i + 1);
            bindTexture(name, textures.get(i), i);
        }
        // Example: strength 1.0 uploads 0.9, and strength 0.5 uploads 0.45.
        GLES20.glUniform1f(strengthLocation, 0.9f * strength);
        super.draw();
    }
}
