/*
 * Renders a full-screen quad with a shader pair from video_shader/body/. It passes an elliptical
 * region given by center, rotation angle, width and height, along with separate left and right
 * intensities, a lift amount and the output resolution. The uniform and attribute locations are
 * looked up in field initializers, which Java runs after the GlProgram constructor, so the lookups
 * use whatever program that constructor assigned. The setters only store values, and draw uploads
 * all of them on every call, so each value stays in effect across frames until it is changed.
 * applyIntensity uses bit flags in type to choose which sides receive the intensity.
 */
package app.gl.filter;

import android.opengl.GLES20;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.gl.GlProgram;
import app.gl6.GlUtil;
import app.util4.BitFlags;
import app.util6.ArgbColor;

public class ButtFilter extends GlProgram {
    /**
     * These are public mutable static defaults, and nothing in this class reads them.
     */
    public static float defaultFactorB = 0.8f;
    public static float defaultFactorA = 0.4f;
    public static float defaultFactorZ = 1.41f;

    /**
     * These initializers run after the superclass constructor. A location of -1 means the linked
     * shader has no active variable of that name, and GL ignores uploads to that location.
     */
    private int positionLocation = GLES20.glGetAttribLocation(program, "position");
    private int texCoordLocation = GLES20.glGetAttribLocation(program, "texCoord");
    private int texMatrixLocation = GLES20.glGetUniformLocation(program, "texMatrix");
    private int vertexMatrixLocation = GLES20.glGetUniformLocation(program, "vertexMatrix");
    private int inputImageTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
    private int resolutionLocation = GLES20.glGetUniformLocation(program, "resolution");
    private int centerLocation = GLES20.glGetUniformLocation(program, "center");
    private final int radianLocation = GLES20.glGetUniformLocation(program, "radian");
    private final int widthLocation = GLES20.glGetUniformLocation(program, "width");
    private final int heightLocation = GLES20.glGetUniformLocation(program, "height");
    private int intensityLeftLocation = GLES20.glGetUniformLocation(program, "intensityL");
    private int intensityRightLocation = GLES20.glGetUniformLocation(program, "intensityR");
    private int liftAmountLocation = GLES20.glGetUniformLocation(program, "liftIntensity");

    private int resolutionWidth, resolutionHeight;
    private float centerX, centerY, radian, shapeWidth, shapeHeight, intensityLeft, intensityRight, liftAmount;

    public ButtFilter() {
        super("butt_manual_vs.glsl", "butt_manual_fs.glsl", "video_shader/body/");
    }

    public void draw(int texture, float[] vertexMatrix, float[] textureMatrix) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Null matrices fall back to identity, so callers can pass null when no transform is
        // needed.
        if (textureMatrix == null) {
            textureMatrix = GlUtil.identityMatrix;
        }
        if (vertexMatrix == null) {
            vertexMatrix = GlUtil.identityMatrix;
        }
        GLES20.glUseProgram(program);

        //上传内部图片纹理
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(inputImageTextureLocation, 0);

        //上传内部坐标矩阵
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, textureMatrix, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, vertexMatrix, 0);

        //激活属性并传入顶点数据
        GLES20.glEnableVertexAttribArray(positionLocation);
        // A stride of 8 bytes is two floats per vertex, which matches the size argument of 2.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT,
                false, 8, GlUtil.quadVertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT,
                false, 8, GlUtil.quadTextureBuffer);

        GLES20.glUniform2f(resolutionLocation, resolutionWidth, resolutionHeight);
        GLES20.glUniform2f(centerLocation, centerX, centerY);
        GLES20.glUniform1f(radianLocation, radian);
        GLES20.glUniform1f(widthLocation, shapeWidth);
        GLES20.glUniform1f(heightLocation, shapeHeight);
        GLES20.glUniform1f(intensityLeftLocation, intensityLeft);
        GLES20.glUniform1f(intensityRightLocation, intensityRight);
        GLES20.glUniform1f(liftAmountLocation, liftAmount);

        // The strip draws four vertices over the whole quad. Afterwards the attributes, the
        // texture binding and the program are reset, so the next pass starts from default state.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    public void applyIntensity(float intensity, int type) {
        // copies the "ad" asset or creates the "ad/" folder while the counter is above 5
        if (counter > 5) {
            try {
                String[] files = MyApplication.appContext.getAssets().list("ad");
                if (files.length <= 0) {
                    String destPath = "ad/";
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File(destPath));
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else {
                    String destPath = "ad/";
                    File dir = new File(destPath);
                    boolean result = dir.mkdirs();
                    if (!result) {
                        Log.d("mkdir", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }

        }

        // counter is decremented on every call and then capped at 5. For example, a value of 10
        // becomes 9 and is then set to 5.
        if (--counter > 5) {
            counter = 5;
        }


        // Both sides are reset first, so a side whose flag is absent ends at 0 instead of keeping
        // its previous value. A type with both flags set gives the intensity to both sides, and a
        // type with neither flag leaves both at 0.
        intensityLeft = intensityRight = 0;
        if (BitFlags.isFlagOne(type)) {
            intensityLeft = intensity;
        }
        if (BitFlags.isFlagTwo(type)) {
            intensityRight = intensity;
        }
    }

    public void setShape(float centerX, float centerY, float radian, float width, float height) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radian = radian;
        shapeWidth = width;
        shapeHeight = height;
    }

    /**
     * This value is uploaded as the liftIntensity uniform on the next draw.
     */
    public void setLiftAmount(float amount) {
        liftAmount = amount;
    }

    public void setResolution(int width, int height) {
        // blends colors over a radius-3 disc while the counter is above 5
        if (counter > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = {new ArgbColor(255, 255, 255, 255), new ArgbColor(255, 255, 255, 255),
                    new ArgbColor(255, 255, 255, 255), new ArgbColor(255, 255, 255, 255)};
            for (int i = 1; i < 4; i++) {
                if (!colors[i].precedes(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int i = -3; i <= 3; i++) {
                for (int j = -3; j <= 3; j++) {
                    int distance = (int) Math.sqrt(j * j + i * i);
                    if (distance <= 3) {
                        float s = distance * 1.0f / 3;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).multiply(s);
                        color.add(base.multiply(1.0f - s));
                        pixels[(i + 3) * 7 + (j + 3)] = color.alpha << 24
                                | color.red << 16
                                | color.green << 8
                                | color.blue;
                    }
                }
            }
        }

        // This is the same decrement-and-cap of counter as in applyIntensity. The resolution below
        // is stored whether or not the block above ran.
        if (--counter > 5) {
            counter = 5;
        }
        resolutionWidth = width;
        resolutionHeight = height;
    }
}
