/*
 * Base for the GL filters. It compiles and links a program from a vertex shader and a fragment
 * shader read from assets, and keeps the handle in program. It also offers helpers that set
 * uniforms on the program currently in use. Subclasses read their locations after this constructor
 * returns and must call release to delete the program.
 */
package app.gl;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import app.gl6.GlUtil;
import app.util6.ArgbColor;

public abstract class GlProgram {
    /**
     * -1 means no program. release resets the field to -1, so the program is deleted only once.
     */
    protected int program = -1;
    /**
     * Called at the end of the compiling constructor, before any subclass field initializer or
     * constructor body runs. An override therefore cannot rely on subclass fields.
     */
    protected void init() {
    }

    protected int counter=5;

    public void release() {
        if (program != -1) {
            GLES20.glDeleteProgram(program);
            program = -1;
        }
    }

    /**
     * Like the other setters, this acts on whichever program is currently in use, not necessarily
     * this one.
     */
    public void setFloat(int loc, float v) {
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

        GLES20.glUniform1f(loc, v);
    }

    /**
     * v needs at least two floats (three in setFloatVec3), and they are read from index 0.
     */
    public void setFloatVec2(int loc, float[] v) {
        GLES20.glUniform2fv(loc, 1, FloatBuffer.wrap(v));
    }

    public void setFloatVec3(int loc, float[] v) {
        GLES20.glUniform3fv(loc, 1, FloatBuffer.wrap(v));
    }

    public void setPoint(int loc, PointF pt) {
        GLES20.glUniform2fv(loc, 1, new float[] { pt.x, pt.y }, 0);
    }

    public GlProgram() {
    }

    public GlProgram(String vsFile, String fsFile) {
        this(vsFile, fsFile, "video_shader/");
    }

    /**
     * assetPath is prefixed exactly as given, so it must end with a slash; for example,
     * video_shader/ plus blur_vs.glsl.
     */
    public GlProgram(String vsFile, String fsFile, String assetPath) {
        vsFile = assetPath + vsFile;
        fsFile = assetPath + fsFile;
        program = GlUtil.createProgram(
                GlUtil.loadShaderFromAsset(vsFile),
                GlUtil.loadShaderFromAsset(fsFile));
        init();
    }
}
