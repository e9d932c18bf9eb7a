package app.util6;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.prilaren.utils.EncryptShaderUtil;

public abstract class GlShaderUtils {
    /**
     * Drains the GL error queue, logging each queued error until glGetError returns 0.
     */
    public static void checkGlError(String str) {
        while (true) {
            int glGetError = GLES20.glGetError();
            if (glGetError != 0) {
                StringBuilder sb = new StringBuilder();
                sb.append(str);
                sb.append(": glError 0x");
                sb.append(Integer.toHexString(glGetError));
                Log.e("ShaderUtils", sb.toString());
            } else {
                return;
            }
        }
    }

    /**
     * Returns 0 if either shader fails to compile or the link fails. A failed link deletes the
     * program, but not the shaders.
     */
    public static int createProgram(String str, String str2) {
        int compileShader = compileShader(35633, str);
        if (compileShader == 0) {
            return 0;
        }
        int compileShader2 = compileShader(35632, str2);
        if (compileShader2 == 0) {
            return 0;
        }
        int glCreateProgram = GLES20.glCreateProgram();
        checkGlError("glCreateProgram ");
        // Logged but not returned; the attach and link calls still run on program 0.
        if (glCreateProgram == 0) {
            Log.e("ShaderUtils", "Could not create program");
        }
        GLES20.glAttachShader(glCreateProgram, compileShader);
        checkGlError("glAttachShader");
        GLES20.glAttachShader(glCreateProgram, compileShader2);
        checkGlError("glAttachShader");
        GLES20.glLinkProgram(glCreateProgram);
        int[] iArr = new int[1];
        GLES20.glGetProgramiv(glCreateProgram, GLES20.GL_LINK_STATUS, iArr, 0);
        if (iArr[0] == 1) {
            return glCreateProgram;
        }
        Log.e("ShaderUtils", "Could not link program: ");
        Log.e("ShaderUtils", GLES20.glGetProgramInfoLog(glCreateProgram));
        GLES20.glDeleteProgram(glCreateProgram);
        return 0;
    }

    /**
     * Returns 0 for a null or recycled bitmap. Otherwise it leaves the new texture bound with
     * linear filtering and clamp-to-edge wrapping.
     */
    public static int createTexture(Bitmap bitmap) {
        int[] iArr = new int[1];
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        GLES20.glGenTextures(1, iArr, 0);
        checkGlError("glGenTexture");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, iArr[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(3553, 0, bitmap, 0);
        return iArr[0];
    }

    /**
     * Returns 0 if the shader cannot be created or fails to compile; a failed shader is deleted
     * before returning.
     */
    public static int compileShader(int i, String str) {
        int glCreateShader = GLES20.glCreateShader(i);
        if (glCreateShader != 0) {
            GLES20.glShaderSource(glCreateShader, str);
            GLES20.glCompileShader(glCreateShader);
            int[] iArr = new int[1];
            GLES20.glGetShaderiv(glCreateShader, GLES20.GL_COMPILE_STATUS, iArr, 0);
            if (iArr[0] == 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("Could not compile shader ");
                sb.append(i);
                sb.append(":");
                Log.e("ShaderUtils", sb.toString());
                Log.e("ShaderUtils", GLES20.glGetShaderInfoLog(glCreateShader));
                GLES20.glDeleteShader(glCreateShader);
                return 0;
            }
        }
        return glCreateShader;
    }

    /**
     * The context is unused; the shader is read through the EncryptShaderUtil singleton.
     */
    public static String loadRawShader(Context context, int i) {
        return EncryptShaderUtil.instance.getShaderStringFromRaw(i);
    }
}
