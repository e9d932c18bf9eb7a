package com.welnolix.perfectme.face3.filter;

/**
 * Pass-through copy of one texture. setMode picks the output: bit 1 draws into the filter's own
 * frame buffer (sized by setSize) and returns its texture, bit 2 flips the copy vertically, so
 * mode 3 gives an upright off-screen copy ready for read-back.
 */
public class GlTextureFilter extends GlFilterBase {

    public GlTextureFilter() {
        // vertexMatrix places the quad and textureMatrix transforms its texture coordinates.
        super("attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "uniform mat4 vertexMatrix;\n" +
                        "uniform mat4 textureMatrix;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = vertexMatrix * position;\n" +
                        "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
                        "}",
                "precision mediump float;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}",
                false);
    }

    public void setMode(int mode) {
        // Mode 0 is a plain copy into the bound target, 1 is an offscreen copy, 2 is a flipped
        // copy, and 3 is both.
        offscreen = (mode & 1) != 0;
        flipY = (mode & 2) != 0;
    }

    public void destroy() {
        release();
    }
}
