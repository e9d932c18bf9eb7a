/*
 * GL filter that draws one texture through the backdrop show fragment shader loaded from assets.
 */
package gl.filter;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

public class BackdropShowFilter extends BaseGlFilter {

    public BackdropShowFilter() {
        // The vertex shader is inline, maps positions through vertexMatrix and texture coordinates
        // through textureMatrix; the fragment shader comes from the asset folder.
        super(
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
                BaseGlFilter.readAssetPath("shader/backdrop/","backdrop_show_ori.glsl"),
                true
        );
    }

    /**
     * The program must be active before binding, so glUseProgram runs first; the texture goes to
     * unit 0 and both draw flags are passed straight to the base class.
     */
    public void render(int tex, boolean onlyOnePass, boolean isGL) {
        GLES20.glUseProgram(programId);

        bindTexture("inputImageTexture", tex, 0);

        super.drawWithOptions(onlyOnePass, isGL);
    }
}
