/*
 * Renders a scope texture for one adjustment key. The selective_scope.fsh fragment shader receives
 * up to eight point positions, intensities and scales, the target size, and a mask image loaded
 * once from assets together with its pixel size. SelectiveMeltaRa calls setBaseSize,
 * setSelectiveParams and setInputTexture before each draw, and onPreDraw uploads all of these
 * values.
 */
package meltara;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.prilaren.utils.EncryptShaderUtil;

import app.gl.base.BaseGlFilter;

import app.gl6.GlUtil;

import com.welnolix.perfectme.util.BitmapUtil;

public class SelectiveScopeFilter extends BaseGlFilter {
    private int baseWidth;
    private int baseHeight;
    private int pointCount;
    private int inputTexture;
    /**
     * Sized for eight points: 16 floats hold eight x, y pairs, matching the eight-element uploads
     * in onPreDraw.
     */
    private float[] points = new float[16];
    private float[] intensities = new float[8];
    private float[] scaleRates = new float[8];
    /**
     * These initialisers run after the superclass constructor returns, so programId is read at
     * that point.
     */
    private int textureLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture2");
    private int baseSizeLocation = GLES20.glGetUniformLocation(programId, "baseSize");
    private int sucaiSizeLocation = GLES20.glGetUniformLocation(programId, "sucaiSize");
    private int pointCountLocation = GLES20.glGetUniformLocation(programId, "pointCount");
    private int posLocation = GLES20.glGetUniformLocation(programId, "pos");
    private int intensityLocation = GLES20.glGetUniformLocation(programId, "intensity");
    private int scaleRateLocation = GLES20.glGetUniformLocation(programId, "scaleRate");
    private int maskWidth;
    private int maskHeight;
    private int maskTexture;

    public SelectiveScopeFilter() {
        super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}",
                BaseGlFilter.getBeautyShaderPath("selective_scope.fsh"), true);

        // The mask's pixel width and height are kept for the sucaiSize uniform; if the asset fails
        // to load, both stay 0.
        Bitmap bitmap = EncryptShaderUtil.instance.getImageFromAsset("shader/texture/tone_selective_mask.png");
        if (bitmap != null) {
            maskWidth = bitmap.getWidth();
            maskHeight = bitmap.getHeight();
            maskTexture = GlUtil.loadTexture(bitmap);
        }
        BitmapUtil.recycleBitmap(bitmap);
    }

    public void setBaseSize(int width, int height) {
        this.baseWidth = width;
        this.baseHeight = height;
    }

    /**
     * Stores the given arrays, not copies. Each must hold at least 16, 8 and 8 floats, because
     * onPreDraw always uploads eight entries; pointCount tells the shader how many of those
     * entries are in use.
     */
    public void setSelectiveParams(float[] points, float[] intensities, float[] scaleRates, int pointCount) {
        this.points = points;
        this.intensities = intensities;
        this.scaleRates = scaleRates;
        this.pointCount = pointCount;
    }

    public void setInputTexture(int inputTexture) {
        this.inputTexture = inputTexture;
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        bindTexture("inputImageTexture", inputTexture, 0);

        // The mask goes on unit 1, while the input image set by setInputTexture uses unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);//激活纹理图像单元1
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);//绑定2D纹理到纹理单元1
        GLES20.glUniform1i(textureLocation, 1);//设置sampler2D的值，2D纹理已textureId为id的纹理
        GLES20.glUniform2f(baseSizeLocation, (float) baseWidth, (float) baseHeight);
        GLES20.glUniform2f(sucaiSizeLocation, (float) maskWidth, (float) maskHeight);
        GLES20.glUniform1i(pointCountLocation, pointCount);
        GLES20.glUniform2fv(posLocation, 8, points, 0);
        GLES20.glUniform1fv(intensityLocation, 8, intensities, 0);
        GLES20.glUniform1fv(scaleRateLocation, 8, scaleRates, 0);
    }

    @Override
    public void release() {
        super.release();
        if (maskTexture != -1) {
            GlUtil.deleteTexture(maskTexture);
        }
    }
}
