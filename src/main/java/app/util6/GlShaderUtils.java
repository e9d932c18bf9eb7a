/*
 * OpenGL ES 2.0 helpers that compile shaders, link programs, upload bitmaps as textures and log
 * queued GL errors. createProgram builds on compileShader and returns 0 on any failure, as
 * compileShader does. The GL calls need a current context on the calling thread. Shader source
 * comes from EncryptShaderUtil by raw resource id.
 */
package app.util6;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.prilaren.utils.EncryptShaderUtil;

public abstract class GlShaderUtils {
    /**
     * glGetError returns one queued flag per call, so this loops until GL_NO_ERROR to log and
     * clear them all.
     */
    public static void checkGlError(String op) {
        while (true) {
            int error = GLES20.glGetError();
            if (error != GLES20.GL_NO_ERROR) {
                StringBuilder sb = new StringBuilder();
                sb.append(op);
                sb.append(": glError 0x");
                sb.append(Integer.toHexString(error));
                Log.e("ShaderUtils", sb.toString());
            } else {
                return;
            }
        }
    }

    /**
     * Returns the linked program id, or 0 if either shader fails to compile or linking fails. The
     * link log is written before the program is deleted.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        checkGlError("glCreateProgram ");
        if (program == 0) {
            Log.e("ShaderUtils", "Could not create program");
        }
        GLES20.glAttachShader(program, vertexShader);
        checkGlError("glAttachShader");
        GLES20.glAttachShader(program, fragmentShader);
        checkGlError("glAttachShader");
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] == GLES20.GL_TRUE) {
            return program;
        }
        Log.e("ShaderUtils", "Could not link program: ");
        Log.e("ShaderUtils", GLES20.glGetProgramInfoLog(program));
        GLES20.glDeleteProgram(program);
        return 0;
    }

    /**
     * Returns 0 for a null or recycled bitmap. Otherwise it returns a new texture with linear
     * filtering and edge clamping, and that texture is left bound to GL_TEXTURE_2D.
     */
    public static int createTexture(Bitmap bitmap) {
        int[] textures = new int[1];
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        GLES20.glGenTextures(1, textures, 0);
        checkGlError("glGenTexture");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Uploads mip level 0 in the bitmap's own format; no mipmaps are generated, which fits the
        // non-mipmap minification filter.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return textures[0];
    }

    /**
     * Returns 0 if glCreateShader fails or compilation fails; a failed shader is deleted after its
     * info log is written.
     */
    public static int compileShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compileStatus = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
            if (compileStatus[0] == GLES20.GL_FALSE) {
                StringBuilder sb = new StringBuilder();
                sb.append("Could not compile shader ");
                sb.append(shaderType);
                sb.append(":");
                Log.e("ShaderUtils", sb.toString());
                Log.e("ShaderUtils", GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                return 0;
            }
        }
        return shader;
    }

    /**
     * The Context argument is not passed on; the source comes from EncryptShaderUtil.instance by
     * resource id.
     */
    public static String loadRawShader(Context context, int resId) {
        return EncryptShaderUtil.instance.getShaderStringFromRaw(resId);
    }
}
