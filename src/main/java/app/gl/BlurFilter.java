/*
 * Blurs a texture in two off-screen passes and returns the texture of the second pass. The first
 * pass is horizontal and writes into one frame buffer. The second pass is vertical, reads that
 * result and writes into a second frame buffer. A public BlurFilter owns a private BlurFilter
 * compiled with the horizontal fragment shader and runs the vertical pass itself; both draw
 * through drawPass. Only the public constructor creates the frame buffers, and release frees them,
 * so blur must not be called after release because buffers is then null.
 */
package app.gl;

import android.content.res.AssetManager;
import android.opengl.GLES20;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.FloatBuffer;

import app.gl6.FrameBuffer;
import app.gl6.GlUtil;

public class BlurFilter extends GlProgram {
    // Params
    private float radiusScale = 20.0f;
    /**
     * Sent as the blur radius uniform when drawPass gets a negative radius. Any other radius is
     * multiplied by radiusScale instead, so 0.5 becomes 10.
     */
    private float defaultRadius = 20.0f;
    /**
     * Taken from the latest draw. A call with a different size replaces the stored width and
     * height.
     */
    private float[] resolution;

    // Common
    private int posAttrib;
    private int texCoordAttrib;
    private int textureUniform;
    private int matrixUniform;
    private int radiusUniform;
    private int resolutionUniform;

    /**
     * Second program built from the horizontal fragment shader. Only the public constructor sets
     * it, so inside the helper itself this field stays null and release skips it.
     */
    private BlurFilter horizontalPass;
    /**
     * Index 0 receives the horizontal pass and index 1 the vertical pass.
     */
    private FrameBuffer[] buffers;

    /**
     * The this(...) call compiles the vertical program and looks up its locations first; only then
     * are the horizontal helper and the two frame buffers made. All of this needs a current GL
     * context.
     */
    public BlurFilter() {
        this("blur_vs.glsl", "blur_v_fs.glsl");
        horizontalPass = new BlurFilter("blur_vs.glsl", "blur_h_fs.glsl");
        prepare();
    }

    private void prepare() {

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

        // Repeat calls keep the existing buffers instead of allocating new ones.
        if (buffers != null) return;
        buffers = new FrameBuffer[2];
        buffers[0] = new FrameBuffer();
        buffers[1] = new FrameBuffer();
    }

    /**
     * Locations that a shader does not declare come back as -1, and GL ignores glUniform calls
     * made with -1.
     */
    private BlurFilter(String vertShader, String fragShader) {
        super(vertShader, fragShader);
        posAttrib = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordAttrib = GLES20.glGetAttribLocation(program, "aTexCoord");
        textureUniform = GLES20.glGetUniformLocation(program, "inputImageTexture");
        radiusUniform = GLES20.glGetUniformLocation(program, "blurRadius");
        resolutionUniform = GLES20.glGetUniformLocation(program, "iResolution");
        matrixUniform = GLES20.glGetUniformLocation(program, "texMatrix");
    }

    /**
     * Draws the shared full-screen quad with this instance's program into whatever frame buffer
     * and viewport the caller has bound. It clears to transparent first. Afterwards it unbinds the
     * program and texture, so later GL work does not inherit them.
     */
    private void drawPass(int textureId, int width, int height, float radius) {
        GLES20.glClearColor(0.0f,0.0f,0.0f,0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(program);

        GLES20.glVertexAttribPointer(posAttrib, 2, GLES20.GL_FLOAT, false, 0, GlUtil.quadVertexBuffer);
        GLES20.glEnableVertexAttribArray(posAttrib);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, GlUtil.quadTextureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);

        GLES20.glUniformMatrix4fv(matrixUniform, 1, false, GlUtil.identityMatrix, 0);
        // For example, radius 1.5 yields 1.5 * 20 = 30, while -1 yields defaultRadius unchanged.
        GLES20.glUniform1f(radiusUniform, radius < 0.0f ? defaultRadius : radius * radiusScale);

        // A new two-element array is made only when the size differs from the stored one, so
        // repeated 720x1280 draws reuse the same array.
        if(resolution == null || resolution[0] != width || resolution[1] != height) {
            resolution = new float[]{width, height};
        }
        GLES20.glUniform2fv(resolutionUniform, 1, FloatBuffer.wrap(resolution));

        // A textureId of -1 skips binding and leaves whatever texture unit 0 already holds.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(textureUniform, 0);
        }

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(posAttrib);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Draws with the helper's program, not this one, and returns the texture that framebuffer
     * renders into.
     */
    private int renderHorizontal(int textureId, int width, int height, float radius, FrameBuffer framebuffer) {
        framebuffer.bind(width, height);
        GLES20.glViewport(0,0, width, height);
        horizontalPass.drawPass(textureId, width, height, radius);
        framebuffer.unbind();
        return framebuffer.getTextureId();
    }

    private int renderVertical(int textureId, int width, int height, float radius, FrameBuffer framebuffer) {
        framebuffer.bind(width, height);
        GLES20.glViewport(0,0, width, height);
        drawPass(textureId, width, height, radius);
        framebuffer.unbind();
        return framebuffer.getTextureId();
    }

    /**
     * Deletes this program, both frame buffers and the helper program. Nulling the fields makes a
     * second call skip them.
     */
    @Override
    public void release() {
        super.release();
        if(buffers != null) {
            for (FrameBuffer f : buffers) {
                f.release();
            }
            buffers = null;
        }
        if(horizontalPass != null) {
            horizontalPass.release();
            horizontalPass = null;
        }
    }

    public int blur(int textureId, int width, int height, float radius) {
        return blurWith(textureId, width, height, radius, buffers);
    }

    /**
     * Callers may pass their own frame buffers; the array needs at least two entries. The vertical
     * pass reads the texture of buffers[0] while drawing into buffers[1], so the two entries must
     * be different buffers.
     */
    public int blurWith(int textureId, int width, int height, float radius, FrameBuffer[] buffers) {
        textureId = renderHorizontal(textureId, width, height, radius, buffers[0]);
        return renderVertical(textureId, width, height, radius, buffers[1]);
    }
}
