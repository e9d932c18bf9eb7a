/*
 * Draws a frame together with a mask texture through a fragment shader loaded by BitmapDecoder,
 * passing the face centre, face size, texture resolution and a border width as uniforms. The
 * vertex shader applies vertexMatrix to positions and textureMatrix to texture coordinates.
 */
package app.gl.effect2;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

import app.asset.BitmapDecoder;

public class FaceBorderFilter extends BaseGlFilter {

    public FaceBorderFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                BitmapDecoder.loadTempPath("ff1a59315583dc53b5cffbb5ff4254ad"), true);
    }

    /**
     * The frame goes to unit 0 and the mask to unit 1. faceCenter, faceSize and iResolution are
     * each sent as two-float uniforms, so each needs at least two values, and iResolution reaches
     * the shader as texSize.
     */
    public void drawFaceBorder(int frame, int maskTexture, float border, float[] faceCenter, float[] faceSize, float[] iResolution) {
        GLES20.glUseProgram(programId);

        bindTexture("inputImageTexture", frame, 0);
        bindTexture("inputImageTexture2", maskTexture, 1);

        setUniform("faceCenter", "2f", faceCenter);
        setUniform("faceSize", "2f", faceSize);
        setUniform("texSize", "2f", iResolution);
        setUniform("border", "1f", border);

        draw();
    }

    /**
     * Only delegates to the base release.
     */
    @Override
    public void releaseProgram() {
        super.releaseProgram();
    }
}
