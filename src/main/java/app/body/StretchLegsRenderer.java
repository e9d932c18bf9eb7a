/*
 * Computes a vertical clip position from pose landmarks and draws a texture through a shader that
 * receives it as clipY. update derives clipY from the first pose through computeClipY and stores
 * it. draw uploads the stored value with a full-screen quad, so update must run first for a new
 * value to show. clipY starts at 1.0, the same value returned when stretch is 1 or more.
 */
package app.body;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Log;

import app.gl6.GlUtil;
import app.gl7.ShaderSource;

public class StretchLegsRenderer {

    private float clipY = 1.0f;

    private int program;
    private int positionHandle;
    private int texCoordHandle;
    private int inputTextureHandle;
    private int clipYHandle;

    public StretchLegsRenderer() {
        String vertexShader = GlUtil.loadShaderFromAsset("video_shader/body/stretch_legs_fill.glsl");
        String fragmentShader = GlUtil.loadShaderFromAsset("video_shader/body/stretch_legs_clip.glsl");
        initProgram(vertexShader, ShaderSource.withFloatTextureDefine(fragmentShader));
    }

    /**
     * Landmarks stay normalized here and only y is scaled, by height; width is not read. With
     * height 1000 and a span of 0.5 between 5/6 and 11/12, the lengths are 200 and 600, and
     * stretch 0.9 makes delta -80.
     */
    public static float computeClipY(float[] landmarks, int poseIndex, int width, int height, float stretch) {
        if (stretch >= 1.0f) {
            return 1.0f;
        }
        PointF pPoint = getPoint(landmarks, poseIndex, 5);
        PointF pPoint2 = getPoint(landmarks, poseIndex, 6);
        PointF pPoint3 = getPoint(landmarks, poseIndex, 11);
        PointF pPoint4 = getPoint(landmarks, poseIndex, 12);
        PointF pPoint5 = getPoint(landmarks, poseIndex, 13);
        PointF pPoint6 = getPoint(landmarks, poseIndex, 14);
        float max = Math.max(pPoint3.y, pPoint4.y) - Math.min(pPoint.y, pPoint2.y);
        PointF pointF = new PointF(
                (pPoint5.x + pPoint6.x) / 2.0f,
                (Math.max(pPoint5.y, pPoint6.y) * 0.3f) + (Math.min(pPoint3.y, pPoint4.y) * 0.7f)
        );
        float imageHeight = (float) height;

        float bodyHeight = max * imageHeight;
        float upperLen = 0.4f * bodyHeight;
        float lowerLen = bodyHeight * 1.2f;
        float totalLen = upperLen + lowerLen;
        float delta = (stretch * totalLen) - totalLen;

        float centerY = pointF.y * imageHeight;
        float clip;
        // The center y is scaled to pixels so it can be compared with the pixel lengths here.
        if (centerY + lowerLen < imageHeight) {
            // Example: center y 0.3 gives 300 + 600 < 1000, so clip is 920 and the result is 0.08.
            clip = delta + imageHeight;
        } else {
            // Example: center y 0.5 makes top 300 and clip 500 / (600 / 508) + 512, about 935.3,
            // which gives about 0.065.
            float top = centerY - upperLen;
            clip = (imageHeight - (upperLen + top)) / (lowerLen / (delta * 1.15f + lowerLen)) + (top + (-0.15f * delta + upperLen));
        }
        // The result is the fraction of the height that lies below clip.
        return 1.0f - clip / imageHeight;
    }

    // Each pose holds 17 (x, y) pairs.
    private static PointF getPoint(float[] landmarks, int poseIndex, int pointIndex) {
        // Stride is 34 floats per pose, so pose 1, point 5 reads elements 44 and 45.
        int offset = (poseIndex * 34) + (pointIndex * 2);
        return new PointF(landmarks[offset], landmarks[offset + 1]);
    }

    private void initProgram(String vertexSource, String fragmentSource) {
        int createProgram = GlUtil.createProgram(vertexSource, fragmentSource);
        this.program = createProgram;
        this.positionHandle = GLES20.glGetAttribLocation(createProgram, "position");
        this.texCoordHandle = GLES20.glGetAttribLocation(this.program, "texCoord");
        this.inputTextureHandle = GLES20.glGetUniformLocation(this.program, "inputImageTexture");
        this.clipYHandle = GLES20.glGetUniformLocation(this.program, "clipY");
    }

    public void draw(int textureId) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(this.program);
        GLES20.glUniform1f(this.clipYHandle, this.clipY);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1i(this.inputTextureHandle, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glEnableVertexAttribArray(this.positionHandle);
        GLES20.glVertexAttribPointer(this.positionHandle, 2, GLES20.GL_FLOAT, false, 8, GlUtil.quadVertexBuffer);
        GLES20.glEnableVertexAttribArray(this.texCoordHandle);
        GLES20.glVertexAttribPointer(this.texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, GlUtil.quadTextureBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(this.positionHandle);
        GLES20.glDisableVertexAttribArray(this.texCoordHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
        int error = GLES20.glGetError();
        if (error != 0) {
            Log.e(getClass().getSimpleName(), "" + error);
        }
    }

    public void release() {
        int programId = this.program;
        if (programId != -1) {
            GLES20.glDeleteProgram(programId);
            this.program = -1;
        }
    }

    public void update(float[] landmarks, int width, int height, float stretch) {
        // Only pose 0 is used.
        this.clipY = computeClipY(landmarks, 0, width, height, stretch);
    }
}
