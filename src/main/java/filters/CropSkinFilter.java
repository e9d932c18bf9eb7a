/*
 * Draws a texture cropped to a face rectangle by using the rectangle's corners as the texture
 * coordinates of the quad.
 */
package filters;

import app.gl.base.BaseGlFilter;

import android.graphics.RectF;
import android.opengl.GLES20;

public class CropSkinFilter extends BaseGlFilter {

    public CropSkinFilter() {
        super(BaseGlFilter.getBeautyShaderPath("sep_crop_skin_and_process.vsh"), BaseGlFilter.getBeautyShaderPath("sep_crop_skin_and_process.fsh"), true);
    }

    /**
     * Uses the programId field directly rather than program.use() like the sibling
     * filters.
     */
    public void applyCrop(int textureId, RectF faceRect) {
        GLES20.glUseProgram(this.programId);
        bindTexture("inputImageTexture", textureId, 0);
        float minX = faceRect.left;
        // Bottom becomes the first row and top the second: RectF(0.2, 0.3, 0.8, 0.9) gives
        // 0.2,0.9, 0.8,0.9, 0.2,0.3, 0.8,0.3.
        float minY = faceRect.bottom;
        float maxX = faceRect.right;
        float maxY = faceRect.top;
        setTextureCoords(new float[]{
                minX, minY,
                maxX, minY,
                minX, maxY,
                maxX, maxY
        });
        super.draw();
    }


    @Override
    protected void initBuffersAndProgram(String vertexShader, String fragmentShader) {
        super.initBuffersAndProgram(vertexShader, fragmentShader);
        // Looks up the inputTextureCoordinate attribute only after the base class has built the
        // program.
        setTexCoordLocation(program.attribLocation("inputTextureCoordinate"));
    }
}
