/*
 * Crops by texture coordinates: setRect maps a sub-rectangle of the source onto a full-screen
 * quad, and apply draws the source through those coordinates with a plain copy shader.
 */
package facemask;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

/** Copies the face rect (left, top, right, bottom in 0..1 texture space) of a texture onto the whole target. */
public class CropFilter extends BaseGlFilter {

    public CropFilter() {
        super("precision highp float;\\nattribute vec4 position;\\nattribute vec2 aTextureCoord;\\nvarying vec2 textureCoordinate;\\nuniform mat4 vertexMatrix;\\nuniform mat4 textureMatrix;\\nvoid main()\\n{\\n    gl_Position = vertexMatrix * position;\\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                "precision highp float;\nvarying vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nvoid main()\n{\n    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}",
                true);
    }

    public void setRect(float[] rect) {
        // Clip corners top-left, top-right, bottom-left and bottom-right pair with (left, top),
        // (right, top), (left, bottom) and (right, bottom), so a rect of 0.25, 0.1, 0.75, 0.6
        // stretches that half-wide region over the whole target.
        setCoords(new float[]{-1f, 1f, 1f, 1f, -1f, -1f, 1f, -1f},
                new float[]{rect[0], rect[1], rect[2], rect[1], rect[0], rect[3], rect[2], rect[3]});
    }

    public void apply(int texture) {
        GLES20.glUseProgram(programId);
        bindTexture("inputImageTexture", texture, 0);
        super.draw();
    }
}
