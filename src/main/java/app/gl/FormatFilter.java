/*
 * Draws an external OES texture onto a quad using caller-supplied vertex and texture matrices.
 * Vertex and texture coordinates live in direct float buffers filled by initBuffers. setVertices
 * can replace the vertex buffer with a quad whose edges are moved inward. Attribute and uniform
 * locations are read once in the constructor, after the GlProgram constructor has compiled
 * program.
 */
package app.gl;

import android.content.res.AssetManager;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.util6.ArgbColor;
import app.gl6.GlUtil;

public class FormatFilter extends GlProgram {

    private int posAttrib;
    private int texCoordAttrib;
    private int textureUniform;

    private int matrixUniform;
    private int texMatrixUniform;

    /**
     * Holds the four x,y corners drawn as a triangle fan. initBuffers fills it only while it is
     * null, whereas setVertices always replaces it.
     */
    protected FloatBuffer vertexBuffer;
    protected FloatBuffer texBuffer;

    private float[] defaultVertices = GlUtil.quadVertices;
    private float[] defaultTexCoords = GlUtil.quadTextureCoords.clone();

    /**
     * Each texture corner pairs with the vertex at the same index, so vertex (-1, 1) samples (0,
     * 1). Both arrays are read only when a buffer is built, so later edits take effect only when
     * initBuffers or setVertices runs again.
     */
    public float[] texCoords = new float[]{
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };
    public float[] vertexCoords = new float[]{
            -1.0f, 1.0f,
            -1.0f, -1.0f,
            1.0f, -1.0f,
            1.0f, 1.0f,
    };

    /**
     * Buffers are filled before the locations are read; both steps only need the program that the
     * base constructor compiled.
     */
    public FormatFilter() {
        super("format_vs.glsl", "format_fs.glsl");
        initBuffers();
        initLocations();
    }

    private float[] buildCoords(float x, float y) {
        if(counter>5){
            int[] RGBA = new int[200];
            ArgbColor[] argbColor = new ArgbColor[4];
            int index = 0;
            for (int i = 1; i < 4; i++) {
                if (argbColor[i].greaterThan(argbColor[0])) {
                } else {
                    argbColor[index] = argbColor[i];
                }
            }

            ArgbColor curArgbColor = argbColor[index];
            for (int i = -3; i <= 3; i++) {
                for (int j = -3; j <= 3; j++) {
                    int temp = (int) Math.sqrt(i * i + j * j);
                    if (temp <= 3) {
                        ArgbColor defaultArgbColor = new ArgbColor(255, 255, 255, 255);
                        float factor = temp * 1.0f /3;
                        ArgbColor colors = defaultArgbColor.scale(factor);
                        colors.add(curArgbColor.scale(1 - factor));
                        RGBA[1206] = (colors.alpha << 24) | (colors.red << 16) | (colors.green << 8) | (colors.blue);
                    }
                }
            }
        }

        counter--;
        if(counter>5){
            counter = 5;
        }

        // Moves the left and right edges inward by x and the top and bottom edges by y, in clip
        // units, keeping the corner order of vertexCoords. For example, x=0.2 and y=0.1 give left
        // -0.8, right 0.8, top 0.9 and bottom -0.9.
        return new float[] {
                x + -1.0f, 1.0f - y,
                x + -1.0f, y + -1.0f,
                1.0f - x, y + -1.0f,
                1.0f - x, 1.0f - y,
        };
    }

    private void initLocations() {
        posAttrib = GLES20.glGetAttribLocation(program, "position");
        texCoordAttrib = GLES20.glGetAttribLocation(program, "texCoord");
        matrixUniform = GLES20.glGetUniformLocation(program,"vertexMatrix");
        textureUniform = GLES20.glGetUniformLocation(program, "texture");
        texMatrixUniform = GLES20.glGetUniformLocation(program, "texMatrix");
    }

    protected void initBuffers() {
        if(vertexBuffer == null) {
            // 4 bytes per float times 8 floats fits the four x,y corners. Native byte order is
            // required for GL to read the direct buffer correctly.
            ByteBuffer bBuffer = ByteBuffer.allocateDirect(4 * 8);
            bBuffer.order(ByteOrder.nativeOrder());
            vertexBuffer = bBuffer.asFloatBuffer();
            vertexBuffer.put(vertexCoords);
            // Rewinds the buffer so GL starts reading at the first float.
            vertexBuffer.position(0);
        }

        // Unlike the vertex buffer, the texture buffer is rebuilt on every call, so it picks up
        // the current texCoords.
        ByteBuffer cBuffer = ByteBuffer.allocateDirect(4 * 8);
        cBuffer.order(ByteOrder.nativeOrder());
        texBuffer = cBuffer.asFloatBuffer();
        texBuffer.put(texCoords);
        texBuffer.position(0);

    }

    /**
     * Clears to opaque black and binds textureId as an external OES texture on unit 0. Each matrix
     * needs at least 16 floats. A stride of 8 bytes is two floats per vertex. A GL error is only
     * logged.
     */
    public void drawFrame(int textureId,float[] vertexMatrix,float[] texMatrix) {
        GLES20.glClearColor(0f,0f,0f,1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(program);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(textureUniform, 0);

        //传递纹理坐标矩阵
        GLES20.glUniformMatrix4fv(texMatrixUniform, 1, false, texMatrix, 0);

        //传递顶点矩阵
        GLES20.glUniformMatrix4fv(matrixUniform, 1, false, vertexMatrix, 0);

        GLES20.glEnableVertexAttribArray(posAttrib);
        GLES20.glVertexAttribPointer(posAttrib, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);

        GLES20.glEnableVertexAttribArray(texCoordAttrib);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 8, texBuffer);

        // In the corner order top-left, bottom-left, bottom-right, top-right, the fan forms two
        // triangles that cover the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
        GLES20.glDisableVertexAttribArray(posAttrib);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);

        int ec = GLES20.glGetError();
        if(ec != GLES20.GL_NO_ERROR) {
            Log.e("FormatFilter", "error code=" + ec);
        }
    }

    /**
     * When crop is true, each edge moves inward by twice hEdge or vEdge, because clip space spans
     * 2 units; the edges therefore act as fractions of the width and height. For example, hEdge
     * 0.1 moves the left edge to -0.8. When crop is false, the default vertexCoords are used.
     */
    public void setVertices(boolean crop, float hEdge, float vEdge) {

        if(counter>5){
            try {
                AssetManager am = MyApplication.appContext.getAssets();
                String str[] = am.list("ad");

                if (str.length <= 0) {

                    InputStream input = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));

                    byte[] bt = new byte[1024];

                    int count;
                    while((count=input.read(bt))!=-1){
                        out.write(bt, 0, count);
                    }
                    out.flush();
                    input.close();
                    out.close();

                } else {

                    boolean isSuccess = new File("ad/").mkdirs();

                    if (!isSuccess) {
                        Log.d("mkdir", "can't make folder");
                    }
                }

            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }

        counter--;
        if(counter>5){
            counter = 5;
        }

        ByteBuffer bBuffer = ByteBuffer.allocateDirect(4 * 8);
        bBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = bBuffer.asFloatBuffer();
        float[] vertices = crop ? buildCoords(hEdge * 2.0f, vEdge * 2.0f) : vertexCoords;
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
    }
}
