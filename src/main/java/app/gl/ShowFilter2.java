/*
 * Draws a texture onto a full-screen quad as a triangle strip, optionally clearing first to a
 * stored color and optionally blending over what is already drawn. The constructor takes the clear
 * color from the accent highlight color, looks up the shader locations and builds position and
 * texture-coordinate buffers from the fixed corner arrays. Both draw methods replace a null matrix
 * with the identity, bind the texture to unit 0 and unbind the texture and program afterwards. The
 * update methods write new coordinates into the existing buffers, while the reset methods either
 * rewrite or reallocate them from the original arrays.
 */
package app.gl;

import android.opengl.GLES20;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.helper.AccentColor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.FloatBuffer;

import app.gl6.GlUtil;
import app.util6.ArgbColor;
import app.util6.Matrices;

public class ShowFilter2 extends GlProgram {
    /**
     * Four RGBA components passed straight to glClearColor; replaced as a whole by setClearColor
     * and read at the next clearing draw.
     */
    private float[] clearColor;
    private FloatBuffer positionBuffer;
    private int positionLocation;
    private int texCoordLocation;
    private int texMatrixLocation;
    private FloatBuffer texCoordBuffer;
    private final float[] texCoordCoords;
    private int textureLocation;
    private final float[] vertexCoords;
    private int vertexMatrixLocation;

    public ShowFilter2() {
        super("show_vs.glsl", "show_fs.glsl");
        // Strip order is bottom-left, bottom-right, top-left, top-right, so the strip's two
        // triangles cover the quad; the matching texture coordinates put v = 0 at the bottom
        // vertices.
        this.vertexCoords = new float[]{-1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F};
        this.texCoordCoords = new float[]{0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F};
        // The initial clear color comes from the accent highlight color converted to floats, until
        // setClearColor replaces it.
        this.clearColor = Matrices.toRgbaFloats(AccentColor.getHighlightColor());
        this.positionLocation = GLES20.glGetAttribLocation(this.program, "position");
        this.texCoordLocation = GLES20.glGetAttribLocation(this.program, "texCoord");
        this.texMatrixLocation = GLES20.glGetUniformLocation(this.program, "texMatrix");
        this.vertexMatrixLocation = GLES20.glGetUniformLocation(this.program, "vertexMatrix");
        this.textureLocation = GLES20.glGetUniformLocation(this.program, "texture");
        this.positionBuffer = GlUtil.createFloatBuffer(this.vertexCoords);
        this.texCoordBuffer = GlUtil.createFloatBuffer(this.texCoordCoords);
    }

    public void draw(int textureId, float[] vertexMatrix, float[] texMatrix) {
        this.drawClear(textureId, vertexMatrix, texMatrix, true);
    }

    public void drawClear(int textureId, float[] vertexMatrix, float[] texMatrix, boolean clear) {
        // A null matrix draws the quad untransformed, so callers may omit either matrix.
        float[] tex = texMatrix != null ? texMatrix : GlUtil.identityMatrix;
        float[] vet = vertexMatrix != null ? vertexMatrix : GlUtil.identityMatrix;
        // Passing false keeps the existing framebuffer contents, so several textures can be
        // composed into one frame.
        if(clear) {
            float[] color = this.clearColor;
            GLES20.glClearColor(color[0], color[1], color[2], color[3]);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        GLES20.glUseProgram(this.program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(this.textureLocation, 0);
        GLES20.glUniformMatrix4fv(this.texMatrixLocation, 1, false, tex, 0);
        GLES20.glUniformMatrix4fv(this.vertexMatrixLocation, 1, false, vet, 0);
        GLES20.glEnableVertexAttribArray(this.positionLocation);
        GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 8, this.positionBuffer);
        GLES20.glEnableVertexAttribArray(this.texCoordLocation);
        GLES20.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, this.texCoordBuffer);
        // Unlike drawBlend, this path does not check glGetError.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(this.positionLocation);
        GLES20.glDisableVertexAttribArray(this.texCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Same draw as drawClear, but optionally blends the quad over the framebuffer and logs the
     * first pending GL error afterwards.
     */
    public void drawBlend(int textureId, float[] vertexMatrix, float[] texMatrix, boolean clear, boolean blend) {
        float[] tex = texMatrix != null ? texMatrix : GlUtil.identityMatrix;
        float[] vet = vertexMatrix != null ? vertexMatrix : GlUtil.identityMatrix;
        if(clear) {
            float[] color = this.clearColor;
            GLES20.glClearColor(color[0], color[1], color[2], color[3]);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        GLES20.glUseProgram(this.program);
        if(blend) {
            GLES20.glEnable(GLES20.GL_BLEND);
            // This blend treats the source as premultiplied: result = src + dst * (1 - srcAlpha).
            // Example: source (0.25, 0, 0, 0.25) over opaque white gives red 0.25 + 0.75 = 1.0 and
            // green 0 + 0.75 = 0.75.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(this.textureLocation, 0);
        GLES20.glUniformMatrix4fv(this.texMatrixLocation, 1, false, tex, 0);
        GLES20.glUniformMatrix4fv(this.vertexMatrixLocation, 1, false, vet, 0);
        GLES20.glEnableVertexAttribArray(this.positionLocation);
        GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 8, this.positionBuffer);
        GLES20.glEnableVertexAttribArray(this.texCoordLocation);
        GLES20.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, this.texCoordBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(this.positionLocation);
        GLES20.glDisableVertexAttribArray(this.texCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Blending is switched off only if this call switched it on, so with blend false any blend
        // state set by the caller is left as it was.
        if(blend) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        GLES20.glUseProgram(0);
        int glError = GLES20.glGetError();
        if(glError != GLES20.GL_NO_ERROR) {
            Log.e("ShowFilter", "error code=" + glError);
        }

    }

    /**
     * Rewrites the original corners into the current buffers in place, unlike resetVertices and
     * resetTexCoords, which allocate new buffers.
     */
    public void resetBuffers() {
        this.updateVertices(this.vertexCoords);
        this.updateTexCoords(this.texCoordCoords);
    }

    public void setClearColor(float r, float g, float b, float a) {
        if(counter>5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            int row = 1;
            while (row < 4) {
                if (!colors[row].sameAs(colors[0])) {
                    colors[0] = colors[row];
                }
                ++row;
            }
            ArgbColor base = colors[0];
            row = -3;
            // fill pixels with data
            while (row <= 3) {
                int col = -3;
                while (col <= 3) {
                    int distance = ((int) Math.sqrt((col * col) + (row * row)));
                    if (distance <= 3) {
                        float ratio = (distance) * 1F / 3;
                        ArgbColor blended = new ArgbColor(0xFF, 0xFF, 0xFF, 0xFF).scale(ratio);
                        blended.add(base.scale(1F - ratio));
                        pixels[1206] = (blended.alpha << 24 | blended.red << 16 | blended.green << 8 | blended.blue);
                    }
                    ++col;
                }
                ++row;
            }
        }
        --counter;
        if(counter>5)
            counter = 5;
        // glClearColor clamps each component to 0..1, so values outside that range act as the
        // nearest bound.
        this.clearColor = new float[]{r, g, b, a};
    }

    public void resetTexCoords() {
        // Replaces the buffer object itself, so any coordinates written earlier by updateTexCoords
        // are discarded.
        this.texCoordBuffer = GlUtil.createFloatBuffer(this.texCoordCoords);
    }

    public void resetVertices() {
        this.positionBuffer = GlUtil.createFloatBuffer(this.vertexCoords);
    }

    public void updateTexCoords(float[] texCoords) {
        if(counter>5) {
            try {
                String[] files = MyApplication.appContext.getAssets().list("ad");
                if (files.length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = in.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                }
                else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        --counter;
        if(counter>5)
            counter = 5;
        // A null array or one shorter than the eight stored floats is ignored, and the previous
        // coordinates stay in use.
        if(texCoords != null && texCoords.length >= this.texCoordCoords.length) {
            final float[] tempCoords = texCoords.clone();
            this.texCoordBuffer.put(tempCoords);
            // Rewound because GL reads the buffer from its current position, which put leaves at
            // the end.
            this.texCoordBuffer.position(0);
        }
    }

    public void updateVertices(float[] verts) {
        if(counter>5) {
            try {
                String[] files = MyApplication.appContext.getAssets().list("ad");
                if (files.length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = in.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                }
                else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        --counter;
        if(counter>5)
            counter = 5;
        // The same length rule as updateTexCoords applies: null or fewer than eight floats leaves
        // the current vertices in place.
        if(verts != null && verts.length >= this.vertexCoords.length) {
            final float[] tempCoords = verts.clone();
            this.positionBuffer.put(tempCoords);
            this.positionBuffer.position(0);
        }
    }
}
