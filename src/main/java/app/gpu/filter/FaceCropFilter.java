/*
 * Draws a full-screen quad that samples three textures through a program whose fragment stage is
 * loaded from a raw resource. The program also receives face, crop and bounds rectangles, a
 * channel resolution, a compositing mode, a crop flag and an alpha. The constructor fills the
 * inherited quad and matrix buffers, links the program, and caches ten uniform locations. render
 * binds the textures to units 0 to 2 and pushes every uniform. It then draws a triangle fan and
 * resets attribute and program state.
 */
package app.gpu.filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import app.gl6.GlUtil;
import app.mask.VertexBuffers;

public class FaceCropFilter extends VertexBuffers {
    /**
     * Zero until initProgram links. render calls initProgram again, so a zero here triggers
     * relinking.
     */
    private int program = 0;
    private final int inputTextureLocation;
    private final int inputTexture2Location;
    private final int inputTexture3Location;
    private final int compWayLocation;
    private final int hasCropLocation;
    private final int cropLocation;
    private final int faceLocation;
    private final int alphaLocation;
    private final int boundsLocation;
    /**
     * Location of a two-component uniform, filled from channelResolution in render.
     */
    private final int channelResolutionLocation;
    /**
     * Corner order matches positionArray: top-left (0,1), bottom-left (0,0), bottom-right (1,0),
     * top-right (1,1).
     */
    private final float[] textureCoords = {
            0.0F, 1.0F,
            0.0F, 0.0F,
            1.0F, 0.0F,
            1.0F, 1.0F};
    private final FloatBuffer textureCoordBuffer;

    public FaceCropFilter() {
        positionArray = new float[]{
                -1.0f, +1.0f, 0f, 1f,
                -1.0f, -1.0f, 0f, 1f,
                +1.0f, -1.0f, 0f, 1f,
                +1.0f, +1.0f, 0f, 1f};
        positionBuffer = GlUtil.createFloatBuffer(positionArray);
        textureCoordBuffer = GlUtil.createFloatBuffer(textureCoords);
        vertexMatrix = GlUtil.createIdentityMatrix();
        vertexMatrixBuffer = GlUtil.createFloatBuffer(vertexMatrix);
        textureMatrix = GlUtil.createIdentityMatrix();
        textureMatrixBuffer = GlUtil.createFloatBuffer(textureMatrix);
        // Linking must come before the lookups below. Names the linked program lacks come back as
        // -1.
        initProgram();
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        inputTexture2Location = GLES20.glGetUniformLocation(program, "inputImageTexture2");
        inputTexture3Location = GLES20.glGetUniformLocation(program, "inputImageTexture3");
        compWayLocation = GLES20.glGetUniformLocation(program, "uCompWay");
        hasCropLocation = GLES20.glGetUniformLocation(program, "uHasCrop");
        cropLocation = GLES20.glGetUniformLocation(program,"uCrop");
        faceLocation=GLES20.glGetUniformLocation(program,"uFace");
        alphaLocation=GLES20.glGetUniformLocation(program,"alpha");
        boundsLocation=GLES20.glGetUniformLocation(program,"uBounds");
        channelResolutionLocation=GLES20.glGetUniformLocation(program,"iChannelResolution");
    }

    private void initProgram() {
        if (program == 0) {
            // fragment shader is read from a raw resource
            program = GlUtil.createProgram("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                    GlUtil.readShaderFromRaw(2131820673));
        }
    }

    /**
     * face, crop and bounds must each hold at least four floats, and channelResolution at least
     * two. Each is uploaded as one vec4 or vec2 starting at index 0.
     */
    public void render(int textureId, int textureId2, int textureId3, float[] channelResolution, float[] face, float[] crop,float[] bounds, float hasCrop, int compWay, float alpha) {
        initProgram();
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(inputTextureLocation, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
                textureId2);
        GLES20.glUniform1i(inputTexture2Location, 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId3);
        GLES20.glUniform1i(inputTexture3Location, 2);
        // These three uniforms are set only when the shader has them as active uniforms. The
        // vector uniforms below are sent without that check.
        if (this.compWayLocation!=-1){
            GLES20.glUniform1i(compWayLocation, compWay);
        }
        if (this.hasCropLocation!=-1){
            // The float is truncated toward zero, so 0.9f uploads 0 and 1.0f uploads 1.
            GLES20.glUniform1i(hasCropLocation, (int) hasCrop);
        }
        if (alphaLocation!=-1){
            GLES20.glUniform1f(alphaLocation, alpha);
        }
        // FloatBuffer.wrap starts at position 0, so the first four floats of crop become the vec4.
        GLES20.glUniform4fv(cropLocation, 1, FloatBuffer.wrap(crop));
        GLES20.glUniform4fv(boundsLocation, 1, FloatBuffer.wrap(bounds));
        GLES20.glUniform4fv(faceLocation, 1, FloatBuffer.wrap(face));
        GLES20.glUniform2fv(channelResolutionLocation, 1, FloatBuffer.wrap(channelResolution));
        // The matrix locations are looked up on every call. With the identity matrices set in the
        // constructor, positions and texture coordinates pass through unchanged.
        int paramLocation = GLES20.glGetUniformLocation(program, "vertexMatrix");
        vertexMatrixBuffer.position(0);
        GLES20.glUniformMatrix4fv(paramLocation, 1, false, vertexMatrixBuffer);
        paramLocation = GLES20.glGetUniformLocation(program, "textureMatrix");
        textureMatrixBuffer.position(0);
        GLES20.glUniformMatrix4fv(paramLocation, 1, false, textureMatrixBuffer);
        int position = GLES20.glGetAttribLocation(program, "position");
        // Rewound because glVertexAttribPointer reads from the buffer's current position.
        positionBuffer.position(0);
        // Stride 16 is four 4-byte floats per vertex. The coordinate pointer below uses 8 bytes
        // for two floats.
        GLES20.glVertexAttribPointer(position, 4, GLES20.GL_FLOAT, false, 16, positionBuffer);
        int aTextureCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        textureCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(aTextureCoord, 2, GLES20.GL_FLOAT, false, 8, textureCoordBuffer);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glEnableVertexAttribArray(aTextureCoord);
        // A four-vertex fan draws two triangles covering the whole clip-space square.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(aTextureCoord);
        // The arrays are disabled and the program unbound so later draws do not inherit this
        // state.
        GLES20.glUseProgram(0);
    }
}
