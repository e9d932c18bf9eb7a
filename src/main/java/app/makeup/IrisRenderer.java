/*
 * Draws one full-screen quad into whatever target is bound. The frame passed to render() is
 * combined with sourceTexture, limited by maskTexture over maskRect, placed at irisPosition and
 * spanned by the axis vectors pointE and pointF. The fragment source has the blend code for
 * blendMode spliced in. Callers set the public fields, then call render(). One program is kept and
 * rebuilt whenever blendMode differs from the mode it was compiled with.
 */
package app.makeup;

import android.opengl.GLES20;

import app.gl4.ShaderProgram;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.makeup2.BlendShaders;

public class IrisRenderer {
    public float[] irisPosition;
    public Texture sourceTexture;
    public Texture maskTexture;
    public float[] pointE;
    public float[] pointF;
    public float[] maskRect;
    public float opacity = 1.0f;
    public int blendMode;
    public boolean flipVertical;
    private ShaderProgram shader;
    /**
     * The mode the current program was compiled with, compared against blendMode to detect a
     * change.
     */
    private int shaderBlendMode;

    private String applyBlendMode(String shaderSource) {
        return shaderSource.replace("#blend#", BlendShaders.getBlendSource(blendMode));
    }

    private void ensureShader() {
        // Only one program is held, so a mode change deletes it and compiles a new one.
        if (shader != null && shaderBlendMode != blendMode) {
            shader.delete();
            shader = null;
        }
        if (shader == null) {
            shaderBlendMode = blendMode;
            String vertexSource = GlUtil.loadShaderFromAsset("shader/makeup/" + "makeup_meitong.vsh");
            String fragmentSource = applyBlendMode(GlUtil.loadShaderFromAsset("shader/makeup/" + "makeup_meitong.fsh"));
            shader = new ShaderProgram(vertexSource, fragmentSource);
        }
    }

    public void render(Texture texture, int width, int height) {
        ensureShader();
        ShaderProgram shader = this.shader;
        shader.use();
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        shader.setTextureId("srcTexture", 0, texture.getId());
        shader.setTextureId("sucaiTexture", 1, sourceTexture.getId());
        shader.setTextureId("maskTexture", 2, maskTexture.getId());
        shader.setVec2("u_irisPos", irisPosition[0], irisPosition[1]);
        shader.setVec2("u_i", pointE[0], pointE[1]);
        shader.setVec2("u_j", pointF[0], pointF[1]);
        // Passes the target size in pixels as floats.
        shader.setVec2("u_Resolution", width, height);
        // One vec4 is read, so maskRect needs at least four floats.
        shader.setVec4Array("u_maskRect", 1, maskRect, 0);
        shader.setFloat("u_sucaiOpacity", opacity);
        // The flag is uploaded as a float, 1 or 0, because it is set through setFloat.
        shader.setFloat("vFlip", flipVertical ? 1.0f : 0.0f);
        int attrib = shader.attribLocation("position");
        GLES20.glVertexAttribPointer(attrib, 2, GLES20.GL_FLOAT, false, 0, GlUtil.quadVertexBuffer);
        GLES20.glEnableVertexAttribArray(attrib);
        int attrib2 = shader.attribLocation("inputTextureCoordinate");
        GLES20.glVertexAttribPointer(attrib2, 2, GLES20.GL_FLOAT, false, 0, GlUtil.quadTextureBuffer);
        GLES20.glEnableVertexAttribArray(attrib2);
        // A strip over the 4-vertex full-screen quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void release() {
        ShaderProgram shader = this.shader;
        if (shader != null) {
            shader.delete();
            this.shader = null;
        }
    }
}
