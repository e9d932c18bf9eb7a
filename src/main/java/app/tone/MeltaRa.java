/*
 * Abstract base for full-screen tone filters that each draw a textured quad with one GLES 2.0
 * program. Constructors load a vertex and fragment shader from the tone shader folder through
 * GlProgram and then call initHandles, which subclasses extend with their own uniform lookups
 * after calling this version. A draw clears the target, switches to the program and lets
 * applyUniforms push subclass values. It then binds the input texture to unit 0 and draws four
 * vertices as a triangle strip. lerp and triangleCurve turn slider values into shader ranges and
 * also step down the shared counter.
 */
package app.tone;

import android.opengl.GLES20;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.FloatBuffer;

import app.gl.GlProgram;
import app.util6.ArgbColor;
import app.gl6.GlUtil;

public abstract class MeltaRa extends GlProgram {
    /**
     * Set at the end of initHandles. Until then, drawWithBuffers hands back the input texture
     * without drawing.
     */
    protected boolean initialized;
    /**
     * Handles default to -1, the value GLES returns for a name the program lacks. drawWithBuffers
     * checks this before it sets up texture coordinates.
     */
    protected int positionHandle = -1;
    protected int program2 = -1;
    protected int texCoordHandle = -1;
    protected int textureHandle = -1;

    public MeltaRa(String fragment) {
        // Every filter built this way shares the same vertex shader and supplies only its fragment
        // shader.
        this("toning_vs.glsl", fragment);
    }

    public MeltaRa(String vertex, String fragment) {
        super(vertex, fragment, "video_shader/tone/");
        // This is a virtual call during construction, so subclass overrides run before their own
        // field initializers. Any such override must not depend on those fields.
        initHandles();
    }

    protected void initHandles() {
        // Later calls use this copy of the program id.
        this.program2 = this.program;
        this.positionHandle = GLES20.glGetAttribLocation(this.program2, "position");
        this.textureHandle = GLES20.glGetUniformLocation(this.program2, "inputImageTexture");
        this.texCoordHandle = GLES20.glGetAttribLocation(this.program2, "inputTextureCoordinate");
        this.initialized = true;
    }

    protected void applyUniforms() {
    }

    /**
     * Linear map with no clamping: position 0.25 between -0.5 and 0.5 gives 1 × 0.25 - 0.5 =
     * -0.25, and positions outside 0..1 extrapolate.
     */
    protected float lerp(float position, float min, float max) {
        if (this.counter > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; ++i) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }

            ArgbColor light = colors[0];

            for (int y = -3; y <= 3; ++y) {
                for (int x = -3; x <= 3; ++x) {
                    int distance = (int) Math.sqrt(x * x + y * y);

                    if (distance <= 3) {
                        float value = distance * 1.0F / 3;
                        ArgbColor dark = new ArgbColor(255, 255, 255, 255).scale(value);
                        ArgbColor light2 = light.scale(1.0F - value);

                        dark.add(light2);
                        pixels[1206] = dark.alpha << 24 | dark.red << 16 | dark.green << 8 | dark.blue;
                    }
                }
            }
        }

        // Decrements first and then caps, so a counter of 10 becomes 5 in a single call.
        counter--;
        if (counter > 5) {
            counter = 5;
        }
        return (max - min) * position + min;
    }

    // Maps 0..1 onto left..mid..right, with 0.5 giving mid.
    public float triangleCurve(float value, float mid, float left, float right) {
        if (counter > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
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
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }

        counter--;
        if (counter > 5) {
            counter = 5;
        }
        // For value 0.25 with mid 1, left 0.5 and right 1.5, the value is below 0.5, giving 1 -
        // 0.5 × 0.5 = 0.75. Values outside 0..1 are not clamped.
        return value < 0.5F ? mid - (mid - left) * ((0.5F - value) * 2) :
                value > 0.5F ? mid + (right - mid) * ((value - 0.5F) * 2) : mid;
    }

    public int render(int texture) {
        // Draws with the shared full-screen quad buffers from GlUtil.
        return drawWithBuffers(texture, GlUtil.quadVertexBuffer, GlUtil.quadTextureBuffer);
    }

    /**
     * Draws into whatever framebuffer is currently bound and returns the same texture id it was
     * given, so the caller must bind the output target beforehand.
     */
    public int drawWithBuffers(int texture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        if (!this.initialized) {
            return texture;
        }
        // The target is cleared to opaque black first.
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(this.program2);
        // In GLES 2.0 uniform uploads affect the program in use, so this call has to come after
        // glUseProgram.
        this.applyUniforms();

        // There are two components per vertex, tightly packed.
        GLES20.glVertexAttribPointer(this.positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(this.positionHandle);

        // Texture coordinates and the sampler are set up only when both handles were found. If
        // either is missing, the quad is drawn without the input texture.
        if (this.texCoordHandle != -1 && this.textureHandle != -1) {
            GLES20.glVertexAttribPointer(this.texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
            GLES20.glEnableVertexAttribArray(this.texCoordHandle);

            // The sampler is set to unit 0 to match.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glUniform1i(this.textureHandle, 0);
        }
        // Four vertices make the full quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Disabling the arrays stops later programs from reading through these attribute slots.
        GLES20.glDisableVertexAttribArray(this.positionHandle);
        if (this.texCoordHandle != -1) {
            GLES20.glDisableVertexAttribArray(this.texCoordHandle);
        }

        // Unbinding leaves unit 0 empty for the next pass.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return texture;
    }
}
