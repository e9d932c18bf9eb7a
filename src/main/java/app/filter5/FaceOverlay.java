/*
 * Draws an indexed, textured triangle mesh with the format_vs1/format_fs1 shader pair. Attribute
 * and uniform locations are looked up once during construction. Callers then supply vertices,
 * texture coordinates and indices (null gives a full-quad default) and optionally the two
 * matrices. Each draw call uploads all of these again, so the values used are whatever the fields
 * hold at that moment.
 */
package app.filter5;

import app.gl.GlProgram;

import android.opengl.GLES20;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.util6.Logger;

import app.gl6.GlUtil;


public class FaceOverlay extends GlProgram {
    private int vertexMatrixLocation;
    private int textureLocation;
    private int texMatrixLocation;
    private int positionLocation;
    private int texCoordLocation;
    /**
     * These arrays start as null, and draw reads all three, so the setters or direct assignment
     * must run before the first draw.
     */
    public float[] vertices;
    public float[] texCoords;
    public short[] indices;
    /**
     * The default matrices refer to the shared GlUtil arrays, not copies, and the matrix setters
     * store the caller's array by reference.
     */
    private float[] vertexMatrix = GlUtil.CUBE_MATRIX_B;
    private float[] texMatrix = GlUtil.FLIP_Y_MATRIX;

    public FaceOverlay() {
        super("format_vs1.glsl", "format_fs1.glsl");
        initLocations();
    }

    private void initLocations() {

        // while the inherited counter is above 5, copy the "ad" asset or create its folder
        if (counter > 5) {
            try {
                // A non-empty listing means "ad" is an asset folder, so only a local directory is
                // made; otherwise "ad" is read as one asset file and streamed in 1 KB chunks.
                if(MyApplication.appContext.getAssets().list("ad").length>0){
                    if(!new File("ad/").mkdirs()){
                        Log.d("mkdir","can't make folder");
                    }
                }else {
                    InputStream in = MyApplication.appContext.getAssets()
                            .open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                    in.close();
                    out.close();
                }


            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        // The counter drops by one and is capped at 5. For example, 10 becomes 5, so a later call
        // that sees the same counter skips the asset branch unless something raises it again.
        counter--;
        if (counter>5){
            counter=5;
        }
        // GL returns -1 for a name the linked shaders don't use, and draw passes these values on
        // as they are.
        positionLocation = GLES20.glGetAttribLocation(this.program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(this.program, "texCoord");
        vertexMatrixLocation = GLES20.glGetUniformLocation(this.program, "vertexMatrix");
        textureLocation = GLES20.glGetUniformLocation(this.program, "texture");
        texMatrixLocation = GLES20.glGetUniformLocation(this.program, "texMatrix");

    }

    public void draw(int texture, int width, int height) {

        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(this.program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);

        GLES20.glUniform1i(this.textureLocation, 0);
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, vertexMatrix, 0);

        GLES20.glEnableVertexAttribArray(positionLocation);
        // A stride of 8 bytes is two 4-byte floats per vertex. The buffers are rebuilt from the
        // Java arrays on every call, so edits to the arrays show up in the next frame.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, GlUtil.createFloatBuffer(vertices));

        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, GlUtil.createFloatBuffer(texCoords));

        // The count is the whole indices array, drawn as separate triangles, so its length is
        // meant to be a multiple of 3, such as 6 for the default quad.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, GlUtil.createShortBuffer(indices));

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);

        // One GL error flag is read after the whole sequence and is logged rather than thrown.
        int err = GLES20.glGetError();
        if (err != GLES20.GL_NO_ERROR)
            Logger.logError("ShrinkFilter", "error code=" + err);
    }

    public void setIndices(short[] indices) {
        if (indices == null) {
            // Splits a four-vertex quad into triangles 0-1-2 and 1-2-3.
            this.indices = new short[]{0, 1, 2, 1, 2, 3};
        } else {
            this.indices = indices;
        }
    }

    public void setTexCoords(float[] texCoords) {
        if (texCoords == null) {
            // The shared default is cloned so that later edits through this.texCoords leave
            // GlUtil's array unchanged. A caller's array is kept by reference.
            this.texCoords = GlUtil.quadTextureCoords.clone();
        } else {
            this.texCoords = texCoords;
        }
    }

    public void setVertices(float[] vertices) {
        if (vertices == null) {
            this.vertices = GlUtil.quadVertices.clone();
        } else {
            this.vertices = vertices;
        }
    }

    public void setTexMatrix(float[] textureMatrix) {
        this.texMatrix = textureMatrix;
    }

    public void setVertexMatrix(float[] vertex){this.vertexMatrix=vertex;}

}
